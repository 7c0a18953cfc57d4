/*
 * Fades the given actor out over 0.25 s and removes it, sends a bell message with true, then
 * restarts the controller's turn timer to fire once after delay seconds.
 */
package com.zalrovan.seabattle.gameplay.battle

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.utils.Timer
import com.zalrovan.seabattle.bluetooth.messages.BellMessage

internal class FadeOutAndScheduleAction(private val controller: GameplayController, private val delay: Float) : Function1<Actor, Unit> {
    override fun invoke(actor: Actor) {
        actor.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.removeActor()))
        controller.sendEvents(BellMessage.BellData(true))
        controller.turnTimer?.cancel()
        Timer.schedule(controller.turnTimer, delay, 0f, 0)
    }
}
