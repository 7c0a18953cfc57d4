/*
 * Asks the game navigator to exit, passing an empty argument map.
 */
package com.zalrovan.seabattle.ui2

class CloseGameAction(
        private val menuScreen: MenuScreen
) : () -> Unit {
    override fun invoke() {
        menuScreen.game.navigator.exit(emptyMap())
    }
}
