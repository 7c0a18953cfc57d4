/*
 * Touch-driven player for the second seat of a same-device match; isActive returns true, as it
 * does for DevicePlayerOne.
 */
package com.zalrovan.seabattle.ui2;

import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.battle.controller.BattleFieldTouchHandler;

public final class DevicePlayerTwo extends BattleFieldTouchHandler {

    @Override
    public boolean isActive() {
        return true;
    }

    DevicePlayerTwo(Battlefield ownField, Battlefield enemyField, BattleRules.UserRole role) {
        super(ownField, enemyField, role);
    }
}
