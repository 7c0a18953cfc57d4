/*
 * Observable Vector2 property delegate that, after each assignment, snaps the held BackSight to
 * the nearest cell and then clamps it to the field. It does so only when the new vector differs by
 * value from the old one.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.math.Vector2;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class Vector2ChangeObserver extends ObservableProperty<Vector2> {
    final Battlefield.BackSight backSight;
    final Object value;

    public Vector2ChangeObserver(Object value, Vector2 initialValue, Battlefield.BackSight backSight) {
        super(initialValue);
        this.value = value;
        this.backSight = backSight;
    }

    // Re-aligns the sight whenever its position actually changes.
    @Override
    protected void afterChange(KProperty<?> property, Vector2 oldValue, Vector2 newValue) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(property, "property");
        Vector2 newVector = (Vector2) newValue;
        // areEqual relies on Vector2.equals, so assigning a new vector with the same coordinates
        // triggers nothing.
        boolean changed = !kotlin.jvm.internal.Intrinsics.areEqual(oldValue, newVector);
        if (changed) {
            this.backSight.snapToNearestCell();
            this.backSight.clampToField();
        }
    }
}
