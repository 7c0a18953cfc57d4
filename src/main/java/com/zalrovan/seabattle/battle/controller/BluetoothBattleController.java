/*
 * Receives the opponent's shots over Bluetooth and passes them to the shooter base class one at a
 * time. onDataReceived decodes each incoming buffer and keeps the latest shot in a single pending
 * field. getLastShot reads that field, marks the matching cell on the enemy field, returns a copy
 * and clears the field. The other Bluetooth events are accepted and ignored.
 */
package com.zalrovan.seabattle.battle.controller;

import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.gameplay.battle.AbstractShooter;
import com.zalrovan.seabattle.bluetooth.BluetoothMessageFactory;
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.BombImage;

import kotlin.TuplesKt;

public abstract class BluetoothBattleController extends AbstractShooter implements BluetoothManager.BluetoothEventCallback {

    /**
     * Holds at most one shot; a newer message overwrites a shot that has not been read yet.
     */
    private BombImage.BombCharacteristics pendingShot;

    public BluetoothBattleController(Battlefield battleField, Battlefield ownBattleField, BattleRules.UserRole userRole) {
        super(battleField, ownBattleField, userRole);
    }

    @Override
    public void onError(String message) {}

    /**
     * Keeps the last shot received from the opponent.
     */
    @Override
    public void onDataReceived(byte[] buffer, int length) {
        // Decoded items that are not shots are skipped; if one buffer holds several shots, the
        // last one in the list wins.
        for (Object item : new BluetoothMessageFactory().pullContent(buffer, length)) {
            if (item instanceof BombImage.BombCharacteristics) {
                pendingShot = (BombImage.BombCharacteristics) item;
            }
        }
    }

    /**
     * Marks the shot's cell on the enemy field and hands out a copy of the pending shot once.
     */
    @Override
    public BombImage.BombCharacteristics getLastShot() {
        BombImage.BombCharacteristics shot = this.pendingShot;
        BombImage.BombCharacteristics lastShot;
        if (shot == null) {
            lastShot = null;
        } else {
            // A MISS only marks the cell checked, while HIT and DESTROY also mark it as holding a
            // ship. The cell is looked up by the (x, y) index pair. If no cell is found, the field
            // is left unchanged but the shot is still returned.
            switch (shot.getResult()) {
                case MISS: {
                    Battlefield.BattleCell cell = getEnemyField().getCells().get(TuplesKt.to(shot.getIndexX(), shot.getIndexY()));
                    if (cell == null) {
                        break;
                    }
                    cell.setChecked(true);
                    break;
                }
                case HIT:
                case DESTROY: {
                    Battlefield.BattleCell cell = getEnemyField().getCells().get(TuplesKt.to(shot.getIndexX(), shot.getIndexY()));
                    if (cell == null) {
                        break;
                    }
                    cell.setChecked(true);
                    cell.setHasShip(true);
                    break;
                }
                default:
                    break;
            }
            // A new object built from the four fields is returned, not the received instance.
            lastShot = new BombImage.BombCharacteristics(shot.getUserRole(), shot.getResult(), shot.getIndexX(), shot.getIndexY());
        }
        // Cleared whether or not a shot was present, so the next call returns null until
        // onDataReceived stores another shot.
        this.pendingShot = null;
        return lastShot;
    }

    @Override
    public void onDeviceConnected(String deviceName) {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onDataSent(byte[] buffer) {}

    @Override
    public void onStateChanged(int state) {}

    @Override
    public void onDiscoveryFinished() {}
}
