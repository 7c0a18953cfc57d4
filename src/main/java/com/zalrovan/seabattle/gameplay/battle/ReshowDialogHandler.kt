/*
 * Answers a dialog result by showing the held dialog again with a fade on the gameplay stage,
 * using that stage's listener; the builder argument is unused.
 */
package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.DialogAnimationsKt.showWithFade
import com.zalrovan.seabattle.util.WidgetFactory

internal class ReshowDialogHandler(private val dialog: AnimatedDialog, private val controller: GameplayController) : Function1<WidgetFactory.DialogBuilder, Unit> {
    override fun invoke(p1: WidgetFactory.DialogBuilder) {
        showWithFade(dialog, controller.gameplayScreenStage, controller.gameplayScreenStage.listener)
    }
}
