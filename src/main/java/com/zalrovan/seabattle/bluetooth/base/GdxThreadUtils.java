/*
 * Runs block with the given requirement later, on the libGDX application thread, by posting it
 * through Gdx.app. The method returns before block executes.
 */
package com.zalrovan.seabattle.bluetooth.base;

import com.badlogic.gdx.Gdx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GdxThreadUtils {
    public static final void wrapGdxMainThread(Function1<? super BluetoothRequirement, Unit> block, BluetoothRequirement requirement) {
        Gdx.app.postRunnable(() -> {
            block.invoke(requirement);
        });
    }
}
