/*
 * Runs params' POSITIVE_CLICK entry when it is a function; a missing or non-function value does
 * nothing.
 */
package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.util.WidgetFactory

internal class PositiveClickHandler(private val params: Map<String, Any?>) : Function1<WidgetFactory.DialogBuilder, Unit> {
    override fun invoke(p1: WidgetFactory.DialogBuilder) {
        (params["POSITIVE_CLICK"] as? () -> Unit)?.invoke()
    }
}
