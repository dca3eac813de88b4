/*
 * Maps one focus-gallery JSON object onto an int type and plain string fields, and estimates its
 * memory by counting string characters.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.utils.TextUtil;

import org.json.JSONObject;

/**
 * One picture of the recommend page's focus gallery. mType says what mCode names: 1 artist id,
 * 2 album id, 3 topic code, 4 and 6 a web address, 7 a category, 16 a playlist id.
 */
public class FocusItem extends BaseObject {

	public int mType;
	public String mCode;
	public String mDescription;
	public String mImageUrl;
	public String mThumbUrl;

	@Override
	public String toString() {
		return "FocusItem [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mType=" + mType + ", mCode=" + mCode
				+ ", mDescription=" + mDescription + ", mImageUrl=" + mImageUrl
				+ ", mThumbUrl=" + mThumbUrl + "]";
	}

	@Override
	public long calculateMemSize() {
		// Counts characters, not bytes: "abc" in mCode and null everywhere else gives 3. mType
		// adds nothing.
		long size = 0;
		size += (mCode == null ? 0 : mCode.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mImageUrl == null ? 0 : mImageUrl.length());
		size += (mThumbUrl == null ? 0 : mThumbUrl.length());
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		// optInt gives 0 when "type" is missing or not a number, and 0 is none of the listed
		// types.
		mType = obj.optInt("type");
		// optString gives an empty string rather than null for a missing key, so these fields are
		// non-null after parse.
		mCode = obj.optString("code");
		mDescription = obj.optString("title");
		mImageUrl = obj.optString("pic");
		mThumbUrl = obj.optString("thumb");
		// Without a small picture the big one is shown in the thumb strip as well.
		if (TextUtil.isEmpty(mThumbUrl)) {
			mThumbUrl = mImageUrl;
		}
	}
}
