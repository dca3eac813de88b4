/*
 * Holds the state of one song download: source URL, track metadata, save location, requested user
 * action and status code, byte counts, and a handle to its running thread. Package code fills it
 * through the constructor or update and reads the package-private fields directly, while outside
 * code uses the getters. Two entries count as equal when they share a music id and bitrate.
 * convert copies the track fields into a Music.
 */
package com.baidu.music.common.download;

import com.baidu.music.common.model.Music;

public class DownloadEntry {

    int mId;
    String mUrl;
    String mUrlDigest;
    String mTrackTitle;
    String mArtist;
    String mAlbum;
    String mArtistAvatar;
    String mLyricUrl;
    String mSavePath;
    String mFileName;
    String mSaveName;
    String mPostFix;
    boolean isExist;
    long mLastMod;
    /**完整文件路径*/
    String mData;
    /**
     * Together with bitrate, this is the identity that equals compares.
     */
    long mMusicId;
    String bitrate;

    long mAddedTime;
    int mVisibility;
    /* 取值见 DownloadStatus.USER_ACTION_* */
    int mUserAction;
    /* 取值见 DownloadStatus.STATUS_* */
    int mDownloadStatus;
    /**
     * Size of the whole file and the number of bytes received so far.
     */
    long mTotalBytes;
    long mCurrentBytes;
    boolean mMediaScanned;

    /**
     * No constructor or update here sets these three, so they stay false, false and null unless
     * package code assigns them.
     */
    boolean mIsHD;
    boolean mIsLossless;
    String mMusicVersion;

    /**
     * Starts at NOTIFIED_STATUS_NONE and takes the DownloadStatus NOTIFIED_STATUS_* values.
     */
    int mNotifiedStatus = DownloadStatus.NOTIFIED_STATUS_NONE;

    // 有无已开始下载存在的标志位
    volatile boolean mHasActiveThread = false;
    // 已开始下载存在时，供外部操作的句柄
    DownloadThread mDownloadThread = null;

    /**
     * Set only through setMusicInfoDBId; convert copies it into Music.mMusicInfoDbId.
     */
    int mMusicInfoDBId;
    boolean isPending = false;
    boolean isRunning = false;

    /**
     * Leaves every field at its default; package code fills the fields afterwards.
     */
    DownloadEntry() {

    }

    /**
     * Copies each argument into its field: control becomes mUserAction, status becomes
     * mDownloadStatus, and mData holds the full file path. isExist, mMusicVersion, the HD and
     * lossless flags and mMusicInfoDBId keep their defaults.
     */
    DownloadEntry(final int id, final String url, final String urlDigest,
            final String trackTitle, final String artist, final String album,
            final String artistAvatar, final String lyricUrl,
            final String savePath, final String fileName, final String saveName,
            final String postFix, long addedTime, long lastMod, int visibility,
            int control, int status, long totalBytes, long currentBytes,
            boolean mediascanned, long musicId, String bitrate, String mData) {

        mId = id;
        mUrl = url;
        mUrlDigest = urlDigest;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mArtistAvatar = artistAvatar;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastMod;
        mAddedTime = addedTime;
        mVisibility = visibility;
        mUserAction = control;
        mDownloadStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediascanned;

        mMusicId = musicId;
        this.bitrate = bitrate;
        this.mData = mData;
    }

    /**
     * Several labels differ from the field names: mUserAction prints as mControl, mDownloadStatus
     * as mStatus, mArtistAvatar as mSingerImg and mMusicId as mSongId. bitrate and the HD and
     * lossless flags are not printed.
     */
    @Override
    public String toString() {
        return "DownloadInfo [mId=" + mId + ", mUrl=" + mUrl + ", mUrlDigest="
                + mUrlDigest + ", mTrackTitle=" + mTrackTitle + ", mAlbum="
                + mAlbum + ", mArtist=" + mArtist + ", mSingerImg="
                + mArtistAvatar + ", mLyricUrl=" + mLyricUrl + ", mFileName="
                + mFileName + ", mSavePath=" + mSavePath + ", mSaveName="
                + mSaveName + ", mPostFix=" + mPostFix + ", isExist=" + isExist
                + ", mAddedTime=" + mAddedTime + ", mLastMod=" + mLastMod
                + ", mVisibility=" + mVisibility + ", mControl=" + mUserAction
                + ", mStatus=" + mDownloadStatus + ", mTotalBytes="
                + mTotalBytes + ", mCurrentBytes=" + mCurrentBytes
                + ", mMediaScanned=" + mMediaScanned + ", mHasActiveThread="
                + mHasActiveThread + ", mData=" + mData + ", mSongId="
                + mMusicId + ", mSongVersion=" + mMusicVersion
                + ", mDownloadThread=" + mDownloadThread + "]";
    }

    /**
     * Refreshes an existing entry in place. Unlike the constructor, it leaves mUrl, mUrlDigest,
     * mData, mMusicId and bitrate as they were, and it does not store the mSongId argument. As a
     * result, the two fields that equals compares keep their values.
     */
    void update(final int id, final String url, final String urlDigest,
            final String trackTitle, final String artist, final String album,
            final String artistAvatar, final String lyricUrl,
            final String savePath, final String fileName, final String saveName,
            final String postFix, long addedTime, long lastMod, int visibility,
            int control, int status, long totalBytes, long currentBytes,
            boolean mediascanned, long mSongId) {

        mId = id;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mArtistAvatar = artistAvatar;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastMod;
        mAddedTime = addedTime;
        mVisibility = visibility;
        mUserAction = control;
        mDownloadStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediascanned;

    }

    public void setMusicInfoDBId(int id) {
        mMusicInfoDBId = id;
    }

    public int getMusicInfoDBId() {
        return mMusicInfoDBId;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getSavePath() {
        return mSavePath;
    }

    /**完整文件路径*/
    public String getFullPath() {
        return mData;
    }

    public String getPostFix() {
        return mPostFix;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public long getMusicId() {
        return mMusicId;
    }

    public boolean isHD() {
        return mIsHD;
    }

    public boolean isLossless() {
        return mIsLossless;
    }

    public String getMusicVersion() {
        return mMusicVersion;
    }

    public String getLyricUrl() {
        return mLyricUrl;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getArtistAvatar() {
        return mArtistAvatar;
    }

    public long getAddedTime() {
        return mAddedTime;
    }

    public long getLastModify() {
        return mLastMod;
    }

    /**
     * A null argument goes to Object.equals, which returns false. Any other argument is cast, so
     * an object of another type throws ClassCastException. The other entry's bitrate must be
     * non-null, because equals is called on it. For example, two entries with music id 5 and
     * bitrate "128" are equal.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return super.equals(o);
        }

        DownloadEntry info = (DownloadEntry) o;

        if (info.mMusicId == mMusicId && info.bitrate.equals(bitrate)) {
            return true;
        }

        return false;
    }

    /**
     * Copies music id, database id, title, album, artist, lyric URL and full path into a new
     * Music; URL, sizes, status and bitrate are not carried over.
     */
    public Music convert() {
        Music music = new Music();

        music.setSongId(this.mMusicId);
        music.mMusicInfoDbId = this.mMusicInfoDBId;
        music.mTitle = this.mTrackTitle;
        music.mAlbumTitle = this.mAlbum;
        music.mArtist = this.mArtist;
        music.mLrcLink = mLyricUrl;
        music.mFilePath = this.mData;

        return music;
    }

}
