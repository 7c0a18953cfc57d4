/*
 * Shared one-argument Function1 that unboxes a Boolean, ignores it and returns Unit; the
 * file-chooser Builder starts with it as its boolean callback.
 */
package com.zalrovan.seabattle.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultBooleanHandler extends Lambda implements Function1 {
   public static final DefaultBooleanHandler INSTANCE = new DefaultBooleanHandler();

   DefaultBooleanHandler() {
      super(1);
   }

   public final void ignore(boolean value) {
   }

   @Override
   public Object invoke(Object value) {
      this.ignore(((Boolean) value).booleanValue());
      return Unit.INSTANCE;
   }
}
