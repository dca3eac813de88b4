/*
 * Holds a page of topics parsed from JSON. parse turns the "albumList" array into Topic objects
 * through JSONHelper and stores the total and a has-more flag. calculateMemSize adds the length of
 * the total to the size each topic reports.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicList extends BaseObject {
	public List<Topic> mItems;
	/**
	 * Kept as the raw string. getCount gives 0 when it is empty and throws NumberFormatException
	 * when it is not numeric.
	 */
	public String mCount;
	public boolean mHasMore;

	public void addItem(Topic album) {
		this.mItems.add(album);
	}

	public List<Topic> getItems() {
		return mItems;
	}

	public int getCount() {
		if (TextUtil.isEmpty(mCount)) {
			return 0;
		}
		return Integer.parseInt(mCount);
	}

	public void setItems(List<Topic> topicList) {
		this.mItems = topicList;
	}

	@Override
	public String toString() {
		return "TopicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mTotalCount=" + mCount + ", mItems="
				+ mItems + "]";
	}

	@Override
	public long calculateMemSize() {
		long length = 0;
		length += ((mCount == null ? 0 : mCount.length()));

		if (!CollectionUtil.isEmpty(mItems)) {
			for (Topic item : mItems) {
				if (null != item) {
					length += item.calculateMemSize();
				}
			}
		}

		return length;
	}

	@Override
	protected void parse(JSONObject jsonSource) {
		JSONArray jsonArray = jsonSource.optJSONArray("albumList");
		JSONHelper<Topic> helper = new JSONHelper<Topic>();
		List<Topic> topicList = helper.parseJSONArray(jsonArray, new Topic());
		setItems(topicList);
		mCount = jsonSource.optString("total");
		// optInt yields 0 for a missing or non-numeric value, so only an explicit 1 sets mHasMore.
		mHasMore = jsonSource.optInt("havemore") == 1;
	}
}
