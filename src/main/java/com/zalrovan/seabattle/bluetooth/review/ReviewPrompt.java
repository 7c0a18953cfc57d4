/*
 * Keeps a counter stored in the IN_APP_REVIEW preferences: the constructor loads it, and tickStart
 * either increments or resets it and flushes it to storage. show throws unless a subclass
 * overrides it, and onInit is an empty hook run during construction.
 */
package com.zalrovan.seabattle.bluetooth.review;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zalrovan.seabattle.SeaBattleGame;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ReviewPrompt {
    private final Object context;
    private final SeaBattleGame game;
    private int launchCount;
    private boolean active;
    public static final Companion companion = new Companion(null);

    public ReviewPrompt(Object context, SeaBattleGame game) {
        this.context = context;
        this.game = game;
        this.active = true;
        // onInit runs before loadCount, so an override sees launchCount still 0.
        onInit();
        loadCount();
    }

    public Object getContext() {
        return this.context;
    }

    public final SeaBattleGame getGame() {
        return this.game;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    protected void onInit() {}

    // Throws NullPointerException unless overridden.
    public void show() {
        throw null;
    }

    private final void loadCount() {
        // If the preferences object is null the field stays 0, and a missing key also yields the
        // default 0.
        Preferences preferences = Gdx.app.getPreferences("IN_APP_REVIEW");
        if (preferences != null) {
            this.launchCount = preferences.getInteger("KEY_COUNT", 0);
        }

    }

    /**
     * Synchronized so two callers cannot both read the same launchCount and save the same next
     * value; with a stored 3, tickStart(false) saves 4 and tickStart(true) saves 0.
     */
    public final synchronized void tickStart(boolean toReset) {
        Preferences preferences = Gdx.app.getPreferences("IN_APP_REVIEW");
        if (preferences != null) {
            int launchCountNew;
            if (toReset) {
                launchCountNew = 0;
            } else {
                launchCountNew = this.launchCount + 1;
            }

            this.launchCount = launchCountNew;
            preferences.putInteger("KEY_COUNT", launchCountNew);
            // libGDX preferences are written to storage only on flush, so skipping it can lose the
            // new count when the app exits.
            preferences.flush();
        }

    }

    // Default-argument bridge: bit 1 of mask makes toReset false.
    public static void tickStart$default(ReviewPrompt prompt, boolean toReset, int mask, Object superMarker) {
        if (superMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tickStart");
        } else {
            // GameScreen.hide passes mask 1, so toReset is forced false and the stored count goes
            // up by one.
            if ((mask & 1) != 0) {
                toReset = false;
            }

            prompt.tickStart(toReset);
        }
    }
}
