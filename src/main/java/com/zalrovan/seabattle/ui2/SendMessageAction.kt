/*
 * Sends the chat text held in the shared reference. It plays the click sound, wraps the text as
 * the local player's message stamped with the current time, shows it in the list, scrolls to the
 * top, stores it on the stage and sends it through the mode handler. Finally it clears and
 * disables the text field.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.Touchable
import com.zalrovan.seabattle.bluetooth.online.ChatMessage
import com.zalrovan.seabattle.bluetooth.messages.ChatMessage.ChatData
import com.zalrovan.seabattle.ui.AnimatedDialog
import com.kotcrab.vis.ui.widget.ListView
import com.kotcrab.vis.ui.widget.VisTextField
import java.util.concurrent.atomic.AtomicReference

internal class SendMessageAction(
    private val dialog: AnimatedDialog,
    private val _msg: AtomicReference<String?>,
    private val adapter: ChatMessageAdapter,
    private val table: ListView.ListViewTable<ChatMessage>,
    private val stage: BattleStage,
    private val textField: VisTextField
) : () -> Unit {

    override fun invoke() = sendMessage()

    fun sendMessage() {
        dialog.scheduleClickSound()

        val msg = _msg.get()

        // The reference must hold text; a null value throws here, before anything is added or
        // sent.
        ChatMessage(msg!!, System.currentTimeMillis(), true).let {
            adapter.add(it)
            table.listView.scrollPane.scrollTo(0f, 0f, 0f, 0f)
            stage.addChatMessage(it)
            stage.modeHandler?.sendEvents(ChatData(it))
        }

        textField.clearText()
        textField.touchable = Touchable.disabled
    }
}
