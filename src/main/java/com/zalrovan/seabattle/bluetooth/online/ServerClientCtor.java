package com.zalrovan.seabattle.bluetooth.online;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Constructor reference handed to the client factory.
final class ServerClientCtor extends FunctionReferenceImpl implements Function1<ServerClient.Builder, ServerClient> {
    public static final ServerClientCtor INSTANCE = new ServerClientCtor();

    ServerClientCtor() {
        super(1, ServerClient.class, "<init>", "<init>(Lcom/zalrovan/seabattle/network/online/ServerClient$Builder;)V", 0);
    }

    @Override
    public final ServerClient invoke(ServerClient.Builder builder) {
        return new ServerClient(builder, null);
    }
}
