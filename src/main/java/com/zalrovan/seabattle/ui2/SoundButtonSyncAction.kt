package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton

internal class SoundButtonSyncAction(private val stage: BattleStage) : () -> Unit {

    override fun invoke() = syncSoundButton()

    fun syncSoundButton() {
        stage.getRoot().findActor<ImageButton>("sound-button-flowable-window")?.run { isChecked = !stage.game.assets.audio.isEnabled }
        stage.firstPlayerOf.getOwnField().setVolume(stage.game.assets.audio.volume)
        stage.secondPlayerOf.getOwnField().setVolume(stage.game.assets.audio.volume)
        stage.game.assets.audio.update()
    }
}
