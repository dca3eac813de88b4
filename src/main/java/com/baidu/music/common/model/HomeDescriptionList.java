package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The descriptions of the home page parts (method baidu.ting.plaza.getPartDesc). Each entry has
 * the id, content and type keys that TopListDescription reads.
 */
public class HomeDescriptionList extends BaseObject {

	public List<TopListDescription> mItems;

	public void setItems(List<TopListDescription> items) {
		mItems = items;
	}

	public List<TopListDescription> getItems() {
		return mItems;
	}

	@Override
	public String toString() {
		return "HomeDescriptionList [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", mItems="
				+ mItems + "]";
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (TopListDescription data : mItems) {
				if (data == null) {
					continue;
				}
				size += data.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		JSONArray array = obj.optJSONArray("desc");
		List<TopListDescription> items = new JSONHelper<TopListDescription>()
				.parseJSONArray(array, new TopListDescription());
		setItems(items);
	}
}
