/*
 * Builds the action that drives a toast SidePanel once it is shown. Given the stage and the panel,
 * it returns either a single open transition or an open, wait, close sequence. The stored delay
 * and onClosed come from showToast.
 */
package com.zalrovan.seabattle.ui2;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.zalrovan.seabattle.ui.SidePanel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ToastActionFactory extends Lambda<Action> implements Function2<Stage, SidePanel, Action> {
   final float delay;
   final Function0<Unit> onClosed;

   ToastActionFactory(float delay, Function0<Unit> onClosed) {
      super(2);
      this.delay = delay;
      this.onClosed = onClosed;
   }

   public final Action invoke(Stage stage, SidePanel menu) {
      Intrinsics.checkNotNullParameter(stage, "stage");
      Intrinsics.checkNotNullParameter(menu, "menu");
      // A delay of -1 keeps the toast open
      if (this.delay == -1.0F) {
         // With delay -1 the toast never closes here, so onClosed is wired to the opening
         // transition through OnOpenListener.
         return menu.createTransitionAction(stage, SidePanel.State.OPEN, new OnOpenListener(this.onClosed));
      } else {
         // Otherwise the toast opens, waits delay seconds and closes, and the close transition
         // calls onClosed. The default delay of 4 keeps it open for 4 seconds between the two
         // animations.
         Action[] actions = new Action[]{SidePanel.createTransitionAction$default(menu, stage, SidePanel.State.OPEN, null, 4, null), new DelayAction(this.delay), menu.createTransitionAction(stage, SidePanel.State.CLOSE, new OnCloseListener(this.onClosed))};
         return Actions.sequence(actions);
      }
   }
}
