/*
 * Read-only view of a battle participant: its two battlefields, whether it is active and enabled,
 * and the last shot it produced.
 */
package com.zalrovan.seabattle.gameplay.battle;

import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics;

public interface BattlePlayer {
   Battlefield getEnemyField();

   Battlefield getOwnField();

   boolean isActive();

   boolean isEnabled();

   BombCharacteristics getLastShot();
}
