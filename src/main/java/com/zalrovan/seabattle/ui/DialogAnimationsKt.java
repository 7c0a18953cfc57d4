/*
 * Fades a Dialog in or out over 0.4 s and tells an optional ActionListener when each fade starts
 * and stops. Each fade is a sequence: a step that fixes the alpha and sends START, the fade
 * itself, then a step that sends STOP.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;


public final class DialogAnimationsKt {
    /**
     * Hands the sequence to Dialog.hide, so STOP fires when the fade-out ends, before Dialog
     * removes the dialog from the stage.
     */
    public static final void hideWithFade(Dialog dialog, ActionListener listener) {
        Intrinsics.checkNotNullParameter(dialog, "<this>");

        dialog.hide(
            Actions.sequence(
                Actions.sequence(
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            // Alpha is forced to 1 first, so the fade always starts from fully
                            // opaque, even after an unfinished fade-in.
                            dialog.getColor().a = 1f;

                            if (listener != null) {
                                listener.eventAction(dialog, ActionListener.ActionState.START);
                            }
                            return true;
                        }
                    },
                    Actions.fadeOut(0.4f, Interpolation.fade)
                ), new Action() {
                    @Override
                    public boolean act(float delta) {
                        if (listener != null) {
                            listener.eventAction(dialog, ActionListener.ActionState.STOP);
                        }
                        return true;
                    }
                }
            )
        );
    }

    /**
     * Acts only when the dialog has no parent; calling it on a dialog already on a stage returns
     * that dialog untouched.
     */
    public static final Dialog showWithFade(Dialog dialog, Stage stage, ActionListener listener) {
        Intrinsics.checkNotNullParameter(dialog, "<this>");
        Intrinsics.checkNotNullParameter(stage, "stage");

        if (dialog.getParent() == null) {
            // Zeroed before show so the dialog is invisible from the moment it joins the stage;
            // the first sequence step zeroes it again as the fade begins.
            dialog.getColor().a = 0f;
            dialog.show(
                stage,
                Actions.sequence(
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            dialog.getColor().a = 0f;
                            if (listener != null) {
                                listener.eventAction(dialog, ActionListener.ActionState.START);
                            }
                            return true;
                        }
                    },
                    Actions.fadeIn(0.4f, Interpolation.fade),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            if (listener != null) {
                                listener.eventAction(dialog, ActionListener.ActionState.STOP);
                            }
                            return true;
                        }
                    }
                )
            );
            // Centering comes after show because show packs the dialog and sets its size; e.g.
            // with a stage 800 wide and a dialog 301 wide, (800 − 301) / 2 = 249.5, which rounds
            // to 250.
            dialog.setPosition(
                MathKt.roundToInt((stage.getWidth() - dialog.getWidth()) / 2f),
                MathKt.roundToInt((stage.getHeight() - dialog.getHeight()) / 2f)
            );
        }
        return dialog;
    }
}
