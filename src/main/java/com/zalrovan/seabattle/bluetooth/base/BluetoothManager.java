/*
 * Provides the shared base for a Bluetooth transport. Subclasses implement connecting, listening,
 * discovery, sending and shutdown. This class keeps the host flag, the current device, the buffer
 * size and two listener lists. Subclasses reach the listener lists through the protected getters
 * and set host, device and buffer size through the protected setters. DeviceInfo describes a
 * remote device and is identified by its address alone.
 */
package com.zalrovan.seabattle.bluetooth.base;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public abstract class BluetoothManager {
    /**
     * Nothing in this class calls these methods; registered instances are reachable by subclasses
     * through getEventCallbacks.
     */
    public interface BluetoothEventCallback {
        void onDataReceived(byte[] data, int intValue);

        void onDataSent(byte[] data);

        void onDeviceConnected(String deviceName);

        void onDisconnected();

        void onError(String message);

        void onStateChanged(int state);

        void onDiscoveryFinished();
    }

    public interface BluetoothScanCallback {
        void onDeviceFound(Object obj, int i);

        void onScanFinished();

        void onScanStarted();
    }

    public static final class DeviceInfo {
        private final String address;

        private final String name;

        private final Object payload;

        public DeviceInfo(String name, String address, Object obj) {
            this.name = name;
            this.address = address;
            this.payload = obj;
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getName() {
            return this.name;
        }

        public final Object getPayload() {
            return this.payload;
        }

        @Override
        public boolean equals(Object other) {
            // Only the address decides equality. Two DeviceInfo objects with the same address but
            // different names or payloads are equal, so a Set built from them keeps just one.
            DeviceInfo info = other instanceof DeviceInfo ? (DeviceInfo) other : null;
            return info == null ? false : Objects.equals(info.getAddress(), getAddress());
        }

        @Override
        public int hashCode() {
            // Hashes the address only, which agrees with equals and keeps DeviceInfo usable as a
            // hash key.
            return this.address.hashCode();
        }

        @Override
        public String toString() {
            // Printing a DeviceInfo shows only the name, not the address.
            return this.name;
        }
    }

    private boolean host;

    private DeviceInfo device;

    private int bufferSize;

    private final ArrayList<BluetoothEventCallback> eventCallbacks = new ArrayList();

    private final ArrayList<BluetoothScanCallback> scanCallbacks = new ArrayList();

    public abstract void connect(Object deviceObj);

    public final void addEventCallback(BluetoothEventCallback onEventCallback) {
        // contains uses the callback's equals, so registering the same listener twice leaves a
        // single entry.
        if(!this.eventCallbacks.contains(onEventCallback)) {
            this.eventCallbacks.add(onEventCallback);
        }

    }

    public final void addScanCallback(BluetoothScanCallback onScanCallback) {
        if(!this.scanCallbacks.contains(onScanCallback)) {
            this.scanCallbacks.add(onScanCallback);
        }

    }

    public final void clearEventCallbacks() {
        this.eventCallbacks.clear();
    }

    public final void clearScanCallbacks() {
        this.scanCallbacks.clear();
    }

    /**
     * Returns the live list, not a copy. Adding or clearing callbacks while a subclass iterates it
     * with an iterator makes ArrayList throw ConcurrentModificationException.
     */
    protected final ArrayList<BluetoothEventCallback> getEventCallbacks() {
        return this.eventCallbacks;
    }

    protected final ArrayList<BluetoothScanCallback> getScanCallbacks() {
        return this.scanCallbacks;
    }

    public abstract Set<DeviceInfo> getPairedDevices();

    public abstract String getName();

    protected int getBufferSize() {
        return this.bufferSize;
    }

    public abstract boolean isBluetoothSupported(boolean errorMessage);

    // Calls isBluetoothSupported with true when bit 0 of mask asks for the default argument.
    public static boolean isBluetoothSupported$default(BluetoothManager manager, boolean errorMessage, int mask, Object marker) {
        // A non-null marker means a super call with default arguments, which this helper rejects.
        // For example, mask 1 with errorMessage false still ends up calling
        // isBluetoothSupported(true).
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: isBluetoothSupported");
        }
        return manager.isBluetoothSupported((mask & 1) != 0 ? true : errorMessage);
    }

    public final boolean isHost() {
        return this.host;
    }

    public abstract void startListening();

    public abstract void stop();

    public abstract void startDiscovery();

    public abstract void stopDiscovery();

    public abstract void disconnect();

    public abstract void sendBytes(byte[] data);

    protected final void setHost(boolean host) {
        this.host = host;
    }

    protected final void setDevice(DeviceInfo device) {
        this.device = device;
    }

    protected void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

}
