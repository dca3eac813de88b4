/*
 * Holds one group of the singer index parsed from JSON: a list of top artists and a map from each
 * index key to that key's artists. parse fills both fields, and calculateMemSize then sums an
 * estimate over them. mIndexFirstChar only sets the order in which keys are shown, and the map
 * keeps whatever keys the JSON gave.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One group of the singer index: its top artists ("top") and all its artists grouped by the first
 * character of their names ("index", an object keyed "A".."Z" or "other").
 */
public class ArtistPlaza extends BaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The order in which the index keys are shown. "other" holds the names that start with no
	 * letter and is shown with a localized label.
	 */
	public static final String[] mIndexFirstChar = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"other" };

	public List<Artist> mTopList;

	public Map<String, List<ArtistIndex>> mArtistIndexMap;

	@Override
	public long calculateMemSize() {
		// Top artists add their full calculateMemSize, while index entries add only the length of
		// their names.
		long size = 0;
		if (mTopList != null) {
			for (Artist artist : mTopList) {
				if (artist != null) {
					size += artist.calculateMemSize();
				}
			}
		}
		if (mArtistIndexMap != null) {
			for (List<ArtistIndex> column : mArtistIndexMap.values()) {
				for (ArtistIndex artist : column) {
					size += artist.mName == null ? 0 : artist.mName.length();
				}
			}
		}
		return size;
	}

	@Override
	public String toString() {
		return "ArtistPlaza [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mTopList=" + mTopList + ", mArtistIndexMap="
				+ mArtistIndexMap + "]";
	}

	@Override
	protected void parse(JSONObject json) {
		JSONArray top = json.optJSONArray("top");
		mTopList = new JSONHelper<Artist>().parseJSONArray(top, new Artist());

		// When "index" is missing the map stays empty rather than null, so readers can look up
		// keys without a null check.
		Map<String, List<ArtistIndex>> map = new HashMap<String, List<ArtistIndex>>();
		JSONObject index = json.optJSONObject("index");
		if (index != null) {
			Iterator<?> it = index.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				JSONArray column = index.optJSONArray(key);
				// Keys are stored as the JSON gives them. For example, {"A":[..],"other":[..]}
				// yields a map with exactly the keys "A" and "other".
				map.put(key, new JSONHelper<ArtistIndex>().parseJSONArray(column, new ArtistIndex()));
			}
		}
		// The field is set only once the map is complete.
		mArtistIndexMap = map;
	}
}
