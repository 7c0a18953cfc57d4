/*
 * Listens for action events. Whenever one reaches STOP, it animates the stage's chat window to the
 * CLOSE state; START and every other state are ignored.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.Actor
import com.zalrovan.seabattle.ui.ActionListener
import com.zalrovan.seabattle.ui.SidePanel

class StopStateListener(private val stage: BattleStage) : ActionListener {
    override fun eventAction(actor: Actor, state: ActionListener.ActionState) {
        when (state) {
            ActionListener.ActionState.STOP -> {
                stage.chatModalFlowableWindow.animateTo(stage, SidePanel.State.CLOSE, null)
            }
            else -> {
            }
        }
    }
}
