/*
 * On every action event, whatever the actor or state, tells the platform's ad service, if there is
 * one, that it is not visible.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.Actor
import com.zalrovan.seabattle.ui.ActionListener
import com.zalrovan.seabattle.ui.ActionListener.ActionState

class ActorStateListenerAlt(private val stage: BattleStage) : ActionListener {

    override fun eventAction(actor: Actor, state: ActionState) {
        stage.game.platform.ads()?.onVisibilityChanged(false)
    }
}
