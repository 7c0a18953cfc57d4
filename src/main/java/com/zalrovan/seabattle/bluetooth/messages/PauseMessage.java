/*
 * Encodes and decodes the pause message type, whose PauseData payload holds one boolean state.
 * parseArgs rebuilds a PauseData from exactly one decoded argument. PauseData.toCommand serialises
 * itself through a new PauseMessage.
 */
package com.zalrovan.seabattle.bluetooth.messages;

import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;

import java.util.List;

public final class PauseMessage extends ByteCodec<PauseMessage.PauseData> {
    public static final String TYPE_PAUSE_DATA = "pause_data";

    @Override
    public String getTypeName() {
        // Matches TYPE_PAUSE_DATA, the constant BluetoothMessageFactory switches on to pick this
        // codec.
        return "pause_data";
    }

    @Override
    protected PauseData parseArgs(List<? extends Object> list) throws IllegalAccessException {
        // Exactly one argument is required; an empty or longer list gives null.
        if (list.size() != 1) {
            return null;
        } else {
            // Starts from false before the list is passed to applyArgs, which may throw
            // IllegalAccessException.
            PauseData pauseData = new PauseData(false);

            pauseData.applyArgs(list);

            return pauseData;
        }
    }

    public static final class PauseData extends ByteCodec.CacheKey {
        private final boolean state;

        public PauseData(boolean state) {
            this.state = state;
        }

        public final boolean getState() {
            return this.state;
        }

        @Override
        public String toCommand() {
            return new PauseMessage().encode(this);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PauseData)) {
                return false;
            }
            PauseData pauseData = (PauseData) other;
            return this.state == pauseData.state;
        }

        @Override
        public int hashCode() {
            // Gives 1 for true and 0 for false, which agrees with equals comparing state alone.
            return this.state ? 1 : 0;
        }

        @Override
        public String toString() {
            return "PauseData(state=" + this.state + ")";
        }
    }
}
