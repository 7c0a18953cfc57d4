/*
 * A dialog result handler that ignores the builder and re-runs the file chooser's onShow callback;
 * it serves as the cancel branch of the load confirmation.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui.FileChooserDialog
import com.zalrovan.seabattle.util.WidgetFactory

internal class CancelLoadLambda(private val dialog: FileChooserDialog) : ( WidgetFactory.DialogBuilder ) -> Unit {

    override fun invoke(builder: WidgetFactory.DialogBuilder) = handleResult(builder)

    fun handleResult(it: WidgetFactory.DialogBuilder?) = dialog.onShow.invoke()
}
