package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.files.FileHandle
import com.zalrovan.seabattle.ui.FileChooserDialog

class LoadGameFileCallback(
    private val dialog: FileChooserDialog,
    private val stage: BattleStage
) : FileChooserDialog.ResultCallback {

    override fun invoke(pressedOk: Boolean, result: FileHandle): Boolean {

        when {
            !pressedOk -> dialog.closeAction.invoke()
            pressedOk && result.exists() && !result.isDirectory -> {
                val confirm = stage.createConfirmDialog(
                    "confirm_load_game",
                    stage.game.assets.i18n.get("do_you_want_load_game"),
                    LoadGameLambda(stage, result),
                    stage.game.assets.i18n.get("cancel"),
                    CancelLoadLambda(dialog),
                    cancelable = false
                ) .apply { isDimBackground = true }
                confirm.pushDialog(stage.dialogStack, stage, stage.listener)
            }
        }

        return !(pressedOk && (result.exists() || result.isDirectory))
    }
}
