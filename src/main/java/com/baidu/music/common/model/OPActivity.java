/*
 * Carries the state of an activity read from JSON: whether it is active, a status code, a tips
 * mark and a URL.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class OPActivity extends BaseObject {
	public static final int STATUS_OK = 1;
	public static final int STATUS_UNSTARTED = 0;
	
	public boolean mActive = false;
	public int mStatus = STATUS_UNSTARTED;
	public int mTipMark = 0;
	public String mUrl;
	
	@Override
	public long calculateMemSize() {
		long size = 0L;
		// Counts 4 for each of the three non-string fields, plus the URL's length.
		size += 4L+4L+4L;
		size += (mUrl==null?0:mUrl.length());
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		// True only when "active" is exactly 1; a missing key gives 0 and so false.
		mActive = obj.optInt("active") == 1;
		mStatus = obj.optInt("status");
		mTipMark = obj.optInt("tips");
		mUrl = obj.optString("url");
	}

	@Override
	public String toString() {
		return "OPActivity [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mActive=" + mActive + ", mStatus="
				+ mStatus + ", mTipMark=" + mTipMark + ", mUrl=" + mUrl + "]";
	}
	
	
}
