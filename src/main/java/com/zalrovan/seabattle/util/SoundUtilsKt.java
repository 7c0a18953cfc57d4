/*
 * Small libGDX Sound helpers. playLooped starts a sound at a given volume, sets looping on that
 * playback instance and returns its id with the sound. setVolumeAndResume sets the volume of one
 * instance and resumes it.
 */
package com.zalrovan.seabattle.util;

import com.badlogic.gdx.audio.Sound;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class SoundUtilsKt {

    /**
     * @return pair of soundId and the sound
     * */
    public static final Pair<Long, Sound> playLooped(Sound sound, float volume, boolean loop) {
        // The id returned by play refers to this one playback instance, so setLooping affects only
        // it.
        long soundId = sound.play(volume);
        sound.setLooping(soundId, loop);
        return TuplesKt.to(soundId, sound);
    }

    public static Pair<Long, Sound> playLooped(Sound sound, float volume) {
        return playLooped(sound, volume, false);
    }

    public static Pair<Long, Sound> playLooped(Sound sound) {
        return playLooped(sound, 1.0F, false);
    }

    public static final Sound setVolumeAndResume(Sound sound, long soundId, float volume) {
        sound.setVolume(soundId, volume);
        sound.resume(soundId);
        return sound;
    }
}
