package com.baidu.music.audio.equalizer;

public class EqualizerConfig {

    /**
     * The equalizer level.
     * -1  AutoAdapt based on the specified song.
     * -2  Custom defined by the user.
     * 0   Close equalizer.
     * 1   Defined by the specified value.
     */
    public static final int AUTO_ADAPTE = -1;   // 根据歌曲的风格自动设定
    public static final int CUSTOM = -2;        // 改代表用户自定义的均衡器

    public static final int NONE = 0; // 默认无
    public static final int POP = 1; // 流行
    public static final int ROCK = 2; // 摇滚
    public static final int CLASSICAL = 3;// 古典
    public static final int JAZZ = 4; // 爵士
    public static final int FOLK = 5; // 民族
    public static final int VOICE = 6; // 人声
    public static final int DANCE = 7; // 舞曲
    public static final int TREBLE_BOOST = 8; // 高声调
    public static final int BASS_BOOST = 9; // 低音增强
    /**
     * EqualizerController returns this for negative equalizer types, and for NONE or anything
     * above BASS_BOOST when auto-set is on.
     */
    public static final int EQUALIZER_DEFAULT = 99;

    /**
     * init value for equalizer/surround/replaygain
     */
    public static final int INIT_EQUALIZER = -1;
    public static final int INIT_SURROUND_LEVEL = 19;
    public static final int INIT_SURROUND_ANGLE = 135;
    public static final boolean INIT_REPLAY_REGAIN_ENABLED = true;
    
    /**
     * Replay gain is stored as an int of gain times 100, truncated toward zero, so 2.0 becomes 200
     * and 0.456 becomes 45.
     */
    public static final int REPLAYGAIN_MODULUS = 100;
    public static final double REPLAYGAIN_DEFAULT = 1.77;
    
}
