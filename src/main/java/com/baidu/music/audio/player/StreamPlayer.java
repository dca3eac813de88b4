/*
 * Plays a song while it is still downloading, from a temporary file in the app cache. prepare
 * resets state and runs a background Job that fetches the song record and picks a URL; its
 * onPostRun hands the link to startDownloadMusic, which starts an AudioDownloadJob writing to a
 * UUID-named cache file. DownloadListener tracks the downloaded and total byte counts, and once a
 * preload threshold is reached it builds an AudioPlayer on the partial file. When playback outruns
 * the download, the completion listener marks the player blocked and resumes the download; after
 * enough extra bytes arrive the player is rebuilt and seeks back to the block position.
 * mUserAction, mIsBlocked, mBlockPosition and the byte counters are shared by these callbacks and
 * the public controls, and a PlayLogAction records each play.
 */
package com.baidu.music.audio.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.baidu.music.audio.helper.MusicHelper;
import com.baidu.music.common.R;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.audio.player.BufferEntry;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.log.LogStatistics;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.log.actions.PlayLogAction;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicFile;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.online.OnlineDataUpdateHub;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.thread.pool.DownloadThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.FileUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.util.audiocore.AudioPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public class StreamPlayer extends Player {

    public static final String TAG = StreamPlayer.class.getSimpleName();

    /**
     * Negative codes passed to the play listener's onError; they sit apart from the error codes
     * AudioPlayer reports through mMediaErrorListener.
     */
    public static final int ERROR_NO_URL = -100;
    public static final int ERROR_INTERNAL = -101;
    public static final int ERROR_DOWNLOAD = -102;
    public static final int ERROR_SAVE_FAIL = -1;

    /**
     * Name ending of each temporary download file, used both when naming it and when clearing old
     * ones.
     */
    private static final String TAG_SUFFIX = ".player_cache";
    private static final int KB = 1024;
    /**
     * Byte thresholds: the preload sizes are how much must be downloaded before the first prepare
     * (122,880 bytes, or 512,000 for HD). The buffer sizes are how much more must arrive after a
     * stall before the player is rebuilt (30,720, or 307,200 for HD).
     */
    private static final int MINI_MP3_PREPLOAD_SIZE = 120 * KB;
    private static final int MINI_MP3_BUFFER_SIZE = 30 * KB;
    private static final int MINI_HD_MP3_PREPLOAD_SIZE = 500 * KB;
    private static final int MINI_HD_MP3_BUFFER_SIZE = 300 * KB;

    private Context mContext;
    private int mUserAction = 0; // 0:unknow,1:play,2:pause,3:stop
    private int mPlayerState = PLAYER_STATE_NONE; // 0:initial,1:started,2:paused,3:stopped,4:completed
    private boolean mIsBlocked = false;
    private String mFileName;
    private String mMusicId;
    /**
     * Only written to the log in start().
     */
    private long mPlayLogId = -1;

    private AudioDownloadJob mAliveJob;
    private boolean mNetworkListenerRegistered = false;
    private boolean mIsHD;
    private String mSavePath;

    private long mFileSize = -1;
    private long mDownloadSize = -1;
    /**
     * Downloaded byte count when playback last stalled; -1 means no stall baseline yet.
     */
    private long mPreviousDownloadSize = -1;
    private int mDuration = 0;
    private int mCurrentPosition = 0;
    /**
     * Playback position in ms where playback ran out of downloaded data.
     */
    private int mBlockPosition = 0;
    // bytes/millisecond
    private double mBitRate = -1;
    /**
     * True only between a successful AudioPlayer.prepare() and the next reset, stop or release;
     * most controls do nothing while it is false.
     */
    private boolean mIsPrepared = false;
    /**
     * One-shot flag set by startDownloadMusic so that only the first progress update above the
     * preload size prepares the player.
     */
    private boolean mIsStarted = false;
    private boolean mAutoSave = false;
    /**
     * Token for the most recent prepare call, compared by the background Job to notice it has been
     * overtaken.
     */
    private long mLastAddTime;
    /**
     * A single entry updated in place and passed to every buffering update.
     */
    private BufferEntry mBufferEntry;
    private boolean mIsPlayLogStarted = false;
    private int mAudioStreamType = AudioManager.STREAM_MUSIC;

    PlayLogAction mLogAction;

    /**
     * Reached both at the true end of the song and when playback hits the end of the partial file.
     * Only a download that is finished (downloaded equals total size) counts as completion.
     */
    AudioPlayer.OnCompletionListener mMediaCompletionListner = new AudioPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(AudioPlayer audioPlayer) {
            if (mDownloadSize == mFileSize) {

                mPlayerState = PLAYER_STATE_COMPLETE;
                mIsPlayLogStarted = false;
                if (mLogAction != null) {
                    mLogAction.setPlayEnd(audioPlayer.getCurrentPosition());
                    mLogAction.setPlayEndReason(PlayLogAction.PlayEndReason.AUTO);
                    mLogAction.setPlayEndState(PlayLogAction.PlayEndState.PLAYED);
                    mLogAction.sendAsync();
                }

                if (mOnCompleteListener != null) {
                    mOnCompleteListener.onCompletion();
                }
            } else {
                // 缓冲
                mIsBlocked = true;
                if (mPlayListener != null) {
                    mPlayListener.onBlocked();
                }
                try {
                    mCurrentPosition = audioPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();

                }
                // Records where playback stalled so start, resume and preparePlayer can return
                // here once more data exists.
                mBlockPosition = mCurrentPosition;
                // Without a bit rate a stall cannot be recovered, so it is reported as
                // ERROR_INTERNAL.
                if (mBitRate <= 0) {
                    notifyError(ERROR_INTERNAL);
                } else {
                    // Baseline for the "enough new bytes" test in onUpdateProgress.
                    mPreviousDownloadSize = mDownloadSize;
                    if (NetworkUtil.isNetworkConnected()) {
                        resumeDownload();
                    }

                }

            }
        }
    };

    AudioPlayer.OnErrorListener mMediaErrorListener = new AudioPlayer.OnErrorListener() {

        @Override
        public boolean onError(AudioPlayer mp, int what, int extra) {
            mIsPlayLogStarted = false;
            if (mLogAction != null) {
                mLogAction.setPlayEnd(mp.getCurrentPosition());
                mLogAction.setPlayEndReason(PlayLogAction.PlayEndReason.ERROR);
                mLogAction.setPlayEndState(PlayLogAction.PlayEndState.UNPLAY);
                mLogAction.sendAsync();
            }
            // The listener's answer, or false without one, is returned to AudioPlayer as whether
            // the error was handled.
            return notifyError(what);
        }
    };

    AudioPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new AudioPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(AudioPlayer ap) {
            // Position polling is stopped during seek, so it is restarted here.
            startRetrievePosition();
            LogUtil.d(TAG, "onSeekComplete : " + position());
        }
    };

    private NetworkUtil.NetworkStateChangeListener mNetworkChangeListener = new NetworkUtil.NetworkStateChangeListener() {

        @Override
        public void onChange(int networkType, boolean enable) {
            // Only when the network becomes enabled with type 2 is playback and download resumed.
            if (enable && (networkType == 2)) {
                resume();
            }
        }
    };

    /**
     * Clears earlier cache files and registers for network changes; release() undoes the
     * registration.
     */
    public StreamPlayer(Context contex, int streamType) {
        mBufferEntry = new BufferEntry();
        mContext = contex;
        mAudioStreamType = streamType;
        mLogAction = new LogStatistics.LogActionBuilder<PlayLogAction>().obtainLogAction("play");
        clearCache();
        registerNetworkListener();
    }

    public StreamPlayer(Context context) {
        this(context, AudioManager.STREAM_MUSIC);
    }

    private void clearCache() {
        // Hands the cache directory and the download file suffix to FileUtil.clearFiles, so
        // temporary files of earlier sessions can go.
        FileUtil.clearFiles(mContext.getCacheDir().getAbsolutePath(), TAG_SUFFIX);
    }

    private void registerNetworkListener() {
        mNetworkListenerRegistered = true;
        NetworkUtil.addNetworkStateChangeListener(mNetworkChangeListener);
    }

    /**
     * Copies the finished cache file to the save folder under a name built from artist, album and
     * title. Results go to onSave: 0 with the path on success, ERROR_SAVE_FAIL when an SD-card
     * target lacks space, and ERROR_SAVE_FAIL - 1 (-2) on any exception, which also raises
     * onError(-1).
     */
    private void saveMusicFile(Music music) {
        if (music != null) {
            // 增加文件分隔
            mSavePath = mSavePath.endsWith(File.separator) ? mSavePath : mSavePath + File.separator;
            String savePath = mSavePath
                    + MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle,
                            ".mp3");
            try {
                File rawFile = new File(mFileName);
                File decFile = new File(savePath);

                File mSaveFile = new File(mSavePath);

                // Free space is only checked when the target is on the SD card, against the size
                // of the cache file.
                if (FileUtil.checkPathInSDcard(mSavePath)
                        && !FileUtil.checkSDCardHasEnoughSpace(rawFile.length())) {
                    if (mPlayListener != null) {
                        mPlayListener.onSave(ERROR_SAVE_FAIL, null);
                    }
                    LogUtil.e(TAG, "+++saveMusicFile,rename failed, space not enough: " + savePath);
                    return;
                }
                // 如果文件存在则删除
                if (decFile.exists()) {
                    decFile.delete();
                }
                if (!mSaveFile.exists()) {
                    mSaveFile.mkdirs();
                }
                if (rawFile.exists()) {
                    LogUtil.e(TAG, "+++saveMusicFile,rename" + ": " + savePath);
                    FileUtil.copyfile(rawFile, decFile);
                }
                scannerMedia(savePath, "media/*");

                if (mPlayListener != null) {

                    mPlayListener.onSave(0, savePath);
                }
            } catch (Exception e) {
                if (mPlayListener != null) {
                    mPlayListener.onSave(ERROR_SAVE_FAIL - 1, null);
                }
                notifyError(ERROR_SAVE_FAIL);
            }
        }
    }

    /**
     * Uses the HD choice only when App.isAmazon() is true and the account is logged in; otherwise
     * it prepares the standard file.
     */
    public void prepare(String musicId) {
        if (App.isAmazon() && AccountManager.getInstance().isLogin()) {
            prepare(musicId, true);
        } else {
            prepare(musicId, false);
        }
    }

    /**
     * Resets the player, then fetches the song data and its URL off the calling thread. onPostRun
     * passes both to startDownloadMusic, which reports ERROR_NO_URL when the link stays empty (for
     * example after a foreign-IP rejection).
     */
    public void prepare(final String musicId, final boolean isHD) {
        reset();
        mMusicId = musicId;
        mIsHD = isHD;
        mLastAddTime = System.currentTimeMillis();
        final long time = mLastAddTime;
        LogUtil.d(TAG, "play musicId : " + musicId);
        Job job = new Job() {
            private String fileLink;
            private Music music;

            @Override
            public void run() {
                if (!NetworkUtil.isNetworkConnected()) {
                    TipHelper.showToastTip(R.string.common_network_connect_error_toast);
                    return;
                }
                MusicFile file = null;
                music = getMusic(musicId);
                if (music == null) {
                    return;
                }
                // On a foreign IP only a toast is shown and fileLink stays null.
                if (music.isForeignIP()) {
                    ToastUtil.showShortToast(R.string.common_toast_foreign_ip_fail);
                } else {
                    if (mLogAction != null) {
                        Metadata metadata = music.getMetadata();
                        mLogAction.setAlbum(metadata.getAlbumName());
                        mLogAction.setArtist(metadata.getArtistName());
                        mLogAction.setTitle(metadata.getMusicTitle());
                        mLogAction.setSongId(musicId);
                    }
                    LogUtil.d(TAG, "music : " + music.toString());
                    if (music != null) {
                        file = MusicHelper.selectURL(music.getItems(), isHD);
                    }
                    if (file != null) {
                        fileLink = file.mFileLink;
                    }
                    // A newer prepare call changes mLastAddTime, so this run stops.
                    // startDownloadMusic also drops any Music whose id no longer matches mMusicId.
                    if (time != mLastAddTime) {
                        return;
                    }
                }

            }

            @Override
            public void onPostRun() {
                OnlineDataUpdateHub.notifyMusicUpdate(music);
                startDownloadMusic(music, fileLink);
            }
        };
        job.setName("Music Id : " + musicId);
        DownloadThreadPool.submit(job);
    }

    /**
     * Cancels and detaches any earlier download so its callbacks can no longer change state. It
     * then picks a fresh cache file, broadcasts the song for the recently-added list, and starts
     * the new download.
     */
    private void startDownloadMusic(Music music, String fileLink) {
        if (TextUtil.isEmpty(fileLink)) {
            notifyError(ERROR_NO_URL);
            return;
        }
        if (music == null || !mMusicId.equals(music.mId)) {
            return;
        }
        if (mAliveJob != null) {
            mAliveJob.cancel();
            mAliveJob.setListener(null);
        }
        mIsStarted = true;
        String fileName = mContext.getCacheDir().getAbsolutePath() + File.separator
                + UUID.randomUUID() + TAG_SUFFIX;
        mFileName = fileName;
        DownloadListener listener = new DownloadListener(music);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        intent.putExtras(bundle);
        intent.setAction("com.baidu.pad.recently.add");
        mContext.sendBroadcast(intent);
        mAliveJob = new AudioDownloadJob(fileLink, fileName, listener);
        mAliveJob.reset();
        DownloadThreadPool.submit(mAliveJob);
    }

    @Override
    public void release() {
        mIsPrepared = false;
        if (mAliveJob != null) {
            mAliveJob.cancel();
            mAliveJob.setListener(null);
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.reset();
            mAudioPlayer.release();
        }
        if (mNetworkListenerRegistered) {
            NetworkUtil.removeNetworkStateChangeListener(mNetworkChangeListener);
        }
        mNetworkListenerRegistered = false;
    }

    @Override
    protected void reset() {
        LogUtil.d(TAG, "reset()");
        // A finished job is left alone; only a running download is cancelled and detached.
        if (mAliveJob != null && !mAliveJob.isFinished()) {
            mAliveJob.cancel();
            mAliveJob.setListener(null);
        }

        super.reset();
        resetState();
    }

    private void resetState() {
        mIsStarted = false;
        mIsPrepared = false;
        mIsBlocked = false;
        mIsPlayLogStarted = false;
        mDownloadSize = -1;
        mFileSize = -1;
        mBitRate = -1;
        mDuration = 0;
        mCurrentPosition = 0;
        mPreviousDownloadSize = -1;
    }

    public boolean isPlayLogStarted() {
        return mIsPlayLogStarted;
    }

    /**
     * While the user has asked to play but playback is stalled waiting for data, this reports
     * true, so the UI keeps a playing state during buffering.
     */
    public boolean isPlaying() {
        if (mUserAction == 1 && mIsBlocked) {
            return true;
        }
        if (!mIsPrepared || mPlayerState == PLAYER_STATE_COMPLETE) {
            return false;
        }
        try {
            return mAudioPlayer.isPlaying() ? true : false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;// 已经进入error状态
        }
    }

    /**
     * Returns progress in per mille, or -1 while unknown. Example: 256,000 of 1,024,000 bytes
     * gives 256,000 * 1000 / 1,024,000 = 250.
     */
    public long downloadProgress() {
        if (!mIsPrepared || mDownloadSize <= 0 || mFileSize <= 0) {
            return -1;
        }
        long progress = mDownloadSize * 1000 / mFileSize;
        return progress;
    }

    public void setVolume(float vol) {
        if (mIsPrepared) {
            mAudioPlayer.setVolume(vol, vol);
        }
    }

    /**
     * Returns the cached position when there is no prepared player, so callers get the last known
     * value, 0 after a reset.
     */
    @Override
    public int position() {
        try {
            if (!mIsPrepared || mPlayerState == PLAYER_STATE_NONE) {
                return mCurrentPosition;
            }
            mCurrentPosition = mAudioPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return mCurrentPosition;
    }

    @Override
    public void pause() {
        // Recorded before the prepared check, so a pause during loading still keeps resume() from
        // starting playback later.
        mUserAction = 2;
        if (!mIsPrepared) {
            return;
        }
        try {
            mAudioPlayer.pause();
            if (!mAudioPlayer.isPlaying()) {
                if (mPlayListener != null) {
                    mPlayListener.onPaused();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayerState = PLAYER_STATE_PAUSE;

    }

    /**
     * Also runs on network change. It restarts the download first, but only restarts playback if
     * the player is prepared and the last user action was not pause.
     */
    public void resume() {
        resumeDownload();
        if (!mIsPrepared || mUserAction == 2) {
            return;
        }
        mUserAction = 1;
        try {
            // While stalled at or past the block position there is no data to play, so playback is
            // left stopped.
            if (mIsBlocked && position() >= mBlockPosition) {
                return;
            }
            mAudioPlayer.start();
            if (mAudioPlayer.isPlaying()) {
                if (mPlayListener != null) {
                    mPlayListener.onStarted();
                }
            }
            mPlayerState = PLAYER_STATE_PLAY;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works only on Wi-Fi. An unfinished download is resubmitted; otherwise, after a URL failure
     * state with some user action recorded, the whole prepare is repeated.
     */
    private void resumeDownload() {
        if(!NetworkUtil.isWifi(mContext)){
            return;
        }
        LogUtil.d(TAG, "resumeDownload...");
        if (mAliveJob != null && !mAliveJob.isFinished() && NetworkUtil.isNetworkConnected()) {
            LogUtil.d(TAG, "begin to connect network");
            mAliveJob.resume();
            DownloadThreadPool.submit(mAliveJob);
        } else if (mPlayerState == PLAYER_STATE_URL_FAIL && mUserAction != 0) {
            prepare(mMusicId, mIsHD);
        }
    }

    private void preparePlayer() {
        preparePlayer(0);
    }

    /**
     * Rebuilds the AudioPlayer on the cache file as it stands now, so it only knows the bytes
     * downloaded so far. Exceptions are only printed, and onPrepared and position polling still
     * run, with mIsPrepared left false when prepare failed.
     */
    private void preparePlayer(final int startPos) {
        LogUtil.d(TAG, "preparePlayer...");
        try {
            mIsPlayLogStarted = false;
            mIsPrepared = false;
            if (mAudioPlayer != null) {
                mAudioPlayer.reset();
                mAudioPlayer.release();
            }
            mAudioPlayer = new AudioPlayer();
            mAudioPlayer.reset();
            mAudioPlayer.setOnPreparedListener(null);

            mAudioPlayer.setOnCompletionListener(mMediaCompletionListner);
            mAudioPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            mAudioPlayer.setOnErrorListener(mMediaErrorListener);
            mAudioPlayer.setAudioStreamType(mAudioStreamType);
            // The descriptor is handed to the player before the stream is closed, then prepare()
            // reads the file.
            FileInputStream fis = new FileInputStream(mFileName);
            FileDescriptor fd = fis.getFD();
            mAudioPlayer.setDataSource(fd);
            fis.close();
            mAudioPlayer.prepare();

            mIsPrepared = true;

            mDuration = mAudioPlayer.getDuration();
            if (mLogAction != null) {
                mLogAction.setSongDuration(mDuration);
            }
            if (mPlayListener != null) {
                mPlayListener.onGetDuration(mDuration);
            }
            // After a stall the player continues from where it ran out. mIsBlocked is cleared
            // first so seek takes the plain seekTo path.
            if (mIsBlocked && mBlockPosition > 0) {
                mIsBlocked = false;
                seek(mBlockPosition);
            } else if (startPos != 0) {
                seek(startPos);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mPlayListener != null) {
            mPlayListener.onPrepared();
        }
        startRetrievePosition();
    }

    @Override
    public void start() {
        LogUtil.d(TAG, "start() mIsPrepared : " + mIsPrepared);
        mUserAction = 1;
        // The wish to play is stored even when playback cannot start yet; seek() uses it to start
        // playback after a reposition.
        if (!mIsPrepared || (mIsBlocked && position() >= mBlockPosition)) {
            return;
        }
        mAudioPlayer.start();
        mPlayerState = PLAYER_STATE_PLAY;
        LogUtil.d(TAG, "++++start,mPlayLogId;" + mPlayLogId);

        if (mAudioPlayer.isPlaying()) {
            if (mPlayListener != null) {
                mPlayListener.onStarted();
            }
        }
    }

    @Override
    public void stop() {
        mUserAction = 3;
        if (!mIsPrepared) {
            return;
        }
        try {
            super.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayerState = PLAYER_STATE_STOP;

        // Clears the position and prepared flags, so a new prepare is needed to play again.
        resetState();

        if (mLogAction != null) {
            mLogAction.setPlayEnd(mCurrentPosition);
            mLogAction.setPlayEndReason(PlayLogAction.PlayEndReason.CUT);
            mLogAction.setPlayEndState(PlayLogAction.PlayEndState.PLAYED);
            mLogAction.sendAsync();
        }
    }

    /**
     * Refuses, returning the current position, any target beyond the downloaded audio. Example:
     * 4,800,000 bytes over 240,000 ms gives 20 bytes/ms; with 1,000,000 bytes downloaded only up
     * to 50,000 ms is reachable, so seek(60000) is refused. It returns msec on success.
     */
    @Override
    public int seek(final int msec) {
        double currrentAudioPosition = 0;
        if (mBitRate > 0) {
            currrentAudioPosition = mDownloadSize / mBitRate;
        }

        if (!mIsPrepared || mBitRate <= 0 || msec > currrentAudioPosition) {
            return position();
        }

        try {
            // A stalled player is rebuilt on the larger file before moving, because the old one
            // stopped at the former end of data.
            if (mIsBlocked) {
                mIsBlocked = false;
                preparePlayer(msec);
            } else {
                mAudioPlayer.seekTo(msec);
            }
            LogUtil.d(TAG, "seek to  : " + msec);
            stopRetrievePosition();
            mCurrentPosition = msec;
            // Playback restarts only when the last user action was play.
            if (mUserAction == 1) {
                mAudioPlayer.start();
                if (mAudioPlayer.isPlaying()) {
                    if (mPlayListener != null) {
                        mPlayListener.onStarted();
                    }
                }
                startRetrievePosition();
                mPlayerState = PLAYER_STATE_PLAY;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return msec;
    }

    public int duration() {
        return mDuration;
    }

    @Deprecated
    public void setSessionId(int sessionId) {
        if (mAudioPlayer == null) {
            LogUtil.d(TAG, "the mAudioPlayer is null ,can't set sessionid");
            return;
        }
    }

    /**
     * Returns 0 when unprepared, below API level 9, or if the player is in an error state.
     */
    public int getSessionId() {
        if (!mIsPrepared) {
            return 0;
        }
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                return mAudioPlayer.getAudioSessionId();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Receives callbacks of the current download job and turns byte counts into player
     * preparation, bit rate and stall recovery.
     */
    class DownloadListener implements AudioDownloadJob.AudioDownloadListener {

        private Music mMusic;

        public DownloadListener(Music music) {
            super();
            mMusic = music;
        }

        @Override
        public void onPrepare(AudioDownloadJob job) {
            if (mLogAction != null) {
                mLogAction.setConnectStartTime();
            }
        }

        @Override
        public void onStart(final AudioDownloadJob task) {
            LogUtil.d(TAG, "+++taskstarted");
            if (mLogAction != null) {
                mLogAction.setConnectDuration();
            }
        }

        @Override
        public void onUpdateProgress(AudioDownloadJob task, final long package_size,
                final long total_size) {
            if (mLogAction != null) {
                mLogAction.setConnectSuccess(true);
            }
            // A negative total size is ignored, keeping the last known file size.
            if (total_size >= 0) {
                mFileSize = total_size;
            }
            mDownloadSize = package_size;

            notifyBufferUpdate(mDownloadSize, mFileSize);

            int miniPreloadSize = MINI_MP3_PREPLOAD_SIZE;
            if (mIsHD) {
                miniPreloadSize = MINI_HD_MP3_PREPLOAD_SIZE;
            }
            // The first update at or above the preload size builds the player. The bit rate in
            // bytes per ms is then total size over duration, e.g. 4,800,000 / 240,000 = 20; with
            // no duration it stays -1.
            if (package_size >= miniPreloadSize) {
                if (mIsStarted) {
                    LogUtil.d(TAG, "start player!!!!");
                    preparePlayer();
                    mLogAction.setPlayStart();
                    mIsPlayLogStarted = true;

                    if (mDuration > 0) {
                        mBitRate = (double) total_size / mDuration;
                    }
                    mIsStarted = false;
                }
            }

            int bufferlen = MINI_MP3_BUFFER_SIZE;
            if (mIsHD) {
                bufferlen = MINI_HD_MP3_BUFFER_SIZE;
            }

            // After a stall, the player is rebuilt once more than bufferlen new bytes have arrived
            // since the block. Example: blocked at 1,000,000 bytes, a non-HD update above
            // 1,030,720 triggers preparePlayer.
            if (mIsBlocked && mPreviousDownloadSize != -1
                    && mDownloadSize - mPreviousDownloadSize > bufferlen) {
                preparePlayer();
            }
        }

        @Override
        public void onComplete(final AudioDownloadJob task, final Object result) {
            // Auto-save runs only when enabled and a save path has been set.
            if (mAutoSave && !TextUtil.isEmpty(mSavePath)) {
                saveMusicFile(mMusic);
            }
            LogUtil.d(TAG, "+++taskCompleted!!!!");
            if (mPlayListener != null) {
                mPlayListener.onBufferingEnd();
            }
        }

        @Override
        public void onFail(final AudioDownloadJob task, Throwable ex) {
            LogUtil.e(TAG, "+++taskFailed");
            ex.printStackTrace();
            ToastUtil.showLongToast(R.string.play_download_error);
            if (mLogAction != null) {
                mLogAction.setConnectSuccess(false);
            }
        }

        @Override
        public void onCancel(final AudioDownloadJob task, Object msg) {
            LogUtil.e(TAG, "+++taskCancelled");
        }

    }

    /**
     * Records the current song id with the downloaded and total bytes, then notifies the listener.
     */
    private void notifyBufferUpdate(long position, long size) {
        mBufferEntry.update(mMusicId, position, size);
        if (mPlayListener != null) {
            mPlayListener.onBufferingUpdate(mBufferEntry);
        }
    }

    private boolean notifyError(int error) {
        if (mPlayListener != null) {
            return mPlayListener.onError(error);
        }
        return false;
    }

    public void setAutoSave(boolean autosave) {
        mAutoSave = autosave;
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    private void scannerMedia(String filePath, String fileType) {
        LogUtil.d(TAG, "+++scannerMedia,filePath == " + filePath + ",fileType" + fileType);
    }

    /**
     * Builds the song request from a song id and timestamp query. The same query is also encrypted
     * into the e parameter, and the network type is added. Returns null without calling the server
     * when encryption yields an empty string.
     */
    private Music getMusic(String musicId) {

        String paramStr = "songid=" + musicId + "&ts=" + System.currentTimeMillis();
        String requestUrl = WebConfig.getGetMusicUrl() + "&" + paramStr;
        String param = HttpHelper.encrypt(paramStr);
        if (TextUtil.isEmpty(param)) {
            return null;
        }

        requestUrl += "&e=" + param;

        requestUrl += "&nw=" + NetworkUtil.getNetType();
        return OnlineDataHelper.getMusic(requestUrl);
    }

    /**
     * Sends a CUT end record with the AudioPlayer's live position, for use when the song is cut
     * off by switching.
     */
    public void sendLogWhenCut() {
        if (mLogAction != null) {
            mLogAction.setPlayEnd(mAudioPlayer.getCurrentPosition());
            mLogAction.setPlayEndReason(PlayLogAction.PlayEndReason.CUT);
            mLogAction.setPlayEndState(PlayLogAction.PlayEndState.PLAYED);
            mLogAction.sendAsync();
        }
    }
}
