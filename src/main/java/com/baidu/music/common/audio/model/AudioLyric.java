/*
 * Wraps lyric data read from a file. parseFromFile builds a new LyricData and passes the file to
 * its init before returning the wrapper.
 */
package com.baidu.music.common.audio.model;

import com.baidu.music.common.model.LyricData;

import java.io.File;

public class AudioLyric {

	private LyricData lyricData;

	void release() {

	}

	public static AudioLyric parseFromFile(File lyricFile) {
		AudioLyric audioLyric = new AudioLyric();
		audioLyric.lyricData = new LyricData();
		audioLyric.lyricData.init(lyricFile);
		return audioLyric;
	}
}
