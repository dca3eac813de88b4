/*
 * The result of a song search. parse reads the query, related words, song list, total count and
 * optional artist and album sections from one JSON object. addSearchResult appends another
 * result's songs to this one, so several parsed pages can be merged into a single list.
 * calculateMemSize adds the string lengths, the nested estimates and each song's estimate.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult extends BaseObject {
	
	public String mQuery;
	public String mRsWords;
	public int mCount;
	public Artist mArtist;
	public Album mAlbum;
	/**
	 * Starts empty, so addItem and addSearchResult work before any parse.
	 */
	public ArrayList<Music> mItems = new ArrayList<Music>();
	
	public void addItem(Music item) {
		mItems.add(item);
	}
	
	public ArrayList<Music> getItems() {
		return mItems;
	}
	
	/**
	 * Only the songs are merged. The query, count, artist and album of the other result are
	 * ignored.
	 */
	public void addSearchResult(SearchResult searchResult){
		mItems.addAll(searchResult.getItems());
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (mQuery == null ? 0 : mQuery.length());
		size += (mRsWords == null ? 0 : mRsWords.length());
		size += (mArtist == null ? 0 : mArtist.calculateMemSize());
		size += (mAlbum == null ? 0 : mAlbum.calculateMemSize());
		// A constant 4 is added whatever mCount holds.
		size += 4;
		if(!CollectionUtil.isEmpty(mItems)){
			for(Music music : mItems){
				if(music == null){
					continue;
				}
				size += music.calculateMemSize();
			}
		}
		return size;
	}
	
	@Override
	protected void parse(JSONObject obj) {
		mQuery = obj.optString("query");
		mRsWords = obj.optString("rs_words");
		
		// mItems is replaced only when "song_list" is present. Otherwise songs added earlier
		// remain.
		if (obj.has("song_list")) {
			JSONArray array = obj.optJSONArray("song_list");
			ArrayList<Music> trucatedArray = new JSONHelper<Music>().parseJSONArray(array, new Music());
			mItems = trucatedArray;
		}
		
		// only change mCount if the pages object is present
		JSONObject pageObj = obj.optJSONObject("pages");
		if(pageObj != null){
			mCount = pageObj.optInt("total");
		}
		
		if(obj.has("artist")){
			// The nested artist object is turned back into text and handed to Artist's own string
			// parse. Album is handled the same way below.
			mArtist = new Artist();
			mArtist.parse(obj.optJSONObject("artist").toString());
		}
		
		if(obj.has("album")){
			mAlbum = new Album();
			mAlbum.parse(obj.optJSONObject("album").toString());
		}
	}

	@Override
	public String toString() {
		return "SearchResult [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mQuery=" + mQuery + ", mRsWords="
				+ mRsWords + ", mArtist=" + mArtist + ", mAlbum=" + mAlbum +", mCount="
				+ mCount + "]";
	}
	
}
