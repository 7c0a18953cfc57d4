package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.files.FileHandle
import com.zalrovan.seabattle.SaveFileReader
import com.zalrovan.seabattle.ui2.BattleState.GameEvent
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.util.WidgetFactory

internal class LoadGameLambda(
    private val stage: BattleStage,
    private val handle: FileHandle
) : ( WidgetFactory.DialogBuilder ) -> Unit {

    override fun invoke(builder: WidgetFactory.DialogBuilder) = handleResult(builder)

    fun handleResult(it: WidgetFactory.DialogBuilder?) {
        // Kept so the previous event can be restored if the file cannot be read
        val backup = stateObservableOf(stage).current()
        stateObservableOf(stage).update(GameEvent.LOAD_GAME)
        val msg = SaveFileReader(handle).parse()?.let {
            stage.clearDialogs()
            restoreState(stage, it)?.let { event ->
                stage.setPlayerClickListeners(true)
                setForDelay(stateObservableOf(stage), event, 0.5f)
            }
            stage.modeHandler?.setState(stateObservableOf(stage).pending())
            stage.game.assets.i18n.get("game_loaded")
        } ?: ErrorMessageSupplier(stage, backup)()
        stage.showToast(stage.game.assets, msg, 2f)
        stage.dialogStack.clear()
        stage.getMainWindow().animateTo(stage, SidePanel.State.CLOSE, ActorStateListenerAlt(stage))
    }
}
