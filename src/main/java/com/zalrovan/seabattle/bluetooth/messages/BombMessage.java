/*
 * Decodes the bomb message type into a BombImage.BombCharacteristics from exactly four arguments,
 * and returns null for any other count.
 */
package com.zalrovan.seabattle.bluetooth.messages;

import com.zalrovan.seabattle.BattleRules.UserRole;
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;
import com.zalrovan.seabattle.ui.BombImage;

import java.util.List;

public final class BombMessage extends ByteCodec<BombImage.BombCharacteristics> {
    public static final String TYPE_BOMB_DATA = "bomb_data";

    @Override
    public String getTypeName() {
        // Returns the same text as TYPE_BOMB_DATA, the constant BluetoothMessageFactory switches
        // on to pick this codec.
        return "bomb_data";
    }

    @Override
    protected BombImage.BombCharacteristics parseArgs(List<? extends Object> list) throws IllegalAccessException {
        if (list.size() != 4) {
            return null;
        } else {
            // Starts with NONE for role and result and -1 for both numeric fields, then the list
            // is passed to applyArgs, which may throw IllegalAccessException.
            BombImage.BombCharacteristics bombCharacteristics = new BombImage.BombCharacteristics(UserRole.NONE, BombImage.BombCharacteristics.CellResult.NONE, -1, -1);

            bombCharacteristics.applyArgs(list);
            return bombCharacteristics;
        }
    }
}
