/*
 * Builds a scene2d window that slides in from one edge of the stage, with caller content in a
 * scroll pane beside an arrow button, and animates it between OPEN, CLOSE and NONE positions.
 * Builder collects side, pinned, modal and corner settings and passes them to the private
 * constructor; show or showWith then adds the panel to a stage, packs it and places it through
 * computePosition. createTransitionAction is the shared core: it records the new state, restarts
 * the dim fade when modal, and returns a 0.25 s move that toggle, animateTo, close and the drag
 * listener all reuse. When closed, unpinned panels keep a peekSize strip visible, and they can be
 * dragged along their side and snap on release. While open and modal, drawBackground dims the
 * whole stage, with the opacity driven by fadeAction.
 */
package com.zalrovan.seabattle.ui;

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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.zalrovan.seabattle.util.Assets;
import com.zalrovan.seabattle.util.CornerSetKt;
import com.zalrovan.seabattle.util.WidgetFactory.RoundedRectBuilder;
import com.zalrovan.seabattle.util.WidgetFactory.RoundedRectBuilder.Corner;
import com.zalrovan.seabattle.util.WidgetFactory.RoundedRectBuilder.RectStyle;

import java.util.EnumSet;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class SidePanel extends Window {
    /**
     * This is the stage-unit strip left visible when an unpinned panel is closed. The pack padding
     * stretches the arrow cell to this width or height.
     */
    private float peekSize;
    /**
     * fadeAction computes alpha as startAlpha + targetAlpha × percent, and drawBackground reads
     * it. With startAlpha 0 and targetAlpha 0.8, halfway through the fade gives 0.4.
     */
    private float startAlpha;
    private float targetAlpha;
    private float alpha;
    /**
     * Holds the requested modal behaviour, kept apart from the Window's own modal flag, which
     * createTransitionAction turns on only while opening.
     */
    private boolean modal;
    private boolean dimBackground;
    /**
     * Pinned panels hide completely when closed, get no arrow cell, and ignore drags.
     */
    private boolean pinned;
    private final Side side;
    private final Assets assets;
    private final Table contentTable;
    private final ImageButton arrowButton;
    /**
     * getPrefWidth and getPrefHeight cap the preferred size at these values; content larger than
     * that is left to the scroll pane.
     */
    private final float maxWidth;
    private final float maxHeight;
    private final float buttonSize;
    /**
     * Starts as CLOSE and is reassigned only in createTransitionAction, which stores the target
     * before the move has run.
     */
    private State state;
    private EnumSet<Corner> corners;
    private int cornerRadius;
    private NinePatchDrawable dimDrawable;
    /**
     * One instance is reused: for modal panels it is reset and re-added on every real state
     * change, and it runs in reverse when closing.
     */
    private TemporalAction fadeAction;

    /**
     * Default options are side NONE, all four corners rounded, radius 15, not pinned and not
     * modal. build hands side and pinned to the constructor and applies the rest through setters
     * afterwards.
     */
    public static final class Builder {
        private final Assets assets;
        private Side side;
        private boolean pinned;
        private boolean modal;
        private EnumSet<Corner> corners;
        private int cornerRadius;

        public final SidePanel build() {
            // The trailing null only selects the public constructor overload.
            SidePanel panel = new SidePanel(this.assets, this.side, this.pinned, null);
            panel.setCornerRadius(getCornerRadius());
            panel.setCorners(this.getCorners());
            // Sets only the requested flag; the Window's own modal flag is switched later by
            // createTransitionAction.
            panel.setModalEnabled(this.isModal());
            return panel;
        }

        public final Builder withCornerPlacement(EnumSet<Corner> cornerPlacement) {
            Intrinsics.checkNotNullParameter(cornerPlacement, "cornerPlacement");
            this.setCorners(cornerPlacement);
            return (Builder)this;
        }

        public final EnumSet<Corner> getCorners() {
            return this.corners;
        }

        public final void setCorners(EnumSet<Corner> corners) {
            Intrinsics.checkNotNullParameter(corners, "<set-?>");
            this.corners = corners;
        }

        public final int getCornerRadius() {
            return this.cornerRadius;
        }

        public final boolean isModal() {
            return this.modal;
        }

        public Builder(Assets assets) {
            Intrinsics.checkNotNullParameter(assets, "assets");
            this.assets = assets;
            this.side = Side.NONE;
            // Builds the set from a two-corner pair, then adds the remaining two corners one at a
            // time.
            this.corners = CornerSetKt.plus(CornerSetKt.plus(Corner.LEFT_TOP.with(Corner.LEFT_BOTTOM), Corner.RIGHT_TOP), Corner.RIGHT_BOTTOM);
            this.cornerRadius = 15;
        }

        public final void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public final void setModal(boolean modal) {
            this.modal = modal;
        }

        public final void setSide(Side side) {
            Intrinsics.checkNotNullParameter(side, "<set-?>");
            this.side = side;
        }

        public final Builder withPinned(boolean pinned) {
            this.setPinned(pinned);
            return (Builder)this;
        }

        public final Builder withModal(boolean modal) {
            this.setModal(modal);
            return (Builder)this;
        }

        public final Builder withSide(Side pinSide) {
            Intrinsics.checkNotNullParameter(pinSide, "pinSide");
            this.setSide(pinSide);
            return (Builder)this;
        }
    }

    /**
     * With side NONE, computePosition returns null, so transitions produce no move action and pack
     * adds neither scroll pane nor arrow.
     */
    public enum Side {
        LEFT, RIGHT, TOP, BOTTOM, NONE;
    }

    /**
     * The NONE state places the panel its full size plus one unit beyond the edge, further off
     * than CLOSE.
     */
    public enum State {
        OPEN, CLOSE, NONE
    }

    private SidePanel(Assets assets, Side side, boolean pinned) {
        // Uses an empty title and a style without a background; pack installs the rounded
        // background later.
        super("", createWindowStyle());
        this.assets = assets;
        this.side = side;
        this.pinned = pinned;
        this.contentTable = new Table();
        this.maxWidth = 853.3333F;
        this.maxHeight = 480.0F;
        this.buttonSize = 30.0F;
        // 30 + 20 = 50: room for the 30-unit arrow plus 10 units of padding on each side.
        this.peekSize = 30.0F + 20;
        this.state = State.CLOSE;
        this.corners = CornerSetKt.plus(CornerSetKt.plus(Corner.LEFT_TOP.with(Corner.LEFT_BOTTOM), Corner.RIGHT_TOP), Corner.RIGHT_BOTTOM);
        this.cornerRadius = 15;
        this.dimBackground = true;
        this.targetAlpha = 0.8F;
        // this.modal is still false here, so the window starts non-modal; Builder.build sets the
        // field only after construction.
        this.setModal(this.modal);
        // Closed and hidden positions lie off the stage, so the window must not be pulled back
        // inside it.
        this.setKeepWithinStage(false);
        this.defaults().space(10.0F);
        this.contentTable.pad(5.0F);
        this.pad(5.0F);
        // The skin drawable points right; orientArrow rotates it for the RIGHT, TOP and BOTTOM
        // sides.
        ImageButton button = new ImageButton(this.assets.getSkin().getDrawable("arrow-right"));
        button.setName("open_menu_button");
        this.arrowButton = button;
        this.setMovable(false);
        // A small filled rectangle serves as the dim overlay; zero nine-patch borders let it
        // stretch over the whole stage.
        Pixmap pixmap = (new RoundedRectBuilder()).withWidth(4.0F).withHeight(4.0F).withType(RectStyle.FILL).build();
        this.dimDrawable = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 0, 0, 0, 0));
        // The Texture has already taken the pixel data, so the pixmap can be freed at once.
        pixmap.dispose();
        // Fades the dimmed stage background in or out
        this.fadeAction = new TemporalAction(0.1F) {
            @Override
            protected void update(float percent) {
                SidePanel panel = SidePanel.this;
                // With reverse set, percent runs from 1 down to 0, so the same formula fades the
                // overlay out.
                SidePanel.access$setAlpha$p(panel, SidePanel.access$getStartAlpha$p(panel) + SidePanel.access$getTargetAlpha$p(SidePanel.this) * percent);
            }
        };
    }

    /**
     * This is the public entry that Builder.build uses; the marker argument is ignored.
     */
    public SidePanel(Assets assets, Side side, boolean pinned, DefaultConstructorMarker marker) {
        this(assets, side, pinned);
    }

    private static WindowStyle createWindowStyle() {
        WindowStyle style = new WindowStyle();
        style.titleFont = new BitmapFont();
        style.background = null;
        return style;
    }

    /**
     * If the mask has bit value 2 set, the callback is replaced by null. The sibling helpers below
     * test the bit matching the callback's parameter position: 1 for close and 4 for the
     * three-argument methods.
     */
    public static Action createToggleAction$default(SidePanel panel, Stage stage, ActionListener callback, int mask, Object unused) {
        return panel.createToggleAction(stage, (mask & 2) != 0 ? null : callback);
    }

    public static void toggle$default(SidePanel panel, Stage stage, ActionListener callback, int mask, Object unused) {
        panel.toggle(stage, (mask & 2) != 0 ? null : callback);
    }

    /**
     * These static accessors let the anonymous action and listener classes read and write the
     * panel's private fields.
     */
    public static final ImageButton access$getArrowButton$p(SidePanel panel) {
        return panel.arrowButton;
    }

    public static final float access$getTargetAlpha$p(SidePanel panel) {
        return panel.targetAlpha;
    }

    public static final float access$getStartAlpha$p(SidePanel panel) {
        return panel.startAlpha;
    }

    public static final void access$setAlpha$p(SidePanel panel, float alpha) {
        panel.alpha = alpha;
    }

    public static void close$default(SidePanel panel, ActionListener callback, int mask, Object unused) {
        panel.close((mask & 1) != 0 ? null : callback);
    }

    public static Action createTransitionAction$default(SidePanel panel, Stage stage, State newState, ActionListener callback, int mask, Object unused) {
        return panel.createTransitionAction(stage, newState, (mask & 4) != 0 ? null : callback);
    }

    public static Window show$default(SidePanel panel, Stage stage, ActionListener callback, int mask, Object unused) {
        return panel.show(stage, (mask & 2) != 0 ? null : callback);
    }

    public static Window showWith$default(SidePanel panel, Stage stage, ActionListener callback, Function2<? super Stage, ? super SidePanel, ? extends Action> actionCallback, int mask, Object unused) {
        return panel.showWith(stage, (mask & 2) != 0 ? null : callback, actionCallback);
    }

    public static void animateTo$default(SidePanel panel, Stage stage, State newState, ActionListener callback, int mask, Object unused) {
        panel.animateTo(stage, newState, (mask & 4) != 0 ? null : callback);
    }

    public final Assets getAssets() {
        return this.assets;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final Side getSide() {
        return this.side;
    }

    public final Table getContentTable() {
        return this.contentTable;
    }

    @Override
    public float getPrefHeight() {
        // Clamped to maxHeight: a table that prefers 600 reports 480, and smaller values pass
        // through unchanged; getPrefWidth does the same with maxWidth.
        float prefHeight = super.getPrefHeight();
        return prefHeight >= this.maxHeight ? this.maxHeight : super.getPrefHeight();
    }

    @Override
    public float getPrefWidth() {
        float prefWidth = super.getPrefWidth();
        return prefWidth >= this.maxWidth ? this.maxWidth : super.getPrefWidth();
    }

    public final float getPeekSize() {
        return this.peekSize;
    }

    public final State getState() {
        return this.state;
    }

    public final void setModalEnabled(boolean modal) {
        this.modal = modal;
    }

    public final void setPeekSize(float peekSize) {
        this.peekSize = peekSize;
    }

    /**
     * Shared by toggle, animateTo, close and the drag snap. It returns null when side is NONE, but
     * the state is still updated in that case. The callback is attached to the move, not to the
     * fade.
     */
    public final Action createTransitionAction(Stage stage, State newState, ActionListener callback) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(newState, "state");
        if (this.modal) {
            // The window blocks input to other actors only while open; any other target state
            // releases it.
            this.setModal(newState == State.OPEN);
            // The fade restarts only on a real change, so repeated calls with the same state do
            // not replay it; reverse plays it out when leaving OPEN.
            if (newState != this.state) {
                this.fadeAction.reset();
                TemporalAction fade = this.fadeAction;
                fade.setReverse(!this.isModal());
                this.addAction(fade);
            }
        }

        // Stored immediately, so getState and drawBackground already see the target during the
        // 0.25 s slide.
        this.state = newState;
        Vector2 position = this.computePosition(stage, newState);
        if (position != null) {
            return ActorActionsKt.addListenerToAction(this, Actions.moveTo(position.x, position.y, 0.25F), callback);
        } else {
            return null;
        }
    }

    public final Action createToggleAction(Stage stage, ActionListener callback) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        // OPEN goes to CLOSE; CLOSE and NONE both go to OPEN.
        return this.createTransitionAction(stage, this.state == State.OPEN ? State.CLOSE : State.OPEN, callback);
    }

    public final Window show(Stage stage, ActionListener callback) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        // Enters with the shared fade from alpha 0 over 0.4 s.
        return this.showWith(stage, callback, FadeInCallback.DEFAULT);
    }

    public final Window showWith(
            Stage stage,
            ActionListener callback,
            Function2<? super Stage, ? super SidePanel, ? extends Action> actionCallback
    ) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(actionCallback, "actionCallback");
        // Does nothing if the panel is already on this stage, so repeated calls neither re-add it
        // nor stack entry animations.
        if (!Intrinsics.areEqual(this.getStage(), stage)) {
            // Drops actions left from an earlier display before the new entry animation starts.
            this.clearActions();
            // Packs first, so the preferred size that computePosition reads is final and the
            // one-time layout in pack has been built.
            this.pack();
            stage.addActor(this);
            stage.cancelTouchFocus();
            stage.setKeyboardFocus(this);
            stage.setScrollFocus(this);
            // The panel is placed directly at its current state's position; with side NONE it
            // keeps its existing coordinates.
            Vector2 position = this.computePosition(stage, this.state);
            if (position != null) {
                this.setX(position.x);
                this.setY(position.y);
            }

            // actionCallback builds the entry action, and addListenerToAction ties callback to it.
            this.addAction(ActorActionsKt.addListenerToAction(this, actionCallback.invoke(stage, this), callback));
        }

        return (Window)this;
    }

    public final void addActionOrRemove(Action action, ActionListener callback) {
        if (action != null) {
            // The panel leaves its parent only after the given action finishes, so the whole
            // animation plays first.
            this.addAction(ActorActionsKt.addListenerToAction(this, Actions.sequence(action, Actions.removeActor()), callback));
        } else {
            // Without an action the panel is removed at once.
            this.remove();
        }
    }

    public final void close(ActionListener callback) {
        // Skipped when off-stage or already CLOSE. From OPEN, the toggle slides to CLOSE and the
        // panel is then removed; callback is attached to that slide-and-remove sequence, not to
        // the slide alone.
        if (this.getStage() != null && this.state != State.CLOSE) {
            Stage stage = this.getStage();
            Intrinsics.checkNotNullExpressionValue(stage, "stage");
            this.addActionOrRemove(this.createToggleAction(stage, (ActionListener)null), callback);
        }

    }

    public final void toggle(Stage stage, ActionListener callback) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Action action = this.createToggleAction(stage, callback);
        if (action != null) {
            // Added alongside any running actions; animateTo clears them first instead.
            this.addAction(action);
        }
    }

    public final void animateTo(Stage stage, State newState, ActionListener callback) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(newState, "state");
        // Clears running actions so that only the new move acts on the position.
        this.clearActions();
        Action action = this.createTransitionAction(stage, newState, callback);
        if (action != null) {
            this.addAction(action);
        }
    }

    // Position of the panel on the stage for the given state; null when the panel is not pinned to a side
    public final Vector2 computePosition(Stage stage, State showState) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(showState, "state");
        // pos stays 0 for OPEN and for pinned CLOSE, so pinned RIGHT, TOP and BOTTOM panels close
        // exactly at the stage edge, fully out of view.
        float y = -1.0F;
        float pos = 0.0F;
        Vector2 position;
        switch (this.side) {
            case LEFT: {
                switch (showState) {
                    case OPEN:
                        break;
                    case CLOSE: {
                        // Example: prefWidth 300 and peekSize 50 give x = -250, leaving a 50-unit
                        // strip on screen; a pinned panel gets -300 and is fully hidden.
                        float closedX = -this.getPrefWidth();
                        if (!this.pinned) {
                            pos = this.peekSize;
                        }
                        pos += closedX;
                        break;
                    }
                    default:
                        // For the NONE state: one unit beyond fully hidden, e.g. -301 for width
                        // 300.
                        pos = -1.0F - this.getPrefWidth();
                        break;
                }
                // Centred vertically and rounded to whole units: a stage 480 high and a panel 201
                // high give 139.5, which rounds to 140.
                float centerY = MathKt.roundToInt((stage.getHeight() - this.getPrefHeight()) / 2);
                position = new Vector2(pos, centerY);
                break;
            }
            case RIGHT: {
                float x;
                switch (showState) {
                    case OPEN:
                        // cornerRadius / 2 is integer division, so radius 15 shifts the open panel
                        // 7 units right of flush; stage width 853.33 and panel width 300 give
                        // 560.33.
                        x = stage.getWidth() - this.getPrefWidth() + this.cornerRadius / 2;
                        break;
                    case CLOSE:
                        // Unpinned, the left edge sits at stage width minus peekSize, so the strip
                        // shows; pinned, it sits exactly at the stage's right edge.
                        x = stage.getWidth() - (!this.pinned ? this.peekSize : pos);
                        break;
                    default:
                        x = stage.getWidth() + this.getPrefWidth() + 1.0F;
                        break;
                }
                float centerY = MathKt.roundToInt((stage.getHeight() - this.getPrefHeight()) / 2);
                position = new Vector2(x, centerY);
                break;
            }
            case TOP: {
                float centerX = MathKt.roundToInt((stage.getWidth() - this.getPrefWidth()) / 2);
                // Branches on the ordinal: 0 is OPEN, 1 is CLOSE and anything else is NONE, so
                // reordering State changes this mapping.
                int stateIndex = showState.ordinal();
                float height = stage.getHeight();
                float topY;
                switch (stateIndex) {
                    case 0:
                        topY = height - this.getPrefHeight();
                        break;
                    case 1:
                        // Unpinned, the bottom edge sits peekSize below the top, so the strip
                        // shows; pinned, it sits exactly at the top.
                        topY = height - (!this.pinned ? this.peekSize : pos);
                        break;
                    default:
                        topY = height + this.getPrefHeight() + 1.0F;
                        break;
                }
                position = new Vector2(centerX, topY);
                break;
            }
            case BOTTOM: {
                float centerX = MathKt.roundToInt((stage.getWidth() - this.getPrefWidth()) / 2);
                switch (showState) {
                    case OPEN:
                        y = 0.0F;
                        break;
                    case CLOSE:
                        // Example: prefHeight 200 and peekSize 50 give y = -150, so the top 50
                        // units show; pinned gives -200.
                        y = -this.getPrefHeight() + (!this.pinned ? this.peekSize : pos);
                        break;
                    default:
                        y = -1.0F - this.getPrefHeight();
                        break;
                }
                position = new Vector2(centerX, y);
                break;
            }
            default:
                position = null;
                break;
        }

        return position;
    }

    public final void setCorners(EnumSet<Corner> corners) {
        Intrinsics.checkNotNullParameter(corners, "<set-?>");
        this.corners = corners;
    }

    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void pack() {
        // Builds the cells only once: for the four edge sides the scroll pane becomes
        // contentTable's parent, so later packs skip this block and do not add another drag
        // listener.
        if (this.needsLayout() && this.contentTable.getParent() == null) {
            switch (this.side) {
                case LEFT: {
                    // LEFT: content first, then the arrow to its right, on the edge that stays
                    // visible when closed.
                    ScrollPane scrollPane = new ScrollPane(this.contentTable, this.assets.getSkin());
                    scrollPane.setName("scroll-pane");
                    this.add(scrollPane);
                    if (!this.pinned) {
                        // The arrow spans the content's height. Padding of |peek/2 − button/2| per
                        // side makes the cell peekSize wide: |25 − 15| = 10 on each side gives 30
                        // + 20 = 50.
                        Cell arrowCell = this.add(this.arrowButton).height(this.contentTable.getPrefHeight()).width(this.buttonSize);
                        float peekSize = this.peekSize;
                        float half = 2;
                        arrowCell.padLeft(Math.abs(peekSize / half - this.buttonSize / half)).padRight(Math.abs(this.peekSize / half - this.buttonSize / half));
                    }
                    break;
                }
                case RIGHT: {
                    // RIGHT: the arrow is added first so it sits on the left, the visible edge;
                    // left() and fill() keep it against that edge.
                    if (!this.pinned) {
                        Cell arrowCell = this.add(this.arrowButton).height(this.contentTable.getPrefHeight()).width(this.buttonSize);
                        float peekSize = this.peekSize;
                        float half = 2;
                        arrowCell.padLeft(Math.abs(peekSize / half - this.buttonSize / half)).padRight(Math.abs(this.peekSize / half - this.buttonSize / half)).left()
                                .fill();
                        // Cell 0 is the arrow cell just added, because nothing else has been added
                        // yet.
                        Cell firstCell = this.getCells().get(0);
                        Intrinsics.checkNotNullExpressionValue(firstCell, "cells[0]");
                        orientArrow(this, firstCell, 180.0F, this.arrowButton);
                    }

                    ScrollPane scrollPane = new ScrollPane(this.contentTable, this.assets.getSkin());
                    scrollPane.setName("scroll-pane");
                    this.add(scrollPane);
                    break;
                }
                case TOP: {
                    ScrollPane scrollPane = new ScrollPane(this.contentTable, this.assets.getSkin());
                    scrollPane.setName("scroll-pane");
                    this.add(scrollPane);
                    // TOP: the arrow goes on its own row below the content, buttonSize high and as
                    // wide as the content.
                    if (!this.pinned) {
                        this.row();
                        Cell arrowCell = this.add(this.arrowButton).height(this.buttonSize).width(this.contentTable.getPrefWidth());
                        float peekSize = this.peekSize;
                        float half = 2;
                        arrowCell.padTop(Math.abs(peekSize / half - this.buttonSize / half)).padBottom(Math.abs(this.peekSize / half - this.buttonSize / half));
                        // Cell 1 is the arrow, after the scroll pane's cell.
                        Cell secondCell = this.getCells().get(1);
                        Intrinsics.checkNotNullExpressionValue(secondCell, "cells[1]");
                        orientArrow(this, secondCell, -90.0F, this.arrowButton);
                    }
                    break;
                }
                case BOTTOM: {
                    if (!this.pinned) {
                        // BOTTOM: the arrow comes first and row() follows, so the arrow sits above
                        // the content, in the strip that stays visible when closed.
                        Cell arrowCell = this.add(this.arrowButton).height(this.buttonSize).width(this.contentTable.getPrefWidth());
                        float peekSize = this.peekSize;
                        float half = 2;
                        arrowCell.padTop(Math.abs(peekSize / half - this.buttonSize / half)).padBottom(Math.abs(this.peekSize / half - this.buttonSize / half));
                        Cell firstCell = this.getCells().get(0);
                        Intrinsics.checkNotNullExpressionValue(firstCell, "cells[0]");
                        orientArrow(this, firstCell, 90.0F, this.arrowButton);
                        this.row();
                    }

                    ScrollPane scrollPane = new ScrollPane(this.contentTable, this.assets.getSkin());
                    scrollPane.setName("scroll-pane");
                    this.add(scrollPane);
                    break;
                }
                default:
                    break;
            }

            super.pack();
            // Lets the user drag the panel along its side and snaps it open or closed on release
            this.addListener(new DragListener() {
                // Grab offset recorded on touchDown; it is null when the press started outside the
                // panel or the panel is pinned, which disables both dragging and snapping.
                private Vector2 lastPoint;

                @Override
                public void drag(InputEvent event, float x, float y, int pointer) {
                    Intrinsics.checkNotNullParameter(event, "event");
                    if (!SidePanel.this.isPinned()) {
                        Vector2 last = this.lastPoint;
                        // Moves only when a grab offset exists and the current local point differs
                        // from it by more than Vector2's default epsilon.
                        if (!(last != null && last.epsilonEquals(new Vector2(x, y))) && this.lastPoint != null) {
                            SidePanel panel = SidePanel.this;
                            // New position = touch point in stage coordinates minus the grab
                            // offset, so the grabbed spot stays under the pointer.
                            Vector2 newPosition = panel.localToStageCoordinates(new Vector2(x, y)).cpy().sub(this.lastPoint);
                            switch (panel.getSide()) {
                                case LEFT:
                                    // Accepted only between fully open (0) and closed with the
                                    // strip showing, e.g. -250 to 0 for width 300 and peek 50.
                                    // Positions outside the range are ignored, not clamped, so the
                                    // panel stops at its last valid spot.
                                    if (newPosition.x <= 0.0F && newPosition.x >= -(panel.getPrefWidth() - panel.getPeekSize())) {
                                        panel.setPosition(newPosition.x, panel.getY());
                                    }
                                    return;
                                case RIGHT:
                                    // Mirrors LEFT: from stage width minus prefWidth up to stage
                                    // width minus peekSize; TOP and BOTTOM apply the same rule to
                                    // y.
                                    if (newPosition.x >= panel.getStage().getWidth() - panel.getPrefWidth()
                                            && newPosition.x <= panel.getStage().getWidth() - panel.getPeekSize()) {
                                        panel.setPosition(newPosition.x, panel.getY());
                                    }
                                    return;
                                case TOP:
                                    if (newPosition.y >= panel.getStage().getHeight() - panel.getPrefHeight()
                                            && newPosition.y <= panel.getStage().getHeight() - panel.getPeekSize()) {
                                        panel.setPosition(panel.getX(), newPosition.y);
                                    }
                                    return;
                                case BOTTOM:
                                    if (newPosition.y <= 0.0F && newPosition.y >= -(panel.getPrefHeight() - panel.getPeekSize())) {
                                        panel.setPosition(panel.getX(), newPosition.y);
                                    }
                                    return;
                                case NONE:
                                    // A panel with side NONE moves freely on both axes.
                                    panel.setPosition(newPosition.x, newPosition.y);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Only presses inside the panel's own bounds, in local coordinates, start a
                    // drag.
                    if (!SidePanel.this.isPinned() && (new Rectangle(0.0F, 0.0F, SidePanel.this.getWidth(), SidePanel.this.getHeight())).contains(new Vector2(x, y))) {
                        if (event != null) {
                            Actor listenerActor = event.getListenerActor();
                            if (listenerActor != null) {
                                SidePanel panel = SidePanel.this;
                                // Offset of the press from the panel's origin, in stage units.
                                this.lastPoint = listenerActor.localToStageCoordinates(new Vector2(x, y)).cpy()
                                        .sub(listenerActor.getX(), listenerActor.getY());
                                // The arrow stops receiving touches while a drag is in progress;
                                // touchUp re-enables it.
                                SidePanel.access$getArrowButton$p(panel).setTouchable(Touchable.disabled);
                            }
                        }
                    } else {
                        this.lastPoint = null;
                    }

                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // Re-enabled on every release, even when no drag started.
                    SidePanel.access$getArrowButton$p(SidePanel.this).setTouchable(Touchable.enabled);
                    if (!SidePanel.this.isPinned()) {
                        Vector2 last = this.lastPoint;
                        if (!(last != null && last.epsilonEquals(new Vector2(x, y))) && this.lastPoint != null) {
                            SidePanel panel = SidePanel.this;
                            Action action;
                            switch (panel.getSide()) {
                                case LEFT: {
                                    float panelX = panel.getX();
                                    // Snaps open when more than half the width is on stage: width
                                    // 300 gives a threshold of -150, so x = -100 opens and x =
                                    // -200 closes.
                                    float threshold = -panel.getPrefWidth() / 2;
                                    Stage stage = panel.getStage();
                                    Intrinsics.checkNotNullExpressionValue(stage, "stage");
                                    action = panel.createTransitionAction(stage, panelX > threshold ? State.OPEN : State.CLOSE, null);
                                    if (action == null) {
                                        return;
                                    }
                                    break;
                                }
                                case RIGHT: {
                                    float panelX = panel.getX();
                                    // Opens when the left edge is left of stage width minus half
                                    // the panel width; TOP below applies the same rule to y and
                                    // height.
                                    float threshold = panel.getStage().getWidth() - panel.getPrefWidth() / 2;
                                    Stage stage = panel.getStage();
                                    Intrinsics.checkNotNullExpressionValue(stage, "stage");
                                    action = panel.createTransitionAction(stage, panelX < threshold ? State.OPEN : State.CLOSE, null);
                                    if (action == null) {
                                        return;
                                    }
                                    break;
                                }
                                case TOP: {
                                    float panelY = panel.getY();
                                    float threshold = panel.getStage().getHeight() - panel.getPrefHeight() / 2;
                                    Stage stage = panel.getStage();
                                    Intrinsics.checkNotNullExpressionValue(stage, "stage");
                                    action = panel.createTransitionAction(stage, panelY < threshold ? State.OPEN : State.CLOSE, null);
                                    if (action == null) {
                                        return;
                                    }
                                    break;
                                }
                                case BOTTOM: {
                                    float panelY = panel.getY();
                                    float threshold = -panel.getPrefHeight() / 2;
                                    Stage stage = panel.getStage();
                                    Intrinsics.checkNotNullExpressionValue(stage, "stage");
                                    action = panel.createTransitionAction(stage, panelY > threshold ? State.OPEN : State.CLOSE, null);
                                    if (action == null) {
                                        return;
                                    }
                                    break;
                                }
                                case NONE:
                                    // A panel with side NONE stays where it was dropped.
                                    return;
                                default:
                                    throw new NoWhenBranchMatchedException();
                            }

                            panel.addAction(action);
                        }
                    }
                }
            });
        } else {
            super.pack();
        }

        // Rebuilt on every pack: a 100×100, half-transparent black rectangle with only the
        // configured corners rounded at radius 15. The 15-unit nine-patch borders keep those
        // corners unstretched.
        Pixmap dialogCorners = (new RoundedRectBuilder()).withWidth(100.0F).withHeight(100.0F).withRadius(15).withColor(new Color(0.0F, 0.0F, 0.0F, 0.5F)).withCorners(this.corners).withType(RectStyle.FILL).build();
        NinePatchDrawable dialogBackground = new NinePatchDrawable(new NinePatch(new Texture(dialogCorners), 15, 15, 15, 15));
        dialogCorners.dispose();
        // Registered in the skin under a fixed name, so each pack replaces the previous entry.
        this.getAssets().getSkin().add("dialog_background", dialogBackground);
        this.setBackground(dialogBackground);
        // Clears the drawable's minimum height so it imposes no minimum on the panel's height.
        this.getBackground().setMinHeight(0.0F);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Dims only while open, modal and with dimBackground set; because state changes at the
        // start of a close, dimming stops as soon as the panel starts closing.
        if (this.state == State.OPEN && this.modal && this.dimBackground) {
            if (batch != null) {
                Color color = new Color(this.getColor());
                // The overlay's opacity follows fadeAction's alpha, scaled by the parent's alpha.
                color.a = this.alpha * parentAlpha;
                batch.setColor(color);
            }

            NinePatchDrawable drawable = this.dimDrawable;
            // The stage origin is converted to local coordinates, so the overlay covers the whole
            // stage wherever the panel sits.
            Vector2 origin = this.stageToLocalCoordinates(new Vector2(0.0F, 0.0F));
            Rectangle bounds = new Rectangle(origin.x, origin.y, this.getStage().getWidth(), this.getStage().getHeight());
            drawable.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
        }

        // The panel's own background is drawn afterwards, on top of the dim layer.
        super.drawBackground(batch, parentAlpha, x, y);
    }

    // Rotates the arrow button so it points away from the side the panel is pinned to
    private static void orientArrow(SidePanel panel, Cell<Actor> cell, float angle, ImageButton button) {
        // scene2d draws rotation only for actors that have transform enabled.
        button.setTransform(true);
        float prefWidth = cell.getPrefWidth();
        float half = 2;
        // Rotates about the cell's centre so the arrow stays inside its cell.
        button.setOrigin(prefWidth / half, cell.getPrefHeight() / half);
        button.setRotation(angle);
        button.getImageCell().height(cell.getPrefWidth());
        button.getImageCell().width(panel.buttonSize);
    }
}
