/*
 * Loads a saved battle once it is confirmed. The stage is set to LOAD_GAME and the file is parsed.
 * On success the battle is reset, the saved state is applied and the mode handler is synced; on
 * failure the earlier state is restored. In both cases a toast is shown, the dialog stack is
 * cleared and the side window is closed.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.files.FileHandle
import com.zalrovan.seabattle.SaveFileReader
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.ui2.Menu.setForDelay
import com.zalrovan.seabattle.ui2.Menu.showToast
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.util.WidgetFactory

internal class LoadGameLambda(
    private val stage: BattleStage,
    private val handle: FileHandle
) : ( WidgetFactory.DialogBuilder ) -> Unit {

    override fun invoke(builder: WidgetFactory.DialogBuilder) = handleResult(builder)

    fun handleResult(it: WidgetFactory.DialogBuilder?) {
        // Kept so the previous event can be restored if the file cannot be read
        val backup = stage.getStateObservable().previousState
        stage.getStateObservable().setState(GameState.LOAD_GAME)
        val msg = SaveFileReader(handle).parse()?.let {
            stage.resetBattle()
            // Player click listeners are turned on only when applyBattleState returns a state.
            stage.applyBattleState(it)?.let { state ->
                stage.setPlayerClickListeners(true)
                setForDelay(stage.getStateObservable(), state, 0.5f)
            }
            stage.modeHandler?.setState(stage.getStateObservable().state)
            stage.game.assets.i18n.get("game_loaded")
        } ?: ErrorMessageSupplier(stage, backup)()
        showToast(stage, stage.game.assets, msg, 2f, "toast", {})
        stage.dialogStack.clear()
        stage.mainFlowableWindow.animateTo(stage, SidePanel.State.CLOSE, ActorStateListenerAlt(stage))
    }
}
