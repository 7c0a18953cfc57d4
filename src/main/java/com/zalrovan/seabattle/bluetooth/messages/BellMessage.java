/*
 * Encodes and decodes the bell message type, whose BellData payload holds one boolean.
 * BellData.toCommand serialises itself through a new BellMessage. parseArgs rebuilds a BellData
 * from the decoded argument list.
 */
package com.zalrovan.seabattle.bluetooth.messages;

import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;

import java.util.List;

public final class BellMessage extends ByteCodec<BellMessage.BellData> {
    public static final String TYPE_BELL_DATA = "bell_data";

    public static final class BellData extends ByteCodec.CacheKey {
        private final boolean state;

        public BellData(boolean state) {
            this.state = state;
        }

        public final boolean getState() {
            return this.state;
        }

        @Override
        public String toCommand() {
            return new BellMessage().encode(this);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BellData)) {
                return false;
            }
            BellData bellData = (BellData) other;
            return this.state == bellData.state;
        }

        @Override
        public int hashCode() {
            // Maps true to 1 and false to 0, which agrees with equals comparing state only.
            return this.state ? 1 : 0;
        }

        @Override
        public String toString() {
            return "BellData(state=" + this.state + ")";
        }
    }

    @Override
    public String getTypeName() {
        return TYPE_BELL_DATA;
    }

    @Override
    protected BellData parseArgs(List<? extends Object> list) throws IllegalAccessException {
        // Any count other than exactly one argument, including an empty list, gives null instead
        // of a message.
        if (list.size() != 1) {
            return null;
        } else {
            // Starts from false before the list is passed to applyArgs, which may throw
            // IllegalAccessException to the caller.
            BellData bellData = new BellData(false);

            bellData.applyArgs(list);

            return bellData;
        }
    }
}
