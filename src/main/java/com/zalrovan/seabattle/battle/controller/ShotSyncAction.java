package com.zalrovan.seabattle.battle.controller;

import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.ui.ShipActor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Map;

final class ShotSyncAction implements Function0<Unit> {
    private final ShipActor ship;
    private final Map<BattleRules.ShipClass, Integer> maxShipCount;
    private final SearchShipStrategy strategy;

    ShotSyncAction(ShipActor ship, Map<BattleRules.ShipClass, Integer> maxShipCount, SearchShipStrategy strategy) {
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
