package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

/**
 * Purpose of the class:
 * - check whether save game is supported and
 * - show the both players dialog
 */
class CheckBothPlayersAction(
        private val menuScreen: MenuScreen,
        private val menuStage: MenuStage
) : () -> Unit {


    override operator fun invoke() {
        // Does nothing when no platform is set. Otherwise the callback receives the support result
        // and opens the dialog.
        menuScreen.game.platform?.checkSaveGameSupport(
                BothPlayersDialogCallback(menuStage, menuScreen)
        )
    }
}
