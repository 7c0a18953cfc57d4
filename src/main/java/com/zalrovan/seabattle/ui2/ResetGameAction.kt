/*
 * Persists the game preferences through save() and does nothing else.
 */
package com.zalrovan.seabattle.ui2

class ResetGameAction(
        private val menuScreen: MenuScreen
) : () -> Unit {
    override operator fun invoke() {
        menuScreen.game.assets.preferences.save()
    }
}
