/*
 * Runs song downloads through two single-thread executors and the main thread. mWorker does song
 * look-ups and every database write in order, and mDownloader runs the DownloadThreads one after
 * another. The main-thread handler receives their messages plus one MSG_THREAD_END each, and
 * scheduleNext starts the next pending entry. The in-memory lists, guarded by this object's lock
 * and loaded lazily by ensureLoaded, are what callers see; the database rows follow them
 * asynchronously. mRunningEntry marks the one entry allowed to run, and clearing it lets
 * scheduleNext pick another.
 */
package com.baidu.music.common.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.music.audio.helper.MusicHelper;
import com.baidu.music.common.R;
import com.baidu.music.common.audio.controller.MusicController;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.download.db.DBConfig;
import com.baidu.music.common.download.db.DBHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicFile;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.MD5Util;
import com.baidu.music.common.utils.StringUtils;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download queue. addDownload looks the song up (song.getInfos), stores a row in the download
 * database (DBHelper) and queues the entry; the entries download one at a time, each in a
 * DownloadThread. A finished file is added to the local music database (its mediastore_id and
 * song_id are the song id) and moves to the completed list, newest first. Every change goes to
 * the notification listener and the downloading listener on the main thread. Downloads that were
 * pending or running when the app ended come back paused.
 */
public class DownloadController {
	private static final String TAG = "DownloadController";

	/**
	 * Gets both lists of getDownListAsync, on the main thread.
	 */
	public interface DownloadDataListener {
		/**
		 * Called before onGetPendinglist, with copies the listener may keep.
		 */
		void onGetDownloadCompletelist(LinkedList<DownloadEntry> downloadedDesclist);

		void onGetPendinglist(LinkedList<DownloadEntry> pendinglist);
	}

	/** a DownloadThread has returned; obj is its DownloadTask */
	private static final int MSG_THREAD_END = 120;

	private static DownloadController instance;

	private final Context mContext;
	private final DBHelper mDBHelper;
	/** song look-ups and database writes, in order */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	/** the DownloadThreads, one after the other */
	private final ExecutorService mDownloader = Executors.newSingleThreadExecutor();

	/** entries not finished yet: pending, running, paused or failed */
	private final LinkedList<DownloadEntry> mPendingList = new LinkedList<DownloadEntry>();
	/** finished entries, newest first */
	private final LinkedList<DownloadEntry> mCompleteList = new LinkedList<DownloadEntry>();
	/**
	 * Set before the load starts, so a failing query is not retried and the lists keep what was
	 * read so far.
	 */
	private boolean mLoaded;
	/**
	 * The entry whose thread should be running. Null lets scheduleNext start another. It is
	 * cleared by pause, by delete and by the current thread's end message.
	 */
	private DownloadEntry mRunningEntry;
	private DownloadNotificationListener mDownloadingListener;
	private DownloadNotificationListener mNotificationListener;

	/**
	 * Main-looper handler shared by the DownloadThreads (given to them in scheduleNext) and by
	 * this class's own posts.
	 */
	private final Handler mHandler;

	public static synchronized DownloadController getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an activity.
			instance = new DownloadController(context.getApplicationContext());
		}
		return instance;
	}

	private DownloadController(Context context) {
		mContext = context;
		mDBHelper = DBHelper.getInstance(context, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleDownloadMessage(msg);
			}
		};
	}

	/**
	 * Replaces any earlier listener; null removes it.
	 */
	public void setDownloadingListener(DownloadNotificationListener listener) {
		mDownloadingListener = listener;
	}

	/**
	 * The status bar notification; it hears every change as the downloading listener does.
	 */
	public void setNotificationListener(DownloadNotificationListener listener) {
		mNotificationListener = listener;
	}

	/** the listeners set: the notification, then the downloading list */
	private List<DownloadNotificationListener> listeners() {
		// A fresh list on each call, so a listener set while a loop runs does not change that
		// loop.
		List<DownloadNotificationListener> list = new LinkedList<DownloadNotificationListener>();
		if (mNotificationListener != null) {
			list.add(mNotificationListener);
		}
		if (mDownloadingListener != null) {
			list.add(mDownloadingListener);
		}
		return list;
	}

	// ------------------------------------------------------------------ lists

	public LinkedList<DownloadEntry> getDownCompleteList() {
		synchronized (this) {
			ensureLoaded();
			// A copy, so callers can iterate it while the worker or the main thread changes the
			// live list.
			return new LinkedList<DownloadEntry>(mCompleteList);
		}
	}

	public LinkedList<DownloadEntry> getPengingList() {
		synchronized (this) {
			ensureLoaded();
			return new LinkedList<DownloadEntry>(mPendingList);
		}
	}

	/**
	 * The finished downloads, newest first, for the home page cell.
	 */
	public LinkedList<DownloadEntry> getLastestCellData() {
		// The same full copy as getDownCompleteList, with no limit on its length.
		return getDownCompleteList();
	}

	/**
	 * How many entries wait for their turn (the running one not counted).
	 */
	public int getPendingQueueSize() {
		synchronized (this) {
			ensureLoaded();
			// Counts only STATUS_PENDING, leaving out the running, paused and failed entries of
			// mPendingList.
			int size = 0;
			for (DownloadEntry entry : mPendingList) {
				if (entry.mDownloadStatus == DownloadStatus.STATUS_PENDING) {
					size++;
				}
			}
			return size;
		}
	}

	/**
	 * Reads the lists on a worker thread, then hands them to the listener on the main thread.
	 */
	public void getDownListAsync(final DownloadDataListener listener) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				final LinkedList<DownloadEntry> completed;
				final LinkedList<DownloadEntry> pending;
				// Both copies are taken under one lock, so the two lists come from the same
				// moment.
				synchronized (DownloadController.this) {
					ensureLoaded();
					completed = new LinkedList<DownloadEntry>(mCompleteList);
					pending = new LinkedList<DownloadEntry>(mPendingList);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// With a null listener the load still happens; only the delivery is
						// skipped.
						if (listener != null) {
							listener.onGetDownloadCompletelist(completed);
							listener.onGetPendinglist(pending);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the download table once. A finished row whose file is gone is dropped.
	 */
	private void ensureLoaded() {
		// Every caller holds this object's lock while this runs.
		if (mLoaded) {
			return;
		}
		mLoaded = true;
		Cursor cursor = null;
		try {
			// Oldest first, so the finished entries, reversed below, end newest first, and pending
			// ones keep their queue order.
			cursor = mDBHelper.query(DBConfig.DownloadItemColumns.getContentUri(), null, null, null,
					"added_time ASC");
			if (cursor == null) {
				return;
			}
			LinkedList<DownloadEntry> completed = new LinkedList<DownloadEntry>();
			while (cursor.moveToNext()) {
				DownloadEntry entry = readEntry(cursor);
				if (entry.mDownloadStatus == DownloadStatus.STATUS_SUCCESS) {
					entry.isExist = !TextUtil.isEmpty(entry.mData) && new File(entry.mData).exists();
					if (!entry.isExist) {
						deleteRow(entry.mId);
						continue;
					}
					// The local music row is looked up by the same path; -1 when none is found.
					entry.setMusicInfoDBId(findMusicInfoId(entry.mData));
					completed.add(entry);
				} else {
					// No thread exists for any entry at load time, so a pending or running row
					// comes back paused and is saved as such.
					if (entry.mDownloadStatus == DownloadStatus.STATUS_PENDING
							|| entry.mDownloadStatus == DownloadStatus.STATUS_RUNNING) {
						entry.mDownloadStatus = DownloadStatus.STATUS_RUNNING_PAUSED;
						entry.mUserAction = DownloadStatus.USER_ACTION_PAUSE;
						saveStatus(entry);
					}
					mPendingList.add(entry);
				}
			}
			// newest first
			while (!completed.isEmpty()) {
				// Taking from the front and adding to the front reverses the order. E.g. rows
				// added at t1, t2, t3 end as t3, t2, t1.
				mCompleteList.addFirst(completed.removeFirst());
			}
			LogUtil.d(TAG, "loaded, completed=" + mCompleteList.size() + " pending=" + mPendingList.size());
		} catch (Exception e) {
			// Any error ends the load but keeps what was read, and mLoaded stays true.
			LogUtil.e(TAG, "load downloads failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private DownloadEntry readEntry(Cursor c) {
		DownloadEntry entry = new DownloadEntry(
				c.getInt(c.getColumnIndexOrThrow("_id")),
				c.getString(c.getColumnIndexOrThrow("url")),
				c.getString(c.getColumnIndexOrThrow("url_md")),
				c.getString(c.getColumnIndexOrThrow("track_title")),
				c.getString(c.getColumnIndexOrThrow("artist")),
				c.getString(c.getColumnIndexOrThrow("album")),
				c.getString(c.getColumnIndexOrThrow("singer_img")),
				c.getString(c.getColumnIndexOrThrow("lyric_url")),
				c.getString(c.getColumnIndexOrThrow("save_path")),
				c.getString(c.getColumnIndexOrThrow("file_name")),
				c.getString(c.getColumnIndexOrThrow("save_name")),
				c.getString(c.getColumnIndexOrThrow("postfix")),
				c.getLong(c.getColumnIndexOrThrow("added_time")),
				c.getLong(c.getColumnIndexOrThrow("last_mod")),
				c.getInt(c.getColumnIndexOrThrow("visibility")),
				c.getInt(c.getColumnIndexOrThrow("control")),
				c.getInt(c.getColumnIndexOrThrow("status")),
				c.getLong(c.getColumnIndexOrThrow("total_bytes")),
				c.getLong(c.getColumnIndexOrThrow("current_bytes")),
				c.getInt(c.getColumnIndexOrThrow("scanned")) != 0,
				c.getLong(c.getColumnIndexOrThrow("song_id")),
				c.getString(c.getColumnIndexOrThrow("bitrate")),
				c.getString(c.getColumnIndexOrThrow("_data")));
		// Null becomes empty, so findEntry's bitrate.equals compares against a string, as
		// createEntry also stores one.
		if (entry.bitrate == null) {
			entry.bitrate = "";
		}
		if (entry.mDownloadStatus != DownloadStatus.STATUS_SUCCESS) {
			// DownloadThread keeps only the file name in _data until the file is done.
			entry.mData = buildFullPath(entry);
		}
		return entry;
	}

	// ------------------------------------------------------------------ queue

	/**
	 * Queues the song. A song already queued is resumed if paused or failed; a finished one is
	 * left as it is.
	 */
	public void addDownload(final long songId) {
		LogUtil.d(TAG, "addDownload songId=" + songId);
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				// The duplicate check runs under the lock on the worker thread. The song look-up
				// after it runs outside the lock, so the lists stay usable meanwhile.
				synchronized (DownloadController.this) {
					ensureLoaded();
					// A null bitrate matches any bitrate of the song.
					final DownloadEntry old = findEntry(mPendingList, songId, null);
					if (old != null) {
						// resumeDownload is posted to the main thread, where status changes and
						// scheduleNext happen.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								resumeDownload(old.mMusicId, old.bitrate);
							}
						});
						return;
					}
					if (findEntry(mCompleteList, songId, null) != null) {
						LogUtil.d(TAG, "addDownload, already downloaded: " + songId);
						return;
					}
				}

				// A blocking look-up on the worker; null ends the add with a failure toast.
				Music music = MusicController.getMusicInfo(songId);
				if (music == null) {
					showToast(R.string.toast_download_fail);
					return;
				}
				if (music.isForeignIP()) {
					showToast(R.string.common_toast_foreign_ip_fail);
					return;
				}
				// isHD needs both the App check and a logged-in account.
				boolean isHD = App.isAmazon() && AccountManager.getInstance().isLogin();
				MusicFile file = MusicHelper.selectURL(music.getItems(), isHD);
				if (file == null || TextUtil.isEmpty(file.mFileLink)) {
					LogUtil.d(TAG, "addDownload, no file for " + songId);
					showToast(R.string.toast_download_fail);
					return;
				}

				final DownloadEntry entry = createEntry(songId, music, file);
				// The row is inserted first. Its id becomes mId, which every later update and
				// delete uses.
				Uri uri = mDBHelper.insert(DBConfig.DownloadItemColumns.getContentUri(), buildValues(entry));
				if (uri == null) {
					showToast(R.string.toast_download_fail);
					return;
				}
				// parseId takes the id from the last path segment of the returned uri.
				entry.mId = (int) ContentUris.parseId(uri);
				// Listed only after the row exists, so an entry added here always carries its row
				// id.
				synchronized (DownloadController.this) {
					mPendingList.add(entry);
				}
				LogUtil.d(TAG, "addDownload, queued " + entry);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToast(R.string.toast_download_start);
						for (DownloadNotificationListener listener : listeners()) {
							listener.downloadPending(entry);
						}
						// Runs after the downloadPending notices, so the pending notice comes
						// before any start notice.
						scheduleNext();
					}
				});
			}
		});
	}

	private DownloadEntry createEntry(long songId, Music music, MusicFile file) {
		DownloadEntry entry = new DownloadEntry();
		entry.mMusicId = songId;
		entry.mUrl = file.mFileLink;
		entry.mUrlDigest = MD5Util.encode(file.mFileLink);
		entry.mTrackTitle = music.mTitle;
		entry.mArtist = music.mArtist;
		entry.mAlbum = music.mAlbumTitle;
		// Falls back to the small picture when there is no artist avatar.
		entry.mArtistAvatar = TextUtil.isEmpty(music.mArtistAvatar) ? music.mPicSmall : music.mArtistAvatar;
		entry.mLyricUrl = music.mLrcLink;
		entry.bitrate = file.mFileBitrate == null ? "" : file.mFileBitrate;
		// With no extension from the server the postfix is "mp3".
		entry.mPostFix = TextUtil.isEmpty(file.mFileExt) ? "mp3" : file.mFileExt;
		entry.mSavePath = DownloadHelper.DEFAULT_DL_SUBDIR;
		// An empty generated name falls back to the song id, e.g. song 123 becomes 123.mp3.
		String name = MusicHelper.generateFileName(music.mArtist, null, music.mTitle, null);
		if (TextUtil.isEmpty(name)) {
			name = String.valueOf(songId);
		}
		entry.mFileName = name;
		entry.mSaveName = name;
		entry.mData = buildFullPath(entry);
		// A missing or non-numeric size gives 0; parseLong of null also throws
		// NumberFormatException.
		try {
			entry.mTotalBytes = Long.parseLong(file.mFileSize);
		} catch (NumberFormatException e) {
			entry.mTotalBytes = 0;
		}
		entry.mCurrentBytes = 0;
		long now = System.currentTimeMillis();
		entry.mAddedTime = now;
		entry.mLastMod = now;
		entry.mVisibility = 0;
		entry.mUserAction = DownloadStatus.USER_ACTION_DOWNLOAD;
		entry.mDownloadStatus = DownloadStatus.STATUS_PENDING;
		entry.isPending = true;
		return entry;
	}

	/** where DownloadThread puts the finished file */
	private static String buildFullPath(DownloadEntry entry) {
		// E.g. save path D, file name N and postfix mp3 give D/N.mp3.
		return entry.mSavePath + File.separator + entry.mFileName + "." + entry.mPostFix;
	}

	private static String buildTempPath(DownloadEntry entry) {
		// save_name falls back to file_name. The temp file found here is the one removeEntry
		// deletes for an unfinished entry.
		String saveName = TextUtil.isEmpty(entry.mSaveName) ? entry.mFileName : entry.mSaveName;
		return entry.mSavePath + File.separator + saveName + DownloadHelper.TEMP_POSTFIX;
	}

	/**
	 * Starts the first pending entry when none runs. Main thread.
	 */
	private void scheduleNext() {
		DownloadEntry next = null;
		synchronized (this) {
			// One download at a time: nothing starts while an entry is marked running.
			if (mRunningEntry != null) {
				return;
			}
			// Queue order is list order, so the oldest pending entry starts first and resumed
			// entries keep their place.
			for (DownloadEntry entry : mPendingList) {
				if (entry.mDownloadStatus == DownloadStatus.STATUS_PENDING) {
					next = entry;
					break;
				}
			}
			if (next == null) {
				return;
			}
			// Claimed under the lock, so two calls cannot both start an entry.
			mRunningEntry = next;
		}
		next.isPending = false;
		DownloadThread thread = new DownloadThread(mContext, next, mHandler);
		// Kept on the entry so pause and delete can cancel the thread and handleDownloadMessage
		// can tell a stale end from the current one.
		next.mDownloadThread = thread;
		next.mHasActiveThread = true;
		LogUtil.d(TAG, "start download " + next.mMusicId);
		// mDownloader has one thread, so a cancelled task that is still running delays the next
		// one until it returns.
		mDownloader.execute(new DownloadTask(next, thread));
	}

	/** runs one DownloadThread and reports its end to the handler */
	private class DownloadTask implements Runnable {
		final DownloadEntry mEntry;
		final DownloadThread mThread;

		DownloadTask(DownloadEntry entry, DownloadThread thread) {
			mEntry = entry;
			mThread = thread;
		}

		@Override
		public void run() {
			try {
				// run is called directly on the executor's thread.
				mThread.run();
			} finally {
				// Sent in finally, so the end is reported even when run throws, which lets the
				// slot be freed.
				mHandler.obtainMessage(MSG_THREAD_END, this).sendToTarget();
			}
		}
	}

	/**
	 * The messages of the DownloadThreads (obj is the entry, arg2 the status) and the end of
	 * each. Main thread.
	 */
	private void handleDownloadMessage(Message msg) {
		if (msg.what == MSG_THREAD_END) {
			DownloadTask task = (DownloadTask) msg.obj;
			DownloadEntry entry = task.mEntry;
			// A paused and resumed entry gets a new thread, so the old thread's end is not current
			// and must not clear the new one's state.
			boolean current = entry.mDownloadThread == task.mThread;
			if (current) {
				entry.mDownloadThread = null;
			}
			boolean ended = false;
			synchronized (this) {
				// Only the current thread of the running entry frees the slot; the end of a
				// cancelled thread just leads to scheduleNext.
				if (current && mRunningEntry == entry) {
					mRunningEntry = null;
					// The thread gave up without a word, e.g. the data ended short.
					ended = mPendingList.contains(entry)
							&& (entry.mDownloadStatus == DownloadStatus.STATUS_PENDING
							|| entry.mDownloadStatus == DownloadStatus.STATUS_RUNNING);
				}
			}
			if (ended) {
				// Reported as an error, so the entry leaves STATUS_RUNNING and can be resumed.
				onError(entry, DownloadStatus.STATUS_HTTP_DATA_ERROR);
			}
			// Every thread end tries the next pending entry.
			scheduleNext();
			return;
		}

		DownloadEntry entry = (DownloadEntry) msg.obj;
		if (entry == null) {
			return;
		}
		boolean queued;
		synchronized (this) {
			// Messages for entries no longer in the pending list, because they were deleted or
			// finished, are dropped below.
			queued = mPendingList.contains(entry);
		}
		switch (msg.what) {
		case DownloadHelper.DOWNLOAD_MESSAGE_START:
			// A start message for a paused entry is ignored, so the pause holds.
			if (!queued || entry.mUserAction == DownloadStatus.USER_ACTION_PAUSE) {
				return;
			}
			// A short file may be done (200) before this message is handled; it is still told.
			if (entry.mDownloadStatus == DownloadStatus.STATUS_PENDING) {
				entry.mDownloadStatus = DownloadStatus.STATUS_RUNNING;
				saveStatus(entry);
			} else if (entry.mDownloadStatus != DownloadStatus.STATUS_SUCCESS) {
				// Paused or failed entries do not announce a start.
				return;
			}
			for (DownloadNotificationListener listener : listeners()) {
				listener.downloadStart(entry);
			}
			break;
		case DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_CHANGED:
			// Progress counts only while running, so late steps of a paused or failed entry are
			// ignored.
			if (!queued || entry.mDownloadStatus != DownloadStatus.STATUS_RUNNING) {
				return;
			}
			saveProgress(entry);
			for (DownloadNotificationListener listener : listeners()) {
				listener.downloadProgerss(entry);
			}
			break;
		case DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_FINISH:
			// Only a file DownloadThread has renamed counts; a stopped thread may report an
			// entry of unknown size as done.
			if (!queued || TextUtil.isEmpty(entry.mData) || !new File(entry.mData).exists()) {
				return;
			}
			onComplete(entry);
			break;
		case DownloadHelper.DOWNLOAD_MESSAGE_ERROR:
			// The error of a thread cancelled by a pause is not shown as a failure.
			if (!queued || entry.mUserAction == DownloadStatus.USER_ACTION_PAUSE) {
				return;
			}
			onError(entry, msg.arg2);
			break;
		default:
			break;
		}
	}

	private void onComplete(final DownloadEntry entry) {
		LogUtil.d(TAG, "download complete " + entry.mMusicId + " -> " + entry.mData);
		// The entry is changed on the main thread before the worker writes it, so list readers see
		// it finished at once.
		entry.mDownloadStatus = DownloadStatus.STATUS_SUCCESS;
		entry.mLastMod = System.currentTimeMillis();
		entry.mUserAction = DownloadStatus.USER_ACTION_NONE;
		entry.isExist = true;
		synchronized (this) {
			// Moved under the lock in one step, so no snapshot shows it in both lists or in
			// neither.
			mPendingList.remove(entry);
			mCompleteList.addFirst(entry);
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("status", entry.mDownloadStatus);
				values.put("control", entry.mUserAction);
				values.put("current_bytes", entry.mCurrentBytes);
				values.put("total_bytes", entry.mTotalBytes);
				values.put("_data", entry.mData);
				values.put("last_mod", entry.mLastMod);
				updateRow(entry.mId, values);
				// Runs after the row update on the same worker, so the local music row is added
				// only after the download row says success.
				entry.setMusicInfoDBId(addToMusicDB(entry));
			}
		});
		ToastUtil.showShortToast(R.string.toast_download_end);
		for (DownloadNotificationListener listener : listeners()) {
			listener.downloadComplete(entry);
		}
	}

	private void onError(DownloadEntry entry, int error) {
		LogUtil.d(TAG, "download error " + entry.mMusicId + ", " + error);
		// Failed entries stay in mPendingList, where resumeDownload can queue them again.
		entry.mDownloadStatus = DownloadStatus.STATUS_DOWNLOAD_ERROR;
		saveStatus(entry);
		for (DownloadNotificationListener listener : listeners()) {
			listener.downloadError(entry, error);
		}
	}

	// ------------------------------------------------------------------ user actions

	public void pauseDownload(long songId, String bitrate) {
		DownloadEntry entry;
		synchronized (this) {
			entry = findEntry(mPendingList, songId, bitrate);
			if (entry == null) {
				return;
			}
			// Only pending or running entries can be paused; for a paused or failed one the call
			// does nothing.
			if (entry.mDownloadStatus != DownloadStatus.STATUS_PENDING
					&& entry.mDownloadStatus != DownloadStatus.STATUS_RUNNING) {
				return;
			}
			// Freeing the slot at once lets scheduleNext start the next entry without waiting for
			// the cancelled thread to end.
			if (mRunningEntry == entry) {
				mRunningEntry = null;
			}
		}
		entry.mUserAction = DownloadStatus.USER_ACTION_PAUSE;
		entry.mDownloadStatus = DownloadStatus.STATUS_RUNNING_PAUSED;
		entry.isPending = false;
		if (entry.mDownloadThread != null) {
			// The thread's later end message finds mRunningEntry changed, so it is not reported as
			// an error.
			entry.mDownloadThread.cancelTask();
		}
		saveStatus(entry);
		for (DownloadNotificationListener listener : listeners()) {
			listener.downloadPause(entry);
		}
		// Starts the next pending entry in the freed slot.
		scheduleNext();
	}

	/**
	 * Queues a paused or failed entry again; the download goes on from its temp file.
	 */
	public void resumeDownload(long songId, String bitrate) {
		DownloadEntry entry;
		synchronized (this) {
			entry = findEntry(mPendingList, songId, bitrate);
		}
		if (entry == null) {
			return;
		}
		// Already queued or running: there is nothing to resume.
		if (entry.mDownloadStatus == DownloadStatus.STATUS_PENDING
				|| entry.mDownloadStatus == DownloadStatus.STATUS_RUNNING) {
			return;
		}
		// The entry returns to pending at its place in the list, so pending entries ahead of it
		// run first.
		entry.mUserAction = DownloadStatus.USER_ACTION_RESUME;
		entry.mDownloadStatus = DownloadStatus.STATUS_PENDING;
		entry.isPending = true;
		saveStatus(entry);
		for (DownloadNotificationListener listener : listeners()) {
			listener.downloadResume(entry);
		}
		scheduleNext();
	}

	/**
	 * Deletes one unfinished entry: its thread stops, its row and temp file go.
	 */
	public void deleteDownload(long songId, String bitrate) {
		DownloadEntry entry;
		boolean wasRunning;
		synchronized (this) {
			entry = findEntry(mPendingList, songId, bitrate);
			if (entry == null) {
				return;
			}
			// Removed from the list before its thread is cancelled, so the thread's late messages
			// fail the queued check.
			mPendingList.remove(entry);
			wasRunning = mRunningEntry == entry;
			if (wasRunning) {
				mRunningEntry = null;
			}
		}
		removeEntry(entry);
		for (DownloadNotificationListener listener : listeners()) {
			listener.downloadDelete(entry);
		}
		// Only a freed slot needs a new start; deleting a waiting entry leaves the running one
		// alone.
		if (wasRunning) {
			scheduleNext();
		}
	}

	/**
	 * Deletes the records of these songs, finished or not. The finished files stay; the callers
	 * remove them with the local music rows. May run on any thread.
	 */
	public void deleteDownload(LinkedList<Long> songIds) {
		if (songIds == null || songIds.isEmpty()) {
			return;
		}
		final LinkedList<DownloadEntry> removed = new LinkedList<DownloadEntry>();
		boolean wasRunning = false;
		synchronized (this) {
			// Loads first, so ids still only in the database are found and removed.
			ensureLoaded();
			for (Long id : songIds) {
				if (id == null) {
					continue;
				}
				// |= stays true once any id has removed the running entry.
				wasRunning |= removeFromList(mPendingList, id, removed);
				removeFromList(mCompleteList, id, removed);
			}
		}
		// removeEntry runs on the caller's thread; it only cancels the thread and queues the row
		// and temp-file deletion.
		for (DownloadEntry entry : removed) {
			removeEntry(entry);
		}
		final boolean scheduleAgain = wasRunning;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadEntry entry : removed) {
					// Only unfinished entries are announced with downloadDelete.
					if (entry.mDownloadStatus != DownloadStatus.STATUS_SUCCESS) {
						for (DownloadNotificationListener listener : listeners()) {
							listener.downloadDelete(entry);
						}
					}
				}
				// scheduleNext runs on the main thread, as it expects.
				if (scheduleAgain) {
					scheduleNext();
				}
			}
		});
	}

	/** true when the running entry was among the removed ones */
	private boolean removeFromList(List<DownloadEntry> list, long songId, List<DownloadEntry> removed) {
		boolean wasRunning = false;
		Iterator<DownloadEntry> it = list.iterator();
		while (it.hasNext()) {
			DownloadEntry entry = it.next();
			// Every entry of the song is removed, whatever its bitrate.
			if (entry.mMusicId == songId) {
				it.remove();
				removed.add(entry);
				if (mRunningEntry == entry) {
					mRunningEntry = null;
					wasRunning = true;
				}
			}
		}
		return wasRunning;
	}

	/** stops the entry's thread, drops its row and its temp file */
	private void removeEntry(final DownloadEntry entry) {
		entry.mUserAction = DownloadStatus.USER_ACTION_STOP;
		if (entry.mDownloadThread != null) {
			entry.mDownloadThread.cancelTask();
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				deleteRow(entry.mId);
				// Only an unfinished entry has its temp file deleted; the finished file is never
				// deleted here.
				if (entry.mDownloadStatus != DownloadStatus.STATUS_SUCCESS) {
					new File(buildTempPath(entry)).delete();
				}
			}
		});
	}

	private static DownloadEntry findEntry(List<DownloadEntry> list, long songId, String bitrate) {
		for (DownloadEntry entry : list) {
			// A null bitrate matches any; otherwise it must equal the stored one. E.g. "128"
			// against "128" matches, null against anything matches, and "" against "320" does not.
			if (entry.mMusicId == songId && (bitrate == null || bitrate.equals(entry.bitrate))) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Posted because addDownload calls it from the worker thread.
	 */
	private void showToast(final int resId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showShortToast(resId);
			}
		});
	}

	// ------------------------------------------------------------------ database

	private ContentValues buildValues(DownloadEntry entry) {
		ContentValues values = new ContentValues();
		values.put("_data", entry.mData);
		values.put("url", entry.mUrl);
		values.put("url_md", entry.mUrlDigest);
		values.put("singer_img", entry.mArtistAvatar);
		values.put("lyric_url", entry.mLyricUrl);
		values.put("track_title", entry.mTrackTitle);
		values.put("artist", entry.mArtist);
		values.put("album", entry.mAlbum);
		values.put("postfix", entry.mPostFix);
		values.put("total_bytes", entry.mTotalBytes);
		values.put("current_bytes", entry.mCurrentBytes);
		values.put("save_path", entry.mSavePath);
		values.put("save_name", entry.mSaveName);
		values.put("file_name", entry.mFileName);
		values.put("visibility", entry.mVisibility);
		values.put("control", entry.mUserAction);
		values.put("status", entry.mDownloadStatus);
		values.put("added_time", entry.mAddedTime);
		values.put("last_mod", entry.mLastMod);
		// The boolean is stored as 1 or 0, which readEntry reads back with != 0.
		values.put("scanned", entry.mMediaScanned ? 1 : 0);
		values.put("bitrate", entry.bitrate);
		values.put("song_id", entry.mMusicId);
		return values;
	}

	private void saveStatus(final DownloadEntry entry) {
		// Values are copied now, on the calling thread, so the worker writes this moment's state
		// even if the entry changes before it runs.
		final int status = entry.mDownloadStatus;
		final int control = entry.mUserAction;
		final long current = entry.mCurrentBytes;
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("status", status);
				values.put("control", control);
				values.put("current_bytes", current);
				updateRow(entry.mId, values);
			}
		});
	}

	private void saveProgress(final DownloadEntry entry) {
		// Only current_bytes is written, keeping the frequent progress updates small.
		final long current = entry.mCurrentBytes;
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("current_bytes", current);
				updateRow(entry.mId, values);
			}
		});
	}

	private void updateRow(int id, ContentValues values) {
		mDBHelper.update(DBConfig.DownloadItemColumns.getContentUri(), values, "_id = ?",
				new String[] { String.valueOf(id) });
	}

	private void deleteRow(int id) {
		mDBHelper.delete(DBConfig.DownloadItemColumns.getContentUri(), "_id = ?",
				new String[] { String.valueOf(id) });
	}

	private int findMusicInfoId(String path) {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(MusicDB.MusicInfoColumns.getContentUri(),
					new String[] { MusicDB.MusicInfoColumns._ID }, MusicDB.MusicInfoColumns.DATA + " = ?",
					new String[] { path }, null);
			// The id of the first matching row; -1 when there is none or the query fails.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "findMusicInfoId failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Adds the finished file to the local music, as the scan would (keys, index letter,
	 * "&lt;unknown&gt;" for missing names), marked as coming from the download list.
	 */
	private int addToMusicDB(DownloadEntry entry) {
		int id = findMusicInfoId(entry.mData);
		// An existing row for the path is reused, so a repeated completion adds no second row.
		if (id > 0) {
			return id;
		}
		String title = TextUtil.isEmpty(entry.mTrackTitle) ? MusicDB.UNKNOWN_STRING : entry.mTrackTitle;
		String artist = TextUtil.isEmpty(entry.mArtist) ? MusicDB.UNKNOWN_STRING : entry.mArtist;
		String album = TextUtil.isEmpty(entry.mAlbum) ? MusicDB.UNKNOWN_STRING : entry.mAlbum;
		File file = new File(entry.mData);

		ContentValues values = new ContentValues();
		values.put(MusicDB.MusicInfoColumns.DATA, entry.mData);
		// Times go in as seconds, e.g. 90,500 ms becomes 90.
		values.put(MusicDB.MusicInfoColumns.DATE_ADDED, entry.mAddedTime / 1000);
		values.put(MusicDB.MusicInfoColumns.DATE_MODIFIED, file.lastModified() / 1000);
		values.put(MusicDB.MusicInfoColumns.MEDIASTORE_ID, entry.mMusicId);
		values.put(MusicDB.MusicInfoColumns.SONG_ID, entry.mMusicId);
		String key = StringUtils.getPinyinString(title);
		values.put(MusicDB.MusicInfoColumns.TITLE, title);
		values.put(MusicDB.MusicInfoColumns.TITLE_KEY, key);
		// An empty pinyin key falls back to '#' before formatFirstLetter.
		values.put(MusicDB.MusicInfoColumns.TITLE_LETTER,
				String.valueOf(StringUtils.formatFirstLetter(key.length() > 0 ? key.charAt(0) : '#')));
		values.put(MusicDB.MusicInfoColumns.ARTIST, artist);
		values.put(MusicDB.MusicInfoColumns.ARTIST_KEY, StringUtils.getPinyinString(artist));
		values.put(MusicDB.MusicInfoColumns.ALBUM, album);
		values.put(MusicDB.MusicInfoColumns.ALBUM_KEY, StringUtils.getPinyinString(album));
		values.put(MusicDB.MusicInfoColumns.SAVE_PATH, entry.mSavePath);
		values.put(MusicDB.MusicInfoColumns.SIZE, file.length());
		values.put(MusicDB.MusicInfoColumns.DATA_FROM, MusicDB.MusicInfoColumns.FROM_DOWNLOAD_LIST);
		try {
			ContentResolver resolver = mContext.getContentResolver();
			Uri uri = resolver.insert(MusicDB.MusicInfoColumns.getContentUri(), values);
			if (uri != null) {
				return (int) ContentUris.parseId(uri);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "addToMusicDB failed", e);
		}
		// -1 when the insert gives no uri or throws.
		return -1;
	}
}
