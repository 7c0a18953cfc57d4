package com.zalrovan.seabattle;

import g.n.x;

import java.util.Map;

public interface Navigator {
    void exit(Map<String, ?> map);

    void showMenu(Map<String, ?> map);

    void singlePlayer(Map<String, ?> map);

    void startMultiplayer(Map<String, ?> map);

    final class DefaultImpls {
        public static void singlePlayer$default(Navigator navigator, Map map, int i, Object obj) {
            if (obj == null) {
                if ((i & 1) != 0) {
                    map = x.d();
                }
                navigator.singlePlayer(map);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: singlePlayer");
        }

        public static void showMenu$default(Navigator navigator, Map map, int i, Object obj) {
            if (obj == null) {
                if ((i & 1) != 0) {
                    map = x.d();
                }
                navigator.showMenu(map);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showMenu");
        }

        public static void exit$default(Navigator navigator, Map map, int i, Object obj) {
            if (obj == null) {
                if ((i & 1) != 0) {
                    map = x.d();
                }
                navigator.exit(map);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: exit");
        }
    }
}
