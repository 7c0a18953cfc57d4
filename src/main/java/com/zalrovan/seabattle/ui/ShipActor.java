/*
 * Represents one ship on the sea-battle board as a scene2d Group whose cells are invisible
 * ShipZone children laid out in a row. A stretched ShipImage draws the ship over those cells,
 * together with a red overlap overlay, a pulsing highlight and bomb markers. ShipFactory builds
 * the zones for a ship class and hands them to the private constructor, which sizes the group from
 * them, creates the rounded-rect textures and applies the starting orientation. During placement,
 * ShipTapListener and ShipDragListener rotate and move ships and call back into the Battlefield
 * given through setListener. During play, hitAt marks cells and sink swaps the look and starts a
 * looping mist particle effect that act positions and draw renders. ShipCharacteristics is the
 * value key describing a placed ship, and it is encoded through PlaceShipsMessage.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;

import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;
import com.zalrovan.seabattle.bluetooth.messages.PlaceShipsMessage;
import com.zalrovan.seabattle.util.Assets;
import com.zalrovan.seabattle.util.WidgetFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import timber.log.Timber;

/**
 * Once an orientation is set, getWidth and getHeight report the extent of the rotated bounds
 * polygon, while getBaseWidth and getBaseHeight keep the unrotated stored size; code that needs
 * the length of the cell row should use the base pair.
 */
public final class ShipActor extends Group {

    /**
     * Shared holder instance; Orientations has a private constructor, so this is the only instance
     * created here.
     */
    public static final Orientations Companion = new Orientations();

    /**
     * Look restored onto shipImage by reset; the factory replaces the green default with a skin
     * drawable.
     */
    private Drawable aliveDrawable;
    private final Assets assets;
    private final BattleRules.ShipClass shipClass;
    private ShipImage shipImage;
    private ShipImage invalidImage;
    private ShipImage highlightImage;
    private boolean dragging;
    /**
     * Count of unhit cells: set to the zone count in createZones and reset, lowered by hitAt, and
     * sink fires once it reaches zero.
     */
    private int aliveCells;
    /**
     * NONE only between the start of construction and the constructor's setOrientation call;
     * zoneAt, getWidth and getHeight treat NONE as having no usable rotated bounds.
     */
    private Orientations.Orientation orientation;
    private boolean targeted;
    private boolean wasVisible;
    /**
     * Lazily built cache of the zone outline; setOrientation clears it so the next read rebuilds
     * it with the new rotation.
     */
    private Polygon boundsPolygon;
    private boolean sunk;
    private Battlefield listener;
    private Drawable hitDrawable;
    /**
     * Gates drawing of the mist, while act only checks whether mistEffect is non-null.
     */
    private boolean mistEnabled;
    private ParticleEffect mistEffect;

    /**
     * Returns the current mist effect, or null while the mist is off.
     */
    public static final ParticleEffect getEffect(ShipActor shipActor) {
        return shipActor.mistEffect;
    }

    public final void setListener(Battlefield listener) {
        this.listener = listener;
    }

    public final void setHitDrawable(Drawable drawable) {
        this.hitDrawable = drawable;
    }

    /**
     * The orientation passed in must be HORIZONTAL or VERTICAL, since setOrientation throws for
     * NONE.
     */
    private ShipActor(Assets assets, BattleRules.ShipClass shipClass, Orientations.Orientation orientation, List<ShipZone> zones) {
        this.assets = assets;
        this.shipClass = shipClass;
        this.shipImage = new ShipImage();
        this.invalidImage = new ShipImage();
        this.highlightImage = new ShipImage();
        // Starting as NONE makes getWidth and getHeight return the stored size measured in
        // createZones, so the textures below match the unrotated cell row rather than a polygon.
        this.orientation = Orientations.Orientation.NONE;

        this.createZones(zones);

        // Each look is a filled rounded rectangle as large as the whole ship; the pixmap is freed
        // as soon as a Texture has been made from it, because the texture holds its own copy of
        // the pixels.
        Pixmap invalidPixmap = new WidgetFactory.RoundedRectBuilder()
                .withWidth(this.getWidth())
                .withHeight(this.getHeight())
                .withColor(new Color(1f, 0f, 0f, 0.5f))
                .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL)
                .build();
        Texture texture = new Texture(invalidPixmap);
        invalidPixmap.dispose();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegion region = new TextureRegion(texture);

        this.invalidImage.setDrawable(new TextureRegionDrawable(region));
        // The red overlay starts fully transparent; setTargeted fades it in when this ship
        // overlaps another.
        this.invalidImage.getColor().a = 0f;

        this.addActor(this.invalidImage);

        Pixmap shipPixmap = new WidgetFactory.RoundedRectBuilder()
                .withWidth(this.getWidth())
                .withHeight(this.getHeight())
                .withColor(new Color(0f, 1f, 0f, 1f))
                .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL)
                .build();
        Texture shipTexture = new Texture(shipPixmap);
        shipPixmap.dispose();
        shipTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegion shipRegion = new TextureRegion(shipTexture);

        // The green fill is the default alive look, kept in aliveDrawable so that reset can
        // restore it.
        this.shipImage.setDrawable(this.aliveDrawable = new TextureRegionDrawable(shipRegion));

        this.addActor(this.shipImage);

        Pixmap hitPixmap = new WidgetFactory.RoundedRectBuilder()
                .withWidth(this.getWidth())
                .withHeight(this.getHeight())
                .withColor(Color.ORANGE)
                .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL)
                .build();
        Texture hitTexture = new Texture(hitPixmap);
        hitPixmap.dispose();
        hitTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        final TextureRegion hitRegion = new TextureRegion(hitTexture);

        // The orange fill is the default hit look shown by sink; setHitDrawable can replace it.
        this.hitDrawable = new TextureRegionDrawable(hitRegion);

        // Rotates and recentres the group. It runs after the zones and the two images are added,
        // so their Y offsets are adjusted, but before the highlight is added, so the highlight is
        // not touched.
        this.setOrientation(orientation);

        // Zones go above the images.
        List<ShipZone> zoneActors = new ArrayList<>();
        // The zones are copied into a separate list first, because setZIndex reorders the children
        // array that is being looped over.
        for (Actor actor : this.getChildren()) {
            if (actor instanceof ShipZone) {
                zoneActors.add((ShipZone) actor);
            }
        }
        for (ShipZone zone : zoneActors) {
            // Moving each zone to the last index places every zone after the images in both draw
            // order and hit order.
            zone.setZIndex(this.getChildren().size - 1);
        }

        shipImage.setName(this + "_ship_image");
        invalidImage.setName(this + "_invalid_image");

        // The highlight is a light blue fill that stays hidden until setPulsing(true); toBack
        // makes it the first child drawn, beneath the others.
        final ShipImage highlight = this.highlightImage;

        TextureRegionDrawable highlightDrawable = new TextureRegionDrawable();
        Pixmap pixmap = new WidgetFactory.RoundedRectBuilder()
                .withWidth(this.getWidth())
                .withHeight(this.getHeight())
                .withColor(new Color(0.51f, 0.75f, 1.0f, 0.85f))
                .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL)
                .build();
        Texture highlightTexture = new Texture(pixmap);
        pixmap.dispose();
        highlightTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        highlightDrawable.setRegion(new TextureRegion(highlightTexture));

        highlight.setDrawable(highlightDrawable);
        highlight.setVisible(false);

        this.addActor(highlight);
        highlight.toBack();
    }

    /**
     * Adds each zone as a child, named after this actor's identity hash and the zone's "index,
     * hit" text, and counts one alive cell per zone. When zones are present, WidgetFactory
     * measures the group size from its children; an empty list leaves the size and aliveCells at
     * 0.
     */
    private final void createZones(List<ShipZone> zones) {
        final String name = ShipActor.class.getName() + "@" + Integer.toHexString(this.hashCode());

        for (ShipZone zone : zones) {
            zone.setName(name + "_ship_zone_" + zone);
            this.addActor(zone);

            ++aliveCells;
        }
        if (zones.isEmpty() == false) {
            WidgetFactory widgetFactory = WidgetFactory.INSTANCE;
            this.setWidth(widgetFactory.measureWidth(this));
            this.setHeight(widgetFactory.measureHeight(this));
        }
    }

    /**
     * Places a BombEffect at the zone's local origin, sized by the width of the first zone, so the
     * ship needs at least one zone. A vertical ship gives the marker -90 degrees, which cancels
     * the group's 90 and keeps the marker upright on screen; a horizontal ship copies the group's
     * 0.
     */
    private final void addMarker(float x, float y, BombImage.BombCharacteristics.CellResult result) {
        BombEffect bombEffect = new BombEffect(assets, result, x, y, kotlin.collections.CollectionsKt.first(this.getZones()).getWidth());

        switch (this.orientation) {
            case HORIZONTAL:
                bombEffect.setRotation(this.getRotation());
                break;
            case VERTICAL:
                bombEffect.setRotation(-this.getRotation());
                break;
            case NONE:
            default:
                break;
        }

        this.addActor(bombEffect);
    }

    /**
     * When bit 1 of the mask is set, the flag is replaced with false, so the call in hitAt becomes
     * sink(false), which only sinks once no alive cells remain.
     */
    public static void sinkDefault(ShipActor shipActor, boolean z, int mask) {
        if ((mask & 1) != 0) {
            z = false;
        }
        shipActor.sink(z);
    }

    /**
     * Builds a fresh list in child order on each call; images and bomb effects are left out.
     */
    private final List<ShipZone> getZones() {
        List<ShipZone> zones = new ArrayList<>();

        for (Actor actor : this.getChildren()) {
            if (actor instanceof ShipZone) {
                zones.add((ShipZone) actor);
            }
        }

        return zones;
    }

    /**
     * Converts a parent-space point into this group's frame, which undoes position and rotation,
     * rounds it to whole units and returns the first zone whose rectangle contains it. Example:
     * with horizontal 40-unit cells at local x 0, 40 and 80, the point (55.4, 12) rounds to (55,
     * 12) and lands in the second zone. A point exactly on a shared edge lies in both rectangles,
     * so the earlier zone in child order wins.
     */
    private final ShipZone zoneAt(float x, float y) {
        Vector2 point = null;
        switch (this.orientation) {
            case HORIZONTAL:
            case VERTICAL:
                point = this.parentToLocalCoordinates(new Vector2(x, y));
                break;
            case NONE:
            default:
                break;
        }
        // While the orientation is NONE no conversion is done and no zone is reported.
        if (point == null) {
            return null;
        }
        List<ShipZone> zones = this.getZones();
        List<ShipZone> filtered = new ArrayList<>();
        for (ShipZone zone : zones) {
            if (zone.getRect().contains((float) MathUtils.round(point.x), (float) MathUtils.round(point.y))) {
                filtered.add(zone);
            }
        }
        return filtered.isEmpty() == false ? kotlin.collections.CollectionsKt.first(filtered) : null;
    }

    public final void setDragging(boolean b) {
        this.dragging = b;
    }

    /**
     * Turning pulsing on resets the highlight alpha to 0, clears its pending actions and starts an
     * endless cycle of a 0.4 s fade in and a 0.4 s fade out. Turning it off hides the highlight at
     * once and queues a 0.4 s fade out.
     */
    public final void setPulsing(boolean value) {
        this.highlightImage.setVisible(value);
        this.highlightImage.getColor().a = 0.0f;

        if (value) {
            if (this.wasVisible != value) {
                this.highlightImage.getActions().clear();
                this.highlightImage.addAction(Actions.repeat(-1,
                        Actions.sequence(Actions.fadeIn(0.4f), Actions.fadeOut(0.4f))));
            }
        } else {
            this.highlightImage.addAction(Actions.fadeOut(0.8f / 2));
        }
    }

    /**
     * Takes x and y in parent coordinates. When a zone covers the point, it marks that zone hit,
     * lowers the alive count, places a HIT marker at the zone's origin, tries to sink the ship and
     * returns true; otherwise it returns false and changes nothing.
     */
    public final boolean hitAt(float x, float y) {
        Timber.d("Set hit %s", new Vector2(x, y));
        ShipZone candidate = this.zoneAt(x, y);

        boolean toReturn = true;

        if (candidate != null) {
            candidate.setHit(true);
            this.aliveCells = this.getAliveCells() - 1;
            addMarker(candidate.getX(), candidate.getY(), BombImage.BombCharacteristics.CellResult.HIT);

            sinkDefault(this, false, 1);
        } else {
            toReturn = false;
        }

        return toReturn;
    }

    /**
     * Boxed so that there are three outcomes: null when no zone covers the point, otherwise that
     * zone's hit flag.
     */
    public final Boolean isZoneHit(float x, float y) {
        ShipZone zone = zoneAt(x, y);
        if (zone != null) {
            return zone.isHit();
        }
        return null;
    }

    /**
     * Targeting dims the ship to 0.8 alpha, fades the red overlay to 0.8 over 0.2 s and brings the
     * overlay to the front. Clearing it restores alpha 1.0, fades the overlay to 0 and sends the
     * overlay to the back.
     */
    public final void setTargeted(boolean b) {
        this.targeted = b;
        this.shipImage.addAction(Actions.alpha(this.targeted ? 0.8f : 1.0f, 0.2f));
        this.invalidImage.addAction(Actions.alpha(!this.targeted ? 0f : 0.8f, 0.2f));

        if (this.targeted == true) {
            this.invalidImage.toFront();
        } else {
            this.invalidImage.toBack();
        }
    }

    /**
     * NONE is rejected by throwing a checked Exception through rethrow before any state changes.
     * Otherwise it stores the orientation, sets the rotation to 0 or 90 degrees, shifts the
     * children and moves the group so that the turn happens around the ship's centre.
     */
    public final void setOrientation(Orientations.Orientation value) {
        float rotationValue = 0.0f;
        switch (value) {
            case HORIZONTAL:
                rotationValue = 0.0f;
                break;
            case VERTICAL:
                rotationValue = 90f;
                break;
            case NONE:
            default:
                throw rethrow(new Exception("Invalid orientation"));
        }

        this.orientation = value;
        this.setRotation(rotationValue);

        // A vertical turn shifts each child down by its own height, so a 40-unit zone goes from y
        // 0 to -40; a horizontal turn puts every child back at y 0.
        SnapshotArray<Actor> children = getChildren();

        if (children != null) {
            for (Actor actor : children) {
                if (rotationValue == 90.0f) {
                    actor.setY(actor.getY() - actor.getHeight());
                } else {
                    actor.setY(0);
                }
            }
        }

        // Dropping the cached polygon makes the getWidth and getHeight calls below rebuild it with
        // the new rotation.
        this.boundsPolygon = null;

        // Shifts by half the difference between the two extents. For a three-deck ship with
        // 40-unit cells, the vertical bounds are 40 by 120, which gives x+40 and y-40; turning
        // back, the bounds are 120 by 40, which gives x-40 and y+40, so repeated toggles cancel
        // out.
        float newX = this.getX() + (rotationValue == 90.0f ? this.getHeight() / 2 - this.getWidth() / 2 : -(this.getWidth() / 2 - this.getHeight() / 2));

        this.setX(newX);

        float newY = this.getY() + (rotationValue == 90.0f ? -(this.getHeight() / 2 - this.getWidth() / 2) : this.getWidth() / 2 - this.getHeight() / 2);

        this.setY(newY);

        // Existing bomb markers get a centred origin and the same counter-rotation that addMarker
        // applies.
        for (Actor child : this.getChildren()) {
            BombEffect marker = child instanceof BombEffect ? (BombEffect) child : null;

            if (marker == null) continue;

            marker.setOrigin(Align.center);

            switch (this.getOrientation()) {
                case HORIZONTAL:
                    marker.setRotation(this.getRotation());
                    break;
                case VERTICAL:
                    marker.setRotation(-this.getRotation());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enabling loads a new ParticleEffect from effects/mist.p, with its images taken from the
     * effects folder. Disabling disposes the current effect through disposeSafely and clears the
     * reference; either way, mistEnabled records the flag that draw checks.
     */
    public final void setMistEnabled(boolean s) {
        ParticleEffect effect;
        if (!s) {
            final ParticleEffect current = this.mistEffect;
            if (current != null) {
                ktx.assets.DisposablesKt.disposeSafely(current);
            }
            effect = null;
        } else {
            effect = new ParticleEffect();
            effect.load(Gdx.files.internal("effects/mist.p"), Gdx.files.internal("effects"));
        }

        this.mistEffect = effect;

        this.mistEnabled = s;
    }

    /**
     * Shows or hides the ship image and the red overlay; the highlight can only be switched off
     * here, never on.
     */
    public final void setImagesVisible(boolean b) {
        shipImage.setVisible(b);
        invalidImage.setVisible(b);
        if (highlightImage.isVisible() == true && !b) {
            highlightImage.setVisible(false);
        }
    }

    /**
     * Behaves like setImagesVisible but does nothing once the ship is sunk, so a sunk ship keeps
     * the visibility sink gave it.
     */
    public final void updateVisibility(boolean b) {
        if (!this.sunk) {
            this.shipImage.setVisible(b);
            this.invalidImage.setVisible(b);
            if (this.highlightImage.isVisible() == true && !b) {
                this.highlightImage.setVisible(false);
            }
        }
    }

    /**
     * Runs the group's own actions first. Then, while a mist effect exists, it starts a
     * ParticleSpinAction whenever the group has no actions, centres the effect on the bounds
     * rectangle, advances it and restarts it when complete, so the mist loops.
     */
    @Override
    public void act(float dt) {
        super.act(dt);

        ParticleEffect ef = this.mistEffect;
        if (ef != null) {
            if (this.getActions().isEmpty()) {
                this.addAction(new ParticleSpinAction(ef));
            }

            Polygon polygon = this.getBoundsPolygon();

            Rectangle rect = null;

            if (polygon != null && (rect = polygon.getBoundingRectangle()) != null) {
                // Inside a Table, the rectangle corner is converted through the parent into stage
                // coordinates; otherwise the rectangle is used as it is.
                if (this.getParent() instanceof Table) {
                    Vector2 stageCoords = this.getParent().localToStageCoordinates(new Vector2(rect.x, rect.y));

                    ef.setPosition(stageCoords.x + rect.width / 2, stageCoords.y + rect.height / 2);
                } else {
                    ef.setPosition(rect.x + rect.width / 2, rect.y + rect.height / 2);
                }
            }

            ef.update(dt);
            if (ef.isComplete()) {
                ef.reset();
            }
        }
    }

    /**
     * Checks this ship against every other ShipActor among its siblings. Each bounding rectangle
     * of the bounds polygon is passed through RectangleUtilsKt.inflate, and a sibling is listed
     * when the two results overlap. Returns an empty list when there is no parent or no match;
     * other child types are skipped.
     */
    public final List<ShipActor> findOverlaps() {
        List<ShipActor> toReturn = new ArrayList<>();

        Group parent = this.getParent();
        if (parent != null) {
            Array<Actor> children = parent.getChildren();
            if (children != null) {
                Actor[] actors = children.toArray();

                if (actors != null) {
                    for (Actor element : actors) {
                        if (element instanceof ShipActor && !element.equals(this)) {
                            boolean overlaps = false;

                            Polygon ownPolygon = this.getBoundsPolygon();
                            if (ownPolygon != null) {
                                Rectangle ownBounds = ownPolygon.getBoundingRectangle();
                                if (ownBounds != null) {
                                    Rectangle ownInflated = RectangleUtilsKt.inflate(ownBounds);

                                    Polygon otherPolygon = ((ShipActor) element).getBoundsPolygon();
                                    Rectangle otherInflated = null;
                                    if (otherPolygon != null) {
                                        Rectangle otherBounds = otherPolygon.getBoundingRectangle();
                                        if (otherBounds != null) {
                                            otherInflated = RectangleUtilsKt.inflate(otherBounds);
                                        }
                                    }

                                    overlaps = ownInflated.overlaps(otherInflated);
                                }
                            }

                            if (overlaps) {
                                toReturn.add((ShipActor) element);
                            }
                        }
                    }
                }
            }
        }

        return toReturn;
    }

    public final int countZones() {
        return this.getZones().size();
    }

    public final boolean hasZoneAt(float x, float y) {
        return this.zoneAt(x, y) != null;
    }

    /**
     * Removes all children and frees the textures behind the red overlay and the highlight. It
     * then disposes the mist, drops the drawables and the Battlefield reference, detaches from the
     * parent and removes every input listener. Call it once: afterwards the overlay drawable is
     * null and the cast chain would fail.
     */
    public final void dispose() {

        this.clearChildren();
        ((TextureRegionDrawable) this.invalidImage.getDrawable()).getRegion().getTexture().dispose();
        ((TextureRegionDrawable) this.highlightImage.getDrawable()).getRegion().getTexture().dispose();
        this.setMistEnabled(false);
        this.invalidImage.setDrawable(null);
        this.shipImage.setDrawable(null);
        this.highlightImage.setDrawable(null);
        this.hitDrawable = null;
        this.aliveDrawable = null;
        this.listener = null;

        this.remove();
        this.setParent(null);

        if (this.getListeners() != null) {
            // removals wait until the loop is over, so that no listener is skipped
            this.getListeners().begin();
            for (EventListener listener : this.getListeners()) {
                this.removeListener(listener);
            }
            this.getListeners().end();
        }
    }

    /**
     * The mist is drawn after the children so that it lies over the ship, and only while it is
     * enabled and this actor is visible.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (this.mistEnabled && this.isVisible()) {
            ParticleEffect ps = this.mistEffect;

            if (ps != null) {
                ps.draw(batch);
            }
        }
    }

    /**
     * Tap listener
     */
    public static final class ShipTapListener extends ClickListener {
        public ShipTapListener() {
            super();
        }

        /**
         * On a double tap on a ShipActor, flips the orientation, with anything other than
         * HORIZONTAL becoming HORIZONTAL. It then calls adjustShipPosition, refreshShipStates and
         * hasAnyShipPlaced(true) on the Battlefield in that order, reading the listener again
         * before each call.
         */
        @Override
        public void clicked(InputEvent event, float x, float y) {
            ShipActor ship = null;
            Actor listenerActor = event == null ? null : event.getListenerActor();
            if (listenerActor instanceof ShipActor) {
                ship = (ShipActor) listenerActor;
            }

            // Exactly two taps within ClickListener's tap interval trigger the flip; single taps
            // and a quick third tap do nothing here.
            if (this.getTapCount() == 2 && ship != null) {
                if (ship.getOrientation() == Orientations.Orientation.HORIZONTAL) {
                    ship.setOrientation(Orientations.Orientation.VERTICAL);
                } else {
                    ship.setOrientation(Orientations.Orientation.HORIZONTAL);
                }

                Battlefield field = ship.getListener();
                if (field != null) {
                    field.adjustShipPosition(ship);
                }

                field = ship.getListener();
                if (field != null) {
                    field.refreshShipStates();
                }

                field = ship.getListener();
                if (field != null) {
                    field.hasAnyShipPlaced(true);
                }
            }
        }
    }

    /**
     * Drag listener
     */
    public static final class ShipDragListener extends DragListener {

        /**
         * Null when the current touch did not start on a ShipActor, which makes drag and touchUp
         * do nothing.
         */
        private ShipActor draggedShip;
        /**
         * Vector from the ship's position to the grabbed point, in stage units, kept for the whole
         * drag.
         */
        private Vector2 touchOffset;
        /**
         * Ships that have been marked targeted during drags by this listener, kept so that they
         * can be cleared once they stop overlapping.
         */
        private List<ShipActor> connectedShips = new ArrayList<>();

        /**
         * Records the grab offset, stops every ship of the Battlefield from pulsing, then makes
         * this ship pulse and brings it to the front. Example: a horizontal ship at (100, 200)
         * whose parent sits at the stage origin, touched at local (10, 5), gets the offset (10,
         * 5).
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            ShipActor result = null;
            Actor listenerActor = event == null ? null : event.getListenerActor();
            ShipActor ship = listenerActor instanceof ShipActor ? (ShipActor) listenerActor : null;

            if (ship != null) {
                Vector2 offset = ship.localToStageCoordinates(new Vector2(x, y));
                // cpy keeps the stage point itself untouched before subtracting the ship position.
                offset = offset.cpy().sub(ship.getX(), ship.getY());

                this.touchOffset = offset;
                Battlefield field = ship.getListener();
                if (field != null) {
                    Iterable<ShipActor> ships = field.getShips();

                    if (ships != null) {
                        for (ShipActor other : ships) {
                            other.setPulsing(false);
                        }
                    }
                }

                ship.setPulsing(true);
                ship.toFront();
                result = ship;
            }

            this.draggedShip = result;

            // The result of the superclass decides whether drag events follow for this pointer.
            return super.touchDown(event, x, y, pointer, button);
        }

        /**
         * Ends the drag: clears the dragging flag, lets the Battlefield snap the ship to a cell
         * and re-evaluates overlaps at the final spot.
         */
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);

            ShipActor subject = this.draggedShip;

            if (subject != null) {
                subject.setDragging(false);
                Battlefield field = subject.getListener();
                if (field != null) {
                    field.snapShipToCell(subject);
                }

                this.updateOverlaps();
            }
        }

        /**
         * Moves the ship to the stage point minus the grab offset, so the grabbed point stays
         * under the pointer. Continuing the touchDown example, a pointer at (150, 230) puts the
         * ship at (140, 225); the Battlefield then clamps it to the field.
         */
        @Override
        public void drag(InputEvent event, float x, float y, int pointer) {
            ShipActor subject = this.draggedShip;
            if (subject != null) {
                subject.setDragging(true);
                Vector2 loc = subject.localToStageCoordinates(new Vector2(x, y)).cpy();
                loc = loc.sub(touchOffset);
                subject.setPosition(loc.x, loc.y);

                Battlefield field = subject.getListener();
                if (field != null) {
                    field.clampShipToField(subject);
                }

                this.updateOverlaps();
            }
        }

        /**
         * Recomputes the red state around the dragged ship. Each ship it overlaps is targeted only
         * if that ship still overlaps something, and every tracked ship is re-evaluated. The
         * dragged ship is targeted exactly when its overlap list is non-empty.
         */
        private final void updateOverlaps() {
            ShipActor ship = this.draggedShip;
            if (ship != null) {

                List<ShipActor> overlappedShips = ship.findOverlaps();
                Iterator<ShipActor> overlapIterator = overlappedShips.iterator();

                // Each overlapped ship checks its own overlaps, not just the one with the dragged
                // ship.
                while (overlapIterator.hasNext()) {
                    ShipActor overlap = overlapIterator.next();

                    overlap.setTargeted(!overlap.findOverlaps().isEmpty());
                }

                if (!overlappedShips.isEmpty()) {
                    // Adds the newly overlapped ships to the tracked list, then refreshes the red
                    // state of every tracked ship.
                    if (!this.connectedShips.containsAll(overlappedShips)) {
                        this.connectedShips.addAll(overlappedShips);
                    }

                    Iterator<ShipActor> connIterator = this.connectedShips.iterator();

                    while (connIterator.hasNext()) {
                        ShipActor loop = connIterator.next();
                        loop.setTargeted(!loop.findOverlaps().isEmpty());
                    }
                }
                // ok, no overlaps >> removing ships that no longer adhere to that one
                else {
                    // Ships that lost all their overlaps are untargeted and dropped from tracking;
                    // ships still targeted stay tracked.
                    List<ShipActor> disconnectableShips = new ArrayList<>();
                    Iterator<ShipActor> connIterator = this.connectedShips.iterator();

                    while (connIterator.hasNext()) {
                        ShipActor loop = connIterator.next();
                        loop.setTargeted(!loop.findOverlaps().isEmpty());

                        if (loop.isTargeted() || disconnectableShips.contains(loop)) {
                            continue;
                        }

                        disconnectableShips.add(loop);
                    }

                    this.connectedShips.removeAll(disconnectableShips);
                }

                // Then the Battlefield is told that placement changed.
                ship.setTargeted(overlappedShips.isEmpty() == false);
                Battlefield field = ship.getListener();
                if (field != null) {
                    field.hasAnyShipPlaced(true);
                }
            }
        }

    }

    /**
     * Orientation enumeration
     */
    public static final class Orientations {

        /**
         * NONE is used before an orientation is applied and is rejected by setOrientation.
         */
        public enum Orientation {
            HORIZONTAL, VERTICAL, NONE;

            public static final OrientationCompanion Companion = new OrientationCompanion();

            public static final class OrientationCompanion {
                private OrientationCompanion() {
                }

                /**
                 * nextInt(values().length - 1) is nextInt(2), which gives index 0 or 1, so
                 * HORIZONTAL or VERTICAL and never NONE; this relies on NONE being declared last.
                 * A new Random is made on every call.
                 */
                public final Orientation random() {
                    return Orientation.values()[new Random().nextInt(Orientation.values().length - 1)];
                }
            }
        }

        private Orientations() {
        }
    }

    /**
     * One ship cell, with a position in ship-local coordinates, a hit flag and an index that
     * defaults to -1; it has no look of its own.
     */
    private static final class ShipZone extends Actor {
        private boolean hit;
        private int index;

        public ShipZone() {
            this(-1);
        }

        public ShipZone(int index) {
            this.index = index;
        }

        /**
         * Built fresh from the current bounds on each call, so it reflects the Y shifts made by
         * setOrientation.
         */
        public final Rectangle getRect() {
            return new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        }

        public final boolean isHit() {
            return this.hit;
        }

        public final void setHit(boolean value) {
            this.hit = value;
        }

        /**
         * Also used as the suffix of the zone names set in createZones.
         */
        @Override
        public String toString() {
            return this.index + ", " + this.hit;
        }
    }

    public static class ShipImage extends Image {

        @Override
        public void setDrawable(Drawable drawable) {
            super.setDrawable(drawable);

            if (this.getDrawable() != null) {
                this.setScaling(Scaling.stretch);
                this.setAlign(Align.center);
                this.setSize(this.getPrefWidth(), this.getPrefHeight());
            }

            ShipActor shipActor;
            if (this.hasParent()) {
                Group parent = this.getParent();
                if (!(parent instanceof ShipActor)) {
                    shipActor = null;
                } else {
                    shipActor = (ShipActor) parent;
                }

                if (shipActor != null) {
                    this.setSize(shipActor.getBaseWidth(), shipActor.getBaseHeight());
                }
            }

        }

    }

    public final int getAliveCells() {
        return this.aliveCells;
    }

    public final Battlefield getListener() {
        return this.listener;
    }

    public final Drawable getHitDrawable() {
        return this.hitDrawable;
    }

    public final Drawable getAliveDrawable() {
        return this.aliveDrawable;
    }

    public final boolean isSunk() {
        return this.sunk;
    }

    /**
     * Builds one polygon whose vertex list holds the four corners of each zone in turn, eight
     * floats per zone, so a three-deck ship gives 24 floats. The polygon is rotated 0 degrees for
     * HORIZONTAL and 90 otherwise, then cached. With no zones there are no vertices and null is
     * returned. On later calls, the cached polygon is moved to this actor's x and y whenever they
     * differ.
     */
    public final Polygon getBoundsPolygon() {
        Polygon polygon = this.boundsPolygon;
        if (polygon == null) {
            List<Float> floats = new ArrayList<>();

            List<ShipZone> zones = new ArrayList<>();
            for (Actor actor : this.getChildren()) {
                if (actor instanceof ShipZone) {
                    zones.add((ShipZone) actor);
                }
            }

            for (ShipZone zone : zones) {
                floats.add(zone.getX());
                floats.add(zone.getY());
                floats.add(zone.getX() + zone.getWidth());
                floats.add(zone.getY());
                floats.add(zone.getX() + zone.getWidth());
                floats.add(zone.getY() + zone.getHeight());
                floats.add(zone.getX());
                floats.add(zone.getY() + zone.getHeight());
            }

            float[] vertices = CollectionsKt.toFloatArray(floats);
            Polygon created = vertices.length >= 3 ? new Polygon(vertices) : null;

            if (created != null) {
                switch (this.getOrientation()) {
                    case HORIZONTAL:
                        created.setRotation(0.0F);
                        break;
                    // Covers VERTICAL, and also NONE if this runs before an orientation is
                    // applied.
                    default:
                        created.setRotation(90.0F);
                        break;
                }
            }

            this.boundsPolygon = created;
        } else if (polygon.getX() != this.getX() || polygon.getY() != this.getY()) {
            polygon.setPosition(this.getX(), this.getY());
        }

        return this.boundsPolygon;
    }

    public final boolean isTargeted() {
        return this.targeted;
    }

    /**
     * super bypasses the overridden getHeight, giving the stored, unrotated height.
     */
    public final float getBaseHeight() {
        return super.getHeight();
    }

    public final float getBaseWidth() {
        return super.getWidth();
    }

    public final Orientations.Orientation getOrientation() {
        return this.orientation;
    }

    public final boolean isHighlightVisible() {
        return this.highlightImage.isVisible() == true;
    }

    @Override
    public String toString() {
        Polygon polygon = this.getBoundsPolygon();
        return String.valueOf(polygon == null ? null : polygon.getBoundingRectangle()) + " " + this.shipClass + " " + this.sunk;
    }

    public final void setAliveDrawable(Drawable drawable) {
        aliveDrawable = drawable;
    }

    /**
     * With an orientation set, returns the height of the rotated polygon's bounding rectangle,
     * e.g. 40 for a horizontal three-deck ship with 40-unit cells and 120 for a vertical one. It
     * falls back to the stored height for NONE or when there is no polygon.
     */
    @Override
    public float getHeight() {
        switch (this.orientation) {
            case HORIZONTAL:
            case VERTICAL: {
                Polygon polygon = this.getBoundsPolygon();
                Float height = null;
                if (polygon != null) {
                    Rectangle bounds = polygon.getBoundingRectangle();
                    if (bounds != null) {
                        height = bounds.height;
                    }
                }
                if (height != null) {
                    return height;
                }
                break;
            }
            default:
                break;
        }
        return super.getHeight();
    }

    /**
     * Mirror of getHeight: the same three-deck ship reports 120 horizontally and 40 vertically.
     */
    @Override
    public float getWidth() {
        switch (this.orientation) {
            case HORIZONTAL:
            case VERTICAL: {
                Polygon polygon = this.getBoundsPolygon();
                Float width = null;
                if (polygon != null) {
                    Rectangle bounds = polygon.getBoundingRectangle();
                    if (bounds != null) {
                        width = bounds.width;
                    }
                }
                if (width != null) {
                    return width;
                }
                break;
            }
            default:
                break;
        }
        return super.getWidth();
    }

    /**
     * Returns the ship to its pre-battle state without changing its orientation or position.
     * Markers are removed while looping over a copy, because removeActor changes the children
     * array.
     */
    public final void reset() {
        this.aliveCells = this.getZones().size();

        setMistEnabled(false);

        SnapshotArray<Actor> children = this.getChildren();
        for (Actor child : kotlin.collections.CollectionsKt.toList(children)) {
            if (child instanceof BombEffect) {
                this.removeActor(child);
            }
        }

        for (ShipZone zone : this.getZones()) {
            zone.setHit(false);
        }

        this.setPulsing(false);
        this.shipImage.setDrawable(this.getAliveDrawable());
        this.sunk = false;
        this.setTargeted(false);
    }

    /**
     * True when some cells have been hit but the ship has not sunk. For example, three zones with
     * aliveCells at 2 gives true, while a sunk ship gives false.
     */
    public final boolean isOutOfBoard() {
        return this.aliveCells != this.getZones().size() && !this.sunk;
    }

    public final BattleRules.ShipClass getShipClass() {
        return this.shipClass;
    }

    public final Assets getAssets() {
        return this.assets;
    }

    public final ShipImage getShipImage() {
        return this.shipImage;
    }

    /**
     * Sinks when no alive cells remain, or at once when force is true. It turns on the mist, swaps
     * in the hit look and fades it, fades out and removes the bomb markers, and makes the images
     * visible.
     */
    public final void sink(boolean force) {
        if (this.aliveCells == 0 || force == true) {
            this.sunk = true;

            setMistEnabled(true);
            ShipImage image = this.shipImage;

            image.setDrawable(this.getHitDrawable());

            // Fades the ship to 0.5 alpha over 1 s, then waits 3 s.
            image.addAction(Actions.sequence(Actions.alpha(0.5f, 1.0F), new DelayAction(3.0F) {

                @Override
                protected boolean delegate(float delta) {
                    boolean done = super.delegate(delta);

                    // Once the delay has passed, the mist gets more opaque with the elapsed time.
                    if (done == true) {
                        ParticleEffect eff = ShipActor.this.mistEffect;

                        if (eff != null) {
                            Array<ParticleEmitter> arr = eff.getEmitters();
                            // Only the first emitter of the mist effect is adjusted.
                            ParticleEmitter emitter = arr == null ? null : arr.get(0);

                            if (emitter != null) {
                                ParticleEmitter.ScaledNumericValue transparency = emitter.getTransparency();
                                if (transparency != null) {
                                    // The delay reports done the first time its accumulated time
                                    // reaches 3 s, and the sequence then ends, so this runs once
                                    // with a value of about 0.3; for example, 3.02 s gives 0.302.
                                    transparency.setHigh(this.getTime() / 10.0F);
                                }
                            }
                        }
                    }

                    return done;
                }
            }));

            // Markers are collected first; each then fades out over 0.6 s and removes itself.
            List<Actor> markers = new ArrayList<>();
            for (Actor child : this.getChildren()) {
                if (child instanceof BombEffect) {
                    markers.add(child);
                }
            }

            for (Actor marker : markers) {
                marker.addAction(Actions.sequence(Actions.fadeOut(0.6f), Actions.removeActor()));
            }

            this.setImagesVisible(true);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so no ClassCastException occurs and the
        // Throwable leaves unchanged; the RuntimeException return type only lets callers write
        // throw in front of the call.
        throw (T) thrown;
    }

    /**
     * Builds ship actors of one ship class.
     */
    public static final class ShipFactory {
        private final Assets assets;
        private final BattleRules.ShipClass shipClass;
        private final Orientations.Orientation orientation;
        /**
         * Side length of each square zone, 40 unless setCellSize is called before create.
         */
        private int cellSize;

        /**
         * Builds one to four zones for the ship class, at x = index * cellSize and y 0, with
         * square bounds of cellSize, and passes them to the constructor. It then swaps in the
         * class's skin drawable as the alive look; since the image is already a child by then, it
         * is sized to the ship's base size. Example: a four-deck ship with cell size 40 gets zones
         * at x 0, 40, 80 and 120.
         */
        public final ShipActor create() {
            ShipActor ship;

            switch (this.shipClass) {
                case ONE_DECK:
                    // Maps each index to a zone; the one-deck case feeds it the single index 0.
                    final class CellBuilder extends Lambda implements Function1 {
                        CellBuilder() {
                            super(1);
                        }

                        public final ShipZone createCell(int index) {
                            ShipZone zone = new ShipZone(index);
                            zone.setBounds((float) (index * ShipFactory.this.getCellSize()), 0.0F, (float) ShipFactory.this.getCellSize(), (float) ShipFactory.this.getCellSize());
                            return zone;
                        }

                        @Override
                        public Object invoke(Object value) {
                            return createCell(((Number) value).intValue());
                        }
                    }

                    ship = new ShipActor(this.assets, this.shipClass, this.orientation,
                            kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.map(kotlin.collections.CollectionsKt.asSequence(kotlin.collections.CollectionsKt.listOf(Integer.valueOf(0))), new CellBuilder())));

                    ship.setAliveDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_one_deck"));
                    ship.getShipImage().setDrawable(ship.getAliveDrawable());
                    ship.setHitDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_one_deck"));
                    break;
                case TWO_DECK: {
                    Iterable<Integer> range = new IntRange(0, 1);
                    // The capacity comes from the size of the range (2 here), with 10 only as a
                    // fallback.
                    Collection<ShipZone> zones = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator<Integer> iterator = range.iterator();

                    while (iterator.hasNext()) {
                        // nextInt reads the range value as a primitive int.
                        int index = ((IntIterator) iterator).nextInt();
                        ShipZone zone = new ShipZone(index);
                        zone.setBounds((float) (index * this.getCellSize()), 0.0F, (float) this.getCellSize(), (float) this.getCellSize());
                        zones.add(zone);
                    }

                    ship = new ShipActor(this.assets, this.shipClass, this.orientation, kotlin.collections.CollectionsKt.toList(zones));

                    ship.setAliveDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_two_deck"));
                    ship.getShipImage().setDrawable(ship.getAliveDrawable());
                    ship.setHitDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_two_deck"));
                    break;
                }
                case THREE_DECK: {
                    Iterable<Integer> range = new IntRange(0, 2);
                    Collection<ShipZone> zones = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator<Integer> iterator = range.iterator();

                    while (iterator.hasNext()) {
                        int index = ((IntIterator) iterator).nextInt();
                        ShipZone zone = new ShipZone(index);
                        zone.setBounds((float) (index * this.getCellSize()), 0.0F, (float) this.getCellSize(), (float) this.getCellSize());
                        zones.add(zone);
                    }

                    ship = new ShipActor(this.assets, this.shipClass, this.orientation, kotlin.collections.CollectionsKt.toList(zones));
                    ship.setAliveDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_three_deck"));
                    ship.getShipImage().setDrawable(ship.getAliveDrawable());
                    ship.setHitDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_three_deck"));
                    break;
                }
                case FOUR_DECK: {
                    Iterable<Integer> range = new IntRange(0, 3);
                    Collection<ShipZone> zones = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator<Integer> iterator = range.iterator();

                    while (iterator.hasNext()) {
                        int index = ((IntIterator) iterator).nextInt();
                        ShipZone zone = new ShipZone(index);
                        zone.setBounds((float) (index * this.getCellSize()), 0.0F, (float) this.getCellSize(), (float) this.getCellSize());
                        zones.add(zone);
                    }

                    ship = new ShipActor(this.assets, this.shipClass, this.orientation, kotlin.collections.CollectionsKt.toList(zones));
                    ship.setAliveDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_four_deck"));

                    ship.getShipImage().setDrawable(ship.getAliveDrawable());
                    ship.setHitDrawable(ship.getAssets().getSkin().getDrawable("alive_ships_four_deck"));
                    break;
                }
                case NONE:
                default:
                    // NONE, or any class not listed above, stops creation with this error.
                    throw new ExceptionInInitializerError("Invalid ship class");
            }

            return ship;
        }

        public ShipFactory(Assets assets, BattleRules.ShipClass shipClass, Orientations.Orientation orientation) {
            this.assets = assets;
            this.shipClass = shipClass;
            this.orientation = orientation;
            this.cellSize = 40;
        }

        /**
         * When bit 4 of the mask is set, the orientation is forced to HORIZONTAL whatever was
         * passed; other bits have no effect.
         */
        public ShipFactory(Assets assets, BattleRules.ShipClass shipClass, Orientations.Orientation orientation, int mask) {
            this(assets, shipClass, (mask & 4) != 0 ? Orientations.Orientation.HORIZONTAL : orientation);
        }

        public final int getCellSize() {
            return this.cellSize;
        }

        /**
         * Returns this for chaining, and only affects ships created afterwards.
         */
        public final ShipFactory setCellSize(int cellSize) {
            this.cellSize = cellSize;
            return this;
        }
    }

    /**
     * Ship characteristics that can be cached.
     */
    public static final class ShipCharacteristics extends ByteCodec.CacheKey {
        /**
         * Value key naming a ship's class, orientation and grid indices; it is encoded through
         * PlaceShipsMessage.
         */
        private final BattleRules.ShipClass shipClass;
        private final Orientations.Orientation orientation;
        private final int indexX;
        private final int indexY;

        @Override
        public String toCommand() {
            return new PlaceShipsMessage().encode(this);
        }

        public ShipCharacteristics(BattleRules.ShipClass shipClass, Orientations.Orientation orientation, int indexX, int indexY) {
            super();
            this.shipClass = shipClass;
            this.orientation = orientation;
            this.indexX = indexX;
            this.indexY = indexY;
        }

        public final BattleRules.ShipClass getShipClass() {
            return this.shipClass;
        }

        public final Orientations.Orientation getOrientation() {
            return this.orientation;
        }

        public final int getIndexX() {
            return this.indexX;
        }

        public final int getIndexY() {
            return this.indexY;
        }

        /**
         * Two keys are equal only when all four fields match; the enums are compared by identity.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ShipCharacteristics)) {
                return false;
            } else {
                ShipCharacteristics that = (ShipCharacteristics) other;
                if (this.shipClass != that.shipClass) {
                    return false;
                } else if (this.orientation != that.orientation) {
                    return false;
                } else if (this.indexX != that.indexX) {
                    return false;
                } else {
                    return this.indexY == that.indexY;
                }
            }
        }

        /**
         * Combines the same four fields with the multiplier 31, so equal keys always get equal
         * hashes.
         */
        @Override
        public int hashCode() {
            int result = this.shipClass.hashCode();
            result = result * 31 + this.orientation.hashCode();
            result = result * 31 + this.indexX;
            return result * 31 + this.indexY;
        }

        @Override
        public String toString() {
            return "ShipCharacteristics(shipClass=" + this.shipClass + ", orientation=" + this.orientation + ", indexX=" + this.indexX + ", indexY=" + this.indexY + ")";
        }
    }

}
