/*
 * Copies a text field's text into the shared AtomicReference on every change and ignores
 * non-TextField actors, so TextInputResultListener can read the latest value.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import java.util.concurrent.atomic.AtomicReference

class TextFieldChangeListener(private val text: AtomicReference<String?>) : ChangeListener() {

    override fun changed(event: ChangeEvent?, actor: Actor?) {
        (actor as? TextField)?.let {
            text.set(it.text)
        }
    }

}
