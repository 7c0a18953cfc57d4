/*
 * Plays the click sound, at 0.0f volume when menu sound is off. It then toggles the battle stage's
 * pause state, so the same click both pauses and resumes.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.util.SoundUtilsKt.playLooped

class StartClickListener(
    private val side: SidePanel, private val stage: BattleStage
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        side.assets.sounds.get("sounds/click.wav")?.let { playLooped(it,
            if (side.assets.preferences.menuSound)
                side.assets.preferences.volume
            else 0.0f
        ) }
        stage.togglePause()
    }
}
