/*
 * The list of charts from the "bill_list" array of a response. Each element is parsed into a
 * TopList through JSONHelper. calculateMemSize sums the non-null entries' estimates. mItems is
 * null until setItems or parse assigns it.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopLists extends BaseObject {

	public List<TopList> mItems;

	public void setItems(List<TopList> items) {
		mItems = items;
	}
	
	/**
	 * While mItems is null, the item is dropped without an error.
	 */
	public void addItem(TopList item) {
		if(mItems != null){
			mItems.add(item);
		}
	}

	public List<TopList> getItems() {
		return mItems;
	}

	@Override
	public String toString() {
		return "TopLists [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mItems=" + mItems + "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		if(!CollectionUtil.isEmpty(mItems)){
			for(TopList topList : mItems){
				if(topList == null){
					continue;
				}
				size += topList.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		// Every parse replaces mItems with the list JSONHelper builds from this array.
		JSONArray array = obj.optJSONArray("bill_list");
		List<TopList> truncatedArray = new JSONHelper<TopList>().parseJSONArray(array, new TopList());
		setItems(truncatedArray);
	}

}
