/*
 * Turns the "list" array of the focus answer into FocusItem objects through JSONHelper, with a
 * fresh FocusItem as the template for the entries' type. size and calculateMemSize both tolerate a
 * null list and null entries.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Focus pictures of the recommend page, one FocusItem per entry of the "list" array. mItems stays
 * null until parse runs.
 */
public class FocusList extends BaseObject {

	private static final long serialVersionUID = 1L;

	private List<FocusItem> mItems;

	public List<FocusItem> getItems() {
		return mItems;
	}

	public int size() {
		// Gives 0 both before parse and for an empty list, so callers need not null-check getItems
		// first.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (FocusItem item : mItems) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}

	@Override
	public String toString() {
		return "FocusList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mItems=" + mItems + "]";
	}

	@Override
	protected void parse(JSONObject obj) {
		// This is null when "list" is missing or is not an array; it is passed on to JSONHelper
		// unchanged.
		JSONArray array = obj.optJSONArray("list");
		mItems = new JSONHelper<FocusItem>().parseJSONArray(array, new FocusItem());
	}
}
