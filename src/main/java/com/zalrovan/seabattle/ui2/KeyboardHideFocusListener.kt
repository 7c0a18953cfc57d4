/*
 * Hides the on-screen keyboard whenever a focus event reports focus lost, then lets the normal
 * FocusListener dispatch run.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener

class KeyboardHideFocusListener : FocusListener() {

    override fun handle(event: Event?): Boolean {
        with((event as? FocusEvent)) { if (this != null && !isFocused) Gdx.app.input.setOnscreenKeyboardVisible(false) }

        return super.handle(event)
    }
}
