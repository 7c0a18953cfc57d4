/*
 * Callback contract that reports an actor's action phase to a listener as START, STOP, LOOP or
 * NONE.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface ActionListener {
    void eventAction(Actor actor, ActionState actionState);

    public static enum ActionState {
        START,
        STOP,
        LOOP,
        NONE
    }
}
