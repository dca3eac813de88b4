/*
 * A radio category: a title, an id read from "cid", and its list of Channel objects taken from the
 * "channellist" array via JSONHelper. calculateMemSize adds the lengths of the title and id
 * strings to each channel's own estimate. Instances are built per JSON object, for example by
 * RadioList.parse through JSONHelper.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Radio extends BaseObject {

	public String mTitle;
	public String mId;
	public List<Channel> mItems;
	
	/**
	 * Appends to the current list, so setItems or parse must have assigned mItems before this is
	 * called.
	 */
	public void addItem(Channel item) {
		mItems.add(item);
	}

	public List<Channel> getItems() {
		return mItems;
	}
	
	public void setItems(List<Channel> items) {
		mItems = items;
	}
	
	@Override
	public String toString() {
		// The id is printed under the label mType.
		return "Radio [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mTitle=" + mTitle + ", mType=" + mId
				+ ", mItems=" + mItems + "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mId == null ? 0 : mId.length());
		if(!CollectionUtil.isEmpty(mItems)){
			for(Channel channel : mItems){
				if(channel == null){
					continue;
				}
				size += channel.calculateMemSize();
			}
		}
		return size;
	}
	
	@Override
	protected void parse(JSONObject obj) {
		// The JSON key "cid" fills mId. optString yields "" when a key is missing.
		mTitle = obj.optString("title");
		mId = obj.optString("cid");
		
		JSONArray array = obj.optJSONArray("channellist");
		List<Channel> truncatedArray = new JSONHelper<Channel>().parseJSONArray(array, new Channel());
		setItems(truncatedArray);
	}

}
