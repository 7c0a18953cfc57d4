/*
 * Creates an online room once a password is entered. It activates and connects the server client,
 * then sends a join to "battle" that asks to create a room named after the current time. Finally
 * it swaps the top of the screen's dialog stack for the given dialog with fade animations.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.DialogAnimationsKt.hideWithFade
import com.zalrovan.seabattle.ui.DialogAnimationsKt.showWithFade
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.gameplay.battle.GameStage
import java.text.SimpleDateFormat
import java.util.Date

internal class RoomCreateListener(
    private val dialog: AnimatedDialog,
    private val stage: MenuStage,
    private val screen: MenuScreen,
    private val gameStage: GameStage
) : Function1<String?, Unit> {

    fun onPasswordEntered(password: String?) {
        dialog.onHide = RoomCreateEnableAction(stage)
        // The action is both stored and run now, so the server client is active before connect and
        // is activated again when onHide is invoked later.
        dialog.onHide.invoke()
        stage.serverClient.setListener(stage.serverListener)
        stage.serverClient.connect()
        dialog.setDimBackground(false)
        val userdata = linkedMapOf<String, Any?>(
            "create" to true,
            "name" to "Room ${SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())}",
            "password" to password
        )
        stage.serverClient.join("battle", userdata).j(stage.roomListener)
        // The old top dialog is popped and faded out before the new one is pushed, so peek returns
        // the dialog just pushed.
        screen.getDialogStack().pop()?.let { hideWithFade(it, stage.listener) }
        screen.getDialogStack().push(dialog)
        screen.getDialogStack().peek()?.let { showWithFade(it, gameStage, stage.listener) }
    }

    override fun invoke(password: String?) : Unit =  onPasswordEntered(password)
}
