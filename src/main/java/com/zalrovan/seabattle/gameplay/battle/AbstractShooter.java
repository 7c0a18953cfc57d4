/*
 * Base for a battle participant that is also a scene2d click listener: it holds the enemy field,
 * its own field and the role it plays, and turns a touch position into a shot result.
 * calculateShot walks the given field's cells and takes the first unchecked cell under the point.
 * Outside debug it marks that cell as checked, tests it against the field's ships, and wraps the
 * outcome into a BombCharacteristics through createResult. Subclasses keep an aimed point with
 * setTarget and getTarget and draw random indices with randomInt. The enabled flag is switched
 * from outside through setEnabled.
 */
package com.zalrovan.seabattle.gameplay.battle;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalrovan.seabattle.BattleRules.UserRole;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.Battlefield.BattleCell;
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics;
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics.CellResult;
import com.zalrovan.seabattle.ui.ShipActor;

import timber.log.Timber;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.Random;

public abstract class AbstractShooter extends ClickListener implements BattlePlayer {
   /**
    * Point the subclass is aiming at; it stays null until setTarget is called.
    */
   private Vector2 target;
   private boolean active;
   private boolean enabled;
   private final Battlefield enemyField;
   private final Battlefield ownField;
   private final UserRole userRole;

   public AbstractShooter(Battlefield enemyBattleField, Battlefield ownBattleField, UserRole userRole) {
      Intrinsics.checkNotNullParameter(enemyBattleField, "enemyBattleField");
      Intrinsics.checkNotNullParameter(ownBattleField, "ownBattleField");
      Intrinsics.checkNotNullParameter(userRole, "userRole");
      this.enemyField = enemyBattleField;
      this.ownField = ownBattleField;
      this.userRole = userRole;
   }

   /**
    * Fills in the defaulted argument: when bit 16 of mask is set, debug is forced to false before
    * delegating. Any non-null handler is rejected with UnsupportedOperationException.
    */
   public static BombCharacteristics calculateShot$default(AbstractShooter shooter, float x, float y, Battlefield battleField, UserRole userRole, boolean debug, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: calculateShot");
      } else {
         if ((mask & 16) != 0) {
            debug = false;
         }

         return shooter.calculateShot(x, y, battleField, userRole, debug);
      }
   }

   public Battlefield getEnemyField() {
      return this.enemyField;
   }

   public Battlefield getOwnField() {
      return this.ownField;
   }

   public UserRole getUserRole() {
      return this.userRole;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   // With debug set the hit cell is only evaluated, its checked and ship state stay untouched
   protected final BombCharacteristics calculateShot(float x, float y, Battlefield battleField, UserRole userRole, boolean debug) {
      Intrinsics.checkNotNullParameter(battleField, "battleField");
      Intrinsics.checkNotNullParameter(userRole, "userRole");
      Timber.i(x + " " + y + " " + userRole);
      Vector2 touchPoint = new Vector2(x, y);

      // Only the first cell that both contains the point and is not yet checked is used. A point
      // outside every cell, or over an already checked cell, falls through to the null result.
      for (Map.Entry entry : battleField.getCells().entrySet()) {
         if (((BattleCell)entry.getValue()).getRectangle().contains(touchPoint.x, touchPoint.y) && !((BattleCell)entry.getValue()).isChecked()) {
            BattleCell cell = (BattleCell)entry.getValue();
            if (!debug) {
               cell.setChecked(true);
            }

            Timber.i(Intrinsics.stringPlus("set checked ", cell));
            // Ships are probed one unit inside the cell's corner, at (x + 1, y + 1), rather than
            // at the corner itself.
            Timber.i(Intrinsics.stringPlus("shot ", this.enemyField.getShipAtPoint(cell.getX() + 1.0F, cell.getY() + 1.0F)));
            CellResult result = CellResult.MISS;

            // Any ship on this field that covers the probe point and is not sunk turns the result
            // into HIT, while sunk ships leave it a MISS. Outside debug the cell is also flagged
            // as holding a ship.
            for (ShipActor ship : battleField.getShips()) {
               if (ship.hasZoneAt(cell.getX() + 1.0F, cell.getY() + 1.0F) && !ship.isSunk()) {
                  Timber.d("HIT");
                  result = CellResult.HIT;
                  if (!debug) {
                     cell.setHasShip(true);
                  }
               }
            }

            BombCharacteristics shot = createResult(userRole, result, cell.getColumn(), cell.getRow());
            Timber.i(entry + " " + cell.getX() + " " + cell.getY() + " " + shot.getResult());
            return shot;
         }
      }

      // Null tells the caller the touch did not land on a fresh cell, so no shot was made.
      return null;
   }

   protected final Vector2 getTarget() {
      return this.target;
   }

   /**
    * Both bounds are inclusive: randomInt(0, 9) calls nextInt(10), which gives 0..9, and then adds
    * 0. A new Random is created on every call.
    */
   protected final int randomInt(int start, int end) {
      return (new Random()).nextInt(end - start + 1) + start;
   }

   protected final void setTarget(Vector2 target) {
      this.target = target;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * calculateShot passes the cell's column as indexX and its row as indexY.
    */
   protected final BombCharacteristics createResult(UserRole userRole, CellResult result, int indexX, int indexY) {
      Intrinsics.checkNotNullParameter(userRole, "userRole");
      Intrinsics.checkNotNullParameter(result, "result");
      return new BombCharacteristics(userRole, result, indexX, indexY);
   }
}
