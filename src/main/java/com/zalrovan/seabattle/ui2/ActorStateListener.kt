/*
 * Disables the placement controls' buttons while an actor action runs and enables them again when
 * it stops.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.Actor
import com.zalrovan.seabattle.ui.ActionListener
import com.zalrovan.seabattle.ui.ActionListener.ActionState
import com.zalrovan.seabattle.ui.PlacementControls

class ActorStateListener(
    private val placementControls: PlacementControls
) : ActionListener {

    override fun eventAction(actor: Actor, state: ActionState) {
        when (state) {
            ActionState.START -> true
            // Any other state maps to null, so the buttons are left as they are.
            ActionState.STOP -> false
            else -> null
        }?.let { placementControls.setButtonsDisabled(it) }
    }
}
