/*
 * A list of Tag objects parsed from the "taglist" array. Each element goes through JSONHelper with
 * a Tag prototype. The memory estimate is the sum of the non-null tags' estimates. mItems is
 * private and stays null until setItems or parse assigns it.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagList extends BaseObject{
	
	private List<Tag> mItems;

	/**
	 * Requires mItems to be assigned first.
	 */
	public void addItem(Tag item) {
		mItems.add(item);
	}

	public List<Tag> getItems() {
		return mItems;
	}
	
	public void setItems(List<Tag> items) {
		mItems = items;
	}
	
	@Override
	public String toString() {
		return "TagList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mItems=" + mItems + "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		if(!CollectionUtil.isEmpty(mItems)){
			for(Tag tag : mItems){
				if(tag == null){
					continue;
				}
				size += tag.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		JSONArray array = obj.optJSONArray("taglist");
		// Unlike the other list models here, a missing "taglist" leaves mItems as it was rather
		// than replacing it.
		if(array != null){
			List<Tag> truncatedArray = new JSONHelper<Tag>().parseJSONArray(array, new Tag());
			setItems(truncatedArray);
		}
	}

}
