/*
 * Handles the password typed for an online room: it pops the top dialog, then asks the server
 * client to join that room without creating it.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.bluetooth.online.RoomInfo
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

internal class JoinPasswordListener(
    private val screen: MenuScreen,
    private val stage: MenuStage,
    private val room: RoomInfo
) : Function1<String?, Unit> {

    fun onJoinPassword(password: String?) {
         DialogStackKt.popDialog(screen.getDialogStack(),
           stage, stage.listener)
        // The password goes into the map as given, null included; the stage's room listener is
        // attached through j on the returned call.
        stage.serverClient.join(
            room.roomId,
            linkedMapOf<String, Any?>(
                "create" to false,
                "password" to password
            )
        ).j(stage.roomListener)
    }

    override fun invoke(password: String?) : Unit =  onJoinPassword(password)
}
