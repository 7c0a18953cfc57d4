/*
 * Declares four screen-switching operations, each taking a string-keyed argument map. Static
 * helpers exist for three of them (singlePlayer, showMenu and exit). Each helper replaces the map
 * with an empty one when the caller's mask marks it as omitted, then dispatches to the interface
 * method.
 */
package com.zalrovan.seabattle;

import java.util.Map;

public interface Navigator {
    void exit(Map<String, Object> map);

    void showMenu(Map<String, Object> map);

    void singlePlayer(Map<String, Object> map);

    void startMultiplayer(Map<String, Object> map);

    final class DefaultImpls {
        /**
         * If bit 0 of i is set, map is treated as omitted and becomes an immutable empty map, so i
         * = 1 ignores whatever map was passed. A non-null obj throws UnsupportedOperationException
         * without ever calling the navigator.
         */
        public static void singlePlayer$default(Navigator navigator, Map map, int i, Object obj) {
            if (obj == null) {
                if ((i & 1) != 0) {
                    map = java.util.Collections.emptyMap();
                }
                navigator.singlePlayer(map);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: singlePlayer");
        }

        public static void showMenu$default(Navigator navigator, Map map, int i, Object obj) {
            if (obj == null) {
                if ((i & 1) != 0) {
                    map = java.util.Collections.emptyMap();
                }
                navigator.showMenu(map);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showMenu");
        }

        public static void exit$default(Navigator navigator, Map map, int i, Object obj) {
            if (obj == null) {
                if ((i & 1) != 0) {
                    map = java.util.Collections.emptyMap();
                }
                navigator.exit(map);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: exit");
        }
    }
}
