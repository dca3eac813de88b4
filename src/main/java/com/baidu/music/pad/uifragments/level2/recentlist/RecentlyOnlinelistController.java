/*
 * Keeps an in-memory list of recently played online songs that mirrors a content-provider table,
 * loaded once and lazily in newest-first order of last_mod. Adds run on a new thread: a song
 * already in the table only gets its last_mod refreshed, while a new one is inserted into the
 * table and pushed onto the head of the list, and the oldest row is dropped once the list passes
 * the cap. Deletes remove entries from memory right away and from the table later through the
 * database thread pool. A single registered observer hears INCREASE or DECREASE after each change.
 */
package com.baidu.music.pad.uifragments.level2.recentlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.database.MusicProvider;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.base.view.BaseController;

import java.util.Iterator;
import java.util.LinkedList;

public class RecentlyOnlinelistController extends BaseController {
	private static final String TAG = RecentlyOnlinelistController.class.getSimpleName();
	private Context mContext;
	/**
	 * Shared instance, created on the first call to getInstance.
	 */
	private static RecentlyOnlinelistController instance;
	/**
	 * Only one observer is held, so registering replaces the previous one and passing null stops
	 * notifications.
	 */
	private DataSetObserver dataObserver;
	/**
	 * Set only after a load finishes without an exception, so a failed load is retried by the next
	 * caller.
	 */
	private boolean isInited = false;
	public static final String ACTION_ADD_RECENTLY = "com.baidu.pad.recently.add";

	/**
	 * Example: with 200 songs in the list, adding a new one makes 201, which triggers deleting the
	 * table row with the smallest last_mod. That row's entry is also removed from the list if it
	 * is present there.
	 */
	public static final int MAX_RECORDS_IN_MYRECENT_ONLINE_PLAYED_LIST = 200;

	private final String[] cols = { "_id", "song_id", "artist", "track_title", "added_time", "havehigh", "charge_type", "album" };
	private LinkedList<Music> mFileList = new LinkedList<Music>();

	public interface DataSetObserver {
		public static final int DECREASE = 0x02;
		public static final int INCREASE = 0x01;

		public void onChange(int flag);
	}

	/**
	 * Double-checked creation, so the context given on the first call is the one kept and later
	 * contexts are ignored.
	 */
	public static RecentlyOnlinelistController getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (RecentlyOnlinelistController.class) {
			if (instance != null) {
				return instance;
			}
			instance = new RecentlyOnlinelistController(context);
		}
		return instance;
	}

	private RecentlyOnlinelistController(Context contxt) {
		this.mContext = contxt;
		new MusicProvider();
	}

	public void registeDataSetObserver(DataSetObserver dataObserver) {
		this.dataObserver = dataObserver;
	}

	/**
	 * Reads every row newest first. song_id is read as a long and then turned into a string, so
	 * in-memory ids are plain decimal strings that deleteFromMem compares by equals.
	 */
	private synchronized void loadDataFromDb() {
		if (!isInited) {
			LogUtil.d(TAG, "load recent played list");
			String order = "last_mod DESC ";
			Uri uri = MusicDB.MyRecentOnlinePlayItemColumns.getContentUri();
			Cursor c = null;
			try {
				c = mContext.getContentResolver().query(uri, cols, null, null, order);
				int songidcol = c.getColumnIndexOrThrow("song_id");
				int titlecol = c.getColumnIndexOrThrow("track_title");
				int artistcol = c.getColumnIndexOrThrow("artist");
				int hashigh = c.getColumnIndexOrThrow("havehigh");
				int chargetype = c.getColumnIndexOrThrow("charge_type");
				int albumcol = c.getColumnIndexOrThrow("album");
				// The list is cleared before refilling, so a retry after a failed load does not
				// duplicate entries.
				mFileList.clear();
				while (c.moveToNext()) {
					Music music = new Music();
					music.mId = String.valueOf(c.getLong(songidcol));
					music.mArtist = c.getString(artistcol);
					music.mTitle = c.getString(titlecol);
					music.mHaveHigh = c.getInt(hashigh);
					music.mCharge = c.getInt(chargetype);
					music.mAlbumTitle = c.getString(albumcol);
					mFileList.add(music);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here skips setting isInited, which can leave a partly filled list
				// until the next load.
				return;
			} finally {
				if (c != null) {
					c.close();
				}
			}
			LogUtil.d(TAG, "mFileList.size = " + mFileList.size());
			isInited = true;
		}
	}

	public interface RecentlyOnlineListener {
		void onGetRecentlyMusiclist(LinkedList<Music> list);
	}

	/**
	 * When already loaded, the listener is called at once on the caller's thread. Otherwise the
	 * load runs in the UIThread's run and the result arrives in onPostRun. Either way the listener
	 * receives the controller's own live list.
	 */
	public void getRecentlyMusicList(final RecentlyOnlineListener listener) {
		if (isInited) {
			listener.onGetRecentlyMusiclist(mFileList);
		} else {
			UIThread thread = new UIThread() {

				@Override
				public void run() {
					// Checked again because another caller may have finished loading in the
					// meantime.
					if (!isInited)
						loadDataFromDb();
				}

				@Override
				public void onPostRun() {
					LogUtil.d(TAG, "getRecentlyMusicList size = " + mFileList.size());
					listener.onGetRecentlyMusiclist(mFileList);
				}
			};
			UIThread.getThread(thread).start();
		}
	}

	public int count() {
		return mFileList != null ? mFileList.size() : 0;
	}

	/**
	 * Holding the mFileList lock across the existence check, insert and trim makes concurrent adds
	 * run one after another.
	 */
	public void addToRecentlyPlay(final Music music) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				synchronized (mFileList) {
					LogUtil.d(TAG, "addToRecentlyPlay： ");
					if (music == null || TextUtil.isEmpty(music.mId)) {
						return;
					}
					// Once the list is already over the cap, new plays are neither recorded nor
					// timestamped.
					if (mFileList.size() > MAX_RECORDS_IN_MYRECENT_ONLINE_PLAYED_LIST) {
						LogUtil.d(TAG, "current count is : " + mFileList.size() + " has been exceed the max num, can not add to");
						return;
					}
					// A song already in the table keeps its place in memory; only its stored
					// last_mod moves forward.
					int result = checkItemExistInDb(music.mId);
					if (result == 1) {
						updateModTime(music.mId);
						LogUtil.d(TAG, "already in My recent online played list.: ");
					} else {
						LogUtil.d(TAG, "insert one item into db and update the memory");
						Uri newUri = insertToDB(music);
						if (newUri != null) {
							// Adding at the head keeps memory in the same newest-first order that
							// loadDataFromDb uses.
							mFileList.addFirst(music);
							if (dataObserver != null) {
								dataObserver.onChange(DataSetObserver.INCREASE);
							}
							if (mFileList.size() > MAX_RECORDS_IN_MYRECENT_ONLINE_PLAYED_LIST) {
								String songidTobeDeleted = getEldestSongIdFromDb();
								if (!TextUtil.isEmpty(songidTobeDeleted)) {
									deleteFromRecently(songidTobeDeleted);
								}
							}
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * The update is queued on the database pool, so it completes after this method returns.
	 */
	private void updateModTime(final String songid) {
		com.baidu.music.common.thread.pool.Job job = new com.baidu.music.common.thread.pool.Job() {

			@Override
			protected void run() {
				long currentTime = System.currentTimeMillis();
				ContentValues cv = new ContentValues();
				cv.put("last_mod", currentTime);
				StringBuilder where = new StringBuilder();
				where.append("song_id").append("=").append(songid);
				mContext.getContentResolver().update(MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), cv, where.toString(), null);
			}
		};
		DatabaseThreadPool.submit(job);
	}

	/**
	 * Sorting by last_mod ascending puts the least recently played row first. Returns null when
	 * the query yields no cursor or no rows.
	 */
	private String getEldestSongIdFromDb() {
		final String[] cols = { "_id", "song_id", "added_time", "track_title" };
		String sortOrder = "last_mod" + " ASC";
		Cursor c = mContext.getContentResolver().query(MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), cols, null, null, sortOrder);
		if (c != null) {
			c.moveToFirst();
		}
		String songid = null;
		String currentTracktitle = null;
		if (c != null && c.getCount() > 0) {
			int idcol = c.getColumnIndexOrThrow("song_id");
			songid = c.getString(idcol);
			int titlecol = c.getColumnIndexOrThrow("track_title");
			currentTracktitle = c.getString(titlecol);
			LogUtil.d(TAG, "currentTracktitle is :" + currentTracktitle);
		}
		if (c != null) {
			c.close();
		}
		return songid;
	}

	/**
	 * Returns 1 when any row has this song_id and 0 otherwise, including for a null cursor or a
	 * failed query.
	 */
	private int checkItemExistInDb(String songid) {
		StringBuilder where = new StringBuilder();
		where.append("song_id");
		where.append(" = ").append("'").append(songid).append("'");
		final String[] cols = { "_id", "song_id" };
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), cols, where.toString(), null, null);
			if (c == null) {
				return 0;
			}
			c.moveToFirst();
			if (c.getCount() > 0) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * added_time and last_mod get the same timestamp. The returned Uri is null when the insert
	 * fails, and the caller changes memory only when it is non-null.
	 */
	private Uri insertToDB(Music music) {
		LogUtil.d(TAG, " in insertToDB music = " + music);
		long currentTime = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("album", music.mAlbumTitle);
		cv.put("artist", music.mArtist);
		cv.put("track_title", music.mTitle);
		cv.put("added_time", currentTime);
		cv.put("last_mod", currentTime);
		cv.put("song_id", music.mId);
		cv.put("havehigh", music.mHaveHigh);
		cv.put("charge_type", music.mCharge);
		Uri newUri = mContext.getContentResolver().insert(MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), cv);
		return newUri;
	}

	/**
	 * 删除 某项
	 * 
	 * @param idlist
	 */
	public void deleteFromRecently(final LinkedList<String> idlist) {
		if (idlist.isEmpty()) {
			return;
		}
		// Builds the IN list. For example, ids 11 and 22 give "(11,22)". Each id is removed from
		// memory now, and the table delete runs later on the pool.
		final StringBuilder songIds = new StringBuilder();
		songIds.append("(");
		for (String songid : idlist) {
			deleteFromMem(songid);
			songIds.append(songid).append(",");
		}
		// Drops the trailing comma. The emptiness check above guarantees the loop appended at
		// least one.
		songIds.deleteCharAt(songIds.length() - 1);
		songIds.append(")");
		LogUtil.d(TAG, "in deleteFromRecently songids.toString =" + songIds.toString());
		com.baidu.music.common.thread.pool.Job job = new com.baidu.music.common.thread.pool.Job() {

			@Override
			protected void run() {
				StringBuilder where = new StringBuilder();
				where.append("song_id").append(" IN ").append(songIds.toString());
				mContext.getContentResolver().delete(MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), where.toString(), null);
			}
		};

		DatabaseThreadPool.submit(job);
	}

	/**
	 * Removes the song from memory synchronously, while the table row is deleted later by the pool
	 * job.
	 */
	public void deleteFromRecently(final String songid) {
		deleteFromMem(songid);
		com.baidu.music.common.thread.pool.Job job = new com.baidu.music.common.thread.pool.Job() {

			@Override
			protected void run() {
				StringBuilder where = new StringBuilder();
				where.append("song_id").append("=").append(songid);
				mContext.getContentResolver().delete(MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), where.toString(), null);
			}
		};
		DatabaseThreadPool.submit(job);
	}

	/**
	 * Removes only the first entry with a matching id. DECREASE is sent whenever the list was
	 * non-empty, even if nothing matched.
	 */
	private void deleteFromMem(String songid) {
		LogUtil.d(TAG, " in deleteFromMem songid = " + songid);
		synchronized (mFileList) {
			if (!mFileList.isEmpty()) {
				Iterator<Music> iterator = mFileList.iterator();
				while (iterator.hasNext()) {
					Music music = iterator.next();
					if (music.mId.equals(songid)) {
						// Leaving the loop right after removal keeps the iterator from advancing
						// over the changed list.
						mFileList.remove(music);
						break;
					}
				}
				if (dataObserver != null) {
					dataObserver.onChange(DataSetObserver.DECREASE);
				}
			}
		}
	}

	/**
	 * Unlike getRecentlyMusicList, this loads synchronously on the calling thread when not yet
	 * loaded.
	 */
	public LinkedList<Music> getLastestCellData() {
		if (!isInited) {
			loadDataFromDb();
		}
		return mFileList;
	}

}
