package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.zalrovan.seabattle.GameOptions.GameMode
import com.zalrovan.seabattle.bluetooth.device.base.BluetoothService.BluetoothEventCallback
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import logging.core.util.Logger

class BluetoothClientCallback(private val menuScreen: MenuScreen, private val menuStage: MenuStage) : BluetoothEventCallback {

    private fun selectBluetoothMode(menuScreen: MenuScreen) {
        with(menuScreen.game.navigator) {
            startMultiplayer(mapOf("mode_key" to GameMode.MULTIPLAYER_BY_BLUETOOTH))
        }
    }

    override fun onDiscoveryFinished() {
        Logger.debug("Server")
    }

    override fun onDeviceConnected(message: String) {
        Logger.debug(message)
        showToast(menuStage, menuScreen.mainGame.assets, menuScreen.mainGame.assets.bundle[message], 2f)
    }

    override fun onDataReceived(buffer: ByteArray, deviceName: Int) {
        Logger.debug("$buffer $deviceName")
    }

    override fun onError(deviceName: String) {
        Logger.debug(deviceName)
        menuScreen.game.preferences?.also {
            it.sendBytes(byteArrayOf(3))
            it.clearEventCallbacks()
            it.clearScanCallbacks()
        }
        Gdx.app.postRunnable { selectBluetoothMode(menuScreen) }
    }

    override fun onDisconnected() {

    }

    override fun onDataSent(buffer: ByteArray) {
        Logger.debug(buffer.toString())
    }

    override fun onStateChanged(state: Int) {
        Logger.debug(state.toString())
    }

}
