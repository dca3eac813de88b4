/*
 * Holds the lyric link and picture of one song as Gson maps them from the "songInfo" object.
 * picType tells whether the picture is the artist's or the album's cover. toString and
 * parseCacheData are matching Gson steps, so parseCacheData reads the same JSON shape that
 * toString writes.
 */
package com.baidu.music.common.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Lyric link and picture found for a title and artist, filled by Gson from the "songInfo" object.
 * It is cached, so parseCacheData rebuilds it with Gson too.
 */
public class LyricPic extends BaseObject {

	private static final long serialVersionUID = 1L;

	/** picLink is the artist's picture. */
	private static final int PIC_TYPE_ARTIST = 1;
	/** picLink is the album's cover. */
	private static final int PIC_TYPE_ALBUM = 2;

	@SerializedName("songInfo")
	public SongInfo songInfo;

	public static class SongInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("songId")
		public String songId;
		@SerializedName("lyricLink")
		public String lyricLink;
		@SerializedName("picLink")
		public String picLink;
		@SerializedName("picLink500")
		public String picLink500;
		/**
		 * Integer rather than int, so a missing picType stays null and matches neither kind of
		 * picture.
		 */
		@SerializedName("picType")
		public Integer picType;
		@SerializedName("albumName")
		public String albumName;

		@Override
		public String toString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}

	/**
	 * The picture found, whichever kind it is; null without songInfo.
	 */
	public String getPicLink() {
		return songInfo == null ? null : songInfo.picLink;
	}

	/**
	 * The picture when it is the artist's, else null.
	 */
	public String getArtistPic() {
		return getPicLink(PIC_TYPE_ARTIST);
	}

	/**
	 * The picture when it is the album's cover, else null.
	 */
	public String getAlbumPic() {
		return getPicLink(PIC_TYPE_ALBUM);
	}

	/**
	 * Example: picType 2 gives the link to getAlbumPic and null to getArtistPic. A null songInfo
	 * or picType gives null to both, while getPicLink() still returns any link present.
	 */
	private String getPicLink(int type) {
		if (songInfo == null || songInfo.picType == null || songInfo.picType.intValue() != type) {
			return null;
		}
		return songInfo.picLink;
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public BaseObject parseCacheData(String cache) {
		// Builds a new LyricPic instead of filling this one, so the caller must use the returned
		// object. Fields without a key in the cache stay null.
		Gson gson = new Gson();
		LyricPic obj = gson.fromJson(cache, LyricPic.class);
		return obj;
	}
}
