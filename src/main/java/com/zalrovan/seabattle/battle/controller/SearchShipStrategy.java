package com.zalrovan.seabattle.battle.controller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalrovan.seabattle.BattleRules.ShipClass;
import com.zalrovan.seabattle.BattleRules.UserRole;
import com.zalrovan.seabattle.gameplay.battle.AbstractShooter;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.Battlefield.BattleCell;
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics;
import com.zalrovan.seabattle.ui.ShipActor;

import timber.log.Timber;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The computer player of a single-player game.
 * Made with the enemy field first and its own field second, like the other players. When made it places its own
 * fleet at random (unless that field already has ships) and is then ready ({@link #isEnabled()}).
 * <p>
 * On its turn it aims at one unchecked cell of the enemy field and, a moment later, fires at it once. It plays by
 * the rule: finish a ship it has hit but not sunk (the cells around a lone hit, then both ends of a line of hits),
 * otherwise search the cells that touch no sunk ship and where a ship of a class still afloat fits across or down.
 * Everything it knows is read from the enemy board (checked cells, hit ship zones, sunk ships), so
 * {@link #rebuildFromBattlefield()} after a load only has to recount the sunk classes.
 */
public final class SearchShipStrategy extends AbstractShooter {
   // Time between aiming and firing, in milliseconds
   private static final long AIM_TIME = 700L;
   // Enemy ships still afloat, by class
   private final Map<ShipClass, Integer> maxShipCount = new LinkedHashMap<>();
   // Enemy ships already dropped from maxShipCount
   private final Set<ShipActor> sunkShips = new HashSet<>();
   // Enemy cells where a shot hit a ship, taken from the board before each aim
   private final Map<Pair<Integer, Integer>, ShipActor> hitCells = new HashMap<>();
   /**
    * Set when a target is chosen; only read while a target is set.
    */
   private long aimedAt;

   public SearchShipStrategy(Battlefield enemyBattleField, Battlefield ownBattleField, UserRole userRole) {
      super(enemyBattleField, ownBattleField, userRole);
      // Only an empty own field gets random ships, so a fleet that is already placed is kept.
      if (ownBattleField.getShips().isEmpty()) {
         ownBattleField.placeAllShips(null);
      }

      // Must follow placement: it enables this player only if its own field has ships.
      this.rebuildFromBattlefield();
   }

   // Drops one sunk ship of the class from the counts of ships still afloat
   public static final void removeStrategy(Map<ShipClass, Integer> maxShipCount, SearchShipStrategy strategy, ShipClass shipClass) {
      // A class not in the map is left alone. A count of 2 becomes 1; a count of 1 removes the
      // key, so keySet lists only classes still afloat.
      Integer count = maxShipCount.get(shipClass);
      if (count != null) {
         if (count > 1) {
            maxShipCount.put(shipClass, count - 1);
         } else {
            maxShipCount.remove(shipClass);
         }
      }

      Timber.d("%s: %s sunk, left %s", strategy.getUserRole(), shipClass, maxShipCount);
   }

   // Forgets the aimed shot and recounts the enemy ships still afloat from the enemy board
   public final void rebuildFromBattlefield() {
      this.setTarget(null);
      this.maxShipCount.clear();
      for (Map.Entry<ShipClass, Integer> entry : this.getEnemyField().getRules().getShipCounts().entrySet()) {
         // Classes with a zero count are left out, so they never set the shortest length in
         // searchCells.
         if (entry.getValue() > 0) {
            this.maxShipCount.put(entry.getKey(), entry.getValue());
         }
      }

      // Cleared before the sync, so every sunk ship on the board is counted again against the
      // fresh totals.
      this.sunkShips.clear();
      this.syncSunkShips();
      this.setEnabled(!this.getOwnField().getShips().isEmpty());
   }

   // Polled every frame on its turn: the first call aims, a call after AIM_TIME fires once
   @Override
   public BombCharacteristics getLastShot() {
      Vector2 target = this.getTarget();
      // First call aims and returns null; if no cell is left it stays unaimed and keeps returning
      // null.
      if (target == null) {
         BattleCell cell = this.nextCell();
         if (cell != null) {
            // Aims at the cell's centre, e.g. a cell at x 40 with width 20 gives x 50;
            // calculateShot later gets this same point.
            this.setTarget(new Vector2(cell.getX() + cell.getWidth() / 2.0F, cell.getY() + cell.getHeight() / 2.0F));
            this.aimedAt = TimeUtils.millis();
         }

         return null;
      } else if (TimeUtils.timeSinceMillis(this.aimedAt) < AIM_TIME) {
         return null;
      } else {
         // Cleared before firing, so the next call aims afresh and each aim fires once.
         this.setTarget(null);
         return this.calculateShot(target.x, target.y, this.getEnemyField(), this.getUserRole(), false);
      }
   }

   private final void syncSunkShips() {
      for (ShipActor ship : this.getEnemyField().getShips()) {
         // add is false for a ship already counted, so each sunk ship reaches ShotSyncAction only
         // once.
         if (ship.isSunk() && this.sunkShips.add(ship)) {
            new ShotSyncAction(ship, this.maxShipCount, this).invoke();
         }
      }
   }

   private final BattleCell nextCell() {
      // Synced first, so a ship sunk by the last shot is out of the counts before a cell is
      // chosen.
      this.syncSunkShips();
      this.hitCells.clear();
      List<BattleCell> hits = new ArrayList<>();
      Battlefield field = this.getEnemyField();
      for (BattleCell cell : field.getCells().values()) {
         // A cell counts as hit only if it is checked and the ship's zone contains the cell's
         // centre.
         ShipActor ship = cell.isChecked() ? field.getShipAt(cell) : null;
         if (ship != null && Boolean.TRUE.equals(ship.isZoneHit(cell.getX() + cell.getWidth() / 2.0F, cell.getY() + cell.getHeight() / 2.0F))) {
            // Cells of sunk ships are kept too: isOpen uses them to shut the cells around a sunk
            // ship.
            this.hitCells.put(TuplesKt.to(cell.getColumn(), cell.getRow()), ship);
            if (!ship.isSunk()) {
               hits.add(cell);
            }
         }
      }

      // Finishing a wounded ship comes before searching. Only the first wounded cell found is
      // worked on; if it has no open end, searching takes over.
      List<BattleCell> candidates = hits.isEmpty() ? new ArrayList<>() : this.finishCells(hits.get(0));
      if (candidates.isEmpty()) {
         candidates = this.searchCells();
      }

      if (candidates.isEmpty()) {
         candidates = new ArrayList<>(field.getUncheckedCells().values());
      }

      // Null only when the enemy field has no unchecked cell left.
      return candidates.isEmpty() ? null : candidates.get(this.randomInt(0, candidates.size() - 1));
   }

   // Open cells past both ends of the line of hits through the cell; both lines for a lone hit
   private final List<BattleCell> finishCells(BattleCell hit) {
      int column = hit.getColumn();
      int row = hit.getRow();
      // A neighbouring afloat hit fixes the direction. A lone hit at (3,3) tries both lines, i.e.
      // (2,3), (4,3), (3,2) and (3,4) where open.
      boolean across = this.isAfloatHit(column - 1, row) || this.isAfloatHit(column + 1, row);
      boolean down = this.isAfloatHit(column, row - 1) || this.isAfloatHit(column, row + 1);
      List<BattleCell> cells = new ArrayList<>();
      if (across || !down) {
         this.addLineEnds(cells, column, row, 1, 0);
      }

      if (down || !across) {
         this.addLineEnds(cells, column, row, 0, 1);
      }

      return cells;
   }

   private final void addLineEnds(List<BattleCell> cells, int column, int row, int dx, int dy) {
      int back = 1;
      // Walks past the run of hits: for hits at columns 3, 4 and 5, starting from 4, both counts
      // stop at 2, giving the end cells at columns 2 and 6.
      while (this.isAfloatHit(column - back * dx, row - back * dy)) {
         back++;
      }

      int ahead = 1;
      while (this.isAfloatHit(column + ahead * dx, row + ahead * dy)) {
         ahead++;
      }

      // An end is offered only if open, so an end that is already shot, off the field or next to a
      // sunk ship is dropped.
      if (this.isOpen(column - back * dx, row - back * dy)) {
         cells.add(this.cellAt(column - back * dx, row - back * dy));
      }

      if (this.isOpen(column + ahead * dx, row + ahead * dy)) {
         cells.add(this.cellAt(column + ahead * dx, row + ahead * dy));
      }
   }

   // Open cells where the shortest ship still afloat fits across or down
   private final List<BattleCell> searchCells() {
      // With no class afloat the length stays MAX_VALUE and falls back to 1.
      int length = Integer.MAX_VALUE;
      for (ShipClass shipClass : this.maxShipCount.keySet()) {
         length = Math.min(length, decks(shipClass));
      }

      if (length == Integer.MAX_VALUE) {
         length = 1;
      }

      List<BattleCell> cells = new ArrayList<>();
      for (BattleCell cell : this.getEnemyField().getUncheckedCells().values()) {
         int column = cell.getColumn();
         int row = cell.getRow();
         // A cell qualifies if the open run through it, the cell included, is long enough, e.g.
         // three open cells across suit a two-deck ship.
         if (this.isOpen(column, row) && (this.openRun(column, row, 1, 0) >= length || this.openRun(column, row, 0, 1) >= length)) {
            cells.add(cell);
         }
      }

      return cells;
   }

   private final int openRun(int column, int row, int dx, int dy) {
      int run = 1;
      // Counts the cell plus the open cells both ways along one axis, e.g. open columns 2 to 5
      // seen from column 3 give 4.
      for (int i = 1; this.isOpen(column + i * dx, row + i * dy); i++) {
         run++;
      }

      for (int i = 1; this.isOpen(column - i * dx, row - i * dy); i++) {
         run++;
      }

      return run;
   }

   // An unchecked cell with no sunk ship on it or around it: ships do not touch
   private final boolean isOpen(int column, int row) {
      BattleCell cell = this.cellAt(column, row);
      if (cell == null || cell.isChecked()) {
         return false;
      }

      // Checks the 3x3 block, diagonals included, against hitCells as nextCell last filled it.
      for (int i = column - 1; i <= column + 1; i++) {
         for (int j = row - 1; j <= row + 1; j++) {
            ShipActor ship = this.hitCells.get(TuplesKt.to(i, j));
            if (ship != null && ship.isSunk()) {
               return false;
            }
         }
      }

      return true;
   }

   private final boolean isAfloatHit(int column, int row) {
      ShipActor ship = this.hitCells.get(TuplesKt.to(column, row));
      return ship != null && !ship.isSunk();
   }

   private final BattleCell cellAt(int column, int row) {
      return this.getEnemyField().getCells().get(TuplesKt.to(column, row));
   }

   /**
    * Any other class counts as one deck.
    */
   private static final int decks(ShipClass shipClass) {
      switch (shipClass) {
         case FOUR_DECK:
            return 4;
         case THREE_DECK:
            return 3;
         case TWO_DECK:
            return 2;
         default:
            return 1;
      }
   }
}
