/*
 * Gson-mapped model of one playlist: its id, title, tag, description, play and collect counts,
 * cover images in three sizes, share link and song entries. Gson fills the annotated fields from
 * JSON keys, either directly or through parseCacheData, which builds a new instance from a cached
 * JSON string. convertMusicList then turns the nested PlaylistItem entries into Music objects, and
 * getPicLink chooses one cover URL. toString serializes the whole object back to JSON.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaylistInfo extends BaseObject{
	
	public String mErrno = "";
	@SerializedName("listid")
	public Integer listId;
	@SerializedName("title")
	public String title;
	@SerializedName("tag")
	public String tag;
	@SerializedName("desc")
	public String desc;
	@SerializedName("listenum")
	public String listeNum;
	@SerializedName("collectnum")
	public String collectNum;
	@SerializedName("pic_300")
	public String picLink300;
	@SerializedName("pic_500")
	public String picLink500;
	@SerializedName("pic_700")
	public String picLink700;
	@SerializedName("share")
	public String shareUrl;
	@SerializedName("content")
	public List<PlaylistItem> contentList;
	
	private static final long serialVersionUID = -1451680543770315104L;
	
	/**
	 * One song entry inside the playlist's "content" array, filled by Gson from the keys named in
	 * the annotations.
	 */
	public class PlaylistItem implements Serializable{
		
		@SerializedName("title")
		public String title;
		@SerializedName("album_title")
		public String album;
		@SerializedName("song_id")
		public Long songId;
		@SerializedName("author")
		public String author;
		@SerializedName("charge")
		public Integer charge;
		@SerializedName("relate_status")
		public Long relateStatus;
		@SerializedName("all_rate")
		public String bitrate;
		@SerializedName("havehigh")
		public Integer haveHigh;
		
		private static final long serialVersionUID = 4926185707989354394L;
		
		@Override
		public String toString() {
			Gson gson = new Gson();				
			return gson.toJson(this);			
		}

		/**
		 * Copies the song fields onto a new Music object. The id is built by string concatenation,
		 * so a songId of 123 becomes "123". relateStatus is not carried over.
		 */
		public Music convertToMusic(){
			Music music = new Music();
			music.mTitle = title;
			music.mId = songId + "";
			music.mAlbumTitle = album;
			music.mArtist = author;
			music.mCharge = charge;
			music.mAllRates = bitrate;
			music.mHaveHigh = haveHigh;
			return music;
		}
	}

	/**
	 * Always returns a list, never null: it is empty when contentList is null, and null entries in
	 * contentList are skipped. Otherwise there is one Music per entry, in the same order.
	 */
	public List<Music> convertMusicList(){
		ArrayList<Music> musicList = new ArrayList<Music>();
		if(contentList == null){
			return musicList;
		}
		for(PlaylistItem item : contentList){
			if(item == null){
				continue;
			}
			Music music = item.convertToMusic();
			musicList.add(music);
		}
		return musicList;
	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();				
		return gson.toJson(this);			
	}
	
	/**
	 * 搜索最清晰的封面图片
	 * @return
	 */
	public String getPicLink(){
		// Falls back from the 700 to the 500 to the 300 cover. For example, an empty picLink700
		// with a set picLink500 returns picLink500. When all three are null or empty, the 300
		// value is returned as it stands.
		String picLink = picLink700;
		// The null check comes first, so a null link falls through to the next size whatever
		// StringUtils.isEmpty does with null.
		if(picLink == null || StringUtils.isEmpty(picLink)){
			picLink = picLink500;
		}
		if(picLink == null || StringUtils.isEmpty(picLink)){
			picLink = picLink300;
		}
		return picLink;
	}

	@Override
	public BaseObject parseCacheData(String cache) {
		Gson gson = new Gson();
		PlaylistInfo obj = gson.fromJson(cache, PlaylistInfo.class);
		return obj;
	}
}
