/*
 * Hands the dialog's Boolean result and target file to the owner's callback, and cancels the
 * dialog when the callback returns false.
 */
package com.zalrovan.seabattle.ui

class FileChooserResultListener(private val owner: FileChooserDialog) : AnimatedDialog.ResultListener {

    override fun onResult(data: AnimatedDialog.Result) {
        if (owner.resultCallback != null) {
            val callback = owner.resultCallback!!
            if (!callback((data.payload as Boolean), owner.targetFile)) {
                owner.cancel()
            }
        }
    }
}
