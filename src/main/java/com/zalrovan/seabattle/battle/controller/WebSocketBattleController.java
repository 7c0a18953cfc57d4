/*
 * Receives the opponent's shots through a WebSocket server client and passes them to the shooter
 * base class one at a time. The socket listener filters each incoming message, decodes its byte
 * payload with the same factory used for Bluetooth, and keeps the latest shot in lastShot.
 * getLastShot reads that field, marks the matching cell on the enemy field, returns a copy and
 * clears the field. Subclasses reach the listener only through getSocketListener.
 */
package com.zalrovan.seabattle.battle.controller;

import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.gameplay.battle.AbstractShooter;
import com.zalrovan.seabattle.bluetooth.BluetoothMessageFactory;
import com.zalrovan.seabattle.bluetooth.online.ServerClient;
import com.zalrovan.seabattle.bluetooth.online.ServerClientKt;
import com.zalrovan.seabattle.bluetooth.online.ServerMessage;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.BombImage;
import com.zalrovan.seabattle.util.SafeLazy;

import e.a.e.b_2;
import e.a.e.e_2;
import e.a.e.g_2;

import kotlin.TuplesKt;

import java.util.LinkedHashMap;
import java.util.Objects;

public abstract class WebSocketBattleController extends AbstractShooter {

    /**
     * Written by the listener and read then cleared by getLastShot; a newer shot overwrites one
     * that has not been read yet.
     */
    private BombImage.BombCharacteristics lastShot;

    private final e_2 socketListener = new e_2() {
        @Override
        protected void a(b_2 message) {
            // The client comes from a lazy factory, so the builder passed here takes effect only
            // on the call that creates the client; later calls get the same instance.
            SafeLazy<ServerClient, ServerClient.Builder> factory = ServerClient.factory;
            g_2 room = ServerClientKt.firstRoom(factory.resolve(new ServerClient.Builder("wss://play.example")));
            // With no room, roomMessage stays null and the player check below rejects every
            // non-null sender id.
            ServerMessage roomMessage = room == null ? null : ServerMessage.Companion.from(room.a_4);
            // Messages whose b field is "remove" are dropped before any other check.
            if (Objects.equals(message == null ? null : message.b, "remove")) {
                return;
            }
            LinkedHashMap<String, String> headers = message == null ? null : message.a;
            // The sender id is read from the message's a map under the key "id"; a null message or
            // a null map gives a null id.
            String senderId = headers == null ? null : headers.get("id");
            // Own messages are ignored, only the room's ones are accepted
            if (Objects.equals(senderId, factory.resolve(new ServerClient.Builder("wss://play.example")).getId())) {
                return;
            }
            // A message passes only when its sender is the room's first or second player.
            if (!Objects.equals(senderId, roomMessage == null ? null : roomMessage.getFirstPlayerId())
                    && !Objects.equals(senderId, roomMessage == null ? null : roomMessage.getSecondPlayerId())) {
                return;
            }
            Object payload = message == null ? null : message.c;
            // A payload that is not a byte array is ignored; when several shots are decoded, the
            // last one is kept.
            if (payload instanceof byte[]) {
                byte[] body = (byte[]) payload;
                for (Object item : new BluetoothMessageFactory().pullContent(body, body.length)) {
                    if (item instanceof BombImage.BombCharacteristics) {
                        lastShot = (BombImage.BombCharacteristics) item;
                    }
                }
            }
        }
    };

    public WebSocketBattleController(Battlefield battleField, Battlefield ownBattleField, BattleRules.UserRole userRole) {
        super(battleField, ownBattleField, userRole);
    }

    /**
     * Marks the shot's cell on the enemy field and hands out a copy of the last received shot once.
     */
    @Override
    public BombImage.BombCharacteristics getLastShot() {
        BombImage.BombCharacteristics shot = this.lastShot;
        BombImage.BombCharacteristics result;
        if (shot == null) {
            result = null;
        } else {
            // A MISS only marks the cell checked, while HIT and DESTROY also mark it as holding a
            // ship. If no cell matches the (x, y) pair, the field is left unchanged but the shot
            // is still returned.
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
            result = new BombImage.BombCharacteristics(shot.getUserRole(), shot.getResult(), shot.getIndexX(), shot.getIndexY());
        }
        // Cleared on every call, so later calls return null until the listener stores another
        // shot.
        this.lastShot = null;
        return result;
    }

    protected final e_2 getSocketListener() {
        return socketListener;
    }
}
