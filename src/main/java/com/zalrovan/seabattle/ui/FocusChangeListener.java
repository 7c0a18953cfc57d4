/*
 * Passes focus changes to a FileChooserDialog's boolean callback, which receives true only for a
 * FocusEvent that reports focus gained, and hides the on-screen keyboard when focus is lost.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;

import kotlin.jvm.functions.Function1;

public final class FocusChangeListener extends FocusListener {
    final FileChooserDialog dialog;

    FocusChangeListener(FileChooserDialog fileChooserDialog) {
        this.dialog = fileChooserDialog;
    }

    @Override
    public boolean handle(Event event) {
        FocusEvent focusEvent;
        if (event instanceof FocusEvent) {
            focusEvent = (FocusEvent) event;
        } else {
            focusEvent = null;
        }
        // Events that are not FocusEvents count as focused here, so they never hide the keyboard,
        // yet the callback below still receives false for them.
        boolean focusedOrUnknown = focusEvent == null || focusEvent.isFocused();
        // Hide the on-screen keyboard once the field loses focus.
        if (!focusedOrUnknown) {
            Gdx.app.getInput().setOnscreenKeyboardVisible(false);
        }
        Function1 booleanCallback = FileChooserDialog.booleanCallbackOf(this.dialog);
        FocusEvent focusEvent2 = event instanceof FocusEvent ? (FocusEvent) event : null;
        boolean isFocused = false;
        if (focusEvent2 != null && focusEvent2.isFocused()) {
            isFocused = true;
        }
        booleanCallback.invoke(Boolean.valueOf(isFocused));
        // Delegating lets FocusListener route the event to its keyboard and scroll focus hooks.
        return super.handle(event);
    }
}
