package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.util.WidgetFactory

// Accepts the dialog result without reacting to it.
internal object EmptyResultHandler : Function1<WidgetFactory.DialogBuilder, Unit> {
    /**
     * Stateless, so one shared instance serves every dialog.
     */
    override fun invoke(p1: WidgetFactory.DialogBuilder) {
    }
}
