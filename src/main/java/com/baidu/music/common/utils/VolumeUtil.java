package com.baidu.music.common.utils;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.phone.App;

/**
 * @Desc Manage volume utilities
 */
public class VolumeUtil {

    private static boolean sIsMuted = false;

    /**
     * Read once when the class loads. While set, the volume-changing methods do nothing.
     */
    private static boolean MONKEY = App.isMonkeyTest();

    /**
     * Set volume
     * 
     * @param volume music stream volume
     */
    public static void setStreamVolume(int volume) {
        if (!MONKEY) {
            AudioManager audioManager = (AudioManager) BaseApplication.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // Flags start at 0, so the clears keep them 0: the change shows no volume UI and plays
            // no sound.
            int flags = 0;
            flags &= ~AudioManager.FLAG_SHOW_UI;
            flags &= ~AudioManager.FLAG_PLAY_SOUND;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
        }
    }

    /**
     * Get current volume
     */
    public static int getStreamVolume() {
        int ret = 0;
        AudioManager audioManager = (AudioManager) BaseApplication.getAppContext().getSystemService(
                Context.AUDIO_SERVICE);
        // While the music is muted, this reports 0 instead of the music stream volume.
        if (!sIsMuted) {
            ret = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return ret;
    }

    /**
     * Get maximum volume
     */
    public static int getMaxVolume() {
        AudioManager audioManager = (AudioManager) BaseApplication.getAppContext().getSystemService(
                Context.AUDIO_SERVICE);
        // Not guarded by the monkey flag, so it always queries the music stream.
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Increase volume
     */
    public static void increaseVolume() {
        if (!MONKEY) {
            AudioManager audioManager = (AudioManager) BaseApplication.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            int flags = 0;
            flags &= ~AudioManager.FLAG_SHOW_UI;
            flags &= ~AudioManager.FLAG_PLAY_SOUND;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, flags);
        }
    }

    /**
     * Decrease volume
     */
    public static void decreaseVolume() {
        if (!MONKEY) {
            AudioManager audioManager = (AudioManager) BaseApplication.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            int flags = 0;
            flags &= ~AudioManager.FLAG_SHOW_UI;
            flags &= ~AudioManager.FLAG_PLAY_SOUND;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, flags);
        }
    }

    /**
     * On mute or mute is turned off
     */
    public static void toggleMuteVolume() {
        if (!MONKEY) {
            AudioManager audioManager = (AudioManager) BaseApplication.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // The new state is the inverse of the current music mute; only the music stream is
            // muted, the microphone is left alone.
            sIsMuted = !sIsMuted;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, sIsMuted);
        }
    }

}
