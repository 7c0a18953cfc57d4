/*
 * Builds one list row per chat message: the wrapped message text above its HH:mm time. The local
 * player's own messages get their own font colour and are pushed to the right. Selecting a row
 * sets the skin's "selection" background, and deselecting clears it.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Array
import com.zalrovan.seabattle.bluetooth.online.ChatMessage
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.VisLabel
import com.kotcrab.vis.ui.widget.VisTable
import java.text.SimpleDateFormat

class ChatMessageAdapter(
    private val stage: BattleStage,
    objs: Array<ChatMessage>
) : ArrayAdapter<ChatMessage, VisTable?>(objs) {

    override fun createView(item: ChatMessage?) = VisTable() .apply {
        defaults().padLeft(10f).padRight(10f)

        val small = this@ChatMessageAdapter.stage.game.assets.skin.getFont("chat")
        val labelMsg = item?.message
        val label = VisLabel(labelMsg, Label.LabelStyle(small, Color.WHITE)) .apply {
            setWrap(true)
            setAlignment(Align.left)
            // Own messages get a different font colour, set on the LabelStyle this label was just
            // given.
            if (item?.isOwn == true) style.fontColor = Color(0xc0d6e9ff.toInt())
        }

        add(label).fillX().left()
            .apply {
                // Own messages are indented 50 units from the left and right-aligned, so they sit
                // on the opposite side from the other player's.
                if (item?.isOwn == true) {
                    padLeft(50f)
                    (actor as VisLabel).setAlignment(Align.right)
                }
            }

        row()

        // The time uses the default locale and time zone; a null item gives null text here, as it
        // does for the message label.
        val labelTime = item?.let { SimpleDateFormat("HH:mm").format(item.timestamp) }
        val chatDateFont = this@ChatMessageAdapter.stage.game.assets.skin.getFont("chat-date")
        val date = VisLabel(labelTime, Label.LabelStyle(chatDateFont, Color.LIGHT_GRAY)) .apply {
            if (item?.isOwn == true) setAlignment(Align.right)
        }
        add(date).left().growX().expand().fill()

        padTop(10f)
        padBottom(10f)
    }

    override fun selectView(view: VisTable?) { view?.setBackground("selection") }

    override fun deselectView(view: VisTable?) { view?.setBackground(null as Drawable?) }
}
