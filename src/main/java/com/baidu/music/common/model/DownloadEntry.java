/*
 * Parses the download answer into a Music and the list of MusicFile objects the song can be
 * fetched as. parse lets Music read its own part first, then settles mItems so that it and the
 * music's item list are the same list whenever either form of "bitrate" is present.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer to a song download request (method baidu.ting.song.down): the song under
 * "songinfo" and its files under "bitrate", one object or an array of them. Not the download
 * queue's entry, which is com.baidu.music.common.download.DownloadEntry.
 */
public class DownloadEntry extends BaseObject {

	public Music mMusic;
	public List<MusicFile> mItems;

	public Music getMusic() {
		return mMusic;
	}

	public List<MusicFile> getItems() {
		return mItems;
	}

	@Override
	public String toString() {
		return "DownloadEntry [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mMusic=" + mMusic + ", mItems="
				+ mItems + "]";
	}

	@Override
	public long calculateMemSize() {
		// Sums the parts' own estimates. A null part or a null file adds nothing, so before parse
		// this gives 0.
		long size = 0;
		if (mMusic != null) {
			size += mMusic.calculateMemSize();
		}
		if (mItems != null) {
			for (MusicFile file : mItems) {
				if (file == null) {
					continue;
				}
				size += file.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		// Music reads "songinfo" and a single "bitrate" object itself.
		mMusic = new Music();
		mMusic.parse(obj);

		// An array under "bitrate" wins over whatever Music read, and mMusic is given that same
		// list so both stay in step.
		JSONArray array = obj.optJSONArray("bitrate");
		if (array != null) {
			mItems = new JSONHelper<MusicFile>().parseJSONArray(array, new MusicFile());
			mMusic.setItems(mItems);
		} else if (mMusic.getItems() != null) {
			// A single bitrate object, as read by Music, is reused rather than parsed twice.
			mItems = mMusic.getItems();
		} else {
			// Neither form is present: an empty list, so mItems is never null after parse, while
			// mMusic keeps whatever Music left.
			mItems = new ArrayList<MusicFile>();
		}
	}
}
