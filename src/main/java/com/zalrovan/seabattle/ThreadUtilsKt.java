/*
 * Defers a Boolean callback onto the libGDX render thread. wrapGdxMainThread captures the value
 * and posts a runnable, so the action runs on a later frame rather than immediately on the calling
 * thread.
 */
package com.zalrovan.seabattle;

import com.badlogic.gdx.Gdx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ThreadUtilsKt {
    public static final void wrapGdxMainThread(Function1<? super Boolean, Unit> action, boolean value) {
        Intrinsics.checkNotNullParameter(action, "<this>");
        Gdx.app.postRunnable(() -> runOnMainThread(action, value));
    }

    private static final void runOnMainThread(Function1<? super Boolean, Unit> this_wrapGdxMainThread, boolean value) {
        Intrinsics.checkNotNullParameter(this_wrapGdxMainThread, "$this_wrapGdxMainThread");
        this_wrapGdxMainThread.invoke(Boolean.valueOf(value));
    }
}
