/*
 * Decodes the place_ships message type into a ShipActor.ShipCharacteristics from exactly four
 * arguments; any other count gives null.
 */
package com.zalrovan.seabattle.bluetooth.messages;

import com.zalrovan.seabattle.BattleRules.ShipClass;
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;
import com.zalrovan.seabattle.ui.ShipActor;

import java.util.List;

public final class PlaceShipsMessage extends ByteCodec<ShipActor.ShipCharacteristics> {

    public static final String TYPE_PLACE_SHIPS = "place_ships";

    @Override
    public String getTypeName() {
        return "place_ships";
    }

    @Override
    protected ShipActor.ShipCharacteristics parseArgs(List<? extends Object> list) throws IllegalAccessException {
        if (list.size() != 4) {
            return null;
        } else {
            // Starts with ShipClass.NONE, Orientation.NONE and -1 for both numeric fields before
            // the list is passed to applyArgs, which may throw IllegalAccessException.
            ShipActor.ShipCharacteristics battleStartData = new ShipActor.ShipCharacteristics(ShipClass.NONE, ShipActor.Orientations.Orientation.NONE, -1, -1);

            battleStartData.applyArgs(list);

            return battleStartData;
        }
    }
}
