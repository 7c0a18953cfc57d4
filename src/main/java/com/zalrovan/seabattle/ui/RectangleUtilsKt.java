/*
 * Grows a rectangle by 60% of its shorter side, split evenly between opposite edges: a 10 by 20
 * rectangle gains 6 in each dimension, and x and y move back by 3.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.math.Rectangle;

import kotlin.jvm.internal.Intrinsics;

public final class RectangleUtilsKt {
    public static final Rectangle inflate(Rectangle rectangle) {
        Intrinsics.checkNotNullParameter(rectangle, "<this>");
        float delta = Float.valueOf(Math.min(rectangle.width, rectangle.height)).floatValue() * 60;
        float f = delta / ((float) 100);
        return new Rectangle(rectangle.x - f / 2, rectangle.y - f / 2, rectangle.width + f, rectangle.height + f);
    }
}
