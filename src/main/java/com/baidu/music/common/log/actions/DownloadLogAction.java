/*
 * Records one song download as a "dl" event. The caller sets the song text fields and the two
 * success flags, and brackets the connection with connectStart and connectEnd and the transfer
 * with downloadStart and downloadEnd. downloadEnd computes the transfer time and queues the event
 * at once through sendAsync, so everything else must be set before that call. clear sets every
 * numeric field to INVALID. validate then reports false while any time, duration or the download
 * flag is still INVALID.
 */
package com.baidu.music.common.log.actions;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.TextUtil;

public class DownloadLogAction extends BaseLogAction {
	public static final String ACTION_NAME = "dl";
	public static final String KEY_SONG_ID = "suid";
	public static final String KEY_ARTIST = "singer";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_CONNECT_DURATION = "ct";
	public static final String KEY_IS_CONNECT_SUCCESS = "cs";
	public static final String KEY_DOWNLOAD_DURATION = "pt";
	public static final String KEY_IS_DOWNLOAD_SUCCESS = "s";
	public static final String KEY_START_DOWNLOAD_TIME = "st";
	private String songId;
	private String artist;
	private String title;
	private String album;
	
	private long connectStartTime;
	private int connectSuccess;
	private double connectDuration;
	
	private long startDownloadTime;
	private double downloadDuration;
	private int downloadSuccess;

	private final static String TAG = DownloadLogAction.class.getSimpleName();
	
	@Override
	public String toLogStrings() {
		// songId is appended without URL encoding, unlike artist, title and album. The last pair
		// has no trailing "&", so the URL ends on pt.
		String songIdPart = new StringBuilder(KEY_SONG_ID).append("=").append(songId).append("&").toString();
		String artistPart = new StringBuilder(KEY_ARTIST).append("=").append(encodeParam(artist)).append("&").toString();
		String titlePart = new StringBuilder(KEY_TITLE).append("=").append(encodeParam(title)).append("&").toString();
		String albumPart = new StringBuilder(KEY_ALBUM).append("=").append(encodeParam(album)).append("&").toString();
		String isDownloadSuccessPart = new StringBuilder(KEY_IS_DOWNLOAD_SUCCESS).append("=").append(downloadSuccess).append("&").toString();
		// connectDuration holds raw milliseconds in a double, so a 320 ms connection prints as
		// ct=320.0, while pt is in seconds.
		String contentPart = new StringBuilder().append(KEY_CONNECT_DURATION).append("=").append(connectDuration).append("&").toString();
		String isConnectSuccessPart = new StringBuilder().append(KEY_IS_CONNECT_SUCCESS).append("=").append(connectSuccess).append("&").toString();
		String downloadStartPart = new StringBuilder(KEY_START_DOWNLOAD_TIME).append("=").append(startDownloadTime).append("&").toString();
		String downloadDurationPart = new StringBuilder(KEY_DOWNLOAD_DURATION).append("=").append(downloadDuration).toString();
		return songIdPart + artistPart + titlePart + albumPart + isDownloadSuccessPart + contentPart + isConnectSuccessPart + downloadStartPart + downloadDurationPart;
	}
	
	public void setSongId(String songId) {
		this.songId = songId;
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

	public void connectStart() {
		this.connectStartTime = System.currentTimeMillis();
	}

	/**
	 * Success is stored as 1 and failure as 0. validate does not check this flag, so if it is
	 * never set after clear, -1 is sent.
	 */
	public void setConnectSuccess(boolean success) {
		if (success) {
			connectSuccess = 1;
		} else {
			connectSuccess = 0;//Failed action should be logged, so set the value to 0 not INVALID
		}
	}

	/**
	 * Stores elapsed milliseconds since connectStart. If the start is still INVALID after clear,
	 * the duration is left unchanged and only a debug message is written.
	 */
	public void connectEnd() {
		if (connectStartTime == INVALID) {
			LogUtil.d(TAG, "Not record connect start action...");
		} else {
			connectDuration = System.currentTimeMillis() - connectStartTime;
		}
	}

	public void downloadStart() {
		this.startDownloadTime = System.currentTimeMillis();
	}

	/**
	 * Converts to seconds, e.g. a start 4500 ms earlier gives 4.5, then sends asynchronously. If
	 * no start was recorded since clear, nothing is sent.
	 */
	public void downloadEnd() {
		if (startDownloadTime == INVALID) {
			LogUtil.d(TAG, "Not record connect start action...");
		} else {
			downloadDuration = (double) (System.currentTimeMillis() - startDownloadTime) / 1000d;
			sendAsync();
		}
	}

	/**
	 * Success is stored as 1 and failure as 0; validate fails while this is still INVALID.
	 */
	public void setDownloadSuccess(boolean downloadSuccess) {
		if (downloadSuccess) {
			this.downloadSuccess = 1;
		} else {
			this.downloadSuccess =  0;//Failed action should be logged, so set the value to 0 not INVALID
		}
	}

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}

	/**
	 * Sets text fields to empty and every number to INVALID so that validate can detect skipped
	 * steps. A newly built instance holds zeros instead until clear runs.
	 */
	@Override
	public void clear() {
		super.clear();
		songId = "";
		artist = "";
		title = "";
		album = "";
		connectStartTime = INVALID;
		connectSuccess = INVALID;
		connectDuration = INVALID;
		startDownloadTime = INVALID;
		downloadDuration = INVALID;
		downloadSuccess = INVALID;
	}
	
	/**
	 * Calls super.validate first so the shared fields are recorded, and writes the current state
	 * to the log. Empty text fields become empty strings. connectSuccess is not among the checks.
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
		
		if (connectStartTime == INVALID) ret = false;
		if (connectDuration == INVALID) ret = false;
		if (startDownloadTime == INVALID) ret = false;
		if (downloadDuration == INVALID) ret = false;
		if (downloadSuccess == INVALID) ret = false;
		return ret;
	}
	
	@Override
	public String toString() {
		return "DownloadLogAction [songId=" + songId + ", artist=" + artist + ", title=" + title + ", album=" + album
				+ ", connectStartTime=" + connectStartTime + ", connectSuccess=" + connectSuccess
				+ ", connectDuration=" + connectDuration + ", startDownloadTime=" + startDownloadTime
				+ ", downloadDuration=" + downloadDuration + ", downloadSuccess=" + downloadSuccess + "]";
	}
}
