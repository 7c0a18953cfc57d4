/*
 * Handles the file chooser's result when loading a game. Cancelling re-runs the chooser's onShow.
 * Picking an existing regular file pushes a confirmation dialog whose buttons lead to
 * LoadGameLambda or CancelLoadLambda.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.files.FileHandle
import com.zalrovan.seabattle.ui.FileChooserDialog
import com.zalrovan.seabattle.ui2.DialogStackKt.pushDialog

class LoadGameFileCallback(
    private val dialog: FileChooserDialog,
    private val stage: BattleStage
) : FileChooserDialog.ResultCallback {

    override fun invoke(pressedOk: Boolean, result: FileHandle): Boolean {

        when {
            !pressedOk -> dialog.onShow.invoke()
            pressedOk && result.exists() && !result.isDirectory -> {
                val confirm = stage.createConfirmDialog(
                    "confirm_load_game",
                    stage.game.assets.i18n.get("do_you_want_load_game"),
                    LoadGameLambda(stage, result),
                    stage.game.assets.i18n.get("cancel"),
                    CancelLoadLambda(dialog),
                    autoHide = false
                ) .apply { setDimBackground(true) }
                pushDialog(confirm, stage.dialogStack, stage, stage.listener)
            }
        }

        // Gives false when OK was pressed on something that exists or is a directory, and true
        // otherwise, for example on cancel or a missing file.
        return !(pressedOk && (result.exists() || result.isDirectory))
    }
}
