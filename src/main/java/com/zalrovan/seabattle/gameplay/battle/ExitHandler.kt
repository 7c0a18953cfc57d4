/*
 * Dialog result handler that ignores the builder and asks the controller to exit.
 */
package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.util.WidgetFactory

internal class ExitHandler(private val controller: GameplayController) : Function1<WidgetFactory.DialogBuilder, Unit> {
    override fun invoke(p1: WidgetFactory.DialogBuilder) {
        controller.exit()
    }
}
