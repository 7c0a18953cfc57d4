/*
 * Five-second action that acts only when it reaches its end (percent exactly 1). At that point it
 * aims every emitter of the held particle effect at a random angle from randomInt(0, 360).
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.zalrovan.seabattle.util.WidgetFactory;

public final class ParticleSpinAction extends TemporalAction {
    final ParticleEffect effect;

    ParticleSpinAction(ParticleEffect particleEffect) {
        super(5.0f);
        this.effect = particleEffect;
    }

    @Override
    protected void update(float percent) {
        if (percent == 1.0f) {
            WidgetFactory widgetFactory = WidgetFactory.INSTANCE;
            ParticleUtilsKt.setEmitterAngle(this.effect, widgetFactory.randomInt(0, 360));
        }
    }
}
