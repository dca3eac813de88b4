/*
 * Names of popular artists for search, parsed from the "artist" array of a response. The names are
 * kept as plain strings in mItems, which starts as an empty list.
 */
package com.baidu.music.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHotArtistList extends BaseObject{

	public List<String> mItems = new ArrayList<String>();
	public void addItem(String item) {
		mItems.add(item);
	}
	
	public void setItem(List<String> items) {
		mItems = items;
	}
	
	public List<String> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject obj) {
		JSONArray ArtistList= obj.optJSONArray("artist");
		// A missing or empty array returns early and keeps whatever mItems held before.
		if(ArtistList == null || ArtistList.length() == 0){
			return;
		}
		ArrayList<String> truncatedArray = new ArrayList<String>();
		int length = ArtistList.length();
		// Non-object entries are skipped. An object without "name" still adds "", because
		// optString defaults to "". The new list then replaces mItems as a whole.
		for (int i = 0; i < length; i++) {
			JSONObject artist = ArtistList.optJSONObject(i);
			if(artist != null){
				String item = artist.optString("name");
				truncatedArray.add(item);
			}
		}
		setItem(truncatedArray);
	}

}
