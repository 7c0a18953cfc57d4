/*
 * Timer task that advances a shared tick counter and tells onTick on every run whether this is the
 * tenth tick. The counter lives outside the task, so it keeps its count across reschedules, and a
 * fresh count needs it reset to null or 0.
 */
package com.zalrovan.seabattle.gameplay.battle

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.utils.Timer
import com.zalrovan.seabattle.ui.DiceActor
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.ui2.GameScreen
import com.zalrovan.seabattle.ui2.Menu.setForDelay
import com.zalrovan.seabattle.ui2.Menu.findMenu

import java.util.concurrent.atomic.AtomicReference

// On the tenth tick closes the menu, removes the die and moves to the next state.
class CountdownTask(private val counter: AtomicReference<Int?>, private val onTick: ((Boolean) -> GameScreen.GameState?)?, private val controller: GameplayController, private val die: DiceActor) : Timer.Task() {
    override fun run() {
        // A null counter counts as 0, so the first run stores 1.
        counter.set((counter.get() ?: 0) + 1)
        val isLast = counter.get() == 10
        // Only the state returned on the last tick is used.
        val nextState = onTick?.invoke(isLast)
        if (isLast) {
            findMenu(controller.gameplayScreenStage, SidePanel.State.CLOSE, null, "toast")
            die.addAction(Actions.sequence(Actions.fadeOut(.1f, Interpolation.fade), Actions.removeActor()))
            setForDelay(controller.gameplayScreenStage.getStateObservable(), nextState, .1f)
            cancel()
        }
    }
}
