/*
 * Draws a six-sided die as two generated textures stacked at the actor's bounds: a rounded face
 * with a darker rim, and a layer of pips on top. Both textures are rebuilt whenever width or
 * height changes, but only the pip layer is rebuilt when the face changes. While rolling is on,
 * act picks a new random face after more than 0.2 seconds have passed. The constructor sizes the
 * die to 60 by 60 and rolls once, so it starts on a random face.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalrovan.seabattle.util.WidgetFactory;

public final class DiceActor extends Actor {
    /**
     * Seconds accumulated since the last roll. It keeps growing while rolling is off, so switching
     * rolling on can trigger a roll on the very next act.
     */
    private float elapsed;
    /**
     * Fill color of the face; the rim is this color darkened by 0.25 per channel.
     */
    private Color diceColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    private Texture faceTexture;
    private DiceFace face = DiceFace.ONE;
    private final Color pipColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
    private Texture pipTexture;
    private boolean rolling;

    public enum DiceFace {
        ONE, TWO, THREE, FOUR, FIVE, SIX
    }

    public DiceActor() {
        // setWidth runs while height is still 0, so both texture builders return null. setHeight
        // then builds both textures at 60 by 60.
        setWidth(60.0f);
        setHeight(60.0f);
        // roll goes through setFace, which rebuilds the pips only if the random face differs from
        // the initial ONE.
        roll();
    }

    public final DiceFace getFace() {
        return this.face;
    }

    public final Color getPipColor() {
        return this.pipColor;
    }

    public final void setFace(DiceFace value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        // Pips are rebuilt only on an actual change, so setting the current face again costs
        // nothing.
        boolean changed = value != this.face;
        this.face = value;
        if (changed) {
            ktx.assets.DisposablesKt.disposeSafely(this.pipTexture);
            this.pipTexture = createPipTexture();
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        // The old textures are disposed before being replaced so resizing does not pile up GPU
        // textures. disposeSafely also accepts the null left when a dimension was zero.
        ktx.assets.DisposablesKt.disposeSafely(this.faceTexture);
        ktx.assets.DisposablesKt.disposeSafely(this.pipTexture);
        this.faceTexture = createDiceTexture();
        this.pipTexture = createPipTexture();
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        ktx.assets.DisposablesKt.disposeSafely(this.faceTexture);
        ktx.assets.DisposablesKt.disposeSafely(this.pipTexture);
        this.faceTexture = createDiceTexture();
        this.pipTexture = createPipTexture();
    }

    private final Texture createDiceTexture() {
        Texture pixmapDice;
        // Returns null while either dimension is not positive, as happens during construction
        // before the height is set.
        if (!(getWidth() > 0.0f) || !(getHeight() > 0.0f)) {
            pixmapDice = null;
        } else {
            // The full-size rim uses the die color darkened by 0.25 on red, green and blue, with
            // alpha unchanged. The corner radius is width / 11, so a 60-wide die gets radius 5.
            Pixmap pixmapShadow = new WidgetFactory.RoundedRectBuilder().withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL).withWidth(getWidth()).withHeight(getHeight()).withColor(new Color(this.diceColor).sub(new Color(0.25f, 0.25f, 0.25f, 0.0f))).withRadius((int) (getWidth() / 11)).build();
            Pixmap pixmapFace = new WidgetFactory.RoundedRectBuilder().withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL).withWidth(getWidth() - 2.0f).withHeight(getHeight() - 2.0f).withColor(this.diceColor).withRadius((int) (getWidth() / 11)).build();
            // Drawing the face, 2 pixels smaller, at (1, 1) leaves a one-pixel darker border on
            // every side.
            pixmapShadow.drawPixmap(pixmapFace, 1, 1);
            pixmapFace.dispose();
            pixmapDice = new Texture(pixmapShadow);
            pixmapShadow.dispose();
        }
        return pixmapDice;
    }

    private final Texture createPipTexture() {
        Texture texturePips;
        if (!(getWidth() > 0.0f) || !(getHeight() > 0.0f)) {
            texturePips = null;
        } else {
            Pixmap pixmapPips = new Pixmap((int) getWidth(), (int) getHeight(), Pixmap.Format.RGBA8888);
            switch (getFace()) {
                case ONE:
                    pixmapPips.setColor(getPipColor());
                    // Pips use radius width / 8 and sit at quarter positions; on a 60-pixel die
                    // the single pip is at (30, 30) with radius 7.
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 2, pixmapPips.getHeight() / 2, pixmapPips.getWidth() / 8);
                    break;
                case TWO:
                    pixmapPips.setColor(getPipColor());
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 3 / 4, pixmapPips.getHeight() / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 4, pixmapPips.getHeight() * 3 / 4, pixmapPips.getWidth() / 8);
                    break;
                case THREE:
                    pixmapPips.setColor(getPipColor());
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 2, pixmapPips.getHeight() / 2, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 3 / 4, pixmapPips.getHeight() / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 4, pixmapPips.getHeight() * 3 / 4, pixmapPips.getWidth() / 8);
                    break;
                case FOUR:
                    pixmapPips.setColor(getPipColor());
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 3 / 4, pixmapPips.getHeight() / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 4, pixmapPips.getHeight() * 3 / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 4, pixmapPips.getHeight() / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 3 / 4, pixmapPips.getHeight() * 3 / 4, pixmapPips.getWidth() / 8);
                    break;
                case FIVE:
                    pixmapPips.setColor(getPipColor());
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 3 / 4, pixmapPips.getHeight() / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 4, pixmapPips.getHeight() * 3 / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 4, pixmapPips.getHeight() / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 3 / 4, pixmapPips.getHeight() * 3 / 4, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 2, pixmapPips.getHeight() / 2, pixmapPips.getWidth() / 8);
                    break;
                case SIX:
                    pixmapPips.setColor(getPipColor());
                    // SIX uses fifths instead of quarters. On a 60-pixel die the columns are x =
                    // 12 and 48 and the rows are y = 12, 30 and 48, since 60 * 2.5 / 5 = 30.
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 4 / 5, pixmapPips.getHeight() / 5, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 5, pixmapPips.getHeight() * 4 / 5, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 5, (int) ((((double) pixmapPips.getHeight()) * 2.5d) / ((double) 5)), pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() / 5, pixmapPips.getHeight() / 5, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 4 / 5, pixmapPips.getHeight() * 4 / 5, pixmapPips.getWidth() / 8);
                    pixmapPips.fillCircle(pixmapPips.getWidth() * 4 / 5, (int) ((((double) pixmapPips.getHeight()) * 2.5d) / ((double) 5)), pixmapPips.getWidth() / 8);
                    break;
                default:
                    break;
            }
            texturePips = new Texture(pixmapPips);
            pixmapPips.dispose();
        }
        return texturePips;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float f = this.elapsed + delta;
        this.elapsed = f;
        // elapsed is cleared only when a roll happens, so any time beyond 0.2 seconds is dropped
        // rather than carried over to the next roll.
        if (this.rolling && ((double) f) > 0.2d) {
            roll();
            this.elapsed = 0.0f;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (batch != null) {
            // The face is drawn first and the pips over it, both stretched to the current bounds.
            batch.draw(this.faceTexture, getX(), getY(), getWidth(), getHeight());
        }
        if (batch != null) {
            batch.draw(this.pipTexture, getX(), getY(), getWidth(), getHeight());
        }
    }

    public final void roll() {
        setFace(DiceFace.values()[WidgetFactory.INSTANCE.randomInt(0, DiceFace.values().length - 1)]);
    }

    public final void setRolling(boolean value) {
        this.rolling = value;
    }
}
