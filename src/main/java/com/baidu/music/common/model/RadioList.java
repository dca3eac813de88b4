/*
 * A list of Radio categories parsed from the "result" array of a response. Each element is turned
 * into a Radio by JSONHelper using a Radio prototype. The memory estimate is the sum of the
 * non-null radios' estimates.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioList extends BaseObject {

	public List<Radio> mItems;

	/**
	 * Needs mItems to be assigned first, through setItems or parse.
	 */
	public void addItem(Radio item) {
		mItems.add(item);
	}

	public List<Radio> getItems() {
		return mItems;
	}
	
	public void setItems(List<Radio> items) {
		mItems = items;
	}
	
	@Override
	public String toString() {
		return "RadioList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mItems=" + mItems + "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		if(!CollectionUtil.isEmpty(mItems)){
			for(Radio radio : mItems){
				if(radio == null){
					continue;
				}
				size += radio.calculateMemSize();
			}
		}
		return size;
	}
	
	@Override
	protected void parse(JSONObject obj) {
		// parse replaces mItems with whatever JSONHelper returns for this array.
		JSONArray categoryArray = obj.optJSONArray("result");
		List<Radio> angleArray = new JSONHelper<Radio>().parseJSONArray(categoryArray, new Radio());
		setItems(angleArray);
	}

}
