/*
 * Renders a poolable bomb sprite that carries one shot's data (role, cell result, grid indices)
 * and can draw a looping mist particle effect that follows its position and rotation. The mist
 * effect is loaded in the constructor and updated in every act call whatever the mist flag says,
 * but draw renders it only while mist is on. setMist replaces or releases the effect. reset puts
 * the image back at the origin, without mist and with placeholder characteristics, so the pool can
 * hand it out again.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;
import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;
import com.zalrovan.seabattle.bluetooth.messages.BombMessage;
import com.zalrovan.seabattle.util.Assets;

public final class BombImage extends Image implements Pool.Poolable {
    private final Assets assets;
    private BombCharacteristics bombCharacteristics;
    private boolean mist;
    private ParticleEffect mistEffect;

    /**
     * Value key for one shot; equality and hash cover all four fields, and toCommand serializes it
     * through BombMessage.
     */
    public static final class BombCharacteristics extends ByteCodec.CacheKey {
        private final int indexX;
        private final int indexY;
        private CellResult result;
        private final BattleRules.UserRole userRole;

        public enum CellResult {
            MISS_MARK, MISS, HIT, DESTROY, NONE
        }

        @Override
        public String toCommand() {
            return new BombMessage().encode(this);
        }

        public final int getIndexX() {
            return this.indexX;
        }

        public final int getIndexY() {
            return this.indexY;
        }

        public final CellResult getResult() {
            return this.result;
        }

        public final BattleRules.UserRole getUserRole() {
            return this.userRole;
        }

        public BombCharacteristics() {
            // Placeholder with all four mask bits set (15), giving role NONE, result NONE and
            // indices -1, -1.
            this(null, null, 0, 0, 15);
        }

        public BombCharacteristics(BattleRules.UserRole userRole, CellResult cellResult, int indexX, int indexY) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userRole, "userRole");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cellResult, "result");
            this.userRole = userRole;
            this.result = cellResult;
            this.indexX = indexX;
            this.indexY = indexY;
        }

        public BombCharacteristics(BattleRules.UserRole userRole, CellResult cellResult, int indexX, int indexY, int mask) {
            // Each mask bit swaps one argument for a default: 1 sets role to NONE, 2 sets result
            // to NONE, 4 sets indexX to -1 and 8 sets indexY to -1. Unset bits keep the passed
            // value, so a null role or result is accepted only when its bit is set; otherwise the
            // four-argument constructor rejects it.
            this((mask & 1) != 0 ? BattleRules.UserRole.NONE : userRole, (mask & 2) != 0 ? CellResult.NONE : cellResult, (mask & 4) != 0 ? -1 : indexX, (mask & 8) != 0 ? -1 : indexY);
        }

        @Override
        public String toString() {
            return "BombCharacteristics(userRole=" + this.userRole + ", result=" + this.result + ", indexX=" + this.indexX + ", indexY=" + this.indexY + ')';
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier chain over role, result, indexX and indexY, the same
            // fields equals compares.
            return (((((this.userRole.hashCode() * 31) + this.result.hashCode()) * 31) + this.indexX) * 31) + this.indexY;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BombCharacteristics)) {
                return false;
            }
            BombCharacteristics bombCharacteristics = (BombCharacteristics) other;
            if (this.userRole != bombCharacteristics.userRole) {
                return false;
            }
            if (this.result != bombCharacteristics.result) {
                return false;
            }
            if (this.indexX != bombCharacteristics.indexX) {
                return false;
            }
            return this.indexY == bombCharacteristics.indexY;
        }
    }

    public BombImage(Assets assets, BombCharacteristics bombCharacteristics, float f, int mask) {
        // Only mask bit 4 matters here: it replaces the size with 40, which the main constructor
        // then halves to 20.
        this(assets, bombCharacteristics, (mask & 4) != 0 ? 40.0f : f);
    }

    public BombImage(Assets assets, BombCharacteristics bombCharacteristics, float v) {
        super(assets.getSkin().getDrawable("bomb"));
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(assets, "assets");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bombCharacteristics, "bombCharacteristics");
        this.assets = assets;
        this.bombCharacteristics = bombCharacteristics;
        // The image is drawn at half the given size, so 40 becomes 40 / 4 * 2 = 20 for both width
        // and height.
        v = (v / ((float) 4)) * 2;
        setWidth(v);
        setHeight(v);
        ParticleEffect particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("effects/mist.p"), Gdx.files.internal("effects"));
        this.mistEffect = particleEffect;
        // Align value 1 is center, so rotation turns the bomb around its middle.
        setOrigin(1);
    }

    public final BombCharacteristics getBombCharacteristics() {
        return this.bombCharacteristics;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        ParticleEffect mistEffect2 = this.mistEffect;
        if (mistEffect2 != null) {
            // The emitter angle follows the image rotation every frame, and a finished effect is
            // reset so the mist loops indefinitely.
            ParticleUtilsKt.setEmitterAngle(mistEffect2, getRotation());
            mistEffect2.setPosition(getX(), getY());
            mistEffect2.update(delta);
            if (mistEffect2.isComplete()) {
                mistEffect2.reset();
            }
        }
    }

    public final void setBombCharacteristics(BombCharacteristics value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.bombCharacteristics = value;
    }

    /**
     * Always disposes the current effect first. On true, a freshly loaded effect restarts the
     * mist; on false, the field becomes null, so act and draw skip it until mist is turned on
     * again.
     */
    public final void setMist(boolean mist) {
        ParticleEffect p;
        if (!mist) {
            ktx.assets.DisposablesKt.disposeSafely(this.mistEffect);
            p = null;
        } else {
            ktx.assets.DisposablesKt.disposeSafely(this.mistEffect);
            p = new ParticleEffect();
            p.load(Gdx.files.internal("effects/mist.p"), Gdx.files.internal("effects"));
        }
        this.mistEffect = p;
        this.mist = mist;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Because act keeps updating the effect while mist is off, the mist is only hidden here,
        // not paused.
        if (this.mist && isVisible()) {
            ParticleEffect particleEffect = this.mistEffect;
            if (particleEffect != null) {
                particleEffect.draw(batch);
            }
        }
    }

    @Override
    public void reset() {
        // Restores placeholder characteristics so a reused image never keeps a previous shot's
        // data.
        this.bombCharacteristics = new BombCharacteristics(null, null, 0, 0, 15);
        setX(0.0f);
        setY(0.0f);
        setRotation(0.0f);
        ParticleEffect particleEffect = this.mistEffect;
        if (particleEffect != null) {
            particleEffect.setPosition(getX(), getY());
        }
        setMist(false);
    }

    @Override
    public void setPosition(float x, float y) {
        // Overridden so the mist stays attached when the image moves through setPosition; setX and
        // setY bypass this override, which is why reset moves the effect separately.
        super.setPosition(x, y);
        ParticleEffect particleEffect = this.mistEffect;
        if (particleEffect != null) {
            particleEffect.setPosition(x, y);
        }
    }
}
