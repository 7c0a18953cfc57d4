/*
 * No-argument callback that does nothing and returns Unit; showToast$default uses it as onClosed
 * when the caller supplies none.
 */
package com.zalrovan.seabattle.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyCallback extends Lambda implements Function0 {
   public static final EmptyCallback INSTANCE = new EmptyCallback();

   EmptyCallback() {
      super(0);
   }

   public final void doNothing() {
   }

   public Object invoke() {
      this.doNothing();
      return Unit.INSTANCE;
   }
}
