/*
 * Stateless singleton function object whose invoke calls ServerClient's marker constructor with a
 * null marker, which lets the factory build clients although the one-argument constructor is
 * private.
 */
package com.zalrovan.seabattle.bluetooth.online;

import kotlin.jvm.functions.Function1;

// Constructor reference handed to the client factory.
final class ServerClientCtor implements Function1<ServerClient.Builder, ServerClient> {
    public static final ServerClientCtor INSTANCE = new ServerClientCtor();

    ServerClientCtor() {
    }

    @Override
    public final ServerClient invoke(ServerClient.Builder builder) {
        return new ServerClient(builder, null);
    }
}
