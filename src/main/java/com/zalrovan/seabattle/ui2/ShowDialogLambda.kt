/*
 * A dialog result handler that pops a dialog off the stage's dialog stack via popDialog and
 * ignores the builder it is given.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.util.WidgetFactory

internal class ShowDialogLambda(private val stage: BattleStage) : ( WidgetFactory.DialogBuilder ) -> Unit {

    override fun invoke(builder: WidgetFactory.DialogBuilder) = handleResult(builder)

    fun handleResult(builder: WidgetFactory.DialogBuilder) { DialogStackKt.popDialog(stage.dialogStack, stage, stage.listener) }
}
