/*
 * Runs the action on touch-down rather than on release, and only while the target button is not
 * disabled for touch; normal click tracking still runs afterwards.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class EnabledClickListener(
    private val targetButton: Button,
    private val action: () -> Unit
) : ClickListener() {

    override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
        if (targetButton.touchable != Touchable.disabled) action()

        return super.touchDown(event, x, y, pointer, button)
    }
}
