/*
 * Flips the sound preference on a click and applies the change everywhere. The menu-sound flag
 * follows it, and the button's checked state mirrors it. Every stage sound gets its new volume,
 * and the preferences are saved.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.util.SoundUtilsKt.playLooped
import com.zalrovan.seabattle.util.SoundUtilsKt.setVolumeAndResume

class SoundToggleListener(
    private val side: SidePanel,
    private val button: ImageButton,
    private val stage: BattleStage
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // The click sound uses the menuSound value from before the toggle.
        side.assets.sounds.get("sounds/click.wav")?.let { playLooped(it, if (side.assets.preferences.menuSound) side.assets.preferences.volume else 0.0f) }
        side.assets.preferences.sound = !side.assets.preferences.sound
        side.assets.preferences.menuSound = side.assets.preferences.sound
        button.apply {
            // Checked means muted, so turning sound off leaves the button checked.
            isChecked = !side.assets.preferences.sound
        }

        stage.sounds.forEach {
            // When sound is turned off, each stage sound gets a volume of 0.0f.
            setVolumeAndResume(it.value, it.key, if (side.assets.preferences.sound) side.assets.preferences.volume else 0.0f)
        }

        // Saved last, so both flags are written together.
        side.assets.preferences.save()
    }
}
