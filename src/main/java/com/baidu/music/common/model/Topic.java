/*
 * Holds one topic parsed from a JSON object: its text fields, a cover picture and a list of
 * MusicList entries. parse fills the fields through optString, so a missing key gives an empty
 * string rather than null. It builds mItems through JSONHelper only when a "list" array is
 * present. calculateMemSize then adds the lengths of the strings to the size each non-null
 * MusicList reports for itself.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑信息实体类，实现专辑基本信息获取、专辑歌曲列表、专辑歌曲图片等
 * 
 */
public class Topic extends BaseObject {
	public String mName; // 专辑名称
	public String mPicture;// 专辑封面
	public String mBackground; // 专辑大图
	public String mDescription; // 描述
	public String mCreateTime; // 发布时间
	public String mCode; // 简短描述

	/**
	 * Stays null until setItems runs, and parse calls setItems only when the JSON carries a "list"
	 * array.
	 */
	public List<MusicList> mItems; // 歌单列表

	public void addMusic(MusicList musicList) {
		this.mItems.add(musicList);
	}

	public List<MusicList> getMusicLists() {
		return mItems;
	}

	public void setItems(List<MusicList> items) {
		this.mItems = items;
	}

	@Override
	public String toString() {
		return "Topic [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mAlbumName=" + mName + ", mAlbumPic="
				+ mPicture + ", " + "mDesc=" + mDescription + ", mCreateTime="
				+ mCreateTime + ", mCode=" + mCode + ", mSongItems=" + mItems
				+ "]";
	}

	@Override
	public long calculateMemSize() {
		// Counts characters, not bytes: a name "ab" and a code "xyz", with every other field null
		// or empty and no items, give 5.
		long length = 0;
		length += ((mName == null ? 0 : mName.length()));
		length += ((mPicture == null ? 0 : mPicture.length()));
		length += ((mBackground == null ? 0 : mBackground.length()));
		length += ((mDescription == null ? 0 : mDescription.length()));
		length += ((mCreateTime == null ? 0 : mCreateTime.length()));
		length += ((mCode == null ? 0 : mCode.length()));

		if (!CollectionUtil.isEmpty(mItems)) {
			for (MusicList item : mItems) {
				if (null != item) {
					length += item.calculateMemSize();
				}
			}
		}

		return length;
	}

	@Override
	protected void parse(JSONObject jsonSource) {
		mCreateTime = jsonSource.optString("createTime");
		mName = jsonSource.optString("name");
		// The cover falls back from pic_qq to pic_s640 to pic, keeping the first value that
		// TextUtil.isEmpty does not reject.
		mPicture = jsonSource.optString("pic_qq");
		if (TextUtil.isEmpty(mPicture)) {
			mPicture = jsonSource.optString("pic_s640");
		}
		if (TextUtil.isEmpty(mPicture)) {
			mPicture = jsonSource.optString("pic");
		}
		mBackground = jsonSource.optString("ipadBackground");
		mCode = jsonSource.optString("code");
		mDescription = jsonSource.optString("desc");

		JSONArray jsonArray = jsonSource.optJSONArray("list");
		if (null != jsonArray) {
			JSONHelper<MusicList> helper = new JSONHelper<MusicList>();
			List<MusicList> items = helper.parseJSONArray(jsonArray, new MusicList());
			setItems(items);
		}
	}
}
