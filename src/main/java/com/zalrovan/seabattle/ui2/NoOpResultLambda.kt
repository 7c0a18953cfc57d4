/*
 * A dialog result handler that does nothing, for buttons needing no action.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.util.WidgetFactory

internal object NoOpResultLambda : ( WidgetFactory.DialogBuilder ) -> Unit { override fun invoke(builder: WidgetFactory.DialogBuilder) = Unit }
