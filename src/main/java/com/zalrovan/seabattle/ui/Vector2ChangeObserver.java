package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.math.Vector2;

import g.t.b_2;
import g.w.g_2;

public final class Vector2ChangeObserver extends b_2 {
    final Battlefield.BackSight backSight;
    final Object value;

    public Vector2ChangeObserver(Object value, Object initialValue, Battlefield.BackSight backSight) {
        super(initialValue);
        this.value = value;
        this.backSight = backSight;
    }

    // Re-aligns the sight whenever its position actually changes.
    @Override
    protected void c(g_2 property, Object oldValue, Object newValue) {
        g.r.d.k.e(property, "property");
        Vector2 newVector = (Vector2) newValue;
        boolean changed = !g.r.d.k.a((Vector2) oldValue, newVector);
        if (changed) {
            Battlefield.BackSight.snapToNearestCell(this.backSight);
            Battlefield.BackSight.clampToField(this.backSight);
        }
    }
}
