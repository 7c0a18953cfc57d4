package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.BattleState.GameEvent

internal class ErrorMessageSupplier(
    private val stage: BattleStage,
    private val previous: GameEvent
) : () -> String {
    override fun invoke(): String {
        stateObservableOf(stage).update(previous)
        return stage.game.assets.i18n.get("error")
    }
}
