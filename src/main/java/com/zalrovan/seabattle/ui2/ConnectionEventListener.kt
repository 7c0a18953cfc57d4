package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.util.WidgetFactory
import logging.core.util.Logger
import socket.client.SocketClient

class ConnectionEventListener(private val menuScreen: MenuScreen, private val menuStage: MenuStage) : SocketClient.ConnectionListener {

    private fun showConnectionLost(menuScreen: MenuScreen, menuStage: MenuStage) {
        with(menuScreen) {
            WidgetFactory.createDialog(mainGame.assets, menuStage.width, menuStage.height, "connection_lost_dialog",
                    mainGame.assets.bundle.get("device_connection_was_lost"), { _ ->
                        mainGame.navigator.exit()
                    }).apply {
                        closeButton = true
                        buttonTable.reset()
                        onShow = {
                            mainGame.navigator.exit()
                        }
                    }.also {
                        pushDialog(it, dialogStack, menuStage, menuStage.listener)
                    }
        }
    }

    private fun showUnknownError(menuStage: MenuStage, menuScreen: MenuScreen) {
        showToast(menuStage, menuScreen.mainGame.assets, menuScreen.mainGame.assets.bundle["unknown_error"], 2f)
    }

    override fun onClosed(code: Int, reason: String?, remote: Boolean) {
        Logger.debug("$code $reason $remote")

        when (code) {
            1006 -> {
                Logger.debug("ABNORMAL close")

                Gdx.app.postRunnable {
                    showConnectionLost(menuScreen, menuStage)
                }
            }
        }
    }

    override fun onError(e: Exception?) {
        Logger.error(e)

        Gdx.app.postRunnable {
            showUnknownError(menuStage, menuScreen)
        }
    }

    override fun onText(message: String?) {
        Logger.debug(message.toString())
    }

    override fun onBinary(`object`: Any?) {
        Logger.debug(`object`.toString())
    }

}
