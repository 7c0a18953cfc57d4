// Replacement for the Colyseus Java client's state holder (io.colyseus.state_listener.StateContainer, obfuscated as e.a.e.g_2), which no registry serves.
package e.a.e;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class g_2 {
    /** state */
    public final LinkedHashMap<String, Object> a_4 = new LinkedHashMap<>();

    private final List<Object[]> patchListeners = new ArrayList<>();

    /** listen: changes whose path matches [pattern] ("command/:id/:time") */
    public synchronized void a(String pattern, e_2 callback) {
        patchListeners.add(new Object[]{pattern.split("/"), callback});
    }

    /** Hands one change to the listeners whose pattern its path matches. */
    protected void dispatch(String path, String operation, Object value) {
        List<Object[]> patterns;
        synchronized (this) {
            patterns = new ArrayList<>(patchListeners);
        }
        String[] segments = path.split("/");
        for (Object[] entry : patterns) {
            LinkedHashMap<String, String> values = match((String[]) entry[0], segments);
            if (values != null) {
                ((e_2) entry[1]).a(new b_2(values, operation, value));
            }
        }
    }

    private static LinkedHashMap<String, String> match(String[] pattern, String[] path) {
        if (pattern.length != path.length) {
            return null;
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith(":")) {
                values.put(pattern[i].substring(1), path[i]);
            } else if (!pattern[i].equals(path[i])) {
                return null;
            }
        }
        return values;
    }
}
