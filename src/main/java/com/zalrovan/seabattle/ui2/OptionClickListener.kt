/*
 * On click, enables the player when it is an AbstractShooter, then moves the stage to the ready
 * state it was given; any other player type gets only the state change.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.gameplay.battle.AbstractShooter
import com.zalrovan.seabattle.gameplay.battle.BattlePlayer

class OptionClickListener(
    private val player: BattlePlayer,
    private val stage: BattleStage,
    private val readyState: GameState
) : ClickListener() {

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        (player as? AbstractShooter)?.isEnabled = true
        stage.getStateObservable().setState(readyState)
    }
}
