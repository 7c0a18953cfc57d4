/*
 * Waits for the given duration, then shows the dialog with a fade on the battle stage in the frame
 * the delay finishes; the completion flag is returned unchanged.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.actions.DelayAction
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.zalrovan.seabattle.ui.DialogAnimationsKt.showWithFade

class DelayedDialogAction(
    private val dialog: Dialog,
    private val stage: BattleStage,
    duration: Float
) : DelayAction(duration) {

    override fun delegate(delta: Float): Boolean {
        val done = super.delegate(delta)

        if (done) showWithFade(dialog, stage, stage.listener)

        return done
    }
}
