package com.zalrovan.seabattle;

import com.badlogic.gdx.Gdx;

public final class ThreadUtilsKt {
    public static final void wrapGdxMainThread(g.r.c.l<? super Boolean, g.m> action, boolean value) {
        g.r.d.k.e(action, "<this>");
        Gdx.app.postRunnable(() -> runOnMainThread(action, value));
    }

    private static final void runOnMainThread(g.r.c.l this_wrapGdxMainThread, boolean value) {
        g.r.d.k.e(this_wrapGdxMainThread, "$this_wrapGdxMainThread");
        this_wrapGdxMainThread.invoke(Boolean.valueOf(value));
    }
}
