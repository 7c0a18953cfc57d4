/*
 * On every change event, copies the slider's current value into preferences. The event and actor
 * arguments are not read, and save() is not called.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Slider
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.zalrovan.seabattle.util.Assets

class SliderChangeListener(
    private val assets: Assets,
    private val slider: Slider
) : ChangeListener() {

    override fun changed(event: ChangeEvent, actor: Actor) {
        assets.preferences.setSliderValue(slider.value)
    }
}
