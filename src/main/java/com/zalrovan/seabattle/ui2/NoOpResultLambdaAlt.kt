/*
 * A dialog result handler with an empty body, so pressing its button only closes the dialog.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.util.WidgetFactory

internal object NoOpResultLambdaAlt : ( WidgetFactory.DialogBuilder ) -> Unit { override fun invoke(builder: WidgetFactory.DialogBuilder) = Unit }
