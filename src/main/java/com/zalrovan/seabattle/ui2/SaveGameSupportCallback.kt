/*
 * Receives the save-game support answer and ends in ExitGameAction either way. When support is
 * reported it runs the exit at once.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

class SaveGameSupportCallback(
        private val menuStage: MenuStage,
        private val menuScreen: MenuScreen
) : (Boolean) -> Unit {

    override operator fun invoke(isSaveGameSupported: Boolean) {
        val exitGameCallback = ExitGameAction(menuScreen, menuStage)

        // When unsupported, the exit is not run here; it is wrapped in InvokeCallbackAction and
        // handed to showToast as its final callback.
        if (!isSaveGameSupported) {
            val assets = menuScreen.main.assets
            val message = menuScreen.main.assets.i18n["load_save_game_feature_no_supported"]

            Menu.showToast(menuStage, assets, message, 1.2f,
                    "toast", InvokeCallbackAction(exitGameCallback))
        } else {
            exitGameCallback()
        }
    }
}
