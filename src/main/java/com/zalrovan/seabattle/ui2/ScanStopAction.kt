package com.zalrovan.seabattle.ui2

/**
 * Invoking it calls stop on the game's Bluetooth manager when one is present.
 */
internal class ScanStopAction(private val screen: MenuScreen) : Function0<Unit> {

    fun stopHost() {
        screen.game.bluetoothManager?.stop()
    }

    override fun invoke() : Unit = stopHost()
}
