/*
 * Typeahead suggestions for search. parse fills separate song, artist and album lists from the
 * "song", "artist" and "album" arrays, then calls getSuggestionString(false) to flatten them into
 * mItems. Each mItems entry is a SuggestionData tagged with its type. A caller can rebuild mItems
 * later in artist-only mode by calling getSuggestionString(true) on the same lists.
 * calculateMemSize counts only the flattened entries, not the three source lists.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestion extends BaseObject {

	public List<Music> mMusicList;
	public List<Album> mAlbumList;
	public List<Artist> mArtistList;
	/**
	 * Initialized here and cleared and refilled in place by getSuggestionString, so the same list
	 * object is handed out each time.
	 */
	public List<SuggestionData> mItems = new ArrayList<SuggestionData>();

	public void setMusicList(List<Music> musicList){
		mMusicList = musicList;
	}
	public void setAlbumList(List<Album> albumList){
		mAlbumList = albumList;
	}
	public void setArtistList(List<Artist> artistList){
		mArtistList = artistList;
	}
	
	public List<SuggestionData> getItems() {
		return mItems;
	}

	/**
	 * In mixed mode at most 3 songs, 2 artists and 1 album are taken, 6 entries in all.
	 * Artist-only mode takes up to MAX_ARTIST_NUM artists.
	 */
	private final static int SONG_NUM = 3;
	private final static int ALBUM_NUM = 1;
	private final static int ARTIST_NUM = 2;
	private final static int MAX_ARTIST_NUM = 9;
	/**
	 * One flattened suggestion row. Which fields are set depends on type: songs fill title and
	 * artist, artists fill artist and avatarUrl, and albums fill album, artist and avatarUrl.
	 */
	public class SuggestionData{
		public static final int TYPE_SONG = 1;
		public static final int TYPE_ARTIST = 2;
		public static final int TYPE_ALBUM = 3;
		
		public int type;
		public String title;
		public String artist;
		public String album;
		public String avatarUrl;
		
		/**
		 * Sums the character lengths of the four strings, with null counting as 0. For example,
		 * title "Hey" plus artist "Bo" gives 5.
		 */
		public long length(){
			long len = 0;
			len += (title == null ? 0 : title.length());
			len += (artist == null ? 0 : artist.length());
			len += (album == null ? 0 : album.length());
			len += (avatarUrl == null ? 0 : avatarUrl.length());
			return len;
		}
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		if(!CollectionUtil.isEmpty(mItems)){
			for(SuggestionData data : mItems){
				if(data == null){
					continue;
				}
				size += data.length();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {		
		JSONArray array = obj.optJSONArray("song");
		List<Music> musicList = new JSONHelper<Music>().parseJSONArray(array, new Music());
		setMusicList(musicList);
		
		array = obj.optJSONArray("artist");
		List<Artist> artistList = new JSONHelper<Artist>().parseJSONArray(array, new Artist());
		setArtistList(artistList);
		
		array = obj.optJSONArray("album");
		List<Album> albumList = new JSONHelper<Album>().parseJSONArray(array, new Album());
		setAlbumList(albumList);
		
		getSuggestionString(false);
	}
	
	/**
	 * Rebuilds mItems from the lists parse stored, so it gives nothing until they are set. In
	 * mixed mode the order is songs, then artists, then album. For example, 5 songs, 1 artist and
	 * no albums give 3 song rows followed by 1 artist row. The returned list is the mItems field
	 * itself.
	 */
	public List<SuggestionData> getSuggestionString(boolean hasOnlyArtist){
		mItems.clear();
		if(!hasOnlyArtist){
			if (mMusicList != null && !mMusicList.isEmpty()) {
				for(int i = 0; i < SONG_NUM && i < mMusicList.size(); i++){
					SuggestionData data = new SuggestionData();
					data.type = SuggestionData.TYPE_SONG;
					data.title = mMusicList.get(i).mTitle;
					data.artist = mMusicList.get(i).mArtist;
					mItems.add(data);
				}
			}
			if (mArtistList != null && !mArtistList.isEmpty()) {
				for(int i = 0; i < ARTIST_NUM && i < mArtistList.size(); i++){
					SuggestionData data = new SuggestionData();
					data.type = SuggestionData.TYPE_ARTIST;
					data.artist = mArtistList.get(i).mName;
					data.avatarUrl = getArtistImageUrl(mArtistList.get(i));
					mItems.add(data);
				}
			}
			if (mAlbumList != null && !mAlbumList.isEmpty()) {
				for(int i = 0; i < ALBUM_NUM  && i < mAlbumList.size(); i++){
					SuggestionData data = new SuggestionData();
					data.type = SuggestionData.TYPE_ALBUM;
					data.album = mAlbumList.get(i).mTitle;
					data.artist = mAlbumList.get(i).mArtist;
					data.avatarUrl = getAlbumImageUrl(mAlbumList.get(i));
					mItems.add(data);
				}
			}
		}
		else{
			if(mArtistList != null && !mArtistList.isEmpty()){
				for(int i = 0; i < MAX_ARTIST_NUM  && i < mArtistList.size(); i++){
					SuggestionData data = new SuggestionData();
					data.type = SuggestionData.TYPE_ARTIST;
					data.artist = mArtistList.get(i).mName;
					data.avatarUrl = getArtistImageUrl(mArtistList.get(i));
					mItems.add(data);
				}
			}
		}

		return mItems;
	}

	/**
	 * Uses the first non-empty avatar in the order small, mini, middle, big. The result is the big
	 * value, possibly empty, when all four are empty.
	 */
	private String getArtistImageUrl(Artist artist) {
		String url = artist.mAvatarSmall;
		if (TextUtil.isEmpty(url)) {
			url = artist.mAvatarMini;
		}
		if (TextUtil.isEmpty(url)) {
			url = artist.mAvatarMiddle;
		}
		if (TextUtil.isEmpty(url)) {
			url = artist.mAvatarBig;
		}
		return url;
	}
	
	/**
	 * Uses the first non-empty album cover in the order small, big, large.
	 */
	private String getAlbumImageUrl(Album album) {
		String url = album.mPicSmall;
		if (TextUtil.isEmpty(url)) {
			url = album.mPicBig;
		}
		if (TextUtil.isEmpty(url)) {
			url = album.mPicLarge;
		}
		return url;
	}
}
