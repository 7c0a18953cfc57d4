package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.util.playLooped
import com.zalrovan.seabattle.util.setVolumeAndResume

class SoundToggleListener(
    private val side: SidePanel,
    private val button: ImageButton,
    private val stage: BattleStage
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        side.assets.sounds.get("sounds/click.wav")?.playLooped(if (side.assets.preferences.soundOn) side.assets.preferences.volume else 0.0f)
        side.assets.preferences.soundEnabled = !side.assets.preferences.soundEnabled
        side.assets.preferences.soundOn = side.assets.preferences.soundEnabled
        button.apply {
            isChecked = !side.assets.preferences.soundEnabled
        }

        stage.sounds.forEach {
            it.value.setVolumeAndResume(it.key, if (side.assets.preferences.soundEnabled) 1.0f else 0.0f)
        }

        side.assets.preferences.save()
    }
}
