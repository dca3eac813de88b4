/*
 * Records one song playback as a "play" event: connection timing and result, play start, played
 * length, song length, and why and how playback ended. Callers set the fields as events happen.
 * setPlayEnd arms clearing through needClear(true). clear wipes the event fields only while that
 * flag is true, so needClear(false) keeps them through a clear. copy builds a separate instance
 * with the same event fields and freshly read shared fields.
 */
package com.baidu.music.common.log.actions;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.utils.TextUtil;

public class PlayLogAction extends BaseLogAction {
	public static final String ACTION_NAME = "play";
	public static final String KEY_SONG_ID = "suid";
	public static final String KEY_ARTIST = "singer";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_CONNECT_DURATION = "ct";
	public static final String KEY_CONNECT_SUCCESS = "s";
	public static final String KEY_START_PLAY_TIME = "st";
	public static final String KEY_PLAY_DURATION = "pt";
	public static final String KEY_SONG_DURATION = "tt";
	public static final String KEY_CONNECT_START_TIME = "rst";
	public static final String KEY_PLAY_END_REASON = "r";
	public static final String KEY_PLAY_END_STATE = "fs";

	private String songId;
	private String artist;
	private String title;
	private String album;
	private int connectSuccess;
	private double connectDuration;
	private long startPlayTime;
	private double playDuration;
	private double songDuration;
	private long connectStartTime;
	private int playEndReason;
	private int playEndState;
	
	/**
	 * Starts true. While false, clear resets only the base recorded flag.
	 */
	private boolean mIsNeedClear = true;	// 是否需要重置记录数据
	
	/**
	 * Each constant's int value is what the r parameter carries, e.g. ERROR is sent as r=2.
	 */
	public enum PlayEndReason {
		CUT(0),//用户从menu中切掉该歌曲
		AUTO(1),//播放结束
		ERROR(2);//出错
		int value;
		PlayEndReason(int value) {
			this.value = value;
		}
	}

	/**
	 * Sent as fs=0 or fs=1.
	 */
	public enum PlayEndState {
		UNPLAY(0),
		PLAYED(1);
		int value;
		PlayEndState(int value) {
			this.value = value;
		}
	}

	/**
	 * Empty ids are stored as the empty string; suid is appended unencoded in toLogStrings.
	 */
	public void setSongId(String songId) {
		this.songId = TextUtil.isEmpty(songId)?"":songId;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}

	/**
	 * Success is stored as 1 and failure as 2, unlike DownloadLogAction, which uses 0 for failure.
	 */
	public void setConnectSuccess(boolean success) {
		if (success) {
			connectSuccess = 1;
		} else {
			this.connectSuccess = 2;
		}
	}

	/**
	 * setConnectStartTime must run first; while the start is still INVALID after clear this throws
	 * IllegalStateException. The result is in milliseconds, not seconds.
	 */
	public void setConnectDuration() {
		if (connectStartTime == INVALID) {
			throw new IllegalStateException("Not record connect start action...");
		}
		connectDuration = System.currentTimeMillis() - connectStartTime;
	}

	public void setConnectStartTime() {
		connectStartTime = System.currentTimeMillis();
	}

	public void setPlayStart() {
		startPlayTime = System.currentTimeMillis();
		log("set play start ....");
	}

	/**
	 * Takes milliseconds and stores seconds, e.g. 215000 becomes tt=215.0.
	 */
	public void setSongDuration(long duration) {
		songDuration = (double) (duration) / 1000d;
	}

	/**
	 * The played length comes from position divided by 1000, e.g. 90500 gives pt=90.5, not from
	 * startPlayTime. startPlayTime is only checked, and reported in non-release builds. The call
	 * then arms clearing for the next clear.
	 */
	public void setPlayEnd(int position) {
		log("set play end .... startPlayTime = " + startPlayTime);
		if(startPlayTime == INVALID && !App.isReleaseVersion()) {
			LogUtil.e(PlayLogAction.class.getSimpleName(), "Not record play start action...");
		}
		
		playDuration = (double)position / 1000d;
		needClear(true);
	}

	/**
	 * The enum's int value is stored; a null argument throws NullPointerException.
	 */
	public void setPlayEndReason(PlayEndReason p) {
		playEndReason = p.value;
	}
	
	public void setPlayEndState(PlayEndState p) {
		playEndState = p.value;
	}
	
	@Override
	public String toLogStrings() {
		// ct is milliseconds, pt and tt are seconds, and st and rst are epoch milliseconds. Only
		// artist, title and album pass through encodeParam.
		String songIdPart = new StringBuilder(KEY_SONG_ID).append("=").append(songId).append("&").toString();
		String artistPart = new StringBuilder(KEY_ARTIST).append("=").append(encodeParam(artist)).append("&").toString();
		String titlePart = new StringBuilder(KEY_TITLE).append("=").append(encodeParam(title)).append("&").toString();
		String albumPart = new StringBuilder(KEY_ALBUM).append("=").append(encodeParam(album)).append("&").toString();
		String connectDurationPart = new StringBuilder(KEY_CONNECT_DURATION).append("=").append(connectDuration).append("&").toString();
		String connectSuccessPart = new StringBuilder(KEY_CONNECT_SUCCESS).append("=").append(connectSuccess).append("&").toString();
		String playStartPart = new StringBuilder(KEY_START_PLAY_TIME).append("=").append(startPlayTime).append("&").toString();
		String playDurationPart = new StringBuilder(KEY_PLAY_DURATION).append("=").append(playDuration).append("&").toString();
		String songDurationPart = new StringBuilder(KEY_SONG_DURATION).append("=").append(songDuration).append("&").toString();
		String connectStartTimePart = new StringBuilder(KEY_CONNECT_START_TIME).append("=").append(connectStartTime).append("&").toString();
		String playEndReasonPart = new StringBuilder(KEY_PLAY_END_REASON).append("=").append(playEndReason).append("&").toString();
		String playEndStatePart = new StringBuilder(KEY_PLAY_END_STATE).append("=").append(playEndState).toString();
		return songIdPart + artistPart + titlePart + albumPart + connectDurationPart 
				+ connectSuccessPart + playStartPart + playDurationPart + songDurationPart
				+ connectStartTimePart + playEndReasonPart + playEndStatePart;
	}

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}
	
	/**
	 * Records the shared fields through super.validate and sets empty text fields to empty
	 * strings. It fails while any of the eight numeric event fields is still INVALID.
	 */
	@Override
	public boolean validate() {
		boolean ret = super.validate();
		log(toString());
		if (TextUtil.isEmpty(songId)) {
			songId = "";
		}
		if (TextUtil.isEmpty(artist)) {
			artist = "";
		}
		if (TextUtil.isEmpty(album)) {
			album = "";
		}
		if (TextUtil.isEmpty(title)) {
			title = "";
		}

		if (connectSuccess == INVALID) ret = false;
		if (connectDuration == INVALID) ret = false;
		if (connectStartTime == INVALID) ret = false;
		if (startPlayTime == INVALID) ret = false;
		if (playDuration == INVALID) ret = false;
		if (playEndReason == INVALID) ret = false;
		if (playEndState == INVALID) ret = false;
		if (songDuration == INVALID) ret = false;
		return ret;
	}
	
	/**
	 * When needClear(false) is in effect, all event fields survive and only the base flag resets;
	 * setPlayEnd or needClear(true) arms a full reset again.
	 */
	@Override
	public void clear() {
		super.clear();
		if(mIsNeedClear) {
			songId = "";
			artist = "";
			title = "";
			album = "";
			connectSuccess = INVALID;
			connectDuration = INVALID;
			connectStartTime = INVALID;
			startPlayTime = INVALID;
			playDuration = INVALID;
			playEndReason = INVALID;
			playEndState = INVALID;
			songDuration = INVALID;
		}
	}

	/**
	 * copyTo reads the shared values afresh for the new instance, and each event field is then
	 * copied by value. The copy starts with clearing armed and its recorded flag unset, so it
	 * still needs validate.
	 */
	public PlayLogAction copy() {
		PlayLogAction ret = new PlayLogAction();
		copyTo(ret);
		ret.album = this.album;
		ret.artist = this.artist;
		ret.connectDuration = this.connectDuration;
		ret.connectStartTime = this.connectStartTime;
		ret.connectSuccess = this.connectSuccess;
		ret.playDuration = this.playDuration;
		ret.playEndReason = this.playEndReason;
		ret.playEndState = this.playEndState;
		ret.songDuration = this.songDuration;
		ret.songId = this.songId;
		ret.startPlayTime = this.startPlayTime;
		ret.title = this.title;
		
		return ret;
	}
	
	@Override
	public String toString() {
		return "PlayLogAction [songId=" + songId + ", artist=" + artist + ", title=" + title + ", album=" + album
				+ ", connectSuccess=" + connectSuccess + ", connectDuration=" + connectDuration + ", startPlayTime="
				+ startPlayTime + ", playDuration=" + playDuration + ", songDuration=" + songDuration
				+ ", connectStartTime=" + connectStartTime + ", playEndReason=" + playEndReason 
				+ ", playEndState=" + playEndState + "]";
	}
	
	/**
	 * 设置clear()时是否需要重置记录数据
	 */
	public void needClear(boolean isNeedClear) {
		mIsNeedClear = isNeedClear;
	}
	
}
