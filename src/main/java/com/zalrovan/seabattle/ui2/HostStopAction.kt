/*
 * Invoking it calls stop on the game's Bluetooth manager, if one exists.
 */
package com.zalrovan.seabattle.ui2

internal class HostStopAction(private val screen: MenuScreen) : Function0<Unit> {

    fun stopHost() {
        screen.game.bluetoothManager?.stop()
    }

    override fun invoke() : Unit = stopHost()
}
