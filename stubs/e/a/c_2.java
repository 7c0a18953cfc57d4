// Replacement for the Colyseus Java client's room (io.colyseus.Room of colyseus-java 1.x, obfuscated as e.a.c_2), which no
// registry serves: the members the project calls, written from its callers, on the client of e.a.a. Listeners are called on
// the socket's thread.
package e.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import e.a.e.g_2;

public class c_2 extends g_2 {

    /** Room.Listener */
    public abstract static class c_3 {
        /** onError */
        protected void a(Exception e) {
        }

        /** onJoin */
        protected void b() {
        }

        /** onLeave */
        protected void c() {
        }

        /** onMessage */
        protected void d(Object message) {
        }

        /** onStateChange */
        protected void e(LinkedHashMap<String, Object> state) {
        }
    }

    private final a client;
    private final String name;
    private final LinkedHashMap<String, Object> options;
    private volatile String id;
    /** The server's refusal of the join, once it came. */
    private Exception failure;
    private final List<c_3> listeners = new ArrayList<>();

    c_2(a client, String name, LinkedHashMap<String, Object> options) {
        this.client = client;
        this.name = name;
        this.options = options;
    }

    /** getOptions */
    public LinkedHashMap<String, Object> n() {
        return options;
    }

    /** getState */
    public LinkedHashMap<String, Object> o() {
        return a_4;
    }

    /**
     * addListener. The code adds it once join() has returned; what the server has answered by then (the refusal, the
     * entry and the state) reaches it at once, as it would have after a round trip to a distant server.
     */
    public synchronized void j(c_3 listener) {
        listeners.add(listener);
        if (failure != null) {
            listener.a(failure);
        } else if (id != null) {
            listener.b();
            if (!a_4.isEmpty()) {
                listener.e(a_4);
            }
        }
    }

    /** removeListener */
    public synchronized void s(c_3 listener) {
        listeners.remove(listener);
    }

    /** send */
    public void t(Object data) {
        LinkedHashMap<String, Object> message = new LinkedHashMap<>();
        message.put("op", "send");
        message.put("name", name);
        message.put("data", data);
        client.send(message);
    }

    /** leave */
    public void leave() {
        LinkedHashMap<String, Object> message = new LinkedHashMap<>();
        message.put("op", "leave");
        message.put("name", name);
        client.send(message);
    }

    private synchronized List<c_3> listeners() {
        return new ArrayList<>(listeners);
    }

    synchronized void joined(String roomId, Map<String, Object> state) {
        id = roomId;
        a_4.putAll(state);
        for (c_3 listener : listeners()) {
            listener.b();
        }
    }

    synchronized void error(Exception e) {
        failure = e;
        for (c_3 listener : listeners()) {
            listener.a(e);
        }
    }

    synchronized void left() {
        for (c_3 listener : listeners()) {
            listener.c();
        }
    }

    synchronized void patch(List<Map<String, Object>> changes, Map<String, Object> state) {
        a_4.clear();
        a_4.putAll(state);
        for (Map<String, Object> change : changes) {
            dispatch((String) change.get("path"), (String) change.get("operation"), change.get("value"));
        }
        for (c_3 listener : listeners()) {
            listener.e(a_4);
        }
    }
}
