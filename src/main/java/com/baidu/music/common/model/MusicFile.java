/*
 * Holds one audio file of a song, filled by parse from one JSON object. Music builds its file list
 * from these and adds their calculateMemSize to its own.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class MusicFile extends BaseObject {

	public static final int QUALITY_OTHER = 0;
	public static final int QUALITY_NORMAL = 1;
	public static final int QUALITY_HIGH = 2;
	public static final String SUPER_HIGH_QUALITY = "2";

	public String mFileBitrate;
	public String mFileLink;
	public String mFileExt;
	public String mIsUditionUrl;
	public String mFileSize;
	public String mFileDuration;
	public Integer preload;

	/**
	 * Read from "down_type": 1 satisfies isNormalQuality, 2 satisfies isHighQuality, and any other
	 * value counts as neither.
	 */
	public int mQuality;
	public String mShowLink;
	public double mReplayGainLevel;

	public boolean isHighQuality() {
		return this.mQuality == QUALITY_HIGH;
	}

	public boolean isNormalQuality() {
		return this.mQuality == QUALITY_NORMAL;
	}

	public MusicFile() {

	}

	@Override
	public String toString() {
		return "AudioFile [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mFileBitrate=" + mFileBitrate
				+ ", mFileLink=" + mFileLink + ", mFileExt=" + mFileExt
				+ ", mIsUditionUrl=" + mIsUditionUrl + ", mFileSize="
				+ mFileSize + ", mFileDuration=" + mFileDuration + ", preload="
				+ preload + "]";
	}

	@Override
	public long calculateMemSize() {
		long size = 0L;

		size += (this.mFileBitrate == null ? 0 : this.mFileBitrate.length());
		size += (this.mFileLink == null ? 0 : this.mFileLink.length());
		size += (this.mFileExt == null ? 0 : this.mFileExt.length());
		size += (this.mIsUditionUrl == null ? 0 : this.mIsUditionUrl.length());
		size += (this.mFileSize == null ? 0 : this.mFileSize.length());
		size += (this.mFileDuration == null ? 0 : this.mFileDuration.length());
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		if (obj != null) {
			this.mFileBitrate = obj.optString("file_bitrate");
			this.mFileLink = obj.optString("file_link");
			this.mFileExt = obj.optString("file_extension");
			this.mFileSize = obj.optString("file_size");
			this.mIsUditionUrl = obj.optString("is_udition_url");
			this.mShowLink = obj.optString("show_link");
			this.mFileDuration = obj.optString("file_duration");

			this.mQuality = obj.optInt("down_type");

			this.preload = obj.optInt("preload");
		}
	}
}
