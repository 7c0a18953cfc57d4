package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

import java.util.Iterator;

public final class ParticleUtilsKt {
    public static final void setEmitterAngle(ParticleEffect particleEffect, float angle) {
        g.r.d.k.e(particleEffect, "<this>");
        Iterable<ParticleEmitter> emitters = particleEffect.getEmitters();
        g.r.d.k.d(emitters, "this.emitters");
        Iterator<ParticleEmitter> emitter = emitters.iterator();
        while (emitter.hasNext()) {
            ParticleEmitter.ScaledNumericValue value = emitter.next().getAngle();
            float spinRange = (value.getHighMax() - value.getHighMin()) / ((float) 2);
            value.setHigh(angle + spinRange, angle - spinRange);
            value.setLow(angle);
        }
    }
}
