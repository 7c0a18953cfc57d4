// Stand-in for the Colyseus Java client (io.colyseus.Client of colyseus-java 1.x, obfuscated as e.a.a), which no registry serves: only the members the project calls; it does nothing on the wire yet.
package e.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.msgpack.value.Value;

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

    /** The joined rooms by id. */
    public final LinkedHashMap<String, c_2> rooms = new LinkedHashMap<>();

    private final String url;
    private final String id;
    private i_2 listener;

    // Nothing is connected here: MenuScreen builds a client whenever the menu opens.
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

    /** Member of the app's client build with no upstream counterpart (ServerClient.setActive); no effect here. */
    public void g(boolean active) {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public c_2 join(String roomName, LinkedHashMap<String, Object> options) {
        c_2 room = new c_2(roomName, options);
        rooms.put(roomName, room);
        return room;
    }

    /** No server to ask yet: answers with no rooms. */
    public void getAvailableRooms(String roomName, h_2 callback) {
        callback.a(new ArrayList<AvailableRoom>(), null);
    }
}
