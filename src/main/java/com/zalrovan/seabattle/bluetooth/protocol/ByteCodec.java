package com.zalrovan.seabattle.bluetooth.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The game's wire format for one message type: turns a payload into one text command and back.
 * <p>
 * A command is the type name followed by the payload's arguments (its declared instance fields), each after a ','
 * ("bomb_data,3,5,HIT,FIRST_PLAYER"). In an argument '\', ',' and ';' are escaped with '\', and a null is "\0".
 * Several commands are sent as UTF-8 bytes, each command ended by ';'.
 */
public abstract class ByteCodec<T extends ByteCodec.CacheKey> {
    static final char ARG_SEPARATOR = ',';
    static final char COMMAND_END = ';';
    private static final char ESCAPE = '\\';
    private static final String NULL_ARG = "\\0";

    /**
     * A payload that can be sent as a command: its declared instance fields are its arguments.
     */
    public abstract static class CacheKey {

        public CacheKey() {
        }

        public abstract String toCommand();

        /**
         * Sets this object's declared instance fields, in order, from the arguments' text.
         */
        public void applyArgs(List<?> args) throws IllegalAccessException {
            List<Field> fields = fieldsOf(this);
            if (fields.size() != args.size()) {
                throw new IllegalArgumentException("Expected " + fields.size() + " arguments, got " + args.size());
            }
            for (int i = 0; i < fields.size(); i++) {
                Object arg = args.get(i);
                fields.get(i).set(this, convert(arg == null ? null : arg.toString(), fields.get(i).getType()));
            }
        }
    }

    public abstract String getTypeName();

    protected abstract T parseArgs(List<? extends Object> args) throws IllegalAccessException;

    /**
     * One command: the type name and the payload's arguments.
     */
    public String encode(T payload) {
        StringBuilder command = new StringBuilder(getTypeName());
        try {
            for (Field field : fieldsOf(payload)) {
                command.append(ARG_SEPARATOR).append(escape(field.get(payload)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return command.toString();
    }

    /**
     * The payload of a command of this type, or null when it is another type or can't be parsed.
     */
    public T decode(String command) {
        try {
            List<String> parts = split(command, ARG_SEPARATOR);
            if (!parts.get(0).trim().equals(getTypeName())) {
                Timber.d("Not a %s command: %s", getTypeName(), command);
                return null;
            }
            List<String> args = new ArrayList<>();
            for (String part : parts.subList(1, parts.size())) {
                args.add(unescape(part));
            }
            return parseArgs(args);
        } catch (Exception e) {
            Timber.e(e, "Can't decode %s", command);
            return null;
        }
    }

    /**
     * Several commands as UTF-8 bytes, each ended by ';', or null when there are none.
     */
    public static byte[] encode(List<? extends CacheKey> events) {
        if (events == null || events.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (CacheKey event : events) {
            text.append(event.toCommand()).append(COMMAND_END);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Splits the text at each separator that is not escaped; the parts keep their escapes.
     */
    static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ESCAPE) {
                i++;
            } else if (c == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static String escape(Object value) {
        if (value == null) {
            return NULL_ARG;
        }
        String text = value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ESCAPE || c == ARG_SEPARATOR || c == COMMAND_END) {
                escaped.append(ESCAPE);
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    private static String unescape(String text) {
        if (text.equals(NULL_ARG)) {
            return null;
        }
        StringBuilder unescaped = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ESCAPE && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            unescaped.append(c);
        }
        return unescaped.toString();
    }

    private static List<Field> fieldsOf(Object payload) {
        List<Field> fields = new ArrayList<>();
        for (Field field : payload.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object convert(String text, Class<?> type) {
        if (text == null || type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(text)) {
                    return constant;
                }
            }
        }
        throw new IllegalArgumentException("Can't convert '" + text + "' to " + type.getName());
    }
}
