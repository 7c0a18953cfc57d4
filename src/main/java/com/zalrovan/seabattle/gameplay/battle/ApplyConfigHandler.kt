package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.showWithFade
import com.zalrovan.seabattle.util.DialogFactory

internal class ApplyConfigHandler(private val dialog: AnimatedDialog, private val controller: GameplayController) : Function1<DialogFactory.DialogBuilder, Unit> {
    override fun invoke(p1: DialogFactory.DialogBuilder) {
        dialog.showWithFade(controller.stage, controller.stage.listener)
    }
}
