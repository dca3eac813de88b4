/*
 * One page of playlists, parsed from a JSON response. parse reads the "content" array into
 * Playlist objects via JSONHelper, along with the "total" and "havemore" strings. getCount and
 * hasMore turn those strings into a number and a flag for the caller. calculateMemSize estimates
 * the size from the total string and each playlist's own estimate.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistList extends BaseObject{

	public String mTotal;
	public String mHavemore;
	public List<Playlist> mList;

	public int getCount() {
		// An empty total counts as 0. A non-empty total must be a decimal integer, because
		// Integer.parseInt throws on anything else.
		return StringUtils.isEmpty(mTotal) ? 0 : Integer.parseInt(mTotal);
	}
	
	public boolean hasMore() {
		// True only when the string is exactly "1". A missing key reads as "" through optString,
		// so it gives false.
		return ("1").equals(mHavemore);
	}

	public void setList(List<Playlist> list) {
		mList = list;
	}

	public List<Playlist> getList() {
		return mList;
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mTotal == null ? 0 : mTotal.length());
		if(!CollectionUtil.isEmpty(mList)){
			for(Playlist playlist : mList){
				if(playlist == null){
					continue;
				}
				size += playlist.calculateMemSize();
			}
		}
		return size;
	}
	
	@Override
	public String toString() {
		return mTotal + "," + mList;
	}

	@Override
	protected void parse(JSONObject obj) {
		JSONArray artistsArray = obj.optJSONArray("content");
		List<Playlist> artistList = new JSONHelper<Playlist>().parseJSONArray(artistsArray, new Playlist());
		setList(artistList);
		mTotal = obj.optString("total");
		mHavemore = obj.optString("havemore");
	}

}
