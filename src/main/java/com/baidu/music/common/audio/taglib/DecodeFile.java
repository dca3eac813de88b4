/*
 * Mutable fields with no logic or checks. Each starts null or 0 until the scanner or MediaDecoder
 * sets it.
 */
package com.baidu.music.common.audio.taglib;

/**
 * A local music file found by the scanner. The scanner sets where the file is; MediaDecoder fills in
 * the tags, and the database row is built from both.
 */
public class DecodeFile {
	/** Absolute path of the file. */
	public String path;
	/** File name with its extension. */
	public String filename;
	/** The folder that holds the file. */
	public String savepath;
	/** Last modification, in seconds. */
	public long modifyTime;
	/** Size in bytes. */
	public long size;
	/** Id of the file in the system media store; 0 when not known. */
	public long mediaStoreId;

	/** Tags read from the file; null or empty when the file has none. */
	public String title;
	/**
	 * Same rule as title: null when no tag was read, and possibly empty after trimming.
	 */
	public String artist;
	public String album;
}
