/*
 * Quality levels, each tied to a fixed bitrate value that getBitrate returns.
 */
package com.baidu.music.common.audio.model;

/**
 * 音频质量描述对象
 * 
 */
public enum AudioQuality {
	LOW(64), MEDIUM(128), HIGH(192), INSANCE(320);
	private int bitrate;

	private AudioQuality(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getBitrate() {
		return this.bitrate;
	}
}
