/*
 * A no-argument action that toggles the battle stage's pause state.
 */
package com.zalrovan.seabattle.ui2

internal class MenuReturnAction(private val stage: BattleStage) : () -> Unit {

    override fun invoke() = returnToMenu()

    fun returnToMenu() {
        stage.togglePause()
    }
}
