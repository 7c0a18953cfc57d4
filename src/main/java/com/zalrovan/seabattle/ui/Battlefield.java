/*
 * Builds the sea-battle grid as a scene2d group: square cells, the ship actors as children, and
 * overlays for aiming stripes, the hover frame, cell flashes and hit or miss markers. Cells sit in
 * a map keyed by (column, row) and carry two flags: hasShip, set by random placement, and checked,
 * set when a cell gets a miss mark; reset2 clears both. Ship lists are built on each call by
 * scanning the children for ShipActor instances, so adding or removing a ship actor changes the
 * fleet. Random layout goes through placeAllShips, which calls placeShipRandomly for each ship and
 * starts over when one cannot fit, while a dragged ship is settled by adjustShipPosition.
 * Point-to-cell lookups go through getCellAt, and callers shift points two units into a cell so
 * they do not land on a shared edge.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.util.Assets;
import com.zalrovan.seabattle.util.WidgetFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import timber.log.Timber;

/**
 * Cell and ship positions are in this group's local space, with row 0 at the bottom because
 * scene2d's y axis grows upward.
 */
public final class Battlefield extends Group {

    /**
     * placeAllShips calls this once per ship: for a new ship before it joins the field, and for an
     * existing ship after it has been moved to its random cell.
     */
    public interface ShipListener {
        void onShipPlaced(ShipActor shipActor);
    }

    /**
     * Value returned by placeShipRandomly: the start cell key as (column, row) plus the
     * orientation; the ship covers cells from there to the right for HORIZONTAL or upward for
     * VERTICAL.
     */
    public static final class ShipPlacement {
        private final kotlin.Pair<Integer, Integer> index;
        private final ShipActor.Orientations.Orientation orientation;
        public ShipPlacement(kotlin.Pair<Integer, Integer> index, ShipActor.Orientations.Orientation orientation) {
            this.index = index;
            this.orientation = orientation;
        }
        public final kotlin.Pair<Integer, Integer> getIndex() {
            return index;
        }
        public final ShipActor.Orientations.Orientation getOrientation() {
            return orientation;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ShipPlacement)) return false;
            ShipPlacement other = (ShipPlacement) o;
            // Intrinsics.areEqual is Kotlin's null-tolerant equality, so two placements with null
            // indices still compare equal here.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(index, other.index)) {
                return false;
            }
            // Orientation is an enum, so identity comparison is enough.
            return orientation == other.orientation;
        }

        @Override
        public int hashCode() {
            return index.hashCode() * 31 + orientation.hashCode();
        }

        @Override
        public String toString() {
            return "ShipPlaceParams(index=" + index + ", orientation=" + orientation + ")";
        }

    }

    /**
     * One square of the grid; it carries its grid indices and the two flags the battlefield uses
     * for occupancy and for marking.
     */
    public static final class BattleCell extends Image {
        public static final Companion companion = new Companion();
        private int column;
        private int row;
        /**
         * Set only by placeShipRandomly and cleared by reset2; isAreaFree reads it to keep ships
         * apart.
         */
        private boolean hasShip;
        /**
         * Set when a cell receives a miss mark, so markSurroundings never stacks two marks on one
         * cell.
         */
        private boolean checked;

        public BattleCell(Assets assets, int column, int row, float cellSize) {
            this.column = column;
            this.row = row;
            setWidth(cellSize);
            setHeight(cellSize);

            // The first cell builds the shared background and registers it in the skin; every
            // later cell reuses that one drawable.
            if (!assets.getSkin().has("cell_background", NinePatchDrawable.class)) {
                var builder = new WidgetFactory.RoundedRectBuilder()
                        .withWidth(4f).withHeight(4f);

                var color = new Color(Color.BLACK);
                color.a = 0.5f;

                var pixmap = builder.withColor(color).build();
                // One-pixel borders keep the rounded corners fixed while the center stretches to
                // the cell size.
                var dr = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
                assets.getSkin().add("cell_background", dr);
                setDrawable(dr);
            } else {
                setDrawable(assets.getSkin().get("cell_background", NinePatchDrawable.class));
            }

        }

        /**
         * Returns a new rectangle on each call, in the parent's coordinates; libGDX
         * Rectangle.contains counts all four edges as inside, which getCellAt depends on.
         */
        public final Rectangle getRectangle() {
            return new Rectangle(getX(), getY(), getWidth(), getHeight());
        }

        public final int getColumn() {
            return column;
        }

        public final int getRow() {
            return row;
        }

        public final Vector2 getPosition() {
            return new Vector2(getX(), getY());
        }

        public final boolean hasShip() {
            return hasShip;
        }

        public final void setHasShip(boolean hasShip) {
            this.hasShip = hasShip;
        }

        public final boolean isChecked() {
            return checked;
        }

        public final void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public String toString() {
            return column + " " + row + " " + BattleCell.class.getName() + "@" + Integer.toHexString(hashCode()) + "_" + super.toString();
        }

        public static final class Companion {
            private Companion() { }
        }

    }

    /**
     * Aiming overlay: translucent stripes along the row and column of the sighted cell, drawn
     * across the whole field.
     */
    public final class BackSight extends Actor {

        /**
         * Kotlin delegated-property metadata; entry 0 describes centerCoordinate and is passed to
         * the delegate on every get and set.
         */
        static final kotlin.reflect.KProperty[] $$delegatedProperties = {
                kotlin.jvm.internal.Reflection.mutableProperty1(new kotlin.jvm.internal.MutablePropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(BackSight.class), "centerCoordinate", "getCenterCoordinate()Lcom/badlogic/gdx/math/Vector2;"))
        };

        /**
         * Despite the name, snapToNearestCell stores a cell's lower-left corner here, and draw
         * treats it as that corner.
         */
        private final kotlin.properties.ReadWriteProperty<Object, Vector2> centerCoordinate;

        private NinePatchDrawable drawable;

        public BackSight() {
            Vector2 initial = new Vector2(0f, 0f);
            centerCoordinate = new Vector2ChangeObserver(initial, initial, this);
            // Zero nine-patch borders make the whole 4x4 blue texture stretch evenly, so each
            // stripe is a flat tint at 0.3 alpha.
            drawable = new NinePatchDrawable(new NinePatch(new Texture(
                    new WidgetFactory.RoundedRectBuilder()
                            .withWidth(4f).withHeight(4f)
                            .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL)
                            .withColor(new Color(0f, 0f, 1f, 0.3f))
                            .build()
            ), 0, 0, 0, 0));
        }

        /**
         * Looks up the cell under the coordinate and moves the coordinate to that cell's corner;
         * outside the field the coordinate is left as is.
         */
        final void snapToNearestCell() {
            // The two-unit shift moves the probe off a cell edge, where getCellAt would return the
            // neighbour that comes first in the map.
            var vector = getCenterCoordinate().cpy().add(new Vector2(2f, 2f));
            var nearestCell = getCellAt(vector);
            if (nearestCell != null) {
                getCenterCoordinate().set(new Vector2(nearestCell.getX(), nearestCell.getY()));
            }
        }

        /**
         * Keeps the corner between 0 and field size minus one cell, so the whole sighted cell
         * stays on the field; with a 400-wide field and 40-unit cells, x = 390 becomes 360.
         */
        final void clampToField() {
            if (getCenterCoordinate().x <= 0f) {
                getCenterCoordinate().x = 0f;
            } else if (getFieldBounds().width - getRules().getCellSize() <= getCenterCoordinate().x) {
                getCenterCoordinate().x = getFieldBounds().width - getRules().getCellSize();
            }

            if (getCenterCoordinate().y <= 0f) {
                getCenterCoordinate().y = 0f;
            } else if (getFieldBounds().height - getRules().getCellSize() <= getCenterCoordinate().y) {
                getCenterCoordinate().y = getFieldBounds().height - getRules().getCellSize();
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Copies the actor's alpha into the patch color, so alpha actions on this actor fade
            // the stripes; the constructor of Battlefield starts it at 0.
            drawable.getPatch().getColor().a = getColor().a;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            final Vector2 it = getCenterCoordinate();
            var battlefield = Battlefield.this;

            // A row stripe through the sighted cell and a column stripe below and above it
            drawable.draw(batch, 0f, it.y, battlefield.getWidth(), battlefield.getRules().getCellSize());
            // The column stripe is drawn in two parts that skip the sighted cell; one full-height
            // stripe would cover that cell twice and make it darker than the rest.
            drawable.draw(batch, it.x, 0f, battlefield.getRules().getCellSize(), it.y);

            var patch = drawable;
            float x = it.x;
            float y = it.y + battlefield.getRules().getCellSize();
            float size = battlefield.getRules().getCellSize();
            // With field height 400, cell size 40 and y = 120, the upper part starts at 160 and is
            // 240 tall.
            float height = battlefield.getHeight() - (it.y + battlefield.getRules().getCellSize());

            patch.draw(batch, x, y, size, height);
        }

        public final Vector2 getCenterCoordinate() {
            return centerCoordinate.getValue(this, $$delegatedProperties[0]);
        }

        public final void setCenterCoordinate(Vector2 vector) {
            centerCoordinate.setValue(this, $$delegatedProperties[0], vector);
        }
    }

    private final BattleRules rules;
    private final Assets assets;
    /**
     * A LinkedHashMap filled row by row, so iteration order is row 0 columns left to right, then
     * row 1, and so on; getCellAt and snapShipToCell depend on this order.
     */
    private Map<kotlin.Pair<Integer, Integer>, Battlefield.BattleCell> cells;
    private List<ShipActor> ships = kotlin.collections.CollectionsKt.emptyList();
    /**
     * Starts true, so the first setShipsLocked(false) is a change and reaches the ships.
     */
    private boolean shipsLocked = true;

    public Battlefield(BattleRules rules, Assets assets) {
        this.rules = rules;
        this.assets = assets;
        this.cells = new LinkedHashMap<>();

        // The first value of getFieldSize is the row count and the second is the column count;
        // keys are stored as (column, row).
        for (int row = 0; row < rules.getFieldSize().getFirst(); row++) {
            float posY = row * getRules().getCellSize();
            for (int column = 0; column < getRules().getFieldSize().getSecond(); column++) {
                var battleCell = new Battlefield.BattleCell(getAssets(), column, row, getRules().getCellSize());
                // Cell (column 3, row 2) with 40-unit cells sits at (120, 80).
                battleCell.setPosition(battleCell.getColumn() * getRules().getCellSize(), posY);
                addActor(battleCell);
                this.getCells().put(kotlin.TuplesKt.to(column, row), battleCell);
            }
        }

        // Keeps the current position and sizes the group to the grid, e.g. 10 columns by 8 rows of
        // 40 units gives 400 by 320.
        this.setBounds(
                this.getX(), this.getY(),
                this.rules.getFieldSize().getSecond() * this.rules.getCellSize(),
                this.rules.getFieldSize().getFirst() * this.rules.getCellSize());

        // A white 1x1 texture stretched over the whole field at 35% alpha, pushed behind the cells
        // as the field's backdrop.
        var bg = new Image();
        bg.setBounds(0, 0, getFieldBounds().width, getFieldBounds().height);

        var builder = new WidgetFactory.RoundedRectBuilder()
                .withWidth(1f).withHeight(1f)
                .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL);

        Pixmap pixmap = builder.withColor(new Color(1f, 1f, 1f, 1f)).build();

        bg.setDrawable(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 0, 0, 0, 0)));

        bg.getColor().a = 0.35f;
        this.addActor(bg);
        bg.toBack();

        Actor backSight = new BackSight();
        // The name is how getBackSight finds this actor again.
        backSight.setName("backSight");
        // the back sight starts hidden
        backSight.getColor().a = 0;
        this.addActor(backSight);
    }

    // Checks that none of the eight neighbours of the cell holds a ship; offsets are dropped at the field edges
    private boolean isAreaFree(int x, int y) {
        // At an edge, the dropped offset makes that entry repeat a cell on the edge itself; for
        // (0, 0) the entries are (0,1), (1,1), (1,0), (1,0), (0,0), (0,0), (0,0), (0,1), so the
        // corner cell checks itself.
        int maxY = rules.getFieldSize().getFirst() - 1;
        boolean dY = y != maxY;
        boolean dYr = y != 0;
        boolean dXr = x != 0;
        boolean dX = x != rules.getFieldSize().getSecond() - 1;

        try {
            BattleCell[] neighbours = {
                    cells.get(kotlin.TuplesKt.to(x, y + (dY ? 1 : 0))),
                    cells.get(kotlin.TuplesKt.to(x + (dX ? 1 : 0), y + (dY ? 1 : 0))),
                    cells.get(kotlin.TuplesKt.to(x + (dX ? 1 : 0), y)),
                    cells.get(kotlin.TuplesKt.to(x + (dX ? 1 : 0), y - (dYr ? 1 : 0))),
                    cells.get(kotlin.TuplesKt.to(x, y - (dYr ? 1 : 0))),
                    cells.get(kotlin.TuplesKt.to(x - (dXr ? 1 : 0), y - (dYr ? 1 : 0))),
                    cells.get(kotlin.TuplesKt.to(x - (dXr ? 1 : 0), y)),
                    cells.get(kotlin.TuplesKt.to(x - (dXr ? 1 : 0), y + (dY ? 1 : 0)))
            };
            for (BattleCell neighbour : neighbours) {
                // Keys outside the map give null and are skipped.
                if (neighbour != null && neighbour.hasShip()) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * x and y are a cell's lower-left corner; a HIT updates the ship under that point, while the
     * two miss kinds each add a BombEffect actor.
     */
    public final void addMarker(BombImage.BombCharacteristics.CellResult result, float x, float y) {
        BombEffect bombEffect;
        final ShipActor shipAt;
        // Two units inside the cell, so the ship lookup does not depend on which actor owns a
        // shared edge.
        Vector2 position = new Vector2(x + 2f, y + 2f);
        Timber.i("add marker " + result + " " + position + " " + x + " " + y);
        switch (result) {
            case HIT:
                Timber.d("HIT");
                shipAt = getShipAtPoint(position.x, position.y);
                // A HIT with no ship under the point adds no marker.
                if (shipAt == null) {
                    return;
                }

                shipAt.hitAt(position.x, position.y);
                // Only with the addMissingMarks preference does sinking a ship mark its
                // surroundings; a HIT never adds a BombEffect.
                if (shipAt.getAssets().getPreferences().getAddMissingMarks()) {
                    if (shipAt.isSunk())
                        markSurroundings(shipAt);
                    return;
                }
                return;

            case MISS_MARK:
                // Automatic marks start invisible and fade to half opacity over 0.4 s, so they
                // read weaker than real misses.
                bombEffect = new BombEffect(getAssets(), BombImage.BombCharacteristics.CellResult.MISS_MARK, x, y, getRules().getCellSize());
                bombEffect.getColor().a = 0f;
                bombEffect.addAction(Actions.alpha(.5f, 0.4f));
                break;
            case MISS:
                // A real miss is added at the effect's own starting alpha.
                bombEffect = new BombEffect(getAssets(), BombImage.BombCharacteristics.CellResult.MISS, x, y, getRules().getCellSize());
                break;
            // Any other result adds nothing.
            default:
                return;
        }

        this.addActor(bombEffect);
    }

    /**
     * Tries up to 101 random start cells and orientations; on success it sets hasShip on the
     * covered cells and returns the placement, otherwise it returns null with no cell changed.
     */
    public final ShipPlacement placeShipRandomly(ShipActor ship) {
        int attempt = 0;
        do {
            int startX = randomInt(0, rules.getFieldSize().getSecond() - 1);
            int startY = randomInt(0, rules.getFieldSize().getFirst() - 1);
            BattleCell startCell = cells.get(kotlin.TuplesKt.to(startX, startY));
            // In a do-while, continue jumps to the loop condition, so skipping an occupied start
            // cell still uses up an attempt.
            if (startCell != null && startCell.hasShip()) continue;

            // Ship length in cells comes from its width, so the ship must be laid out horizontally
            // when this runs; a 118-unit ship on 40-unit cells rounds to 3.
            int width = kotlin.math.MathKt.roundToInt(ship.getWidth() / this.rules.getCellSize());

            ShipActor.Orientations.Orientation orientation = ShipActor.Orientations.Orientation.Companion.random();
            switch (orientation) {
                case VERTICAL:
                    // The ship must end inside the grid: with 10 rows, a 3-cell ship can start at
                    // row 7 (rows 7 to 9) but not at row 8.
                    if (startY + width <= rules.getFieldSize().getFirst()) {
                        boolean canPlace = true;
                        for (int dY = 0; dY < width; dY++) {
                            // Every covered cell needs a free neighbourhood, which keeps a
                            // one-cell gap between ships.
                            if (!isAreaFree(startX, startY + dY)) {
                                canPlace = false;
                                break;
                            }
                        }

                        if (canPlace) {
                            var params = new ShipPlacement(kotlin.TuplesKt.to(startX, startY), ShipActor.Orientations.Orientation.VERTICAL);
                            // Marking the covered cells now lets later ships see this one through
                            // isAreaFree.
                            for (int dY = 0; dY < width; dY++) {
                                var battleCell = cells.get(kotlin.TuplesKt.to(startX, startY + dY));
                                if (battleCell != null) battleCell.setHasShip(true);
                            }
                            return params;
                        }

                    }
                    break;
                case NONE:
                    // Orientation.Companion.random() is not expected to return NONE; if it does,
                    // placement fails with a checked exception thrown through rethrow.
                    throw rethrow(new Exception("Invalid orientation"));
                case HORIZONTAL:
                    if (startX + width <= rules.getFieldSize().getSecond()) {
                        boolean canPlace = true;
                        for (int dX = 0; dX < width; dX++) {
                            if (!isAreaFree(startX + dX, startY)) {
                                canPlace = false;
                                break;
                            }
                        }
                        if (canPlace) {
                            var params = new ShipPlacement(kotlin.TuplesKt.to(startX, startY), ShipActor.Orientations.Orientation.HORIZONTAL);
                            for (int dX = 0; dX < width; dX++) {
                                var battleCell = cells.get(kotlin.TuplesKt.to(startX + dX, startY));
                                if (battleCell != null) battleCell.setHasShip(true);
                            }
                            return params;
                        }
                    }
                    break;
            }

        } while (++attempt <= 100);
        // Reached after 101 failed attempts; placeAllShips treats null as a reason to restart the
        // whole layout.
        return null;
    }

    // Генерируем случайное число в диапазоне от min до max включительно
    private int randomInt(int min, int max) {
        // A new Random is made on every call.
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * removeShips detaches and disposes every ship actor; removeMarks removes the BombEffect
     * markers and resets each ship's own state; cell flags are cleared either way.
     */
    public final void reset2(boolean removeShips, boolean removeMarks) {

        if (removeShips) {
            SnapshotArray<Actor> it = getChildren();
            // Iterates over a copy because removeActor changes the children array during the loop.
            Iterator<Actor> iterator = kotlin.collections.CollectionsKt.toList(it).iterator();
            while (iterator.hasNext()) {
                Actor next = iterator.next();
                ShipActor shipActor = null;

                if (next instanceof ShipActor) {
                    shipActor = (ShipActor) next;
                }

                if (shipActor == null) continue;
                this.removeActor(shipActor);
                shipActor.dispose();
            }
            System.gc();
        }

        if (removeMarks) {
            SnapshotArray<Actor> it2 = this.getChildren();
            Iterator<Actor> it3 = kotlin.collections.CollectionsKt.toList(it2).iterator();
            while (it3.hasNext()) {
                Actor it4 = it3.next();
                if (it4 instanceof BombEffect) {
                    this.removeActor(it4);
                } else {
                    if (it4 instanceof ShipActor) {
                        ((ShipActor) it4).reset();
                    }
                }
            }
        }

        // Runs even when both flags are false, which is how setShips and placeAllShips clear
        // occupancy and marks before laying ships out again.
        for (var entry : cells.entrySet()) {
            entry.getValue().setHasShip(false);
            entry.getValue().setChecked(false);
        }
    }

    /**
     * Briefly flashes a red tint over one cell; indices outside the grid do nothing.
     */
    public final void flashCell(int indexX, int indexY) {
        final BattleCell cell = cells.get(kotlin.TuplesKt.to(indexX, indexY));
        if (cell != null) {
            var image = new Image();

            var builder = new WidgetFactory.RoundedRectBuilder()
                    .withWidth(4f).withHeight(4f)
                    .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL)
                    .withColor(new Color(1f, 0f, 0f, 0.4f));

            var pixmap = builder.build();

            image.setDrawable(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 0, 0, 0, 0)));
            // Texture has already uploaded the pixels, so the pixmap can be freed at once.
            pixmap.dispose();
            image.setWidth(this.getRules().getCellSize());
            image.setHeight(this.getRules().getCellSize());
            image.getColor().a = 0f;
            image.setPosition(cell.getX(), cell.getY());
            this.addActor(image);
            // Brought to the front so the flash is drawn over ships and markers.
            image.toFront();

            // Fades in and out over 0.175 s each, 0.35 s in total.
            final float flashTime = 0.35f / 2;
            image.addAction(Actions.sequence(
                    Actions.fadeIn(flashTime),
                    Actions.fadeOut(flashTime),
                    // the flash's texture is freed as the flash goes, in the same frame
                    Actions.parallel(Actions.removeActor(),
                            Actions.run(() -> ((NinePatchDrawable) image.getDrawable()).getPatch().getTexture().dispose()))
            ));
        }
    }

    private boolean hovered;

    /**
     * Adds a pulsing frame around the field when hover turns on and removes it when hover turns
     * off; repeated calls with true add nothing more.
     */
    public final void setHover(boolean hover) {

        // Only the transition from not hovered to hovered creates the frame, so at most one frame
        // exists.
        if (hover != this.hovered && hover) {
            var hoverImage = new Image();
            hoverImage.setDrawable(new NinePatchDrawable(getAssets().getSkin().getPatch("hover")));
            float securityFrameSize = 25f;
            // The frame reaches 25 units past every side: with a 400 by 400 field it spans x from
            // -25 to 376 and y from -24 to 425.
            hoverImage.setBounds(-securityFrameSize, -securityFrameSize + 1, getFieldBounds().width + securityFrameSize * 2 + 1, getFieldBounds().height + securityFrameSize * 2 - 1);

            hoverImage.setName("hover_battlefield");
            hoverImage.getColor().a = 0f;
            this.addActor(hoverImage);
            final float hoverTime = 0.80f / 2f;
            // A repeat count of -1 pulses forever, until the actor is removed.
            hoverImage.addAction(Actions.repeat(-1, Actions.sequence(
                    Actions.fadeIn(hoverTime),
                    Actions.fadeOut(hoverTime))
            ));
            // Sent to the back so it shows only outside the field and never covers the cells.
            hoverImage.toBack();
        } else {
            if (!hover) {
                // Found by the name set above; calling with false when no frame exists is
                // harmless.
                Image hoverImage = (Image) findActor("hover_battlefield");
                if (hoverImage != null) {
                    hoverImage.remove();
                }
            }
        }

        this.hovered = hover;

    }

    /**
     * The flag goes unchanged to setDisabled and inverted to setShipsLocked, so true also unlocks
     * the ships.
     */
    public final void setInteractive(boolean disabled) {
        this.setShipsLocked(!disabled);
        this.setDisabled(disabled);
    }

    /**
     * Moves existing ship actors to stored placements; no actor is created, and a placement whose
     * class has no actor left is skipped.
     */
    public final void setShips(List<ShipActor.ShipCharacteristics> shipCharacteristics) {
        // Clears cell flags; this method does not set hasShip again for the new positions.
        reset2(false, false);
        List<ShipActor> shipActors = kotlin.collections.CollectionsKt.toMutableList(getShips());
        for (ShipActor.ShipCharacteristics shipCharacteristic : shipCharacteristics) {

            Iterator<ShipActor> iterator = shipActors.iterator();
            ShipActor shipActor = null;
            while (iterator.hasNext()) {
                ShipActor next = iterator.next();
                // Takes the first actor of the matching class still in the working copy.
                if (next.getShipClass() == shipCharacteristic.getShipClass()) {
                    shipActor = next;
                    break;
                }
            }
            if (shipActor == null) continue;

            // Each ship is set to HORIZONTAL before its stored orientation, so all of them start
            // from the same orientation.
            shipActor.setOrientation(ShipActor.Orientations.Orientation.HORIZONTAL);
            shipActor.setOrientation(shipCharacteristic.getOrientation());
            BattleCell battleCell = cells.get(kotlin.TuplesKt.to(shipCharacteristic.getIndexX(), shipCharacteristic.getIndexY()));
            if (battleCell != null) {
                // If the stored indices are off the grid, the ship keeps its orientation change
                // but not a new position.
                shipActor.setPosition(battleCell.getX(), battleCell.getY());
            }

            // Removing the used actor lets the next placement of the same class pick a different
            // ship.
            shipActors.remove(shipActor);
        }
    }

    private boolean autoPlace;

    /**
     * On enabling, if no ship shows its highlight, a random ship starts pulsing as a hint; on
     * disabling, every highlighted ship stops pulsing.
     */
    public final void setAutoPlace(boolean autoPlace) {
        Iterable<ShipActor> it = this.getShips();
        if (autoPlace) {
            Collection<ShipActor> result = new ArrayList<>();
            Iterator<ShipActor> it3 = it.iterator();
            while (it3.hasNext()) {
                ShipActor element = it3.next();
                if (element.isHighlightVisible()) {
                    result.add(element);
                }
            }

            if (result.isEmpty()) {
                // Random.nextInt(0) throws IllegalArgumentException, so enabling this needs at
                // least one ship on the field.
                this.getShips().get(new Random().nextInt(this.getShips().size())).setPulsing(true);
            }
        } else {
            Iterator<ShipActor> it5 = it.iterator();
            while (it5.hasNext()) {
                ShipActor it6 = it5.next();
                if (it6.isHighlightVisible()) {
                    it6.setPulsing(false);
                }
            }
        }

        this.autoPlace = autoPlace;
    }

    public final void setShipsLocked(boolean locked) {
        // Ships are updated only on a real change, with the new locked value passed to each.
        if (locked != this.shipsLocked) {
            Iterable<ShipActor> it = this.getShips();
            Iterator<ShipActor> it2 = it.iterator();
            while (it2.hasNext()) {
                ShipActor it3 = it2.next();
                it3.updateVisibility(locked);
            }

            this.shipsLocked = locked;
        }
    }

    /**
     * Hiding fades out the automatic miss marks and unchecks their cells; revealing marks the
     * surroundings of every sunk ship.
     */
    public final void setRevealed(boolean revealed) {
        if (!revealed) {
            // Remove the miss marks
            SnapshotArray<Actor> children = getChildren();
            Iterator<Actor> iterator = kotlin.collections.CollectionsKt.toList(children).iterator();
            while (iterator.hasNext()) {
                Actor actor = iterator.next();
                if (!(actor instanceof BombEffect)) {
                    continue;
                }
                BombEffect bombEffect = (BombEffect) actor;
                if (bombEffect.getBombState() != BombImage.BombCharacteristics.CellResult.MISS_MARK) {
                    continue;
                }

                // The marker sits at a cell corner; the two-unit shift finds that cell and not its
                // neighbour.
                Vector2 position = new Vector2(bombEffect.getX(), bombEffect.getY()).add(2.0F, 2.0F);
                Actor positionCell = this.getCellAt(position);
                if (positionCell != null) {
                    ((BattleCell) positionCell).setChecked(false);
                }
                // The marker is removed only after its 0.4 s fade, so it stays a child until then.
                Action fadeOut = Actions.sequence(Actions.fadeOut(0.4F), Actions.removeActor());
                actor.addAction(fadeOut);
            }

        } else {
            Iterator<ShipActor> it2 = getShips().iterator();

            while (it2.hasNext()) {
                ShipActor it3 = it2.next();
                if (it3.isSunk()) {
                    this.markSurroundings(it3);
                }
            }

        }
    }

    /**
     * Puts a miss mark on every unchecked cell in the box one cell wider than the ship on each
     * side, including the ship's own cells.
     */
    public final void markSurroundings(ShipActor ship) {
        // One unit inside the ship's origin so getCellAt finds the ship's first cell and not a
        // neighbour.
        Vector2 shipPosition = new Vector2(ship.getX() + 1f, ship.getY() + 1f);
        var indexShip = this.getCellAt(shipPosition);
        if (indexShip != null) {
            // For a horizontal 3-cell ship starting at column 2, row 5, the box covers columns 1
            // to 5 and rows 4 to 6, 15 cells in all.
            int startX = indexShip.getColumn() - 1;
            int endX = indexShip.getColumn() + 1;
            int endY = indexShip.getRow() + 1;
            int startY = indexShip.getRow() - 1;

            switch (ship.getOrientation()) {
                case HORIZONTAL:
                    var shipWidthCells = this.getShipWidthCells(ship);
                    endX = endX + (shipWidthCells - 1);
                    break;
                case VERTICAL:
                    var shipHeightCells = this.getShipHeightCells(ship);
                    endY = endY + shipHeightCells - 1;
                    break;
                case NONE:
                    throw rethrow(new Exception("Invalid ship orientation"));
            }

            for (int i = startX; i < endX + 1; i++) {

                for (int j = startY; j < endY + 1; j++) {

                    // Indices off the grid such as -1 have no map entry and are skipped, so edge
                    // ships get a clipped box.
                    final BattleCell it = cells.get(kotlin.TuplesKt.to(i, j));
                    if (it != null && !it.isChecked()) {
                        it.setChecked(true);
                        // Marking the cell checked first keeps a second call for the same ship
                        // from stacking markers.
                        this.addMarker(BombImage.BombCharacteristics.CellResult.MISS_MARK, it.getX(), it.getY());
                    }
                }
            }
        }

    }

    public final void addShip(ShipActor ship) {
        this.addActor(ship);
    }

    /**
     * Marks every ship as targeted when it overlaps something and reports whether any ship does;
     * the answer is also cached for hasAnyShipPlaced.
     */
    public final boolean refreshShipStates() {
        boolean hasOverlapsOnField = false;
        var children = getChildren();
        for (var child : children) {
            Object o;
            if (child instanceof ShipActor) o = child;
            else o = null;
            ShipActor it = (ShipActor) o;
            if (it == null) continue;

            var overlaps = it.findOverlaps();
            it.setTargeted(!overlaps.isEmpty());
            // Once one overlapping ship is found, the flag stays true while the remaining ships
            // are still updated.
            if (!hasOverlapsOnField) hasOverlapsOnField = it.isTargeted();
        }

        hasShipsOnField = hasOverlapsOnField;
        return hasOverlapsOnField;
    }

    private boolean hasShipsOnField;

    /**
     * Without force it returns the value cached by the last refreshShipStates; with force it
     * recomputes from the ships' overlaps, stopping at the first hit, without changing their
     * targeted flags.
     */
    public final boolean hasAnyShipPlaced(boolean force) {
        if (force) {
            hasShipsOnField = false;
            var children = getChildren();
            for (var child : children) {
                if (child instanceof ShipActor && !((ShipActor) child).findOverlaps().isEmpty()) {
                    hasShipsOnField = true;
                    break;
                }
            }
        }
        return hasShipsOnField;
    }

    /**
     * Clamping comes first so the ship is inside the field when its overlap with the cells is
     * measured.
     */
    public final void adjustShipPosition(ShipActor ship) {
        clampShipToField(ship);
        snapShipToCell(ship);
    }

    /**
     * Moves the ship onto a cell corner: the first cell in row-major order that its bounding box
     * covers by more than 40%, or else the cell under its origin.
     */
    public final void snapShipToCell(ShipActor ship) {
        Map<kotlin.Pair<Integer, Integer>, BattleCell> nearestCells = new LinkedHashMap<>();
        for (Map.Entry<kotlin.Pair<Integer, Integer>, BattleCell> entry : cells.entrySet()) {
            BattleCell cell = entry.getValue();
            if ((cell.getRectangle().x >= cell.getRectangle().x - ship.getWidth()
                    || cell.getRectangle().x <= cell.getRectangle().x + ship.getWidth())
                    && (cell.getRectangle().y >= cell.getRectangle().y - ship.getHeight()
                    || cell.getRectangle().y <= cell.getRectangle().y + ship.getHeight())) {
                nearestCells.put(entry.getKey(), cell);
            }
        }

        // The ship snaps to the first cell it covers by more than 40%
        for (Map.Entry<kotlin.Pair<Integer, Integer>, BattleCell> cell : nearestCells.entrySet()) {
            Rectangle intersection = new Rectangle();
            Rectangle cellRectangle = cell.getValue().getRectangle();
            Polygon polygon = ship.getBoundsPolygon();
            Intersector.intersectRectangles(cellRectangle, polygon == null ? null : polygon.getBoundingRectangle(), intersection);

            double area = intersection.area();
            double cellArea = cell.getValue().getRectangle().area();
            // With 40-unit cells the area is 1600, so more than 640 is needed: a 20 by 40 overlap
            // (800) snaps, a 15 by 40 overlap (600) does not.
            if (area > 0.4 * cellArea) {
                ship.setPosition(cell.getValue().getX(), cell.getValue().getY());
                return;
            }
        }

        // Otherwise it snaps to the cell under its origin
        Battlefield battlefield = ship.getListener();
        if (battlefield != null) {
            // The plain origin is used here; an origin outside every cell leaves the ship unmoved.
            Actor originCell = battlefield.getCellAt(new Vector2(ship.getX(), ship.getY()));
            if (originCell != null) {
                ship.setPosition(originCell.getX(), originCell.getY());
            }
        }

    }

    /**
     * Keeps the whole ship inside the field: a 120-wide ship at x = 310 on a 400-wide field moves
     * to 280, and negative coordinates become 0.
     */
    public final void clampShipToField(ShipActor it) {
        if (it.getX() <= 0.0F) {
            it.setX(0.0F);
        } else if (this.getFieldBounds().width - it.getWidth() < it.getX()) {
            it.setX(this.getFieldBounds().width - it.getWidth());
        }

        if (it.getY() <= 0.0F) {
            it.setY(0.0F);
        } else if (this.getFieldBounds().height - it.getHeight() < it.getY()) {
            it.setY(this.getFieldBounds().height - it.getHeight());
        }

    }

    /**
     * Counts ships of the given class that are not sunk.
     */
    public final int countUnplacedShips(BattleRules.ShipClass shipClass) {
        List<ShipActor> matching = new ArrayList<>();
        for (ShipActor ship : this.getShips()) {
            if (ship.getShipClass() == shipClass && !ship.isSunk()) {
                matching.add(ship);
            }
        }
        return matching.size();
    }

    public final Assets getAssets() {
        return this.assets;
    }

    /**
     * Looked up by the name given in the constructor, so it returns null if that actor has been
     * removed.
     */
    public final BackSight getBackSight() {
        return (BackSight) this.findActor("backSight");
    }

    public final BattleRules getRules() {
        return this.rules;
    }

    /**
     * A new rectangle on each call; x and y are the group's position in its parent, while the
     * local clamps read only width and height.
     */
    public final Rectangle getFieldBounds() {
        return new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    /**
     * A linear scan that returns the first containing cell in row-major order, or null outside the
     * grid; since edges count as inside, with 40-unit cells the point (40, 10) matches cells (0,0)
     * and (1,0), and (0,0) is returned.
     */
    public final BattleCell getCellAt(Vector2 position) {
        Map<kotlin.Pair<Integer, Integer>, BattleCell> matching = new LinkedHashMap<>();
        for (Map.Entry<kotlin.Pair<Integer, Integer>, BattleCell> entry : this.cells.entrySet()) {
            if (entry.getValue().getRectangle().contains(position)) {
                matching.put(entry.getKey(), entry.getValue());
            }
        }

        BattleCell cell;
        if (!matching.isEmpty()) {
            cell = kotlin.collections.CollectionsKt.first(matching.values());
        } else {
            cell = null;
        }
        return cell;
    }

    public final int countAfloatShips() {
        // Assumes every ship is either afloat or sunk, so afloat is the total minus the sunk
        // count.
        return this.getShips().size() - this.countSunkShips();
    }

    public final int countSunkShips() {
        List<ShipActor> sunk = new ArrayList<>();
        for (ShipActor ship : this.getShips()) {
            if (ship.isSunk()) {
                sunk.add(ship);
            }
        }
        return sunk.size();
    }

    public final Map<kotlin.Pair<Integer, Integer>, BattleCell> getCells() {
        return this.cells;
    }

    /**
     * A new map on each call, keeping row-major order; cells marked by markers or markSurroundings
     * are left out.
     */
    public final Map<kotlin.Pair<Integer, Integer>, BattleCell> getUncheckedCells() {
        Map<kotlin.Pair<Integer, Integer>, BattleCell> unchecked = new LinkedHashMap<>();
        for (Map.Entry<kotlin.Pair<Integer, Integer>, BattleCell> entry : this.cells.entrySet()) {
            if (!entry.getValue().isChecked()) {
                unchecked.put(entry.getKey(), entry.getValue());
            }
        }
        return unchecked;
    }

    /**
     * Returns the first ship in child order whose zone covers the point, or null.
     */
    public final ShipActor getShipAtPoint(float x, float y) {
        for (ShipActor ship : this.getShips()) {
            if (ship.hasZoneAt(x, y)) {
                return ship;
            }
        }

        return null;
    }

    private boolean disabled;

    /**
     * Applies the new touch mode to the group, every current ship and every cell, and only when
     * the value changes.
     */
    public final void setDisabled(boolean newVal) {
        if (newVal != this.disabled) {

            var touchable = newVal ? Touchable.disabled : Touchable.enabled;

            this.setTouchable(touchable);

            Iterator<ShipActor> it2 = this.getShips().iterator();
            while (it2.hasNext()) {
                it2.next().setTouchable(touchable);
            }

            for (Map.Entry<kotlin.Pair<Integer, Integer>, BattleCell> entry : this.cells.entrySet()) {
                entry.getValue().setTouchable(touchable);
            }

            this.disabled = newVal;
        }

    }

    public final ShipActor getShipAtCell(int indexX, int indexY) {
        BattleCell cell = cells.get(kotlin.TuplesKt.to(indexX, indexY));
        // Grid indices off the field give null.
        return cell == null ? null : this.getShipAt(cell);
    }

    public final ShipActor getShipAt(BattleCell battleCell) {
        // The cell is looked up again by its indices, so any BattleCell with valid column and row
        // values works here.
        final BattleCell cell = cells.get(kotlin.TuplesKt.to(battleCell.getColumn(), battleCell.getRow()));
        ShipActor shipAtPoint = null;
        if (cell != null) {
            // Probes two units inside the cell's corner, so a ship starting at the next cell is
            // not matched on the shared edge.
            var position = cell.getPosition()
                    .add(new Vector2(2f, 2f));
            shipAtPoint = position == null ? null : getShipAtPoint(position.x, position.y);
        }
        return shipAtPoint;
    }

    /**
     * Turns each ship into class, orientation and start cell indices; each ship's origin must lie
     * on the field, because the cell found is used without a null check.
     */
    public final List<ShipActor.ShipCharacteristics> getShipCharacteristics() {
        List<ShipActor> shipActors = this.getShips();
        List<ShipActor.ShipCharacteristics> characteristics = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(shipActors, 10));

        for (ShipActor ship : shipActors) {
            Vector2 position = new Vector2(ship.getX(), ship.getY())
                    .add(2f, 2f);
            // The two-unit shift makes a ship snapped to a corner resolve to its own cell and not
            // to the neighbour below or to the left.
            BattleCell cell = getCellAt(position);

            BattleRules.ShipClass shipClass = ship.getShipClass();
            ShipActor.Orientations.Orientation orientation = ship.getOrientation();
            int indexX = cell.getColumn();
            int indexY = cell.getRow();
            characteristics.add(new ShipActor.ShipCharacteristics(shipClass, orientation, indexX, indexY));
        }

        return characteristics;
    }

    public final int getShipHeightCells(ShipActor ship) {
        // Rounds to the nearest whole cell: 118 units on 40-unit cells gives 2.95, which rounds to
        // 3.
        return kotlin.math.MathKt.roundToInt(ship.getHeight() / this.rules.getCellSize());
    }

    public final int getShipWidthCells(ShipActor ship) {
        return kotlin.math.MathKt.roundToInt(ship.getWidth() / this.rules.getCellSize());
    }

    public final List<ShipActor> getShips() {
        // A new list on each call, in child order, so callers may change it freely.
        List<ShipActor> shipActors = new ArrayList<>();
        for (Actor child : this.getChildren()) {
            if (child instanceof ShipActor) {
                shipActors.add((ShipActor) child);
            }
        }
        return shipActors;
    }

    /**
     * Lays out the whole fleet at random: with no ships it creates them from the rule counts,
     * otherwise it moves the existing ones; any failed placement triggers a full restart.
     */
    public final void placeAllShips(ShipListener listener) {
        // Clears hasShip on every cell so placement starts from an empty grid.
        this.reset2(false, false);
        var restart = new kotlin.jvm.internal.Ref.BooleanRef();
        if (this.getShips().isEmpty()) {
            Iterator<Map.Entry<BattleRules.ShipClass, Integer>> it = this.rules.getShipCounts().entrySet().iterator();

            while (it.hasNext()) {

                var entry = it.next();
                int count = entry.getValue();
                if (count > 0) {

                    for (int i = 0; i < count; ++i) {

                        // After a failed placement, the rest of this class is skipped, and each
                        // later class breaks on its first pass, so no more ships are created.
                        if (restart.element) {
                            break;
                        }
                        var shipClass = entry.getKey();

                        // The cell size is cast to int, so a fractional size is truncated.
                        var shipActor = new ShipActor.ShipFactory(getAssets(), shipClass, null, 4).setCellSize((int) this.getRules().getCellSize()).create();

                        // Indices restart for each class, so names such as 0_ship repeat across
                        // classes.
                        shipActor.setName(i + "_ship");
                        if (listener != null) {
                            listener.onShipPlaced(shipActor);
                        }

                        this.addShip(shipActor);
                        // snapShipToCell later reads this listener to find the field.
                        shipActor.setListener(this);
                        var ship = shipActor;
                        var place = placeShipRandomly(shipActor);

                        ShipPlacement placement;
                        if (place == null) {
                            placement = null;
                        } else {
                            // placing ship to this battlefield
                            var shipCell = cells.get(place.getIndex());
                            if (shipCell != null) {
                                ship.setOrientation(place.getOrientation());
                                ship.setPosition(shipCell.getX(), shipCell.getY());
                            }

                            placement = place;
                        }

                        if (placement == null) {
                            // The action receives the shared restart flag; if the flag ends up
                            // set, the check at the end of this method starts placement over.
                            new ResetShipsAction(restart, this).invoke();
                        }

                    }
                }
            }
        } else {

            Iterator<ShipActor> it2 = this.getShips().iterator();

            ShipPlacement placeParams;
            while (it2.hasNext()) {
                ShipActor ship = it2.next();
                if (!restart.element) {

                    // Laid out horizontally first because placeShipRandomly measures ship length
                    // from its width.
                    ship.setOrientation(ShipActor.Orientations.Orientation.HORIZONTAL);

                    var place = placeShipRandomly(ship);
                    if (place == null) {
                        placeParams = null;
                    } else {
                        // placing ship to this battlefield
                        Timber.i(ship.getShipClass() + " " + place);
                        var shipCell = cells.get(place.getIndex());

                        if (shipCell != null) {
                            ship.setOrientation(place.getOrientation());
                            ship.setPosition(shipCell.getX(), shipCell.getY());
                            ship.clearListeners();

                            if (listener != null) {
                                listener.onShipPlaced(ship);
                            }
                        }

                        placeParams = place;
                    }

                    if (placeParams == null) {
                        new ResetShipsAction2(restart, this).invoke();
                    }
                }
            }
        }

        // The retry clears cell flags and recurses; the ships created so far are now children, so
        // the second call takes the branch that moves existing ships.
        if (restart.element) {
            this.reset2(false, false);
            this.placeAllShips(listener);
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails at run time and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(...)
        // to end a switch branch.
        throw (T) thrown;
    }
}
