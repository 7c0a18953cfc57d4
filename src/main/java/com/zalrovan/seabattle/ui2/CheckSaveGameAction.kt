package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

/**
 * Purpose of the class:
 * - check whether save game is supported and
 * - then leave the game through [ExitGameAction]
 */
class CheckSaveGameAction(
        private val menuScreen: MenuScreen,
        private val menuStage: MenuStage
) : () -> Unit {

    override operator fun invoke() {
        // With no platform set nothing happens, so the game is never left through this path.
        menuScreen.game.platform?.checkSaveGameSupport(
                SaveGameSupportCallback(menuStage, menuScreen)
        )
    }
}
