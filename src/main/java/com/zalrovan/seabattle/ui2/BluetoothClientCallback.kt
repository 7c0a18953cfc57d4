/*
 * Reacts to Bluetooth client events. Most callbacks only log. Errors become a translated toast on
 * the menu stage. A successful connection sends a single byte, detaches the manager's event and
 * scan callbacks, and then starts a Bluetooth multiplayer game.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.zalrovan.seabattle.SeaBattleGame.GameMode
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager.BluetoothEventCallback
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import timber.log.Timber

class BluetoothClientCallback(private val menuScreen: MenuScreen, private val menuStage: MenuStage) : BluetoothEventCallback {

    /**
     * The parameter shadows the field of the same name. The mode is passed to the navigator under
     * the "mode_key" entry of the start map.
     */
    private fun selectBluetoothMode(menuScreen: MenuScreen) {
        with(menuScreen.main.navigator) {
            startMultiplayer(mapOf("mode_key" to GameMode.MULTIPLAYER_BY_BLUETOOTH))
        }
    }

    override fun onDiscoveryFinished() {
        Timber.d("Server")
    }

    override fun onError(message: String) {
        Timber.d(message)
        // The incoming message is used as the i18n key, so the toast shows its translation for two
        // seconds.
        Menu.showToast(menuStage, menuScreen.main.assets, menuScreen.main.assets.i18n[message], 2f, "toast") {}
    }

    override fun onDataReceived(buffer: ByteArray, length: Int) {
        Timber.d("$buffer $length")
    }

    override fun onDeviceConnected(deviceName: String) {
        Timber.d(deviceName)
        menuScreen.main.bluetoothManager?.also {
            it.sendBytes(byteArrayOf(3))
            // Both callback lists are cleared after the byte is sent, so no further events or scan
            // results reach this or other registered listeners.
            it.clearEventCallbacks()
            it.clearScanCallbacks()
        }
        // postRunnable defers the screen change to the libGDX render thread, where UI changes run.
        Gdx.app.postRunnable { selectBluetoothMode(menuScreen) }
    }

    override fun onDisconnected() {

    }

    override fun onDataSent(buffer: ByteArray) {
        Timber.d(buffer.toString())
    }

    override fun onStateChanged(state: Int) {
        Timber.d(state.toString())
    }

}
