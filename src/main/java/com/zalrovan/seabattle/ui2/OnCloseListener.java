/*
 * ActionListener that forwards every event to a no-argument callback, whatever actor and state
 * were reported; a null callback makes it do nothing. ToastActionFactory attaches it to a toast's
 * closing transition.
 */
package com.zalrovan.seabattle.ui2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalrovan.seabattle.ui.ActionListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class OnCloseListener implements ActionListener {
   final Function0<Unit> callback;

   OnCloseListener(Function0<Unit> callback) {
      this.callback = callback;
   }

   public void eventAction(Actor actor, ActionState state) {
      Intrinsics.checkNotNullParameter(actor, "actor");
      Intrinsics.checkNotNullParameter(state, "state");
      Function0 callback = this.callback;
      if (callback != null) {
         callback.invoke();
      }

   }
}
