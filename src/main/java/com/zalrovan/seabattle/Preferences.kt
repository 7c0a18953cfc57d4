/*
 * Holds the player's settings in memory with their defaults. load() replaces each one with its
 * stored value and keeps the current value when a key was never written. save() writes every
 * setting back and flushes. Both go through Gdx.app, so they can run only once the libGDX
 * application exists.
 */
package com.zalrovan.seabattle

import com.badlogic.gdx.Gdx

/**
 * The player's settings, kept in the game's preferences file so that they outlive a restart.
 */
class Preferences {
    var language = ""
    var sound = true
    var menuSound = true
    var volume = 1f
    var vibrate = true
    var bombAnimation = true
    var addMissingMarks = true

    /**
     * Returns this, so a new object can be loaded in one expression: Preferences().load().
     */
    fun load(): Preferences {
        val stored = Gdx.app.getPreferences(NAME)
        language = stored.getString(KEY_LANGUAGE, language)
        sound = stored.getBoolean(KEY_SOUND, sound)
        menuSound = stored.getBoolean(KEY_MENU_SOUND, menuSound)
        volume = stored.getFloat(KEY_VOLUME, volume)
        vibrate = stored.getBoolean(KEY_VIBRATE, vibrate)
        bombAnimation = stored.getBoolean(KEY_BOMB_ANIMATION, bombAnimation)
        addMissingMarks = stored.getBoolean(KEY_ADD_MISSING_MARKS, addMissingMarks)
        return this
    }

    fun save() {
        // Each put overwrites its key. Nothing reaches storage until the flush that ends the
        // chain.
        Gdx.app.getPreferences(NAME)
            .putString(KEY_LANGUAGE, language)
            .putBoolean(KEY_SOUND, sound)
            .putBoolean(KEY_MENU_SOUND, menuSound)
            .putFloat(KEY_VOLUME, volume)
            .putBoolean(KEY_VIBRATE, vibrate)
            .putBoolean(KEY_BOMB_ANIMATION, bombAnimation)
            .putBoolean(KEY_ADD_MISSING_MARKS, addMissingMarks)
            .flush()
    }

    /**
     * These strings are the stored keys. Renaming one makes load fall back to the default for that
     * setting.
     */
    companion object {
        private const val NAME = "SETTINGS"
        private const val KEY_LANGUAGE = "KEY_LANGUAGE"
        private const val KEY_SOUND = "KEY_SOUND"
        private const val KEY_MENU_SOUND = "KEY_MENU_SOUND"
        private const val KEY_VOLUME = "KEY_VOLUME"
        private const val KEY_VIBRATE = "KEY_VIBRATE"
        private const val KEY_BOMB_ANIMATION = "KEY_BOMB_ANIMATION"
        private const val KEY_ADD_MISSING_MARKS = "KEY_ADD_MISSING_MARKS"
    }
}
