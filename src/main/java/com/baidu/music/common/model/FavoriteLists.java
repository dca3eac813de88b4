/*
 * Holds one page of cloud lists, which Gson maps field by field through the SerializedName keys.
 * toString goes the other way and renders the object back as JSON under those same keys.
 * FavoriteListsItem is one list on the page.
 */
package com.baidu.music.common.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's cloud lists, filled by Gson. havemore is 1 while more pages follow; the
 * reader expects the error code 50000 on success.
 */
public class FavoriteLists extends BaseObject {

	private static final long serialVersionUID = 1L;

	@SerializedName("havemore")
	public int havemore;

	@SerializedName("list")
	public List<FavoriteListsItem> mItems;

	/**
	 * id and song_count are numeric strings; create_time is in milliseconds.
	 */
	public static class FavoriteListsItem implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("id")
		public String id;
		@SerializedName("title")
		public String title;
		@SerializedName("song_count")
		public String song_count;
		@SerializedName("create_time")
		public long create_time;
		@SerializedName("pic_180")
		public String pic_180;

		@Override
		public String toString() {
			// A new Gson on every call. The output uses the SerializedName keys, so it reads like
			// the server's JSON.
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}

	@Override
	public String toString() {
		// Gson also writes the non-transient fields inherited from BaseObject, so the error code
		// appears in the output.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
