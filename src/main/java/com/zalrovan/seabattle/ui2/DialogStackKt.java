/*
 * Keeps one dialog of a history stack on screen at a time. Pushing fades out the current top and
 * fades in the new one; popping fades out the removed dialog and fades the one beneath back in.
 * The same callback is passed to both fade animations.
 */
package com.zalrovan.seabattle.ui2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.zalrovan.seabattle.ui.ActionListener;
import com.zalrovan.seabattle.ui.DialogAnimationsKt;
import com.zalrovan.seabattle.util.HistoryStack;

import kotlin.jvm.internal.Intrinsics;

public final class DialogStackKt {
   public static final void pushDialog(Dialog dialog, HistoryStack<Dialog> stack, Stage stage, ActionListener callback) {
      Intrinsics.checkNotNullParameter(dialog, "<this>");
      Intrinsics.checkNotNullParameter(stack, "stack");
      Intrinsics.checkNotNullParameter(stage, "stage");
      // A null top is skipped, so a push onto an empty stack only shows the new dialog.
      Dialog it = (Dialog)stack.peek();
      if (it != null) {
         DialogAnimationsKt.hideWithFade(it, callback);
      }

      stack.push(dialog);
      it = (Dialog)stack.peek();
      if (it != null) {
         DialogAnimationsKt.showWithFade(it, stage, callback);
      }

   }

   public static final void popDialog(HistoryStack<Dialog> stack, Stage stage, ActionListener callback) {
      Intrinsics.checkNotNullParameter(stack, "stack");
      Intrinsics.checkNotNullParameter(stage, "stage");
      Dialog it = (Dialog)stack.pop();
      if (it != null) {
         DialogAnimationsKt.hideWithFade(it, callback);
      }

      // After the pop, the next dialog down, if there is one, becomes visible again.
      it = (Dialog)stack.peek();
      if (it != null) {
         DialogAnimationsKt.showWithFade(it, stage, callback);
      }

   }
}
