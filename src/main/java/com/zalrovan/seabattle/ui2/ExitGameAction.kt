package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

/**
 * Purpose of the class:
 * - navigate away from the game and
 * - dispose [menuStage]
 */
class ExitGameAction(
        private val menuScreen: MenuScreen,
        private val menuStage: MenuStage
) : () -> Unit {
    override fun invoke() {
        menuScreen.game.navigator.singlePlayer(emptyMap())
        // Disposed after the navigation call, so the stage must not be used afterwards.
        menuStage.dispose()
    }
}
