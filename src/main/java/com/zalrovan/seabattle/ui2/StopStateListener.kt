package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.Actor
import com.zalrovan.seabattle.ui.ActionListener

class StopStateListener(private val stage: BattleStage) : ActionListener {
    override fun eventAction(actor: Actor, state: ActionListener.ActionState) {
        when (state) {
            ActionListener.ActionState.STOP -> {
                stage.chatModalWindow.transitionTo(stage)
            }
            else -> {
            }
        }
    }
}
