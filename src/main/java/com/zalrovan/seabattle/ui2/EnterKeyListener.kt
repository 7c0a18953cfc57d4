/*
 * Calls onEnter and consumes the event when Enter is pressed; every other key falls through to the
 * default InputListener handling, which returns false.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener

class EnterKeyListener(private val onEnter: () -> Unit) : InputListener() {

    override fun keyDown(event: InputEvent?, keycode: Int): Boolean {
        when (keycode) {
            Input.Keys.ENTER -> { onEnter(); return true }
            else -> return super.keyDown(event, keycode)
        }
    }
}
