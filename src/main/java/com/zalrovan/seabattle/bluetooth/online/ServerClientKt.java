/*
 * Helper returning the first value of the client's rooms map, or null when the map is empty.
 */
package com.zalrovan.seabattle.bluetooth.online;

import kotlin.collections.CollectionsKt;

import java.util.Collection;

public final class ServerClientKt {
    public static final e.a.c_2 firstRoom(ServerClient client) {
        Collection<e.a.c_2> rooms = client.rooms.values();
        return CollectionsKt.firstOrNull(rooms);
    }
}
