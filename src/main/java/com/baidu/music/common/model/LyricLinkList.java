/*
 * Parses a lyric search answer into LyricLink entries, each holding a song id, a title, an artist
 * and the link its lyric can be fetched from. parse hands the "result" array to JSONHelper with a
 * LyricLink template and stores the list through setItems. calculateMemSize sums the entries'
 * character counts.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lyric links found by a lyric search (method baidu.ting.search.lrcys): a "result" array of
 * songs, each with its "lrclink".
 */
public class LyricLinkList extends BaseObject {

	public List<LyricLink> mItems;

	/**
	 * One search hit. Its fields are null until parse, and afterwards they are non-null, with an
	 * empty string for a missing key.
	 */
	public static class LyricLink extends BaseObject {
		public String mSongId;
		public String mTitle;
		public String mArtist;
		public String mLrcLink;

		@Override
		public String toString() {
			return "LyricLink [mSongId=" + mSongId + ", mTitle=" + mTitle
					+ ", mArtist=" + mArtist + ", mLrcLink=" + mLrcLink + "]";
		}

		@Override
		public long calculateMemSize() {
			long size = 0;
			size += (mSongId == null ? 0 : mSongId.length());
			size += (mTitle == null ? 0 : mTitle.length());
			size += (mArtist == null ? 0 : mArtist.length());
			size += (mLrcLink == null ? 0 : mLrcLink.length());
			return size;
		}

		@Override
		protected void parse(JSONObject obj) {
			mSongId = obj.optString("song_id");
			mTitle = obj.optString("title");
			// The artist is read from the "author" key.
			mArtist = obj.optString("author");
			mLrcLink = obj.optString("lrclink");
		}
	}

	public void setItems(List<LyricLink> items) {
		mItems = items;
	}

	public List<LyricLink> getItems() {
		return mItems;
	}

	@Override
	public String toString() {
		return "LyricLinkList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mItems=" + mItems + "]";
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		// A null or empty list and null entries add nothing. Example: one link with a 3-character
		// id and null elsewhere gives 3.
		if (!CollectionUtil.isEmpty(mItems)) {
			for (LyricLink link : mItems) {
				if (link == null) {
					continue;
				}
				size += link.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		// This is null when "result" is missing or is not an array; it goes to JSONHelper
		// unchanged.
		JSONArray array = obj.optJSONArray("result");
		List<LyricLink> items = new JSONHelper<LyricLink>().parseJSONArray(array, new LyricLink());
		setItems(items);
	}
}
