/*
 * A single tag with a title and a class string, read from the "title" and "class" keys. The key
 * names are public constants so other code can use them. calculateMemSize sums the lengths of the
 * two strings.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class Tag extends BaseObject {
	
	public static final String CALSS = "class"; 
	public static final String TITLE = "title"; 
	
	public String mTitle;
	public String mClass;

	@Override
	public String toString() {
		return "Tag [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mTitle=" + mTitle + ", mClass="
				+ mClass + "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mClass == null ? 0 : mClass.length());
		return size;
	}
	
	@Override
	protected void parse(JSONObject obj) {
		// A null object leaves both fields unchanged instead of failing.
		if(obj != null){
			mTitle = obj.optString(TITLE);
			mClass = obj.optString(CALSS);
		}
	}
	

}
