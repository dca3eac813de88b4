/*
 * The chart descriptions from the "desc" array of a response. Each element is parsed through
 * JSONHelper into a TopListDescription. calculateMemSize sums the non-null entries' estimates.
 * mItems is null until setItems or parse assigns it.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopListDescriptionList extends BaseObject {

	public List<TopListDescription> mItems;

	public void setItems(List<TopListDescription> items) {
		mItems = items;
	}

	/**
	 * Requires mItems to be assigned first, through setItems or parse.
	 */
	public void addItem(TopListDescription item) {
		mItems.add(item);
	}

	public List<TopListDescription> getItems() {
		return mItems;
	}
	@Override
	public String toString() {
		return "TopListDescriptionList [mItems=" + mItems + "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		if(!CollectionUtil.isEmpty(mItems)){
			for(TopListDescription data : mItems){
				if(data == null){
					continue;
				}
				size += data.calculateMemSize();
			}
		}
		return size;
	}
	
	@Override
	protected void parse(JSONObject obj) {
		// Every parse replaces mItems with the list JSONHelper builds from this array.
		JSONArray array = obj.optJSONArray("desc");
		List<TopListDescription> truncatedArray = new JSONHelper<TopListDescription>().parseJSONArray(array, new TopListDescription());
		setItems(truncatedArray);
	}
}
