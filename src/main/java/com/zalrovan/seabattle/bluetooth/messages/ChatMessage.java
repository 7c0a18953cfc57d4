/*
 * Encodes and decodes chat messages, whose ChatData payload carries text, an own flag and a
 * timestamp. ChatData can be built from the online ChatMessage model and serialises itself through
 * a new codec in toCommand. parseArgs rebuilds it from exactly three decoded arguments. Two
 * classes share the ChatMessage name, so the online model is written with its full package.
 */
package com.zalrovan.seabattle.bluetooth.messages;

import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;

import java.util.List;

public final class ChatMessage extends ByteCodec<ChatMessage.ChatData> {

    public static final String TYPE_CHAT_DATA = "chat_data";

    public static final class ChatData extends ByteCodec.CacheKey {
        private final String message;
        private final boolean own;
        private final long timestamp;

        public ChatData(com.zalrovan.seabattle.bluetooth.online.ChatMessage chat) {
            // Copies the message, the own flag and the timestamp from the online model.
            this(chat.getMessage(), chat.isOwn(), chat.getTimestamp());
        }

        public ChatData(String message, boolean own, long timestamp) {
            this.message = message;
            this.own = own;
            this.timestamp = timestamp;
        }

        public final String getMessage() {
            return this.message;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }


        @Override
        public String toCommand() {
            return new ChatMessage().encode(this);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ChatData)) {
                return false;
            }
            ChatData chatData = (ChatData) other;
            if (!java.util.Objects.equals(this.message, chatData.message)) {
                return false;
            }
            if (this.own != chatData.own) {
                return false;
            }
            return this.timestamp == chatData.timestamp;
        }

        @Override
        public int hashCode() {
            // Uses a 31-multiplier chain over message, own and timestamp. For example, message "a"
            // (hash 97), own true and timestamp 0 give (97*31+1)*31+0 = 93248.
            int result = this.message.hashCode() * 31;
            int ownHash = this.own ? 1 : 0;

            return ((result + ownHash) * 31 + Long.hashCode(this.timestamp));
        }


        @Override
        public String toString() {
            return "ChatData(message=" + this.message + ", own=" + this.own + ", timestamp=" + this.timestamp + ")";
        }
    }

    @Override
    public String getTypeName() {
        return TYPE_CHAT_DATA;
    }

    @Override
    protected ChatData parseArgs(List<? extends Object> list) throws IllegalAccessException {
        // Any argument count other than three returns null.
        if (list.size() != 3) {
            return null;
        } else {
            // The current time only fills the starting object; what the returned object holds
            // depends on applyArgs with the three arguments.
            ChatData chatData = new ChatData("", false, System.currentTimeMillis());

            chatData.applyArgs(list);

            return chatData;
        }
    }
}
