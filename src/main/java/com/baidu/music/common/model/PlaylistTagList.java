/*
 * Reads the "tags" string array of the tag answer into a list of strings, and estimates its memory
 * as the sum of the tag lengths.
 */
package com.baidu.music.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Playlist tags, in the server's order, from the "tags" array of strings. With a num parameter
 * the server sends only the first (hottest) num tags.
 */
public class PlaylistTagList extends BaseObject {

	private static final long serialVersionUID = 1L;

	public List<String> mList;

	@Override
	public long calculateMemSize() {
		long size = 0;
		if (mList != null) {
			for (String tag : mList) {
				// Counts characters: the tags "pop" and "rock" give 7, and a null entry adds 0.
				size += tag == null ? 0 : tag.length();
			}
		}
		return size;
	}

	@Override
	public String toString() {
		return "PlaylistTagList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mList=" + mList + "]";
	}

	@Override
	protected void parse(JSONObject obj) {
		JSONArray array = obj.optJSONArray("tags");
		// A missing "tags" array leaves an empty list, so mList is never null after parse.
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		mList = list;
	}
}
