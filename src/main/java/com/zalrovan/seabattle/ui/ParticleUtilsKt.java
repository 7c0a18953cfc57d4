/*
 * Re-aims every emitter of a particle effect at a given angle while keeping each emitter's spread.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class ParticleUtilsKt {
    public static final void setEmitterAngle(ParticleEffect particleEffect, float angle) {
        Intrinsics.checkNotNullParameter(particleEffect, "<this>");
        Iterable<ParticleEmitter> emitters = particleEffect.getEmitters();
        Intrinsics.checkNotNullExpressionValue(emitters, "this.emitters");
        Iterator<ParticleEmitter> emitter = emitters.iterator();
        while (emitter.hasNext()) {
            ParticleEmitter.ScaledNumericValue value = emitter.next().getAngle();
            // Half the current high spread is re-centered on the new angle: a high range of 80 to
            // 100 aimed at 45 gets bounds 55 and 35, with low set to 45.
            float spinRange = (value.getHighMax() - value.getHighMin()) / ((float) 2);
            value.setHigh(angle + spinRange, angle - spinRange);
            value.setLow(angle);
        }
    }
}
