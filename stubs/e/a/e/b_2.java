// Replacement for the Colyseus Java client's state change (io.colyseus.state_listener.DataChange, obfuscated as e.a.e.b_2), which no registry serves.
package e.a.e;

import java.util.LinkedHashMap;

public class b_2 {
    /** path: the values of the pattern's ":name" segments */
    public LinkedHashMap<String, String> a;
    /** operation: "add", "replace" or "remove" */
    public String b;
    /** value */
    public Object c;

    public b_2(LinkedHashMap<String, String> path, String operation, Object value) {
        this.a = path;
        this.b = operation;
        this.c = value;
    }

    @Override
    public String toString() {
        return b + " " + a;
    }
}
