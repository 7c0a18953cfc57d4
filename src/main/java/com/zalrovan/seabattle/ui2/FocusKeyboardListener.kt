/*
 * Hides the on-screen keyboard whenever a focus event reports lost focus. It then passes every
 * event to FocusListener, so its focus handling still runs and decides the returned value.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener

class FocusKeyboardListener : FocusListener() {

    override fun handle(event: Event?): Boolean {
        (event as? FocusListener.FocusEvent)?.let {
            if (!it.isFocused) {
                Gdx.app.input.setOnscreenKeyboardVisible(false)
            }
        }
        return super.handle(event)
    }

}
