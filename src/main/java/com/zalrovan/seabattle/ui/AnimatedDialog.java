/*
 * Modal scene2d dialog that caps its preferred size, dims the whole stage behind itself while
 * modal, and reports button results to a ResultListener. Settings come either from a Builder,
 * whose values overwrite the defaults the core constructor sets, or from setters; closeButton and
 * the background take effect in pack(), which wraps the content table in a ScrollPane before
 * Dialog sizes the window. show() and hide() drive one shared TemporalAction that moves
 * overlayAlpha up or back down, and drawBackground paints the dim layer with that alpha. Dialog's
 * private button-value map and cancelHide flag are reached through reflection.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import com.zalrovan.seabattle.util.Assets;
import com.zalrovan.seabattle.util.SoundUtilsKt;
import com.zalrovan.seabattle.util.WidgetFactory.RoundedRectBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import timber.log.Timber;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class AnimatedDialog extends Dialog {
    public static final Companion Companion = new Companion(null);

    private final Assets assets;
    private final float maxWidth;
    private final float maxHeight;
    private ResultListener resultListener;
    private boolean dimBackground = true;
    /**
     * Current alpha of the dim layer, written only by overlayAction's update and read by
     * drawBackground; it stays 0 until show() first runs the action, so nothing is dimmed before
     * that.
     */
    private float overlayAlpha;
    /**
     * Rise in overlay alpha across the overlay animation; with baseAlpha 0 the layer climbs from 0
     * to 0.5 on show.
     */
    private float fadeSpeed = 0.5f;
    /**
     * Starting alpha of the overlay, fixed in the core constructor as 1 minus the actor's alpha at
     * that moment: an alpha of 1 gives 0, an alpha of 0.8 would give 0.2.
     */
    private float baseAlpha;
    // Run by the close button: the callers set it to their own way of closing the dialog
    private Function0<Unit> onShow;
    /**
     * Run at the end of every hide(Action) call, right after the fade-out animations are queued
     * and before they play.
     */
    private Function0<Unit> onHide;
    /**
     * Read by pack(): when true and a layout is pending, a close button is added to the title
     * table.
     */
    private boolean closeButton;
    /**
     * When false, button() adds no sound listener and playClickSound plays nothing.
     */
    private boolean soundEnabled = true;

    /**
     * One action reused by show and hide: each call resets it before adding it, and hide also sets
     * it to run backwards.
     */
    private TemporalAction overlayAction;
    /**
     * Small filled texture that drawBackground stretches over the whole stage; the batch color set
     * there supplies its alpha.
     */
    private NinePatchDrawable dimDrawable;

    /**
     * Runs the core constructor first, then copies the Builder's dim flag, show and hide
     * callbacks, close-button flag and listener over the defaults set there; soundEnabled and
     * fadeSpeed keep their field defaults.
     */
    protected AnimatedDialog(Builder builder) {
        this(builder.getAssets(), builder.getMaxWidth(), builder.getMaxHeight());

        this.dimBackground = builder.isDimBackground();
        this.onShow = builder.getOnShow();
        this.onHide = builder.getOnHide();
        this.closeButton = builder.isCloseButton();
        this.resultListener = builder.getResultListener();
    }

    /**
     * Setup shared by both constructors: fixes button cells at 55 px high with 10 px side padding,
     * turns off moving and resizing, pads the window 20 px, and creates the dim drawable and the
     * overlay action.
     */
    protected AnimatedDialog(Assets assets, float maxWidth, float maxHeight) {
        super("", createWindowStyle());
        this.assets = assets;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.baseAlpha = 1 - getColor().a;
        this.onShow = DefaultOnShow.INSTANCE;
        this.onHide = DefaultOnHide.INSTANCE;

        getButtonTable().defaults().maxHeight(55f).minHeight(55f).padLeft(10f).padRight(10f);
        setMovable(false);
        setResizable(false);
        pad(20f);

        Pixmap shadow = new RoundedRectBuilder()
            .withWidth(4f)
            .withHeight(4f)
            .withType(RoundedRectBuilder.RectStyle.FILL)
            .build();

        // All four split sizes are 0, so the whole texture is the stretchable middle region.
        dimDrawable = new NinePatchDrawable(new NinePatch(new Texture(shadow), 0, 0, 0, 0));
        // The Texture already holds the pixel data, so the Pixmap is disposed right away.
        shadow.dispose();

        // Runs 0.1 s with linear timing: percent goes from 0 to 1, so with baseAlpha 0 the overlay
        // alpha is 0.25 at 0.05 s and 0.5 at the end; in reverse the same values are visited
        // backwards.
        overlayAction = new TemporalAction(0.1f) {
            @Override
            protected void update(float percent) {
                overlayAlpha = baseAlpha + fadeSpeed * percent;
            }
        };
    }

    /**
     * Static because it is called inside the super(...) call, before instance fields exist; the
     * style has a default BitmapFont for the title and no background, which pack() supplies later.
     */
    private static WindowStyle createWindowStyle() {
        WindowStyle windowStyle = new WindowStyle();
        windowStyle.titleFont = new BitmapFont();
        windowStyle.background = null;

        return windowStyle;
    }

    /**
     * Fills Kotlin default arguments for createTextButton: bit 4 of mask set means name was
     * omitted, so it becomes null. A non-null last argument makes it throw
     * UnsupportedOperationException.
     */
    public static /* synthetic */ TextButton createTextButton$default(
        AnimatedDialog dialog,
        String title,
        TextButton.TextButtonStyle textButtonStyle,
        String name,
        Function0 callback,
        int mask,
        Object o
    ) {
        if (o != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: generateMenuItem");
        return dialog.createTextButton(title, textButtonStyle, (mask & 4) != 0 ? null : name, callback);
    }

    /**
     * Queued by scheduleClickSound. Looks the click sound up in the loaded assets and skips
     * playback if it is absent; the volume is the preference volume when menu sound is on,
     * otherwise 0.
     */
    private static final void playClickSound(AnimatedDialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        if (dialog.isSoundEnabled()) {
            Sound sound = dialog.getAssets().getSounds().get("sounds/click.wav");
            if (sound != null)
                SoundUtilsKt.playLooped(sound, dialog.getAssets().getPreferences().getMenuSound() == true ? dialog.getAssets().getPreferences().getVolume() : 0f);
        }
    }

    /**
     * Collects settings for AnimatedDialog(Builder); it starts with dimming on, no close button,
     * no result listener and no-op show and hide callbacks.
     */
    public static class Builder {
        private final Assets assets;
        private final float maxWidth;
        private final float maxHeight;

        private boolean closeButton;
        private ResultListener resultListener;
        private boolean dimBackground;
        private Function0<Unit> onShow;
        private Function0<Unit> onHide;

        public Builder(Assets assets, float maxWidth, float maxHeight) {
            Intrinsics.checkNotNullParameter(assets, "assets");
            this.assets = assets;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.onShow = BuilderDefaultOnShow.INSTANCE;
            this.onHide = BuilderDefaultOnHide.INSTANCE;
            this.dimBackground = true;
        }

        public AnimatedDialog build() {
            return new AnimatedDialog(this);
        }

        public final Assets getAssets() {
            return this.assets;
        }

        public final float getMaxHeight() {
            return this.maxHeight;
        }

        public final float getMaxWidth() {
            return this.maxWidth;
        }

        public final Function0<Unit> getOnShow() {
            return this.onShow;
        }

        public final Function0<Unit> getOnHide() {
            return this.onHide;
        }

        public final ResultListener getResultListener() {
            return this.resultListener;
        }

        public final boolean isCloseButton() {
            return this.closeButton;
        }

        public final boolean isDimBackground() {
            return this.dimBackground;
        }

        /**
         * Both callback setters reject null through Kotlin's parameter check.
         */
        public final void setOnShow(Function0<Unit> onShow) {
            Intrinsics.checkNotNullParameter(onShow, "<set-?>");
            this.onShow = onShow;
        }

        public final void setOnHide(Function0<Unit> onHide) {
            Intrinsics.checkNotNullParameter(onHide, "<set-?>");
            this.onHide = onHide;
        }

        public final void setResultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public final void setCloseButton(boolean closeButton) {
            this.closeButton = closeButton;
        }

        public final void setDimBackground(boolean dimBackground) {
            this.dimBackground = dimBackground;
        }
    }

    /**
     * Fills Kotlin default arguments for putActorCallback: bit 2 of mask set means the callback
     * was omitted, and the no-op DefaultCallback is stored instead.
     */
    public static /* synthetic */ void putActorCallback$default(
        AnimatedDialog dialog,
        Actor button,
        Function0 callback,
        int mask,
        Object o
    ) {
        if (o != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: changeObject");
        dialog.putActorCallback(button, (mask & 2) != 0 ? DefaultCallback.INSTANCE : callback);
    }

    /**
     * Called from pack() after the content cell has been rewrapped. It acts only when the button
     * table holds no cells: it then removes the button table's cell from the dialog and sets
     * bottom spacing to 0 on any cell whose actor is the content table, so no empty button row is
     * laid out.
     */
    private final void cleanupCells() {
        if (getButtonTable().getCells().size == 0) {
            Iterable<Cell> cells = getCells();
            Intrinsics.checkNotNullExpressionValue(cells, "cells");
            ArrayList<Cell> clones = new ArrayList<Cell>();

            // Matching cells are gathered first and changed in a second loop, because removing
            // from getCells() while walking it would disturb the walk.
            for (Object element : cells) {
                Cell cell = ((Cell) element);

                if (Intrinsics.areEqual(cell.getActor(), getButtonTable()) || Intrinsics.areEqual(cell.getActor(), getContentTable())) {
                    clones.add((Cell) element);
                }
            }

            for (Cell clone : clones) {
                if (Intrinsics.areEqual(clone.getActor(), getButtonTable())) {
                    getCells().removeValue(clone, false);
                } else {
                    clone.spaceBottom(0f);
                }
            }
        }
    }

    // Dialog keeps its button results in a private "values" map; it is read via reflection.
    private final ObjectMap<Actor, Object> getActorValues() {
        try {
            // getSuperclass() is fixed to Dialog, so this finds Dialog's own field even when the
            // instance is a further subclass.
            Field field = AnimatedDialog.class.getSuperclass().getDeclaredField("values");
            field.setAccessible(true);
            Object object = field.get(this);
            if (object instanceof ObjectMap) {
                return (ObjectMap<Actor, Object>) object;
            }
            // Any value that is not an ObjectMap yields null, which putActorCallback treats as
            // nothing to do.
            return null;
        } catch (Throwable th) {
            // Reflection failures leave as the original exception, unwrapped.
            throw sneakyThrow(th);
        }
    }

    protected final Assets getAssets() {
        return this.assets;
    }

    public final float getMaxWidth() {
        return this.maxWidth;
    }

    /**
     * Before Dialog registers the button and its result object, a touch-down listener is added
     * that queues the click sound, so the sound plays on press rather than on release. A null
     * button or disabled sound skips the listener.
     */
    public Dialog button(Button button, Object object) {
        if (button != null && isSoundEnabled()) {
            button.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    scheduleClickSound();
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        }

        Dialog button2 = super.button(button, object);
        Intrinsics.checkNotNullExpressionValue(button2, "super.button(button, `object`)");
        return button2;
    }

    public final boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public final float getFadeSpeed() {
        return this.fadeSpeed;
    }

    public final Function0<Unit> getOnShow() {
        return this.onShow;
    }

    public final Function0<Unit> getOnHide() {
        return this.onHide;
    }

    public final ResultListener getResultListener() {
        return this.resultListener;
    }

    /**
     * Caps preferred height at maxHeight: with maxHeight 500, a computed 700 returns 500 and 300
     * returns 300. Window.pack sizes from this, so taller content is left to the ScrollPane.
     */
    public float getPrefHeight() {
        float prefHeight = super.getPrefHeight();
        float maxHeight = this.maxHeight;

        if (!(prefHeight >= maxHeight)) {
            return super.getPrefHeight();
        }
        return maxHeight;
    }

    /**
     * Same cap for width: with maxWidth 600, a computed 900 returns 600.
     */
    public float getPrefWidth() {
        float prefWidth = super.getPrefWidth();
        float maxWidth = this.maxWidth;

        if (!(prefWidth >= maxWidth)) {
            return super.getPrefWidth();
        }
        return maxWidth;
    }

    /**
     * Reshapes the dialog only while a layout is pending, then always lets Dialog pack it to the
     * capped preferred size.
     */
    public void pack() {
        try {
            if (needsLayout()) {
                Iterable<Cell> cells = getCells();
                Intrinsics.checkNotNullExpressionValue(cells, "cells");
                ArrayList<Cell> contentCells = new ArrayList<Cell>();

                for (Object element : cells) {
                    if (Intrinsics.areEqual(((Cell) element).getActor(), getContentTable())) {
                        contentCells.add((Cell) element);
                    }
                }

                // Each cell holding the content table is emptied with reset(), pointed back at
                // this dialog, left-aligned and given a ScrollPane around the content table, so
                // content beyond the size cap can scroll.
                for (Cell cell : contentCells) {
                    cell.reset();
                    // reset() clears the cell's table, and setActor needs it to add the ScrollPane
                    // to this dialog.
                    cell.setTable(this);
                    cell.left();

                    // reset() also clears the row end, so it is set again by reflection; otherwise
                    // the next cell would share the content's row.
                    Field field = cell.getClass().getDeclaredField("endRow");
                    field.setAccessible(true);
                    field.setBoolean(cell, true);

                    ScrollPane scrollPane = new ScrollPane(getContentTable(), getAssets().getSkin());
                    cell.setActor(scrollPane);
                }

                cleanupCells();

                // When the skin has no SpriteDrawable of this name, a 100x100 rounded rectangle,
                // black at half alpha, is built, stored in the skin under that name and used as
                // the background.
                if (!assets.getSkin().has("dialog_background", SpriteDrawable.class)) {
                    int edge = 15;
                    int rx = edge;
                    int by = edge;
                    Pixmap backgroundShape = new RoundedRectBuilder()
                        .withWidth(100f)
                        .withHeight(100f)
                        .withRadius(edge)
                        .withColor(new Color(0f, 0f, 0f, 0.5f))
                        .withType(RoundedRectBuilder.RectStyle.FILL)
                        .build();

                    // 15 px borders on all four sides stay unscaled, so the rounded corners keep
                    // their shape; only the 70x70 middle stretches with the dialog.
                    NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(new Texture(backgroundShape), edge, rx, by, edge));
                    backgroundShape.dispose();
                    getAssets().getSkin().add("dialog_background", drawable);
                    setBackground(drawable);
                } else {
                    setBackground(assets.getSkin().get("dialog_background", SpriteDrawable.class));
                }

                // The close button goes in the title table at 55x55; padTop(55) makes room for it
                // and padRight(-15) pushes it 15 px to the right.
                if (closeButton) {
                    Button closeBtn = new Button(assets.getSkin(), "buttons-small");
                    Image closeButtonImage = new Image(getAssets().getSkin().getDrawable("close"));
                    closeButtonImage.setScaling(Scaling.fit);
                    closeBtn.add(closeButtonImage).pad(10f).padBottom(10f);

                    closeBtn.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            AnimatedDialog.this.scheduleClickSound();
                            AnimatedDialog.this.getOnShow().invoke();
                        }
                    });

                    closeBtn.setName("dialog_close_button");
                    padTop(55f);
                    getTitleTable().add(closeBtn).size(55f, 55f).padRight(-15f).padTop(5f);
                }

                // A text button whose label width is within 10 px of the button's minimum width
                // gets 10 px side padding: a label of 120 and a minimum of 125 differ by 5, so
                // padding is added, while a minimum of 140 leaves a gap of 20 and no padding.
                Iterable<Actor> children = getButtonTable().getChildren();
                Intrinsics.checkNotNullExpressionValue(children, "buttonTable.children");

                for (Object element : children) {
                    Actor actor = ((Actor) element);
                    if (actor instanceof TextButton) {
                        TextButton button = (TextButton) actor;
                        float diff = Math.abs(button.getLabelCell().getPrefWidth() - button.getMinWidth());
                        float min = 10f;
                        if (diff <= min) {
                            button.padLeft(min);
                            button.padRight(min);
                        }
                    }
                }
            }

            super.pack();
        } catch (Throwable th) {
            // Checked reflection exceptions from the endRow access are rethrown as they are.
            throw sneakyThrow(th);
        }
    }

    /**
     * Starts the overlay alongside Dialog's own show action. reset() rewinds it and clears any
     * reverse flag left by hide, so every show fades the dim layer up from baseAlpha.
     */
    public Dialog show(Stage stage, Action action) {
        Dialog show = super.show(stage, action);
        overlayAction.reset();
        show.addAction(overlayAction);
        Intrinsics.checkNotNullExpressionValue(show, "super.show(stage, action).apply {\n            overlayAction.reset()\n            addAction(overlayAction)\n        }");
        return show;
    }

    /**
     * After Dialog queues the hide action, the overlay is rewound and run backwards from baseAlpha
     * plus fadeSpeed down to baseAlpha. onHide runs at once, before either animation has played.
     */
    public void hide(Action action) {
        super.hide(action);
        overlayAction.reset();
        TemporalAction overlay = overlayAction;
        overlay.setReverse(true);
        addAction(overlay);
        onHide.invoke();
    }

    /**
     * When modal with dimming on, paints the dim layer before the window background so it lies
     * beneath the dialog.
     */
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        if (isModal() && dimBackground) {
            if (batch != null) {
                // A copy of the actor color is used, with alpha set to overlayAlpha × parentAlpha,
                // e.g. 0.5 × 1 = 0.5 at the end of the fade-in.
                Color color = new Color(getColor());
                color.a = overlayAlpha * parentAlpha;
                batch.setColor(color);
            }

            NinePatchDrawable dimDrawable = this.dimDrawable;
            // Converting the stage origin into local coordinates puts the rectangle's corner at
            // the stage's bottom-left, so with the stage's width and height it covers the whole
            // stage.
            Vector2 vector2 = stageToLocalCoordinates(new Vector2(0f, 0f));
            Rectangle rectangle = new Rectangle(vector2.x, vector2.y, getStage().getWidth(), getStage().getHeight());
            dimDrawable.draw(batch, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }

        super.drawBackground(batch, parentAlpha, x, y);
    }

    /**
     * The callback setters reject null through Kotlin's parameter check; resultListener may be set
     * to null.
     */
    public final void setOnShow(Function0<Unit> onShow) {
        Intrinsics.checkNotNullParameter(onShow, "<set-?>");
        this.onShow = onShow;
    }

    public final void setOnHide(Function0<Unit> onHide) {
        Intrinsics.checkNotNullParameter(onHide, "<set-?>");
        this.onHide = onHide;
    }

    public final void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public final void setCloseButton(boolean closeButton) {
        this.closeButton = closeButton;
    }

    public final void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    /**
     * Playback is posted to Gdx.app and runs on the render thread before the next frame, not
     * inside the input handler.
     */
    public final void scheduleClickSound() {
        Gdx.app.postRunnable(() -> playClickSound(AnimatedDialog.this));
    }

    // Sets Dialog's private "cancelHide" flag via reflection.
    public final void setCancelHide(boolean cancelHide) {
        try {
            Field field = AnimatedDialog.class.getSuperclass().getDeclaredField("cancelHide");
            field.setAccessible(true);
            field.setBoolean(this, cancelHide);
        } catch (Exception e) {
            // A reflection failure is only logged, and the flag stays as it was.
            Timber.e(e);
        }
    }

    /**
     * After Dialog's own handling, reports the value: a Result goes to the listener unchanged, and
     * any other value, null included, is wrapped, so "ok" arrives as Result(NONE, "ok"). Without a
     * listener nothing is reported.
     */
    protected void result(Object object) {
        Unit handled = null;
        super.result(object);
        Result result = object instanceof Result ? (Result) object : null;
        if (result != null) {
            ResultListener resultListener = getResultListener();
            if (resultListener != null) {
                resultListener.onResult(result);
                handled = Unit.INSTANCE;
            }
        }
        if (handled == null && resultListener != null) {
            resultListener.onResult(new Result(ButtonType.NONE, object));
        }
    }

    /**
     * Value pairing a button type with a payload; equals and hashCode use both fields, and a null
     * payload matches only null.
     */
    public static final class Result {
        private final ButtonType buttonType;
        private final Object payload;

        public Result(ButtonType buttonType, Object object) {
            Intrinsics.checkNotNullParameter(buttonType, "buttonType");
            this.buttonType = buttonType;
            this.payload = object;
        }

        public final Object getPayload() {
            return this.payload;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Result)) {
                return false;
            }
            Result data = (Result) other;
            if (this.buttonType != data.buttonType) {
                return false;
            }
            if (!Intrinsics.areEqual(this.payload, data.payload)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            int hashCode = this.buttonType.hashCode();
            Object obj = this.payload;
            // The hash is the type's hash × 31 plus the payload's hash, with 0 for a null payload.
            return (hashCode * 31) + (obj == null ? 0 : obj.hashCode());
        }

        public String toString() {
            return "Data(buttonType=" + this.buttonType + ", object=" + this.payload + ')';
        }
    }

    public interface ResultListener {
        void onResult(Result result);
    }

    /**
     * NONE is what result() uses for values that are not Result objects.
     */
    public enum ButtonType {
        CONFIRM,
        CANCEL,
        NEUTRAL,
        NONE
    }

    /**
     * Stores callback in Dialog's button-value map under the actor, replacing any earlier value,
     * so Dialog passes it to result() when a change event comes from that actor. Does nothing if
     * the map can't be read.
     */
    public final void putActorCallback(Actor button, Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(button, "button");
        Intrinsics.checkNotNullParameter(callback, "callback");
        ObjectMap<Actor, Object> objectMap = getActorValues();
        if (objectMap != null) {
            objectMap.put(button, callback);
        }
    }

    public final CheckBox createCheckBox(String title, boolean checked, Skin skin, Function1<? super CheckBox, Unit> click) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(skin, "skin");
        Intrinsics.checkNotNullParameter(click, "click");
        CheckBox checkBox = new CheckBox(title, skin);
        // Set before the listener is attached, so the initial state plays no sound and does not
        // call click.
        checkBox.setChecked(checked);
        checkBox.getLabelCell().padLeft(20f).expand().left();
        // Every later change, from a tap or from setChecked, plays the click sound and hands the
        // box to click.
        checkBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Intrinsics.checkNotNullParameter(event, "event");
                Intrinsics.checkNotNullParameter(actor, "actor");
                AnimatedDialog.this.scheduleClickSound();
                click.invoke(checkBox);
            }
        });
        return checkBox;
    }

    public final TextButton createTextButton(String title, TextButton.TextButtonStyle textButtonStyle, String name, Function0<Unit> clicked) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(textButtonStyle, "textButtonStyle");
        Intrinsics.checkNotNullParameter(clicked, "click");
        TextButton textButton = new TextButton(title, textButtonStyle);
        boolean matches = true;
        // Only a non-empty name is applied.
        if (name != null && name.length() > 0) {
            matches = true;
        } else {
            matches = false;
        }
        if (matches) {
            textButton.setName(name);
        }
        textButton.setTouchable(Touchable.enabled);
        // Checked right after construction: when the label's minimum width equals the button
        // width, 10 px side padding is added.
        if (textButton.getLabelCell().getMinWidth() == textButton.getWidth()) {
            matches = true;
        } else {
            matches = false;
        }
        if (matches) {
            textButton.padLeft(10f);
            textButton.padRight(10f);
        }
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // ClickListener's own clicked runs first, then the sound is queued and clicked is
                // invoked.
                super.clicked(event, x, y);
                AnimatedDialog.this.scheduleClickSound();
                clicked.invoke();
            }
        });
        return textButton;
    }

    /**
     * Throws any Throwable, checked ones included, without wrapping or declaring it; the cast to T
     * is erased, and the RuntimeException return type only lets callers write throw
     * sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
