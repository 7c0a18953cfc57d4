/*
 * Wraps a no-argument action as a dialog result handler that ignores the builder it is passed.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.util.WidgetFactory

internal class InvokeActionLambda(private val action: () -> Unit) : ( WidgetFactory.DialogBuilder ) -> Unit {

    override fun invoke(builder: WidgetFactory.DialogBuilder) = handleResult(builder)

    fun handleResult(it: WidgetFactory.DialogBuilder) = action.invoke()
}
