/*
 * Enumerates requirement values; GdxThreadUtils hands one of them to a callback on the libGDX
 * thread.
 */
package com.zalrovan.seabattle.bluetooth.base;

public enum BluetoothRequirement {
    BLUETOOTH_IS_NEEDED,
    GPS_IS_NEEDED,
    DISCOVERABLE_IS_NEEDED,
    NONE
}
