/*
 * Wraps the parent player so an http(s) source plays from a local file that is still downloading.
 * setDataSource records the url and a file name. prepare and prepareAsync start the download, and
 * each StreamCallback step is posted to the main thread as onData, which opens the core player
 * once enough bytes are there and reopens it after stalls. cancelDownload bumps mGeneration so
 * callbacks of an older download are ignored. clearStreamState resets all stream fields. While no
 * opened core player can take them, start, pause, seekTo and the position queries are held or
 * answered from the stall fields.
 */
package com.baidu.music.common.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.music.common.audio.cache.AudioDownloadCallback;
import com.baidu.music.common.audio.cache.AudioDownloadRunnable;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.common.utils.MD5Util;
import com.baidu.util.audiocore.AudioPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Plays an http(s) source while it downloads. prepare() starts an AudioDownloadRunnable into a
 * file under CACHE_PATH2; once MINI_PRELOAD_SIZE bytes are there the core player is set to that
 * file and the prepare listener is told. The core only sees the data on disk when it is set, so
 * when it reaches the end of that data before the song is whole the player waits (a stall) and
 * sets the grown file again at the same position. Download progress goes to the flush listener as
 * a percentage. Any other source is played by QianQianCorePlayer as it is.
 */
public class StreamPlayer extends QianQianCorePlayer {

	/**
	 * The folder of the stream files; AudioDownloadRunnable sizes and trims it.
	 */
	public static final String CACHE_PATH2 = EnvironmentUtilities.getTingMusicOnlineCachePath();

	private static final int KB = 1024;
	/** bytes needed before the first play */
	private static final int MINI_PRELOAD_SIZE = 120 * KB;
	/** new bytes needed to go on after a stall */
	private static final int MINI_BUFFER_SIZE = 30 * KB;

	/**
	 * Main-looper handler: download callbacks arrive on the download thread and are posted here,
	 * so onData and onFailed change state on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** the http(s) source; null while the source is a local one */
	private String mUrl;
	/** the file the download writes; the finished file is renamed to it plus CACHE_POSTFIX */
	private String mFileName;
	private AudioDownloadRunnable mDownloadJob;
	/** counts the downloads, so callbacks of a cancelled one are dropped */
	private int mGeneration;

	/**
	 * The latest byte count reported by the download. It is compared with mOpenedSize to tell
	 * whether a stall can end.
	 */
	private long mDownloadSize;
	/**
	 * 0 until the download reports a size. A later report of 0 or less keeps the known value (see
	 * onData).
	 */
	private long mTotalSize;
	private boolean mDownloadDone;
	/**
	 * The error code of a failed download, 0 while there is none. It is kept so a later stall can
	 * still report it.
	 */
	private int mDownloadError;
	/**
	 * -1 forces the next reportBuffering to send, since no real percent is -1.
	 */
	private int mLastPercent = -1;

	/** prepare() was called and the first MINI_PRELOAD_SIZE bytes are awaited */
	private boolean mWaitData;
	/** the core player has been set to the file and prepared */
	private boolean mOpened;
	/** bytes on disk when the core player was last set to the file */
	private long mOpenedSize;
	/**
	 * Set when the core player ran out of data before the whole song was set. While it is set,
	 * start, pause, seekTo, isPlaying and getCurrentPosition act on the fields below, not on the
	 * core player.
	 */
	private boolean mStalled;
	/**
	 * Position in ms that the reopened core player is sought to. A seekTo during a stall moves it.
	 */
	private int mStallPosition;
	/** whether playback goes on once the stall is over */
	private boolean mPlayAfterStall;
	/** the seek back to the stall position, which the seek listener is not told about */
	private boolean mInternalSeek;

	@Override
	public synchronized void setDataSource(String path) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// Only http and https urls are streamed. The cache file name is derived from the url with
		// MD5Util.encode.
		if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
			mUrl = path;
			mFileName = CACHE_PATH2 + File.separator + MD5Util.encode(path);
			log("setDataSource stream " + path + " -> " + mFileName);
			// No super call: the core player gets its source only in openPlayer, once data is on
			// disk.
			return;
		}
		// Any other path clears mUrl, so prepare and the transport calls go straight to the
		// parent. The other setDataSource overloads clear it the same way.
		mUrl = null;
		super.setDataSource(path);
	}

	@Override
	public synchronized void setDataSource(FileDescriptor fd) throws IllegalArgumentException,
			IllegalStateException, IOException {
		mUrl = null;
		super.setDataSource(fd);
	}

	@Override
	public synchronized void setDataSource(FileDescriptor fd, long offset, long length)
			throws IllegalArgumentException, IllegalStateException, IOException {
		mUrl = null;
		super.setDataSource(fd, offset, length);
	}

	@Override
	public synchronized void setDataSource(Context context, Uri uri)
			throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		mUrl = null;
		super.setDataSource(context, uri);
	}

	@Override
	public synchronized void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		mUrl = null;
		super.setDataSource(context, uri, headers);
	}

	/**
	 * For a stream this only starts the download; the prepare listener is told once enough data
	 * is there.
	 */
	@Override
	public synchronized void prepare() throws IllegalStateException, IOException {
		if (mUrl == null) {
			super.prepare();
			return;
		}
		startDownload();
	}

	@Override
	public synchronized void prepareAsync() {
		if (mUrl == null) {
			super.prepareAsync();
			return;
		}
		startDownload();
	}

	private void startDownload() {
		// Cancelling first retires the old job's generation, so none of its posted steps can touch
		// the fresh state that follows.
		cancelDownload();
		clearStreamState();
		mWaitData = true;
		// mkdirs leaves an existing folder as it is, and its result is not checked.
		new File(CACHE_PATH2).mkdirs();
		// Captured after cancelDownload incremented mGeneration, so this job's callbacks match
		// only until the next cancel.
		final int generation = mGeneration;
		mDownloadJob = new AudioDownloadRunnable(mUrl, mFileName, new StreamCallback(generation,
				mFileName));
		// A song takes longer than the 30 s a job may run by default.
		mDownloadJob.setMaxTime(0);
		mDownloadJob.start();
		log("startDownload " + mUrl);
	}

	private void cancelDownload() {
		// Incremented even when no job runs, so any step still queued on the handler from an
		// earlier download fails the generation check.
		mGeneration++;
		if (mDownloadJob != null) {
			// The callback is cleared before the cancel so the job stops reporting. Steps already
			// posted are still filtered by their generation.
			mDownloadJob.setCallback(null);
			mDownloadJob.cancel();
			mDownloadJob = null;
		}
	}

	private void clearStreamState() {
		mDownloadSize = 0;
		mTotalSize = 0;
		mDownloadDone = false;
		mDownloadError = 0;
		mLastPercent = -1;
		mWaitData = false;
		mOpened = false;
		mOpenedSize = 0;
		mStalled = false;
		mStallPosition = 0;
		mPlayAfterStall = false;
		mInternalSeek = false;
	}

	/** the finished file, or the one still being written */
	private String getPlayFileName() {
		// After onDownloadComplete renames the temp file to the CACHE_POSTFIX name, only that name
		// exists. Before the rename, the temp name is used.
		File cache = new File(mFileName + AudioDownloadRunnable.CACHE_POSTFIX);
		return cache.exists() ? cache.getAbsolutePath() : mFileName;
	}

	/** Runs on the main thread for each download step of the current download. */
	private synchronized void onData(int generation, long size, long total, boolean done) {
		// Drops a step of a cancelled download. E.g. prepare of song A, then of song B, gives A
		// generation 1 and B generation 2, so A's late steps return here.
		if (generation != mGeneration) {
			return;
		}
		mDownloadSize = size;
		// A total of 0 or less (unknown) keeps the last known size, so the percentage does not
		// fall back to 0.
		if (total > 0) {
			mTotalSize = total;
		}
		if (done) {
			mDownloadDone = true;
		}
		PlayFile song = getSong();
		// Fills in the song's size from the first known total, only when the song had none.
		if (song != null && song.getFileSize() <= 0 && mTotalSize > 0) {
			song.setFileSize(mTotalSize);
		}

		// The first open needs 120 KB, or the finished file when the song is smaller. E.g. a 90 KB
		// song opens at its completion step.
		if (mWaitData && (size >= MINI_PRELOAD_SIZE || done)) {
			mWaitData = false;
			// openPlayer reports its own failure to the error listener, so only a success tells
			// the prepare listener.
			if (openPlayer()) {
				log("prepared with " + size + " of " + mTotalSize + " bytes");
				OnPlayerPrepareListener listener = getPlayerPrepareListener();
				if (listener != null) {
					listener.onPrepared(this);
				}
			}
		} else if (mStalled && hasDataAfterStall()) {
			// While stalled, each step checks hasDataAfterStall and reopens the file once it
			// allows.
			resumeAfterStall();
		}
		// Runs on every step. reportBuffering itself sends nothing until the player is opened and
		// the percent has changed.
		reportBuffering();
	}

	private synchronized void onFailed(int generation, int errorCode) {
		if (generation != mGeneration) {
			return;
		}
		log("download failed, error " + errorCode);
		mDownloadError = errorCode;
		// While playing, the data on disk is played out first; the error counts at the stall.
		if (!mOpened || mStalled) {
			notifyStreamError();
		}
	}

	private void notifyStreamError() {
		// Clears both waits so no later step opens or resumes the player after the error.
		mWaitData = false;
		mStalled = false;
		OnPlayerErrorListener listener = getPlayerErrorListener();
		if (listener != null) {
			listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, mDownloadError);
		}
	}

	/**
	 * Sets the core player to the data on disk now and prepares it.
	 */
	private boolean openPlayer() {
		AudioPlayer player = getQianQianPlayer();
		try {
			// Reset first, since the core player may already hold the shorter file of an earlier
			// open.
			player.reset();
			// Taken from the last reported count, which is at most what the file holds when it is
			// set.
			mOpenedSize = mDownloadSize;
			player.setDataSource(getPlayFileName());
			player.prepare();
			mOpened = true;
			return true;
		} catch (IOException e) {
			log("openPlayer failed: " + e);
		} catch (IllegalStateException e) {
			log("openPlayer failed: " + e);
		}
		// Any failure leaves mOpened false, so the transport calls stay no-ops and reportBuffering
		// stays silent. The extra value here is 0, unlike the download error code sent by
		// notifyStreamError.
		mOpened = false;
		OnPlayerErrorListener listener = getPlayerErrorListener();
		if (listener != null) {
			listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		return false;
	}

	private boolean isWholeFileOpened() {
		// Once the whole download is set, the core's completion is the true end. E.g. total
		// 4,000,000 opened at 4,000,000 after done is true; opened at 3,000,000 it is false, a
		// stall.
		return mDownloadDone && mOpenedSize >= mTotalSize;
	}

	private boolean hasDataAfterStall() {
		// Resuming needs bytes beyond the opened size, plus either the finished file or more than
		// 30 KB (30,720 bytes) new. E.g. opened at 500,000 and downloaded 520,000 (not done) gives
		// 20,000 new, so it waits; at 531,000 it resumes.
		return mDownloadSize > mOpenedSize
				&& (mDownloadDone || mDownloadSize - mOpenedSize > MINI_BUFFER_SIZE);
	}

	private void resumeAfterStall() {
		log("resume after stall at " + mStallPosition);
		mStalled = false;
		if (openPlayer()) {
			AudioPlayer player = getQianQianPlayer();
			// Position 0 needs no seek. Otherwise mInternalSeek hides this seek from the seek
			// listener (see onSeekComplete).
			if (mStallPosition > 0) {
				mInternalSeek = true;
				player.seekTo(mStallPosition);
			}
			// Plays on only if no pause came during the stall.
			if (mPlayAfterStall) {
				player.start();
			}
		}
	}

	private void reportBuffering() {
		if (!mOpened) {
			return;
		}
		// Done counts as 100 whatever the sizes, and an unknown total gives 0. The product is
		// taken in long before the cast. E.g. 1,500,000 of 6,000,000 bytes gives 25.
		int percent = mDownloadDone ? 100 : (mTotalSize > 0 ? (int) (mDownloadSize * 100 / mTotalSize) : 0);
		if (percent != mLastPercent) {
			mLastPercent = percent;
			// Passes the core player as the source, as flush does for a local source.
			onBufferingUpdate(getQianQianPlayer(), percent);
		}
	}

	/**
	 * The end of the data on disk is the end of the song only once the whole file was set;
	 * before that it is a stall.
	 */
	@Override
	public void onCompletion(AudioPlayer mp) {
		synchronized (this) {
			// Local sources and an unopened stream go to the parent's completion below.
			if (mUrl != null && mOpened && !isWholeFileOpened()) {
				mStalled = true;
				mStallPosition = mp.getCurrentPosition();
				// Completion means playback was running, so by default it goes on after the stall.
				mPlayAfterStall = true;
				log("stall at " + mStallPosition + ", " + mDownloadSize + " of " + mTotalSize + " bytes");
				if (hasDataAfterStall()) {
					resumeAfterStall();
				} else if (mDownloadError != 0) {
					// No more data will come after a failed download, so the stall ends in the
					// error that onFailed postponed.
					notifyStreamError();
				}
				return;
			}
		}
		super.onCompletion(mp);
	}

	@Override
	public void onSeekComplete(AudioPlayer mp) {
		synchronized (this) {
			// Consumes the flag on the first seek completion after resumeAfterStall's own seek.
			if (mInternalSeek) {
				mInternalSeek = false;
				return;
			}
		}
		super.onSeekComplete(mp);
	}

	/**
	 * Tells the flush listener how much is downloaded now; a local source is complete at once.
	 */
	@Override
	public synchronized void flush() {
		if (mUrl == null) {
			onBufferingUpdate(getQianQianPlayer(), 100);
			return;
		}
		// Forgets the last percent so the current value is sent even if it has not changed.
		mLastPercent = -1;
		reportBuffering();
	}

	@Override
	public synchronized void start() {
		// During a stall, start only records the wish; resumeAfterStall plays once data arrives.
		if (mStalled) {
			mPlayAfterStall = true;
			return;
		}
		// Before the first open the core player has no source, so start is ignored until the
		// prepare listener has been told.
		if (mUrl != null && !mOpened) {
			return;
		}
		super.start();
	}

	@Override
	public synchronized void pause() {
		if (mStalled) {
			mPlayAfterStall = false;
			return;
		}
		if (mUrl != null && !mOpened) {
			return;
		}
		super.pause();
	}

	@Override
	public synchronized void seekTo(int msec) {
		if (mStalled) {
			// Moves where the reopened player starts; getCurrentPosition reports the new value at
			// once.
			mStallPosition = msec;
			return;
		}
		if (mUrl != null && !mOpened) {
			return;
		}
		super.seekTo(msec);
	}

	@Override
	public synchronized boolean isPlaying() {
		// Reports the intent, so a stalled song that will go on counts as playing.
		if (mStalled) {
			return mPlayAfterStall;
		}
		return super.isPlaying();
	}

	@Override
	public synchronized int getCurrentPosition() {
		if (mStalled) {
			return mStallPosition;
		}
		if (mUrl != null && !mOpened) {
			return 0;
		}
		return super.getCurrentPosition();
	}

	@Override
	public synchronized int getDuration() {
		if (mUrl != null && !mOpened) {
			return 0;
		}
		return super.getDuration();
	}

	@Override
	public synchronized void stop() {
		// stop drops the download and all stream state but keeps mUrl, so a later prepare can
		// start it again. The core player is stopped only if it was ever set.
		if (mUrl != null) {
			cancelDownload();
			boolean opened = mOpened;
			clearStreamState();
			if (!opened) {
				return;
			}
		}
		super.stop();
	}

	@Override
	public synchronized void reset() {
		// reset and release also forget the url, making this a plain local player again.
		cancelDownload();
		clearStreamState();
		mUrl = null;
		super.reset();
	}

	@Override
	public synchronized void release() {
		cancelDownload();
		clearStreamState();
		mUrl = null;
		super.release();
	}

	/**
	 * Called on the download thread; hands each step to the main thread.
	 */
	private class StreamCallback implements AudioDownloadCallback {
		/**
		 * Fixed at creation, so a job keeps reporting for its own download even after mGeneration
		 * and mFileName change.
		 */
		private final int mJobGeneration;
		private final String mJobFileName;

		StreamCallback(int generation, String fileName) {
			mJobGeneration = generation;
			mJobFileName = fileName;
		}

		@Override
		public void onDownloadStart(boolean useCache) {
			log("onDownloadStart useCache=" + useCache);
		}

		@Override
		public void onDownloadProgress(final long downloadSize, final long totalSize) {
			// Each progress step becomes one onData on the main thread, in the order posted.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onData(mJobGeneration, downloadSize, totalSize, false);
				}
			});
		}

		@Override
		public void onDownloadFailed(long downloadSize, long totalSize, final int errorCode) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onFailed(mJobGeneration, errorCode);
				}
			});
		}

		@Override
		public void onDownloadCancelled(long downloadSize, long totalSize) {
			log("onDownloadCancelled " + downloadSize + " of " + totalSize);
		}

		@Override
		public void onDownloadComplete(final long downloadSize) {
			// The whole song is kept as the cache file, which the next download of it reads.
			File temp = new File(mJobFileName);
			// The rename runs on the download thread before the step is posted, so the onData it
			// triggers finds the cache name through getPlayFileName. If the rename does not
			// happen, the temp name is still found.
			if (temp.exists()) {
				temp.renameTo(new File(mJobFileName + AudioDownloadRunnable.CACHE_POSTFIX));
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// downloadSize is passed as the total too, so isWholeFileOpened holds once the
					// player is set after this step.
					onData(mJobGeneration, downloadSize, downloadSize, true);
				}
			});
		}
	}
}
