package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.hideWithFade
import com.zalrovan.seabattle.ui.showWithFade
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
        dialog.onHide.invoke()
        stage.socketClient.setListener(stage.serverListener)
        stage.socketClient.reset()
        dialog.dimBackground = false
        val userdata = linkedMapOf<String, Any?>(
            "create" to true,
            "name" to "Room ${SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())}",
            "password" to password
        )
        stage.socketClient.request("battle", userdata).onResponse(stage.passwordListener)
        screen.dialogStack.pop()?.hideWithFade(stage.listener)
        screen.dialogStack.push(dialog)
        screen.dialogStack.peek()?.showWithFade(gameStage, stage.listener)
    }

    override fun invoke(password: String?) : Unit =  onPasswordEntered(password)
}
