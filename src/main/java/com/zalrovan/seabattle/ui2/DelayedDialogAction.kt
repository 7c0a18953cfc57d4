package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.actions.DelayAction
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.zalrovan.seabattle.ui.showWithFade

class DelayedDialogAction(
    private val dialog: Dialog,
    private val stage: BattleStage,
    duration: Float
) : DelayAction(duration) {

    override fun delegate(delta: Float): Boolean {
        val done = super.delegate(delta)

        stage.let { if (done) dialog.showWithFade(it, it.listener) }

        return done
    }
}
