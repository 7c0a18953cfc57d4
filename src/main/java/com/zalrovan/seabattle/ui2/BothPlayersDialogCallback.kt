/*
 * Handles the answer to a save-game support check, which CheckBothPlayersAction passes to the
 * platform. If support is reported missing, a toast appears first. In every case it then builds
 * the both-players dialog and pushes it onto the menu screen's dialog stack.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

/**
 * Purpose of the class:
 * - show toast message if save game feature was not supported
 * - push the both players dialog
 */
class BothPlayersDialogCallback(
        private val menuStage: MenuStage,
        private val menuScreen: MenuScreen
) : (Boolean) -> Unit {

    override operator fun invoke(isBothPlayersSupported: Boolean) {
        // The toast does not hold back the dialog below, which is built and pushed whether or not
        // support is reported.
        if (!isBothPlayersSupported) {
            val assets = menuScreen.main.assets
            val message = menuScreen.main.assets.i18n["load_save_game_feature_no_supported"]
            Menu.showToast(menuStage, assets, message, 1.2f, "toast", {})
        }

        // ShowDialogAction is handed to the dialog and, when run, calls popDialog on this same
        // stack.
        menuStage.createBothPlayersDialog(
                menuStage,
                menuScreen.game.assets,
                ShowDialogAction(menuScreen, menuStage)
        ).apply {
            name = "both_players_dialog"
            setDimBackground(false)
            DialogStackKt.pushDialog(
                    this,
                    menuScreen.getDialogStack(),
                    menuStage,
                    menuStage.listener
            )
        }
    }

}
