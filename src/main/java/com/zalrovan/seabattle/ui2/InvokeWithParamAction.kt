/*
 * Binds a builder to a dialog callback, giving a no-argument action that calls the callback with
 * it.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.util.WidgetFactory

internal class InvokeWithParamAction(private val callback:  ( WidgetFactory.DialogBuilder ) -> Unit, private val param: WidgetFactory.DialogBuilder) :  () -> Unit  { 
    override fun invoke() = callback.invoke(param) 
}
