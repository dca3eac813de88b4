/*
 * Parses a radio channel from JSON and keeps its songs as Music items. parse reads either the
 * object under "result" or the object itself. It fills the text fields and replaces mItems with
 * the list parsed from "songlist". calculateMemSize then adds the lengths of the text fields to
 * the size of each non-null song.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A radio channel. In a radio's "channellist" it carries the channel's name, id and picture;
 * the channel-song requests (baidu.ting.radio.getChannelSong and the artist, personal and
 * favourite channels) also fill mItems from "songlist", at the top level or under "result".
 */
public class Channel extends BaseObject {

	public String mName;
	public String mChannelName;
	public String mThumb;
	public String mCategory;
	public List<Music> mItems;

	/**
	 * mItems must already be non-null here, which means parse or setItems has to run first.
	 */
	public void addItem(Music item) {
		mItems.add(item);
	}

	public List<Music> getItems() {
		return mItems;
	}

	public void setItems(List<Music> items) {
		mItems = items;
	}

	@Override
	public String toString() {
		return "Channel [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mName=" + mName + ", mChannelName="
				+ mChannelName + ", mThumb=" + mThumb + ", mCategory="
				+ mCategory + ", mItems=" + mItems + "]";
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mName == null ? 0 : mName.length());
		size += (mChannelName == null ? 0 : mChannelName.length());
		size += (mThumb == null ? 0 : mThumb.length());
		size += (mCategory == null ? 0 : mCategory.length());
		// Null songs are skipped, so a list with gaps still gives a sum.
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music music : mItems) {
				if (music == null) {
					continue;
				}
				size += music.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		// The song requests wrap the channel in "result"; the channel list gives it flat.
		JSONObject channel = obj.optJSONObject("result");
		if (channel == null) {
			channel = obj;
		}
		mName = channel.optString("name");
		mChannelName = channel.optString("ch_name");
		// optString gives an empty string rather than null for a missing key, so an absent
		// "ch_name" falls back to "channel". For example, {"channel":"x"} gives mChannelName "x".
		if (mChannelName.length() == 0) {
			mChannelName = channel.optString("channel");
		}
		mThumb = channel.optString("thumb");
		mCategory = channel.optString("cate_name");

		JSONArray array = channel.optJSONArray("songlist");
		// When "songlist" is absent, optJSONArray returns null, that null goes to JSONHelper, and
		// whatever it returns becomes mItems.
		List<Music> items = new JSONHelper<Music>().parseJSONArray(array, new Music());
		setItems(items);
	}
}
