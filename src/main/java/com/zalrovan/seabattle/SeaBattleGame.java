/*
 * Base libGDX game that keeps the Platform and BluetoothManager given to its constructor and
 * tracks whether the app is paused, while subclasses supply the assets and navigator. The paused
 * flag is set after the framework's pause and cleared after its resume, so isPaused reflects the
 * latest lifecycle callback.
 */
package com.zalrovan.seabattle;

import com.badlogic.gdx.Game;
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager;
import com.zalrovan.seabattle.util.Assets;

public abstract class SeaBattleGame extends Game {
    public static final Companion companion;

    private boolean paused;

    private final Platform platform;
    private final BluetoothManager bluetoothManager;

    public enum GameMode {
        SINGLE, MULTIPLAYER_BY_BLUETOOTH, MULTIPLAYER_ONLINE, MULTIPLAYER_ON_DEVICE
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public SeaBattleGame(Platform platform, BluetoothManager bluetoothManager) {
        this.platform = platform;
        this.bluetoothManager = bluetoothManager;
    }

    public abstract Assets getAssets();

    public final BluetoothManager getBluetoothManager() {
        return this.bluetoothManager;
    }

    public abstract Navigator getNavigator();

    public final Platform getPlatform() {
        return this.platform;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    @Override
    public void pause() {
        super.pause();
        // The flag is set after super.pause, so the current screen's pause still sees isPaused
        // return false.
        this.paused = true;
    }

    @Override
    public void resume() {
        super.resume();
        this.paused = false;
    }

    static {
        companion = new Companion();
    }
}
