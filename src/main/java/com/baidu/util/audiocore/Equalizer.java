/*
 * Forwards equalizer and sound-effect settings to an attached AudioPlayer, narrowing each int
 * argument to a short before the call. Every setter checks the player first, so nothing happens
 * until one is attached through the constructor or setAudioPlayer. The AUDIO_EFFECT_ constants 0
 * to 13 serve two roles: each is an index into PRESET_EFFECT_NAMES, and each is the preset number
 * passed to useEQPreset.
 */
package com.baidu.util.audiocore;

import com.baidu.music.common.log.LogUtil;

public class Equalizer
{
    private static final String TAG = "Equalizer";

    public static final int AUDIO_EFFECT_NONE = 0;
    public static final int AUDIO_EFFECT_POP = 1;
    public static final int AUDIO_EFFECT_ROCK = 2;
    public static final int AUDIO_EFFECT_METAL = 3;
    public static final int AUDIO_EFFECT_JAZZ = 4;
    public static final int AUDIO_EFFECT_DANCE = 5;
    public static final int AUDIO_EFFECT_CLASSICAL = 6;
    public static final int AUDIO_EFFECT_FOLK = 7;
    public static final int AUDIO_EFFECT_HIPHOP = 8;
    public static final int AUDIO_EFFECT_LOUNGE = 9;
    public static final int AUDIO_EFFECT_BRUCE = 10;
    public static final int AUDIO_EFFECT_ACOUSTIC = 11;
    public static final int AUDIO_EFFECT_BASS_BOOST = 12;
    public static final int AUDIO_EFFECT_VOICE = 13;

    private AudioPlayer mAudioPlayer;
    /**
     * Sized 14 so that each AUDIO_EFFECT_ constant from 0 to 13 indexes its own Chinese display
     * label. The static block below fills every slot.
     */
    public static final String[] PRESET_EFFECT_NAMES = new String[14];

    static
    {
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_NONE] = "无";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_POP] = "流行";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_ROCK] = "摇滚";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_METAL] = "金属";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_JAZZ] = "爵士";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_DANCE] = "舞曲";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_CLASSICAL] = "古典";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_FOLK] = "民谣";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_HIPHOP] = "嘻哈";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_LOUNGE] = "沙发音乐";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_BRUCE] = "布鲁斯";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_ACOUSTIC] = "原声音乐";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_BASS_BOOST] = "低音增强";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_VOICE] = "人声";
    }

    /**
     * Leaves the player null, so every setter is a no-op until setAudioPlayer is called.
     */
    public Equalizer()
    {
    }

    public Equalizer(AudioPlayer audioPlayer)
    {
        mAudioPlayer = audioPlayer;
    }

    /**
     * Replaces any earlier player. Passing null turns the setters back into no-ops.
     */
    public void setAudioPlayer(AudioPlayer audioPlayer)
    {
        mAudioPlayer = audioPlayer;
    }

    /**
     * Set the EQ band level
     * 
     * @param pos eq band index
     * @param level eq level
     */
    public void setEQBandLevel(int pos, int level)
    {
        if (mAudioPlayer != null)
        {
            // The short cast keeps only the low 16 bits of each value, so an out-of-range value
            // wraps. For example, a level of 70000 arrives as 4464 (70000 - 65536).
            mAudioPlayer.setEQBandLevel((short) pos, (short) level);
        }
    }

    public void setEQPreampLevel(int level)
    {
        if (mAudioPlayer == null)
        {
        }
    }

    /**
     * Set the balance level
     * 
     * @param level balance level
     */
    public void setBalanceLevel(int level)
    {
        if (mAudioPlayer != null)
        {
            mAudioPlayer.setBalanceLevel((short) level);
        }
    }

    /**
     * Set the surround level
     * 
     * @param level surround level
     */
    public void setSurroundLevel(int level)
    {
        if (mAudioPlayer != null)
        {
            mAudioPlayer.setSurroundLevel((short) level);
        }
    }

    /**
     * Set the bass level
     * 
     * @param level bass level
     */
    public void setBassLevel(int level)
    {
        if (mAudioPlayer != null)
        {
            mAudioPlayer.setBassLevel((short) level);
        }
    }

    /**
     * effect must be 0 to 13. The name lookup on the next line runs before the null check, so an
     * out-of-range effect throws ArrayIndexOutOfBoundsException even when no player is attached.
     */
    public void setAudioEffect(int effect)
    {
        LogUtil.d(TAG, "setAudioEffect : " + PRESET_EFFECT_NAMES[effect]);
        if (mAudioPlayer != null)
        {
            LogUtil.d(TAG, "setAudioEffect 2 : " + PRESET_EFFECT_NAMES[effect]);
            // The same number that picked the label is sent as the preset id. For example, 12 logs
            // the bass-boost label and requests preset 12.
            mAudioPlayer.useEQPreset((short) effect);
        }
    }
}
