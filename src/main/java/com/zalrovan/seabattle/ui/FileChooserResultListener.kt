package com.zalrovan.seabattle.ui

class FileChooserResultListener(private val owner: FileChooserDialog) : DialogResult.ResultListener {

    override fun onResult(data: DialogResult.ResultData) {
        if (owner.resultCallback != null) {
            val callback = owner.resultCallback!!
            if (!callback((data.value as Boolean), owner.targetFile)) {
                owner.cancel()
            }
        }
    }
}
