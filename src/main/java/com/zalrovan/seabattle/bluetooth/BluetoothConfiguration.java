/*
 * Holds the immutable settings for a Bluetooth link. The no-argument constructor goes through the
 * masked constructor, which replaces the flagged arguments with defaults. The plain five-argument
 * constructor then stores the result. Value equality, hashing and printing all cover every stored
 * setting.
 */
package com.zalrovan.seabattle.bluetooth;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Objects;
import java.util.UUID;

public final class BluetoothConfiguration {

    /**
     * The companion has no members besides its constructors, and the public constructor ignores
     * its marker argument.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Replaces the uuid argument whenever bit 2 of the mask is set, as it is for the no-argument
     * constructor.
     */
    private static final UUID DEFAULT_UUID = UUID.fromString("DDD59690-4FBA-11E2-BCFD-0800200C9A66");

    private final Context context;

    private final UUID uuid;

    private final boolean callListenersInMainThread;

    private final boolean compressEnabled;

    private final int bufferSize;

    public BluetoothConfiguration() {
        // Mask 31 sets all five bits, so every argument passed here is ignored. The result has
        // context null, uuid DEFAULT_UUID, callListenersInMainThread true, compressEnabled false
        // and bufferSize 1024.
        this(null, null, false, false, 0,31, null);
    }

    public BluetoothConfiguration(Context context, UUID uuid, boolean callListenersInMainThread, boolean compressEnabled, int bufferSize) {
        this.context = context;
        this.uuid = uuid;
        this.callListenersInMainThread = callListenersInMainThread;
        this.compressEnabled = compressEnabled;
        this.bufferSize = bufferSize;
    }

    // Each set bit in i replaces the matching argument with its default value.
    public /* synthetic */ BluetoothConfiguration(Context context, UUID  uuid, boolean callListenersInMainThread, boolean compressEnabled, int bufferSize, int  i, DefaultConstructorMarker defaultConstructorMarker) {
        // For the two flags the default is built into the expression: bit 4 forces
        // callListenersInMainThread to true and bit 8 forces compressEnabled to false. For
        // example, mask 16 keeps the first four arguments and stores 1024 whatever bufferSize was.
        this((i & 1) != 0 ? null : context,
                (i & 2) != 0 ? DEFAULT_UUID : uuid,
                (i & 4) != 0 || callListenersInMainThread,
                (i & 8) == 0 && compressEnabled,
                (i & 16) != 0 ? 1024 : bufferSize);
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final boolean getCallListenersInMainThread() {
        return callListenersInMainThread;
    }

    public final Context getContext() {
        return context;
    }

    public final UUID getUuid() {
        return uuid;
    }

    public final boolean isCompressEnabled() {
        return compressEnabled;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BluetoothConfiguration)) {
            return false;
        } else {
            BluetoothConfiguration bluetoothConfiguration = (BluetoothConfiguration) other;
            // Objects.equals treats two null contexts as equal, which is the case for two
            // configurations made with the no-argument constructor.
            if (!Objects.equals(this.context, bluetoothConfiguration.context)) {
                return false;
            } else if (!Objects.equals(this.uuid, bluetoothConfiguration.uuid)) {
                return false;
            } else if (this.callListenersInMainThread != bluetoothConfiguration.callListenersInMainThread) {
                return false;
            } else if (this.compressEnabled != bluetoothConfiguration.compressEnabled) {
                return false;
            } else {
                return this.bufferSize == bluetoothConfiguration.bufferSize;
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in a 31-multiplier chain, with null references adding 0 and booleans
        // adding 1 or 0. For the default configuration the chain starts from 0 because the context
        // is null.
        int result = (this.context != null ? this.context.hashCode() : 0) * 31;
        result = (result + (this.uuid != null ? this.uuid.hashCode() : 0)) * 31;
        result = (result + (this.callListenersInMainThread ? 1 : 0)) * 31;
        result = (result + (this.compressEnabled ? 1 : 0)) * 31;
        return result + this.bufferSize;
    }

    @Override
    public String toString() {
        return "BluetoothConfiguration(" +
                "context=" + this.context +
                ", uuid=" + this.uuid +
                ", callListenersInMainThread=" + this.callListenersInMainThread +
                ", isCompressEnabled=" + this.compressEnabled +
                ", bufferSize=" + this.bufferSize +
                ")";
    }
}
