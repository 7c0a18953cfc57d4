/*
 * Adds a corner to an existing enum set in place and returns that same set, so calls can chain.
 */
package com.zalrovan.seabattle.util;


import java.util.EnumSet;

import kotlin.jvm.internal.Intrinsics;

public final class CornerSetKt {
  public static final EnumSet<WidgetFactory.RoundedRectBuilder.Corner> plus(EnumSet<WidgetFactory.RoundedRectBuilder.Corner> set, WidgetFactory.RoundedRectBuilder.Corner other) {
    Intrinsics.checkNotNullParameter(set, "<this>");
    Intrinsics.checkNotNullParameter(other, "other");
    // The receiver set is changed directly, not copied.
    set.add(other);
    return set;
  }
}
