/*
 * Decides what happens after the file chooser returns a save target. A cancelled choice runs the
 * chooser's onShow. An existing file asks for confirmation before overwriting, and a path that
 * does not exist yet is saved at once. Saving shows a success or error toast, hides the top
 * dialog, empties the dialog stack and then runs onShow.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.files.FileHandle
import com.zalrovan.seabattle.ui.FileChooserDialog
import com.zalrovan.seabattle.ui2.Menu.showToast
import com.zalrovan.seabattle.ui2.DialogStackKt.pushDialog

class SaveFileListener(
    private val chooser: FileChooserDialog,
    private val stage: BattleStage
) : FileChooserDialog.ResultCallback {
    override fun invoke(approved: Boolean, result: FileHandle): Boolean {
        // Kept as a lambda so the direct save and the confirm action of the overwrite dialog run
        // the same steps.
        val saveAction: () -> Unit = {
            val message = if (stage.saveState(result)) {
                stage.game.assets.i18n["game_saved"]
            } else {
                stage.game.assets.i18n["error"]
            }
            showToast(stage, stage.game.assets, message, 2.0f, "toast", {})
            stage.dialogStack.pop()?.hide()
            stage.dialogStack.clear()
            chooser.onShow.invoke()
        }
        when {
            !approved -> chooser.onShow.invoke()
            // A directory also lands in this branch but fails the inner check, so nothing is
            // saved.
            result.exists() || result.isDirectory -> {
                if (approved && result.exists() && !result.isDirectory) {
                    // approved & file exists, ask to overwrite
                    val message = stage.game.assets.i18n["do_you_want_save_game"]
                    val dialog = stage.createConfirmDialog(
                        "confirm_save_game",
                        message,
                        InvokeActionLambda(saveAction),
                        stage.game.assets.i18n["cancel"],
                        { chooser.onShow.invoke() },
                        autoHide = false
                    ).apply {
                        setDimBackground(true)
                    }
                    pushDialog(dialog, stage.dialogStack, stage, stage.listener)
                }
            }
            else -> {
                // file doesn't exist
                saveAction()
            }
        }
        // For example, a cancelled choice returns true and a new file returns true, while an
        // approved existing file or directory returns false.
        return (!result.exists() && !result.isDirectory) || !approved
    }
}
