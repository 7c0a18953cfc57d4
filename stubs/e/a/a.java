// Replacement for the Colyseus Java client (io.colyseus.Client of colyseus-java 1.x, obfuscated as e.a.a), which no
// registry serves: the members the project calls, written from its callers, over a WebSocket (Java-WebSocket) carrying
// msgpack maps (msgpack-core). It speaks to the game server's stand-in; the system property "seabattle.server" (set by
// Start and the tests) gives the server's address in place of the one the code names, which is never called then.
package e.a;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;
import org.msgpack.value.ValueType;

public class a {

    /** Client.Listener */
    public interface i_2 {
        /** onClose */
        void a(int code, String reason, boolean remote);

        /** onError */
        void b(Exception e);

        /** onOpen */
        void c(String id);

        /** onMessage */
        void d(Object message);
    }

    /** Client.GetAvailableRoomsCallback */
    public interface h_2 {
        void a(List<AvailableRoom> availableRooms, String error);
    }

    /** Client.AvailableRoom (its obfuscated name is not used anywhere) */
    public static class AvailableRoom {
        /** roomId */
        public String c;
        /** metadata */
        public Value d;
    }

    /** The joined rooms, by the name they were asked for under. */
    public final LinkedHashMap<String, c_2> rooms = new LinkedHashMap<>();

    private final String url;
    private volatile String id;
    private volatile i_2 listener;
    private WebSocketClient socket;
    private final List<h_2> roomRequests = new ArrayList<>();

    /**
     * This stub keeps only url, id and listener and ignores options, httpHeaders and
     * connectTimeout, whereas the Colyseus client hands them to its connection.
     */
    public a(String url, String id, LinkedHashMap<String, Object> options, LinkedHashMap<String, String> httpHeaders, int connectTimeout, i_2 listener) {
        this.url = url;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void setListener(i_2 listener) {
        this.listener = listener;
    }

    /** Member of the app's client build with no upstream counterpart (ServerClient.setActive): back to the lobby, leaving the rooms. */
    public void g(boolean active) {
        if (active) {
            for (c_2 room : new ArrayList<>(rooms.values())) {
                room.leave();
            }
        }
    }

    public synchronized void connect() {
        if (socket != null && !socket.isClosed()) {
            return;
        }
        socket = new WebSocketClient(URI.create(System.getProperty("seabattle.server", url))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                receive(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                rooms.clear();
                i_2 current = listener;
                if (current != null) {
                    current.a(code, reason, remote);
                }
            }

            @Override
            public void onError(Exception e) {
                i_2 current = listener;
                if (current != null) {
                    current.b(e);
                }
            }
        };
        try {
            socket.connectBlocking();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void disconnect() {
        // the rooms go with the connection
        rooms.clear();
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public c_2 join(String roomName, LinkedHashMap<String, Object> options) {
        c_2 room = new c_2(this, roomName, options);
        rooms.put(roomName, room);
        LinkedHashMap<String, Object> message = new LinkedHashMap<>();
        message.put("op", "join");
        message.put("name", roomName);
        message.put("options", options);
        send(message);
        return room;
    }

    public void getAvailableRooms(String roomName, h_2 callback) {
        synchronized (roomRequests) {
            roomRequests.add(callback);
        }
        LinkedHashMap<String, Object> message = new LinkedHashMap<>();
        message.put("op", "rooms");
        message.put("name", roomName);
        send(message);
    }

    /** Sends one message to the server, connecting first if need be. */
    void send(Map<String, Object> message) {
        connect();
        WebSocketClient current = socket;
        if (current != null && current.isOpen()) {
            current.send(pack(message));
        }
    }

    @SuppressWarnings("unchecked")
    private void receive(byte[] data) {
        Value value = unpackValue(data);
        Map<String, Object> message = (Map<String, Object>) toJava(value);
        String op = (String) message.get("op");
        String name = (String) message.get("name");
        c_2 room = name == null ? null : rooms.get(name);
        switch (op) {
            case "id":
                id = (String) message.get("id");
                i_2 current = listener;
                if (current != null) {
                    current.c(id);
                }
                break;
            case "rooms":
                h_2 callback;
                synchronized (roomRequests) {
                    // This stub matches answers to waiting callbacks first in, first out, with no
                    // request id. The Colyseus client instead tags each room-list request with an
                    // id and looks its callback up by that id.
                    callback = roomRequests.isEmpty() ? null : roomRequests.remove(0);
                }
                if (callback != null) {
                    callback.a(availableRooms(value), null);
                }
                break;
            case "joined":
                if (room != null) {
                    room.joined((String) message.get("roomId"), (Map<String, Object>) message.get("state"));
                }
                break;
            case "error":
                if (room != null) {
                    rooms.remove(name);
                    room.error(new Exception((String) message.get("message")));
                }
                break;
            case "patch":
                if (room != null) {
                    room.patch((List<Map<String, Object>>) message.get("changes"), (Map<String, Object>) message.get("state"));
                }
                break;
            case "left":
                if (room != null) {
                    rooms.remove(name);
                    room.left();
                }
                break;
            default:
                break;
        }
    }

    /** The rooms of a "rooms" answer, each with its metadata as the msgpack value it came as. */
    private static List<AvailableRoom> availableRooms(Value answer) {
        List<AvailableRoom> list = new ArrayList<>();
        Map<Value, Value> message = answer.asMapValue().map();
        for (Value item : message.get(org.msgpack.value.ValueFactory.newString("rooms")).asArrayValue()) {
            Map<Value, Value> fields = item.asMapValue().map();
            AvailableRoom room = new AvailableRoom();
            room.c = fields.get(org.msgpack.value.ValueFactory.newString("roomId")).asStringValue().asString();
            room.d = fields.get(org.msgpack.value.ValueFactory.newString("metadata"));
            list.add(room);
        }
        return list;
    }

    private static Value unpackValue(byte[] data) {
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data)) {
            return unpacker.unpackValue();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A map, list, string, number, boolean, byte array or null as msgpack bytes. */
    public static byte[] pack(Object value) {
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            pack(packer, value);
            return packer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pack(MessageBufferPacker packer, Object value) throws IOException {
        if (value == null) {
            packer.packNil();
        } else if (value instanceof Map) {
            packer.packMapHeader(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                packer.packString(String.valueOf(entry.getKey()));
                pack(packer, entry.getValue());
            }
        } else if (value instanceof List) {
            packer.packArrayHeader(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                pack(packer, item);
            }
        } else if (value instanceof byte[]) {
            packer.packBinaryHeader(((byte[]) value).length);
            packer.writePayload((byte[]) value);
        } else if (value instanceof Boolean) {
            packer.packBoolean((Boolean) value);
        } else if (value instanceof Number) {
            packer.packLong(((Number) value).longValue());
        } else if (value instanceof Value) {
            packer.packValue((Value) value);
        } else {
            packer.packString(value.toString());
        }
    }

    /** msgpack bytes as maps (LinkedHashMap), lists, strings, numbers (Integer where it fits), booleans, byte arrays. */
    public static Object unpack(byte[] data) {
        return toJava(unpackValue(data));
    }

    private static Object toJava(Value value) {
        ValueType type = value.getValueType();
        switch (type) {
            case MAP:
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<Value, Value> entry : value.asMapValue().entrySet()) {
                    map.put(entry.getKey().asStringValue().asString(), toJava(entry.getValue()));
                }
                return map;
            case ARRAY:
                List<Object> list = new ArrayList<>();
                for (Value item : value.asArrayValue()) {
                    list.add(toJava(item));
                }
                return list;
            case BINARY:
                return value.asBinaryValue().asByteArray();
            case STRING:
                return value.asStringValue().asString();
            case BOOLEAN:
                return value.asBooleanValue().getBoolean();
            case INTEGER:
                return value.asIntegerValue().isInIntRange() ? (Object) value.asIntegerValue().toInt() : (Object) value.asIntegerValue().toLong();
            case FLOAT:
                return value.asFloatValue().toDouble();
            default:
                return null;
        }
    }
}
