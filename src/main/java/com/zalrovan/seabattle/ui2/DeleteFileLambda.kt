/*
 * File-chooser delete handler: deletes the file when it is not null, then refreshes the dialog in
 * either case.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.files.FileHandle
import com.zalrovan.seabattle.ui.FileChooserDialog

internal class DeleteFileLambda(private val dialog: FileChooserDialog) : ( FileHandle? ) -> Unit {

    override fun invoke(file: FileHandle?) = deleteAndRefresh(file)

    fun deleteAndRefresh(it: FileHandle?) {
        it?.delete()
        dialog.refresh()
    }
}
