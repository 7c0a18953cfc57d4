// Stand-in for the Colyseus Java client (io.colyseus.Room of colyseus-java 1.x, obfuscated as e.a.c_2), which no registry serves: only the members the project calls; it does nothing on the wire yet.
package e.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class c_2 {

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

    private final String name;
    private final LinkedHashMap<String, Object> options;
    private final LinkedHashMap<String, Object> state = new LinkedHashMap<>();
    private final List<c_3> listeners = new ArrayList<>();

    c_2(String name, LinkedHashMap<String, Object> options) {
        this.name = name;
        this.options = options;
    }

    /** getOptions */
    public LinkedHashMap<String, Object> n() {
        return options;
    }

    /** getState */
    public LinkedHashMap<String, Object> o() {
        return state;
    }

    /** addListener */
    public void j(c_3 listener) {
        listeners.add(listener);
    }

    /** removeListener */
    public void s(c_3 listener) {
        listeners.remove(listener);
    }

    /** send */
    public void t(Object data) {
    }
}
