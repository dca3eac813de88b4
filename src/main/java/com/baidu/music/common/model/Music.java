/*
 * Models one song from the music service's JSON. parse fills the public fields from several
 * alternative key spellings and an optional list of MusicFile entries. toJSONString and
 * toPlayableString build objects that parse can read back, because they reuse keys parse accepts
 * and wrap them under "songinfo". As a Playable2 the song gives the player its id, type, metadata
 * and serialized form, with getMetadata picking cover and avatar URLs by fallback. equals matches
 * songs by file path, database id or numeric song id, and calculateMemSize estimates size from
 * string lengths plus each MusicFile's estimate.
 */
package com.baidu.music.common.model;

import com.baidu.music.audio.model.Playable2;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.helper.UrlHelper;
import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Music extends BaseObject implements Playable2 {

	public String mId;
	public String mLrcLink;
	public String mPicBig;
	public String mPicSmall;
	public String mPicPremium;
	public String mPicHuge;
	public String mPicRadio;
	public String mArtistAvatar;

	public String mTitle;
	public String mArtist;
	public String mArtistId;
	public String mAlbumId;
	public String mAlbumNo;
	public String mAlbumTitle;
	public String mLanguage;
	public String mCountry;
	public String mCompose;
	public String mLyricist;
	public String mPublishTime;
	public String mFileDuration;
	public double mReplayGainLevel = 1.77D;
	public String mCopyType;
	public String mArea;
	public String mVersion;
	public String mDescription;
	public String mPosition;

	public String mResourceType;
	public int mHaveHigh;
	public int mCharge;
	public String mFilePath;

	public int mFavType;
	public long mFavTime;
	/**
	 * Stays -1 only until parse runs: parse sets it from "db_id" with optInt, which gives 0 when
	 * the key is missing, and equals only counts values above 0.
	 */
	public int mMusicInfoDbId = -1;
	/**
	 * Stays -1 unless a "playlist_position" key or setPosition sets it; parse keeps the current
	 * value when that key is absent.
	 */
	public int mPlaylistPosition = -1;
	public long mListId = -100L;

	/**
	 * Replaced as a whole by parse and setItems, and shared as the same instance by copy.
	 */
	public List<MusicFile> mMusicFiles = new ArrayList<MusicFile>();
	public String mAllRates;
	/**
	 * Read from "play_type"; parse sets 99 when that key is absent.
	 */
	public int mEqualizerType;

	public Music() {

	}

	public void addItem(MusicFile audioFIle) {
		mMusicFiles.add(audioFIle);
	}

	public List<MusicFile> getItems() {
		return this.mMusicFiles;
	}

	/**
	 * Stores the given list itself, so later changes made through the caller's reference show up
	 * here.
	 */
	public void setItems(List<MusicFile> musicFiles) {
		this.mMusicFiles = musicFiles;
	}

	@Override
	public long calculateMemSize() {
		long size = 0L;

		size += (this.mId == null ? 0 : this.mId.length());
		size += (this.mLrcLink == null ? 0 : this.mLrcLink.length());
		size += (this.mPicBig == null ? 0 : this.mPicBig.length());
		size += (this.mPicSmall == null ? 0 : this.mPicSmall.length());
		size += (this.mTitle == null ? 0 : this.mTitle.length());
		size += (this.mArtist == null ? 0 : this.mArtist.length());
		size += (this.mArtistId == null ? 0 : this.mArtistId.length());
		size += (this.mAlbumId == null ? 0 : this.mAlbumId.length());
		size += (this.mAlbumNo == null ? 0 : this.mAlbumNo.length());
		size += (this.mAlbumTitle == null ? 0 : this.mAlbumTitle.length());
		size += (this.mLanguage == null ? 0 : this.mLanguage.length());
		size += (this.mCountry == null ? 0 : this.mCountry.length());
		size += (this.mCompose == null ? 0 : this.mCompose.length());
		size += (this.mPublishTime == null ? 0 : this.mPublishTime.length());
		size += (this.mFileDuration == null ? 0 : this.mFileDuration.length());
		size += (this.mCopyType == null ? 0 : this.mCopyType.length());
		size += (this.mLyricist == null ? 0 : this.mLyricist.length());
		size += (this.mArea == null ? 0 : this.mArea.length());
		size += (this.mVersion == null ? 0 : this.mVersion.length());
		size += (this.mDescription == null ? 0 : this.mDescription.length());

		size += (this.mResourceType == null ? 0 : this.mResourceType.length());
		size += (this.mFilePath == null ? 0 : this.mFilePath.length());

		if (!CollectionUtil.isEmpty(this.mMusicFiles)) {
			for (MusicFile musicFile : this.mMusicFiles) {
				if (musicFile != null)
					size += musicFile.calculateMemSize();
			}
		}

		return size;
	}

	/**
	 * Wraps createMusicObj under "songinfo" beside error_code 22000; parse unwraps "songinfo", so
	 * this string's object can be parsed back into a Music.
	 */
	public String toJSONString() throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put("error_code", 22000);
		ret.put("songinfo", createMusicObj());
		return ret.toString();
	}

	/**
	 * Uses the same envelope as toJSONString but carries the smaller playable object; serialize
	 * emits this form.
	 */
	public String toPlayableString() throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put("error_code", 22000);
		ret.put("songinfo", createPlayableObj());
		return ret.toString();
	}

	/**
	 * Writes "artist", "album" and "db_id", which parse reads as fallbacks or directly. org.json
	 * drops a key whose value is null, so null fields come back from parse as empty strings.
	 */
	private JSONObject createPlayableObj() throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put("id", this.mId);
		ret.put("title", this.mTitle);
		ret.put("db_id", this.mMusicInfoDbId);
		ret.put("artist_id", this.mArtistId);
		ret.put("artist", this.mArtist);
		ret.put("album_id", this.mAlbumId);
		ret.put("album", this.mAlbumTitle);
		ret.put("pic_big", this.mPicBig);
		ret.put("pic_small", this.mPicSmall);
		ret.put("pic_radio", this.mPicRadio);
		ret.put("pic_premium", this.mPicPremium);
		ret.put("pic_huge", this.mPicHuge);
		ret.put("pic_singer", this.mArtistAvatar);

		ret.put("resource_type", this.mResourceType);
		ret.put("lrclink", this.mLrcLink);
		ret.put("area", this.mArea);
		ret.put("country", this.mCountry);
		ret.put("compose", this.mCompose);
		ret.put("songwriting", this.mLyricist);

		ret.put("publishtime", this.mPublishTime);
		ret.put("file_path", this.mFilePath);

		ret.put("playlist_position", this.mPlaylistPosition);
		return ret;
	}

	/**
	 * Uses "author" and "album_title", and also writes language, file_duration, album_no,
	 * versions, copy_type, charge and havehigh, none of which the playable object carries.
	 */
	private JSONObject createMusicObj() throws JSONException {
		JSONObject song = new JSONObject();
		song.put("id", this.mId);
		song.put("title", this.mTitle);
		song.put("artist_id", this.mArtistId);
		song.put("author", this.mArtist);
		song.put("album_id", this.mAlbumId);
		song.put("album_title", this.mAlbumTitle);
		song.put("language", this.mLanguage);
		song.put("pic_big", this.mPicBig);
		song.put("pic_small", this.mPicSmall);
		song.put("country", this.mCountry);
		song.put("compose", this.mCompose);
		song.put("songwriting", this.mLyricist);
		song.put("area", this.mArea);
		song.put("publishtime", this.mPublishTime);
		song.put("file_duration", this.mFileDuration);

		song.put("album_no", this.mAlbumNo);
		song.put("lrclink", this.mLrcLink);
		song.put("versions", this.mVersion);
		song.put("copy_type", this.mCopyType);
		song.put("charge", this.mCharge);
		song.put("havehigh", this.mHaveHigh);

		song.put("pic_radio", this.mPicRadio);
		song.put("pic_premium", this.mPicPremium);
		song.put("pic_huge", this.mPicHuge);
		song.put("pic_singer", this.mArtistAvatar);

		song.put("resource_type", this.mResourceType);
		song.put("file_path", this.mFilePath);

		song.put("playlist_position", this.mPlaylistPosition);

		return song;
	}

	/**
	 * Missing keys read as empty strings or 0 through optString and optInt, and a null obj leaves
	 * every field unchanged. The file list is read from the outer object before the "songinfo"
	 * unwrap, so one response can carry both.
	 */
	protected void parse(JSONObject obj) {
		if (obj != null) {
			// With "songurl", its "url" array becomes the file list; with only "bitrate", the list
			// holds one MusicFile parsed from that object; with neither, mMusicFiles keeps its
			// previous list.
			if (obj.has("songurl")) {
				JSONObject songUrl = obj.optJSONObject("songurl");
				JSONArray jsonArray = songUrl != null ? songUrl.optJSONArray("url")
						: null;
				List<MusicFile> items = new JSONHelper<MusicFile>()
						.parseJSONArray(jsonArray, new MusicFile());
				setItems(items);
			} else if (obj.has("bitrate")) {
				JSONObject bitrate = obj.optJSONObject("bitrate");

				MusicFile file = new MusicFile();
				file.parse(bitrate);
				List<MusicFile> items = new ArrayList<MusicFile>();
				items.add(file);
				setItems(items);
			}

			// Song fields may be nested under "songinfo"; without that key they are read from obj
			// itself.
			obj = obj.optJSONObject("songinfo") == null ? obj : obj
					.optJSONObject("songinfo");

			mMusicInfoDbId = obj.optInt("db_id");
			// Ids are tried in the order song_id, songid, id, and the first non-empty one wins.
			// Example: {"songid":"42"} gives mId "42".
			mId = obj.optString("song_id");
			if (TextUtil.isEmpty(mId))
				mId = obj.optString("songid");
			if (TextUtil.isEmpty(mId)) {
				mId = obj.optString("id");
			}

			// filterEmTag returns null for empty input, so an empty "title" falls through to
			// "songname" and then to "name".
			mTitle = filterEmTag(obj.optString("title"));
			if (TextUtil.isEmpty(mTitle))
				mTitle = obj.optString("songname");
			if (TextUtil.isEmpty(mTitle)) {
				mTitle = obj.optString("name");
			}
			mArtist = obj.optString("artist_name");
			if (TextUtil.isEmpty(mArtist))
				mArtist = obj.optString("artistname");
			if (TextUtil.isEmpty(mArtist))
				mArtist = obj.optString("author");
			if (TextUtil.isEmpty(mArtist)) {
				mArtist = obj.optString("artist");
			}
			// Tags are stripped after the fallback chain, so this applies to whichever key
			// supplied the artist.
			mArtist = filterEmTag(mArtist);
			mArtistId = obj.optString("artist_id");
			mAlbumId = obj.optString("album_id");

			mLrcLink = obj.optString("lrclink");

			mAlbumTitle = filterEmTag(obj.optString("album_title"));
			if (TextUtil.isEmpty(mAlbumTitle)) {
				mAlbumTitle = filterEmTag(obj.optString("album"));
			}
			mLanguage = obj.optString("language");

			mPicBig = obj.optString("pic_big");
			if (TextUtil.isEmpty(mPicBig))
				mPicBig = obj.optString("pic_s500");

			mPicSmall = obj.optString("pic_small");
			if ((!TextUtil.isEmpty(mPicSmall))
					&& (!mPicSmall.startsWith("http://"))) {
				mPicSmall = UrlHelper.getSmallPictureUrl(mPicSmall);
			}
			mPicPremium = obj.optString("pic_premium");
			if (TextUtil.isEmpty(mPicPremium)) {
				mPicPremium = obj.optString("avatar_middle");
			}
			mPicHuge = obj.optString("pic_huge");

			mPicRadio = obj.optString("pic_radio");

			mArtistAvatar = obj.optString("pic_singer");

			mCountry = obj.optString("country");
			mCompose = obj.optString("compose");
			mPosition = obj.optString("poition");
			mLyricist = obj.optString("songwriting");
			mArea = obj.optString("area");
			mPublishTime = obj.optString("publishtime");
			mFileDuration = obj.optString("file_duration");
			mAlbumNo = obj.optString("album_no");

			mVersion = obj.optString("versions");
			if (TextUtil.isEmpty(mVersion))
				mVersion = obj.optString("version");
			mDescription = obj.optString("song_desc");
			mCopyType = obj.optString("copy_type");

			mResourceType = obj.optString("resource_type");
			mHaveHigh = obj.optInt("havehigh");
			mCharge = obj.optInt("charge");
			mFilePath = obj.optString("file_path");
			// Passing the current value as the default keeps -1, or an earlier position, when the
			// key is missing.
			mPlaylistPosition = obj.optInt("playlist_position", mPlaylistPosition);

			mFavTime = obj.optLong("createtime");

			mAllRates = obj.optString("all_rate");
			// A present "play_type" is used even when it yields 0; only a missing key gives 99.
			if (obj.has("play_type")) {
				mEqualizerType = obj.optInt("play_type");
			} else {
				mEqualizerType = 99;
			}
		}
	}

	/**
	 * Returns null for null or empty input. Otherwise it deletes "<em>", "</em>" and any tag made
	 * of "<", one character and "em>". Example: "<em>Love</em> Song" becomes "Love Song".
	 */
	private String filterEmTag(String filterString) {
		if (TextUtil.isEmpty(filterString)) {
			return null;
		} else {
			return filterString.replaceAll("(<.em>)|(<em>)|(</em>)", "");
		}
	}

	public void setSongId(long songId) {
		this.mId = songId + "";
	}

	/**
	 * Returns 0 when mId is null or not a decimal long, such as "abc" or "12a"; equals relies on
	 * this 0 to skip matching by id.
	 */
	public long getSongId() {
		long ret = 0;
		try {
			ret = Long.parseLong(mId);
		} catch (Exception ex) {
			ret = 0;
		}
		return ret;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public int getType() {
		// 1 for online music, 0 for a local file
		if (TextUtil.isEmpty(mFilePath)) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String getUri() {
		return null;
	}

	/**
	 * Cover (placard) URL prefers the huge picture, then premium, then radio; avatar URL prefers
	 * radio, then big, small, premium and huge. Example: with only mPicBig set, the avatar gets
	 * mPicBig while the placard ends with the empty radio value.
	 */
	@Override
	public Metadata getMetadata() {
		Metadata ret = new Metadata();
		ret.setMediastoreId(mMusicInfoDbId);
		ret.setSongId(mId);
		ret.setMusicTitle(mTitle);
		ret.setAlbumName(mAlbumTitle);
		ret.setArtistName(mArtist);
		ret.setArtistId(mArtistId);

		String placardUrl = this.mPicHuge;
		if (TextUtil.isEmpty(placardUrl))
			placardUrl = this.mPicPremium;
		if (TextUtil.isEmpty(placardUrl)) {
			placardUrl = this.mPicRadio;
		}
		ret.setPlacardUrl(placardUrl);

		String avatarUrl = this.mPicRadio;
        if (TextUtil.isEmpty(avatarUrl))
            avatarUrl = this.mPicBig;
		if (TextUtil.isEmpty(avatarUrl))
			avatarUrl = this.mPicSmall;
        if (TextUtil.isEmpty(avatarUrl))
            avatarUrl = this.mPicPremium;
		if (TextUtil.isEmpty(avatarUrl)) {
			avatarUrl = this.mPicHuge;
		}
		ret.setAvatarUrl(avatarUrl);

		ret.setLyricUrl(mLrcLink);
		ret.setFilePath(mFilePath);
		return ret;
	}
	
	/**
	 * Does nothing unless BaseObject.isAvailable accepts music. Otherwise it takes over every
	 * field except mId, mMusicInfoDbId, mFavType, mListId and mReplayGainLevel. Afterwards the
	 * file list is the same instance, so adding a MusicFile to either song changes both.
	 */
	public void copy(Music music) {
		if (BaseObject.isAvailable(music)) {
			this.mLrcLink = music.mLrcLink;
			this.mPicBig = music.mPicBig;
			this.mPicSmall = music.mPicSmall;
			this.mPicPremium = music.mPicPremium;
			this.mPicHuge = music.mPicHuge;
			this.mPicRadio = music.mPicRadio;
			this.mArtistAvatar = music.mArtistAvatar;

			this.mTitle = music.mTitle;
			this.mArtist = music.mArtist;
			this.mArtistId = music.mArtistId;
			this.mAlbumId = music.mAlbumId;
			this.mAlbumNo = music.mAlbumNo;
			this.mAlbumTitle = music.mAlbumTitle;
			this.mLanguage = music.mLanguage;
			this.mCountry = music.mCountry;
			this.mCompose = music.mCompose;
			this.mPublishTime = music.mPublishTime;
			this.mFileDuration = music.mFileDuration;
			this.mCopyType = music.mCopyType;
			this.mLyricist = music.mLyricist;
			this.mArea = music.mArea;
			this.mVersion = music.mVersion;
			this.mDescription = music.mDescription;
			this.mPosition = music.mPosition;

			this.mResourceType = music.mResourceType;
			this.mHaveHigh = music.mHaveHigh;
			this.mCharge = music.mCharge;
			this.mFilePath = music.mFilePath;

			this.mPlaylistPosition = music.mPlaylistPosition;

			this.mMusicFiles = music.mMusicFiles;

			this.mFavTime = music.mFavTime;

			this.mAllRates = music.mAllRates;

			this.mEqualizerType = music.mEqualizerType;

		}
	}

	@Override
	public String serialize() {
		try {
			return toPlayableString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void deserialize(String string) {
		this.parse(string);
	}

	@Override
	public String toString() {
		return "Music [mId=" + mId + ", mLrcLink=" + mLrcLink + ", mPicBig="
				+ mPicBig + ", mPicSmall=" + mPicSmall + ", mPicPremium="
				+ mPicPremium + ", mPicHuge=" + mPicHuge + ", mPicRadio="
				+ mPicRadio + ", mArtistAvatar=" + mArtistAvatar
				+ ", mTitle=" + mTitle + ", mArtist=" + mArtist
				+ ", mArtistId=" + mArtistId + ", mAlbumId=" + mAlbumId
				+ ", mAlbumNo=" + mAlbumNo + ", mAlbumTitle=" + mAlbumTitle
				+ ", mLanguage=" + mLanguage + ", mCountry=" + mCountry
				+ ", mCompose=" + mCompose + ", mPublishTime=" + mPublishTime
				+ ", mFileDuration=" + mFileDuration + ", mCopyType="
				+ mCopyType + ", mLyricist=" + mLyricist + ", mArea=" + mArea
				+ ", mVersion=" + mVersion + ", mDescription=" + mDescription
				+ ", mPosition=" + mPosition + ", mResourceType="
				+ mResourceType + ", mHaveHigh=" + mHaveHigh + ", mCharge="
				+ mCharge + ", mFilePath=" + mFilePath 
				+ ", mMusicFiles=" + mMusicFiles
				+ "]";
	}

	@Override
	public boolean equals(Object o) {
		if (Music.class.isInstance(o)) {
			Music mi = (Music) o;
			long songid = getSongId();
			if ((!TextUtil.isEmpty(mFilePath)
					&& (mFilePath.equals(mi.mFilePath)))
					|| (mMusicInfoDbId > 0 && mMusicInfoDbId == mi.mMusicInfoDbId)
					|| (songid > 0 && songid == mi.getSongId())
					) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int position() {
		return mPlaylistPosition;
	}

	public void setPosition(int position) {
		mPlaylistPosition = position;
	}
}
