/*
 * WebSocket-driven player for the online second seat that reports isActive false; on construction
 * it gets a ServerClient from the factory and, if the client has a room, registers its socket
 * listener there under a route pattern.
 */
package com.zalrovan.seabattle.ui2;

import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.bluetooth.online.ServerClient;
import com.zalrovan.seabattle.bluetooth.online.ServerClientKt;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.battle.controller.WebSocketBattleController;

import e.a.e.g_2;

public final class OnlineGuestPlayer extends WebSocketBattleController {

    @Override
    public boolean isActive() {
        return false;
    }

    OnlineGuestPlayer(Battlefield ownField, Battlefield enemyField, BattleRules.UserRole role) {
        super(ownField, enemyField, role);
        // Mask 62 leaves every builder argument except the url at its default.
        ServerClient client = ServerClient.factory.resolve(new ServerClient.Builder("wss://match-host.example", null, null, null, 0, null, 62, null));
        // With no room, the constructor skips registration.
        g_2 room = ServerClientKt.firstRoom(client);
        if (room != null) {
            room.a("command/:id/:time", this.getSocketListener());
        }

    }
}
