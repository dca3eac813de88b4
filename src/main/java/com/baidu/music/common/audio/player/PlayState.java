package com.baidu.music.common.audio.player;

/**
 * @package: com.baidu.music.common.audio.player
 * @fileName: PlayState.java
 * @description: 播放状态类
 */
public class PlayState {
    /** 缓冲状态 */
    public static final int BUFFING = 0;
    /** 播放状态 */
    public static final int PLAYING = 1;
    /** 暂停状态 */
    public static final int PAUSED = 2;
    /** 结束状态 */
    public static final int STOPED = 3;
}
