/*
 * One chart entry, with a bill id, name, catalog flag and artist flag, all kept as strings, plus a
 * boolean mobile flag. parse reads each from its JSON key. calculateMemSize sums the string
 * lengths and leaves out the boolean.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class TopList extends BaseObject {

	public String mBillId;
	public String mName;
	public String mInCata;
	public String mIsArtist;
	public boolean mIsMobile;

	@Override
	public String toString() {
		return "TopList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mBillId=" + mBillId + ", mName="
				+ mName + ", mInCata=" + mInCata + ", mIsArtist=" + mIsArtist
				+ "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mBillId == null ? 0 : mBillId.length());
		size += (mName == null ? 0 : mName.length());
		size += (mInCata == null ? 0 : mInCata.length());
		size += (mIsArtist == null ? 0 : mIsArtist.length());
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		mBillId = obj.optString("bill_id");
		mName = obj.optString("name");
		mInCata = obj.optString("in_cata");
		mIsArtist = obj.optString("is_artist");
		// True only when "ismobile" is 1. A missing or non-numeric value reads as 0 through
		// optInt, so it gives false.
		mIsMobile = (obj.optInt("ismobile") == 1);
	}

}
