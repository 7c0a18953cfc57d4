/*
 * Helpers that open, close and reuse SidePanel menus and toasts on a stage. findMenu and showToast
 * look up a SidePanel by name among the root's direct children. findMenu only animates the panel
 * it finds to a state, while showToast reuses a found toast or builds a new one with WidgetFactory
 * and ToastActionFactory. animateMenu runs the open, wait, close sequence used by showMenu and
 * showToast, and setForDelay defers an ObservableState change with a libGDX Timer.
 */
package com.zalrovan.seabattle.ui2;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.zalrovan.seabattle.ui.ActionListener;
import com.zalrovan.seabattle.ui.SidePanel;
import com.zalrovan.seabattle.util.Assets;
import com.zalrovan.seabattle.util.ObservableState;
import com.zalrovan.seabattle.util.WidgetFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;

public final class Menu {
   /**
    * Public entry to animateMenu. With a duration of -1 the menu stays open, and onClosed is then
    * never called from here.
    */
   public static final void showMenu(final SidePanel menu, final Stage stage, final Function0<Unit> onClosed, final float duration) {
      animateMenu(menu, stage, onClosed, duration);
   }

   // Clears the state now and sets the value after the delay, keeping the old state as the previous one
   public static final <T> void setForDelay(final ObservableState<T> observable, final T value, float duration) {
      Intrinsics.checkNotNullParameter(observable, "<this>");
      final T previous = observable.getState();
      observable.setState(null);
      // The task runs on the libGDX Timer after duration seconds. setPreviousState runs after
      // setState, so whatever setState does, the previous slot ends up as the state read before
      // the call, not the interim null.
      Timer.schedule(new Timer.Task() {
         @Override
         public void run() {
            observable.setState(value);
            observable.setPreviousState(previous);
         }
      }, duration);
   }

   public static final SidePanel findMenu(Stage stage, SidePanel.State state, ActionListener callback, String name) {
      Intrinsics.checkNotNullParameter(stage, "<this>");
      Intrinsics.checkNotNullParameter(state, "state");
      Intrinsics.checkNotNullParameter(name, "name");
      Iterable<Actor> children = stage.getRoot().getChildren();
      Iterator<Actor> iterator = children.iterator();

      Actor found;
      // Linear search over direct root children only: the first SidePanel with a matching name
      // wins, and nested panels are never seen.
      while(true) {
         if (iterator.hasNext()) {
            Actor child = iterator.next();
            if (!(child instanceof SidePanel) || !Intrinsics.areEqual(((SidePanel)child).getName(), name)) {
               continue;
            }

            found = child;
            break;
         }

         found = null;
         break;
      }

      SidePanel menu = (SidePanel)found;
      // The panel is animated on the stage it is attached to, not on the receiver stage. When no
      // panel is found, null is returned and nothing is animated.
      if (menu != null) {
         Stage menuStage = menu.getStage();
         Intrinsics.checkNotNullExpressionValue(menuStage, "stage");
         menu.animateTo(menuStage, state, callback);
      }

      return menu;
   }

   /**
    * Bit 2 of mask drops the callback to null, and bit 4 uses the name "toast".
    */
   public static SidePanel findMenu$default(Stage stage, SidePanel.State state, ActionListener callback, String name, int mask, Object handler) {
      if ((mask & 2) != 0) {
         callback = null;
      }

      if ((mask & 4) != 0) {
         name = "toast";
      }

      return findMenu(stage, state, callback, name);
   }

   public static final SidePanel showToast(final Stage stage, final Assets assets, final String text, final float duration, final String name, final Function0<Unit> onClosed) {
      Intrinsics.checkNotNullParameter(stage, "<this>");
      Intrinsics.checkNotNullParameter(assets, "assets");
      Intrinsics.checkNotNullParameter(text, "text");
      Intrinsics.checkNotNullParameter(name, "name");
      Iterable<Actor> children = stage.getRoot().getChildren();
      Iterator<Actor> iterator = children.iterator();

      Actor found;
      while(true) {
         if (iterator.hasNext()) {
            Actor child = iterator.next();
            if (!(child instanceof SidePanel) || !Intrinsics.areEqual(((SidePanel)child).getName(), name)) {
               continue;
            }

            found = child;
            break;
         }

         found = null;
         break;
      }

      // An existing toast has three outcomes. Different text closes it, edits it and reopens it;
      // the same text while closed just reopens it; the same text while open changes nothing. A
      // toast without a "toast-message" label is still returned untouched.
      final SidePanel menu = (SidePanel)found;
      SidePanel result = null;
      if (menu != null) {
         final Label message = menu.findActor("toast-message");
         if (message != null) {
            if (!Intrinsics.areEqual(text, message.getText().toString())) {
               // Close the toast first, then swap the text and show it again
               menu.animateTo(stage, SidePanel.State.CLOSE, new ActionListener() {
                  public void eventAction(Actor actor, ActionState state) {
                     Intrinsics.checkNotNullParameter(actor, "actor");
                     Intrinsics.checkNotNullParameter(state, "state");
                     if (state == ActionState.STOP) {
                        message.setText(text);
                        // The new text may change the preferred size, so the panel is resized and
                        // moved to its closed position before reopening; the open animation then
                        // starts from the right place.
                        menu.setSize(menu.getPrefWidth(), menu.getPrefHeight());
                        Stage menuStage = menu.getStage();
                        Intrinsics.checkNotNullExpressionValue(menuStage, "stage");
                        Vector2 position = menu.computePosition(menuStage, SidePanel.State.CLOSE);
                        if (position != null) {
                           menu.setPosition(position.x, position.y);
                        }

                        menu.invalidateHierarchy();
                        Menu.showMenu(menu, stage, onClosed, duration);
                     }

                  }
               });
            } else if (menu.getState() == SidePanel.State.CLOSE) {
               animateMenu(menu, stage, onClosed, duration);
            }
         }

         result = menu;
      }

      final class ToastCreator extends Lambda<SidePanel> implements Function0<SidePanel> {
         ToastCreator() {
            super(0);
         }

         public final SidePanel invoke() {
            SidePanel toast = WidgetFactory.INSTANCE.createToast(assets, text, SidePanel.Side.TOP);
            toast.setName(name);
            SidePanel.showWith$default(toast, stage, null, new ToastActionFactory(duration, onClosed), 2, null);
            return toast;
         }
      }

      // A new toast is built only when no panel with this name exists. It is placed on the TOP
      // side, and its open, wait, close sequence comes from ToastActionFactory.
      return result == null ? new ToastCreator().invoke() : result;
   }

   /**
    * Defaults: bit 4 of mask sets a 4-second duration, bit 8 sets the name "toast", and bit 16
    * sets the no-op EmptyCallback.
    */
   public static SidePanel showToast$default(Stage stage, Assets assets, String text, float duration, String name, Function0 onClosed, int mask, Object handler) {
      if ((mask & 4) != 0) {
         duration = 4.0F;
      }

      if ((mask & 8) != 0) {
         name = "toast";
      }

      if ((mask & 16) != 0) {
         onClosed = EmptyCallback.INSTANCE;
      }

      return showToast(stage, assets, text, duration, name, onClosed);
   }

   private static final void animateMenu(SidePanel menu, Stage stage, final Function0<Unit> onClosed, float duration) {
      // A duration of -1 opens the menu without closing it again
      if (duration == -1.0F) {
         SidePanel.animateTo$default(menu, stage, SidePanel.State.OPEN, null, 4, null);
      } else {
         // The three actions run in order on the panel: open, wait duration seconds, close.
         // onClosed is attached only to the closing transition's listener, which calls it for
         // whatever state it is told about.
         menu.addAction(Actions.sequence(new Action[]{SidePanel.createTransitionAction$default(menu, stage, SidePanel.State.OPEN, null, 4, null), new DelayAction(duration), menu.createTransitionAction(stage, SidePanel.State.CLOSE, new ActionListener() {
            public void eventAction(Actor actor, ActionState state) {
               Intrinsics.checkNotNullParameter(actor, "actor");
               Intrinsics.checkNotNullParameter(state, "state");
               Function0 callback = onClosed;
               if (callback != null) {
                  callback.invoke();
               }

            }
         })}));
      }

   }
}
