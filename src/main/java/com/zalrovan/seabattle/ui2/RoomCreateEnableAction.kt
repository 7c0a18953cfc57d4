/*
 * Invoking it calls setActive(true) on the stage's server client; RoomCreateListener also installs
 * it as a dialog's onHide.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

internal class RoomCreateEnableAction(private val stage: MenuStage) : Function0<Unit> {

    fun enableCreate() {
        stage.serverClient.setActive(true)
    }

    override fun invoke() : Unit =  enableCreate()
}
