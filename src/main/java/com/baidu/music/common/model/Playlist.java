/*
 * Describes one recommended playlist entry parsed from JSON: its id, two cover image URLs, icon
 * size, title, listen and collect counts as text, and tags.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

/**
 * 推荐歌单列表实体类
 */

public class Playlist extends BaseObject {

	public String mId;
	public String mWideImageUrl;
	public String mImageUrl;
	public int iconWith;
	public int iconHeight;
	public String mTitle;
	public String mListenNum;
	public String mCollectNum;
	public String mTags;

	@Override
	public long calculateMemSize() {
		long size = 0L;
		size += (this.mId==null?0:this.mId.length());
		size += (this.mWideImageUrl==null?0:this.mWideImageUrl.length());
		size += (this.mImageUrl==null?0:this.mImageUrl.length());
		size += (this.mTitle==null?0:this.mTitle.length());
		size += (this.mListenNum==null?0:this.mListenNum.length());
		return size;
	}

	@Override
	public String toString() {
		return "[" + mId + "," + mWideImageUrl 
				+ "," + mImageUrl + "," + mTitle + "," + mListenNum + "]";
	}

	@Override
	protected void parse(JSONObject obj) {
		mId = obj.optString("listid");
		mWideImageUrl = obj.optString("pic_w300");
		mImageUrl = obj.optString("pic_300");
		iconWith = obj.optInt("width");
		iconHeight = obj.optInt("height");
		mTitle = obj.optString("title");
		mListenNum = obj.optString("listenum");
		mCollectNum = obj.optString("collectnum");
		mTags = obj.optString("tag");
	}

}
