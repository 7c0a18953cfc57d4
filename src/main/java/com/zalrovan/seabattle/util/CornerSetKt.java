package com.zalrovan.seabattle.util;

import g.r.d.k;

import java.util.EnumSet;

public final class CornerSetKt {
  public static final EnumSet<WidgetFactory.RoundedRectBuilder.Corner> plus(EnumSet<WidgetFactory.RoundedRectBuilder.Corner> set, WidgetFactory.RoundedRectBuilder.Corner other) {
    k.e(set, "<this>");
    k.e(other, "other");
    set.add(other);
    return set;
  }
}
