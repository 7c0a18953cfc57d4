package com.zalrovan.seabattle.bluetooth.protocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads received bytes: splits them into the commands of {@link ByteCodec} and decodes each one by its type name.
 */
public abstract class MessageFactory {

    /**
     * The payload of the command, or null when the type is unknown or the command can't be parsed.
     */
    public abstract ByteCodec.CacheKey createMessage(String type, String command);

    /**
     * The payloads of the commands in the first {@code length} bytes of the buffer.
     */
    public List<ByteCodec.CacheKey> pullContent(byte[] buffer, int length) {
        List<ByteCodec.CacheKey> messages = new ArrayList<>();
        String text = new String(buffer, 0, length, StandardCharsets.UTF_8);
        for (String command : ByteCodec.split(text, ByteCodec.COMMAND_END)) {
            String type = ByteCodec.split(command, ByteCodec.ARG_SEPARATOR).get(0).trim();
            if (type.isEmpty()) {
                continue;
            }
            ByteCodec.CacheKey message = createMessage(type, command);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }
}
