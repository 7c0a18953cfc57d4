/*
 * Turns connection events into menu feedback. The close callback shows a "connection lost" dialog,
 * but only for code 1006. The exception callback logs the error and shows an "unknown_error"
 * toast. The two remaining callbacks only log their argument. UI work is posted with
 * Gdx.app.postRunnable, so the dialog and toast are built on the render thread.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.ui2.DialogStackKt.pushDialog
import com.zalrovan.seabattle.ui2.Menu.showToast
import com.zalrovan.seabattle.util.WidgetFactory
import timber.log.Timber
import e.a.a

class ConnectionEventListener(private val menuScreen: MenuScreen, private val menuStage: MenuStage) : a.i_2 {

    /**
     * Builds the dialog and empties its button table. The close button is turned on, and both the
     * callback passed to createDialog and the onShow hook navigate back to the menu. The dialog is
     * then pushed on the screen's dialog stack, which displays it.
     */
    private fun showConnectionLost(menuScreen: MenuScreen, menuStage: MenuStage) {
        with(menuScreen) {
            WidgetFactory.INSTANCE.createDialog(main.assets, menuStage.width, menuStage.height, "connection_lost_dialog",
                    main.assets.i18n.get("device_connection_was_lost"), { _ ->
                        main.navigator.showMenu(emptyMap())
                    }, null, { }).apply {
                        setCloseButton(true)
                        // reset() removes whatever the dialog factory placed in the button table.
                        buttonTable.reset()
                        onShow = {
                            main.navigator.showMenu(emptyMap())
                        }
                    }.also {
                        pushDialog(it, getDialogStack(), menuStage, menuStage.listener)
                    }
        }
    }

    private fun showUnknownError(menuStage: MenuStage, menuScreen: MenuScreen) {
        // The toast stays for two seconds and uses the "toast" style; its end callback does
        // nothing.
        showToast(menuStage, menuScreen.main.assets, menuScreen.main.assets.i18n["unknown_error"], 2f, "toast", {})
    }

    override fun a(code: Int, reason: String?, remote: Boolean) {
        Timber.d("$code $reason $remote")

        // Only code 1006, which is logged as an abnormal close, produces UI; every other code, and
        // the reason and remote flag, are only logged.
        when (code) {
            1006 -> {
                Timber.d("ABNORMAL close")

                Gdx.app.postRunnable {
                    showConnectionLost(menuScreen, menuStage)
                }
            }
        }
    }

    override fun b(e: Exception?) {
        Timber.e(e)

        Gdx.app.postRunnable {
            showUnknownError(menuStage, menuScreen)
        }
    }

    override fun c(message: String?) {
        Timber.d(message.toString())
    }

    override fun d(`object`: Any?) {
        Timber.d(`object`.toString())
    }

}
