/*
 * Each constant carries its lower-case suffix, e.g. M4A.getFilesuffix() is "m4a".
 */
package com.baidu.music.common.audio.taglib;

/**
 * Audio file formats known by their file suffix (without the dot).
 */
public enum SupportedFileFormat {
	MP3("mp3"),
	M4A("m4a");

	private final String mFilesuffix;

	private SupportedFileFormat(String filesuffix) {
		mFilesuffix = filesuffix;
	}

	public String getFilesuffix() {
		return mFilesuffix;
	}
}
