/*
 * Applies the sound preference. The window's sound button shows as checked when sound is off,
 * every sound gets the saved volume or 0 when muted, and the preferences are then saved.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton

internal class SoundButtonSyncAction(private val stage: BattleStage) : () -> Unit {

    override fun invoke() = syncSoundButton()

    fun syncSoundButton() {
        stage.getRoot().findActor<ImageButton>("sound-button-flowable-window")?.run { isChecked = !this@SoundButtonSyncAction.stage.game.assets.preferences.sound }
        stage.sounds.forEach { it.value.setVolume(it.key, if (stage.game.assets.preferences.sound) stage.game.assets.preferences.volume else 0f) }
        stage.game.assets.preferences.save()
    }
}
