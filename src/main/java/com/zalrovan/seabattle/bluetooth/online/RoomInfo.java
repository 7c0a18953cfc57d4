/*
 * Value describing a room by display name, optional password and room id; equality and hashing
 * cover all three, while toString yields only the name, so anything printing a RoomInfo shows just
 * that name.
 */
package com.zalrovan.seabattle.bluetooth.online;

import kotlin.jvm.internal.Intrinsics;

public final class RoomInfo {
    private final String name;
    private final String password;
    private final String roomId;

    public final String getName() {
        return name;
    }

    public final String getPassword() {
        return password;
    }

    public final String getRoomId() {
        return roomId;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if (this != other) {
            matched: {
                if (other instanceof RoomInfo) {
                    RoomInfo room = (RoomInfo) other;
                    if (Intrinsics.areEqual(this.name, room.name) && Intrinsics.areEqual(this.password, room.password) && Intrinsics.areEqual(this.roomId, room.roomId)) {
                        break matched;
                    }
                }

                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode() * 31;
        String password = this.password;
        // Only password may be null here; name and roomId are dereferenced directly, so a null in
        // either throws NullPointerException.
        return (result + (password == null ? 0 : password.hashCode())) * 31 + this.roomId.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }

    public RoomInfo(String name, String password, String roomId) {
        this.name = name;
        this.password = password;
        this.roomId = roomId;
    }
}
