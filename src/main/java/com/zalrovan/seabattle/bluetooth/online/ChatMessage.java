/*
 * Value holding one chat line: its text, a timestamp and whether the local side sent it, with
 * equality, hashing and toString covering all three fields.
 */
package com.zalrovan.seabattle.bluetooth.online;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMessage {
    private final String message;
    private boolean own;
    private final long timestamp;

    public final String getMessage() {
        return message;
    }

    public final boolean isOwn() {
        return own;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if (this != other) {
            matched: {
                if (other instanceof ChatMessage) {
                    ChatMessage chat = (ChatMessage) other;
                    // All three fields must match; timestamps compare as exact longs, so two
                    // identical texts sent at different times are different messages.
                    if (Intrinsics.areEqual(this.message, chat.message) && this.timestamp == chat.timestamp && this.own == chat.own) {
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
        // Usual 31-multiplier chain over message, timestamp and own, with own adding 1 or 0;
        // message must be non-null or this throws.
        return (this.message.hashCode() * 31 + Long.hashCode(this.timestamp)) * 31 + (this.own ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Chat(message=" + this.message + ", timestamp=" + this.timestamp + ", own=" + this.own + ')';
    }

    public ChatMessage(String message, long timestamp, boolean own) {
        this.message = message;
        this.timestamp = timestamp;
        this.own = own;
    }
}
