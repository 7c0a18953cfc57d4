/*
 * Packs a ship, a per-class count map and a strategy into a no-argument Kotlin function, so
 * whoever holds it can run the update later. The ship's class is read only when invoke runs, not
 * when the object is built.
 */
package com.zalrovan.seabattle.battle.controller;

import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.ui.ShipActor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

// SearchShipStrategy's lambda: drops the class of a sunk enemy ship from the strategy's counts
final class ShotSyncAction extends Lambda<Unit> implements Function0<Unit> {
    private final ShipActor ship;
    private final Map<BattleRules.ShipClass, Integer> maxShipCount;
    private final SearchShipStrategy strategy;

    ShotSyncAction(ShipActor ship, Map<BattleRules.ShipClass, Integer> maxShipCount, SearchShipStrategy strategy) {
        // Arity 0 matches the Function0 interface.
        super(0);
        this.ship = ship;
        this.maxShipCount = maxShipCount;
        this.strategy = strategy;
    }

    @Override
    public Unit invoke() {
        SearchShipStrategy.removeStrategy(maxShipCount, strategy, ship.getShipClass());
        return Unit.INSTANCE;
    }
}
