/*
 * Wraps an action in a three-step sequence so a listener hears START before the action runs and
 * STOP after it finishes, with the given actor as the event source. The sequence is returned, not
 * attached to the actor, so the caller has to add it.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import kotlin.jvm.internal.Intrinsics;


public final class ActorActionsKt {
    public static final Action addListenerToAction(Actor something, Action action, ActionListener listener) {
        Intrinsics.checkNotNullParameter(something, "<this>");
        // Each wrapper step returns true at once, so it completes on its first act call; a null
        // listener makes both steps pass straight through.
        SequenceAction sequence = Actions.sequence(new Action() {
            @Override
            public boolean act(float delta) {
                ActionListener actionListener = listener;
                if (actionListener != null) {
                    actionListener.eventAction(something, ActionListener.ActionState.START);
                }
                return true;
            }
        }, action, new Action() {
            @Override
            public boolean act(float delta) {
                ActionListener actionListener = listener;
                if (actionListener != null) {
                    actionListener.eventAction(something, ActionListener.ActionState.STOP);
                }
                return true;
            }
        });
        // Throws if Actions.sequence returned null; the text serves only as the exception message.
        Intrinsics.checkNotNullExpressionValue(sequence, "Actor.addListenerToAction(action: Action?, listener: IActionListener? = null): Action {\n    return Actions.sequence(object : Action() {\n\n        override fun act(delta: Float): Boolean {\n            listener?.eventAction(this@addListenerToAction, IActionListener.ActionState.START)\n            return true\n        }\n    }, action, object : Action() {\n\n        override fun act(delta: Float): Boolean {\n            listener?.eventAction(this@addListenerToAction, IActionListener.ActionState.STOP)\n            return true\n        }\n    })");
        return sequence;
    }
}
