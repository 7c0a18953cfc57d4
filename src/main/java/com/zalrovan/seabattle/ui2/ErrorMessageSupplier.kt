/*
 * When invoked, puts the stage back into the given previous game state, then returns the localized
 * "error" text.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.GameScreen.GameState

internal class ErrorMessageSupplier(
    private val stage: BattleStage,
    private val previous: GameState?
) : () -> String {
    override fun invoke(): String {
        stage.getStateObservable().setState(previous)
        return stage.game.assets.i18n.get("error")
    }
}
