/*
 * Passes the text held in the shared AtomicReference to the result payload when that payload is a
 * one-argument function; any other payload is ignored.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui.AnimatedDialog
import java.util.concurrent.atomic.AtomicReference

class TextInputResultListener(private val text: AtomicReference<String?>) : AnimatedDialog.ResultListener {

    override fun onResult(data: AnimatedDialog.Result) {
        (data.payload as? ((String?) -> Any?))?.invoke(text.get())
    }

}
