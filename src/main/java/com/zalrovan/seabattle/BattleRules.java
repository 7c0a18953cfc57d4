package com.zalrovan.seabattle;

import java.util.Map;

import kotlin.Pair;

/**
 * The rules of one battle: how many ships of each class each fleet has, the field size (rows, columns)
 * and the size of one cell on screen.
 */
public final class BattleRules {
    private final Map<ShipClass, Integer> shipCounts;
    private final Pair<Integer, Integer> fieldSize;
    private final float cellSize;

    public enum ShipClass {
        FOUR_DECK, THREE_DECK, TWO_DECK, ONE_DECK, NONE
    }

    public enum UserRole {
        FIRST_PLAYER, SECOND_PLAYER, NONE
    }

    public BattleRules(Map<ShipClass, Integer> shipCounts, Pair<Integer, Integer> fieldSize, float cellSize) {
        this.shipCounts = shipCounts;
        this.fieldSize = fieldSize;
        this.cellSize = cellSize;
    }

    public BattleRules(Map<ShipClass, Integer> shipCounts, Pair<Integer, Integer> fieldSize, float cellSize, int mask, Object marker) {
        this(shipCounts, (mask & 2) != 0 ? new Pair<>(10, 10) : fieldSize, cellSize);
    }

    public final Map<ShipClass, Integer> getShipCounts() {
        return this.shipCounts;
    }

    public final Pair<Integer, Integer> getFieldSize() {
        return this.fieldSize;
    }

    public final float getCellSize() {
        return this.cellSize;
    }
}
