package com.baidu.music.common.audio.model;

/**
 * 播放音频类
 * 
 */
public class AudioType {
	/** 本地音频 */
	public static final int LOCAL = 0;

	/** 流播放 */
	public static final int STREAM = 1;
}
