/*
 * Gson-mapped result of saving a favorites list. The "data" object carries the song count, the
 * list id and the ids of the saved songs. Both the outer and inner classes render themselves as
 * JSON in toString.
 */
package com.baidu.music.common.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SaveFavoriteListResult extends BaseObject{
	
	@SerializedName("data")
	public SaveFavoriteListResultData listData;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled by Gson from the keys "song_count", "list_id" and "songs". It is Serializable, so it
	 * can be stored along with its outer object.
	 */
	public class SaveFavoriteListResultData implements Serializable{
		
		@SerializedName("song_count")
		public int songCount;
		@SerializedName("list_id")
		public int listId;
		@SerializedName("songs")
		public List<Integer> songids;
		private static final long serialVersionUID = 1L;
		@Override
		public String toString() {
			Gson gson = new Gson();				
			return gson.toJson(this);			
		}

	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();				
		return gson.toJson(this);			
	}

}
