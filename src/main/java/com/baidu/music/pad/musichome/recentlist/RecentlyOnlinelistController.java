/*
 * Keeps the recently played online songs in a content-provider table and in an in-memory
 * LinkedList, shared through the single instance that getInstance returns. The list is loaded once
 * from the table, newest last_mod first. The load runs either on a pool thread through
 * getRecentlyMusicList or on the caller's thread through getLastestCellData, and isInited stops
 * later reloads. addToRecentlyPlay refreshes last_mod for a stored song, or inserts a new row and
 * puts it at the front of the list, then deletes the eldest row once the row count passes the
 * limit. Deletions change memory at once and the table later on DatabaseThreadPool, and an
 * optional observer hears each increase or decrease.
 */
package com.baidu.music.pad.musichome.recentlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.database.MusicProvider;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.base.view.BaseController;

import java.util.Iterator;
import java.util.LinkedList;

public class RecentlyOnlinelistController extends BaseController {
    private static final String TAG = RecentlyOnlinelistController.class.getSimpleName();
    /**
     * Single instance, created lazily by getInstance.
     */
    private static RecentlyOnlinelistController instance;
    public static final String ACTION_ADD_RECENTLY = "com.baidu.pad.recently.add";
    /**
     * Row limit: adding is refused while mCountInDb is already above it, and an insert that takes
     * the count above it deletes the eldest row.
     */
    public static final int MAX_RECORDS_IN_MYRECENT_ONLINE_PLAYED_LIST = 200;
    /**
     * Row count of the table; -1 until loadDataFromDb reads it, then adjusted by inserts and
     * deletes. While it is -1, the limit check in addToRecentlyPlay never blocks.
     */
    private int mCountInDb = -1;
    /**
     * Set only after a load finishes without an exception, so a failed load is tried again on the
     * next request.
     */
    private boolean isInited = false;
    /**
     * Context from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context mContext;
    /**
     * In-memory copy of the table, newest first; this same list object goes to listeners and
     * callers, so they see later changes.
     */
    private LinkedList<Music> mFileList = new LinkedList<Music>();
    /**
     * Columns read by loadDataFromDb; _id and added_time are queried but not copied into Music.
     */
    private final String[] cols = new String[] { "_id",
            "song_id",
            "artist",
            "track_title",
            "added_time",
            "havehigh",
            "charge_type",
            "album" };

    public static interface RecentlyOnlineListener {
        void onGetRecentlyMusiclist(LinkedList<Music> recentlylist);
    }

    /**
     * 
     * 在线播放模块历史记录数据改变监听器
     * 
     */
    public static interface DataSetObserver {
        final static int INCREASE = 1;
        final static int DECREASE = 2;

        /**
         * type is INCREASE after an insert, and DECREASE whenever deleteFromMem runs on a
         * non-empty list, whether or not a song matched.
         */
        public void onChange(int type);
    }

    /**
     * Only one observer is held; a new registration replaces the previous one.
     */
    private DataSetObserver dataObserver;

    private RecentlyOnlinelistController(Context context) {
        mContext = context;
        new MusicProvider();
    }

    /**
     * The fast path returns without locking; the second null check inside the class lock stops a
     * thread that waited on the lock from building a second instance.
     */
    public static RecentlyOnlinelistController getInstance(Context context) {
        if (null != instance) {
            return instance;
        }
        synchronized (RecentlyOnlinelistController.class) {
            if (null == instance) {
                instance = new RecentlyOnlinelistController(context);
            }
        }
        return instance;
    }

    public void registeDataSetObserver(DataSetObserver observer) {
        this.dataObserver = observer;
    }

    /**
     * synchronized, so the pool job and getLastestCellData cannot load at the same time; the
     * second caller finds isInited set and returns.
     */
    private synchronized void loadDataFromDb() {
        if (isInited) {
            return;
        }

        LogUtil.d(TAG, "load recent played list");
        Cursor cur = null;
        String order = "last_mod DESC ";
        Uri uri = MusicDB.MyRecentOnlinePlayItemColumns.getContentUri();
        try {
            // Any exception from here on, including one from a null cursor, is caught below; the
            // catch prints it and returns without setting isInited.
            cur = mContext.getContentResolver().query(uri, cols, null, null, order);
            int idxIid = cur.getColumnIndexOrThrow("song_id");
            int idxtitle = cur.getColumnIndexOrThrow("track_title");
            int idxartist = cur.getColumnIndexOrThrow("artist");
            int idxhavehigh = cur.getColumnIndexOrThrow("havehigh");
            int idxcharget = cur.getColumnIndexOrThrow("charge_type");
            int idxalbum = cur.getColumnIndexOrThrow("album");
            mCountInDb = cur.getCount();
            // Cleared before filling, so the list mirrors this query and does not append to
            // earlier entries.
            mFileList.clear();
            while (cur.moveToNext()) {
                Music bmmf = new Music();
                // song_id is read as a long and kept as its decimal string, so 12345 becomes
                // "12345".
                bmmf.mId = String.valueOf(cur.getLong(idxIid));
                bmmf.mArtist = cur.getString(idxartist);
                bmmf.mTitle = cur.getString(idxtitle);
                bmmf.mHaveHigh = cur.getInt(idxhavehigh);
                bmmf.mCharge = cur.getInt(idxcharget);
                bmmf.mAlbumTitle = cur.getString(idxalbum);
                mFileList.add(bmmf);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogUtil.d(TAG, "mFileList.size = " + mFileList.size());
        isInited = true;
    }

    /**
     * If the list is already loaded, the listener is called at once on the caller's thread;
     * otherwise run() loads on a pool thread and onPostRun delivers the list. The listener must
     * not be null.
     */
    public void getRecentlyMusicList(final RecentlyOnlineListener listener) {
        if (isInited) {
            listener.onGetRecentlyMusiclist(mFileList);
            return;
        } else {
            Job job = new Job() {
                @Override
                protected void run() {
                    // Checked again inside the job because another request may have finished
                    // loading after this job was queued.
                    if(!isInited)
                    {
                        loadDataFromDb();
                    }

                }

                @Override
                protected void onPostRun() {
                    LogUtil.d("Job", "getRecentlyMusicList size = " + mFileList.size());
                    listener.onGetRecentlyMusiclist(mFileList);
                }

            };
            DataRequestThreadPool.submit(job);
        }
    }

    public int count() {
        return mFileList != null ? mFileList.size() : 0;
    }

    /**
     * Checks run in this order: skip null or id-less songs, refuse when over the limit, refresh
     * last_mod if the song is stored, otherwise insert. The existence check and the insert run on
     * the calling thread; only the last_mod update is queued.
     */
    public void addToRecentlyPlay(final Music music) {
        LogUtil.d(TAG, "addToRecentlyPlay： ");
        if (music == null || TextUtil.isEmpty(music.mId)) {
            return;
        }
        if (mCountInDb > MAX_RECORDS_IN_MYRECENT_ONLINE_PLAYED_LIST) {
            LogUtil.d(TAG, "current count is : " + mCountInDb + " has been exceed the max num, can not add to");
            return;
        }
        // A stored song only gets its last_mod refreshed; its place in the in-memory list does not
        // move.
        int isexist = checkItemExistInDb(music.mId);
        if (isexist == 1) {
            updateModTime(music.mId);
            LogUtil.d(TAG, "already in My recent online played list.: ");
            return;
        }
        LogUtil.d(TAG, "insert one item into db and update the memory");
        Uri insrtedUri = insertToDB(music);
        // A null Uri means the provider did not insert, so memory, the count and the observer are
        // left alone.
        if (insrtedUri != null) {
            mFileList.addFirst(music);
            mCountInDb++;
            if (dataObserver != null) {
                dataObserver.onChange(DataSetObserver.INCREASE);
            }
            // With 200 rows, the limit check above passes and the insert makes 201, so the row
            // with the oldest last_mod is deleted. That delete lowers mCountInDb back to 200 once
            // it runs on the database pool.
            if (mCountInDb > MAX_RECORDS_IN_MYRECENT_ONLINE_PLAYED_LIST) {
                String songidTobeDeleted = getEldestSongIdFromDb();
                if (!TextUtil.isEmpty(songidTobeDeleted)) {
                    deleteFromRecently(songidTobeDeleted);
                }
            }
        }
    }

    /**
     * Queued on DatabaseThreadPool, so this returns before the write happens.
     */
    private void updateModTime(final String songid) {
        Job job = new Job() {

            @Override
            protected void run() {
                long current = System.currentTimeMillis();
                ContentValues cv = new ContentValues();
                // last_mod sets both the newest-first load order and which row counts as eldest.
                cv.put("last_mod", current);
                String where = "song_id" + "=?";
                mContext.getContentResolver().update(
                        MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), cv, where,
                        new String[] { songid });
            }

        };
        DatabaseThreadPool.submit(job);
    }

    /**
     * Returns the song_id of the row with the smallest last_mod, or null when there is no cursor
     * or no rows; the query runs on the calling thread.
     */
    private String getEldestSongIdFromDb() {
        String songidOldest = null;
        String currentTracktitle;

        String[] cols = new String[] { "_id",
                "song_id",
                "added_time",
                "track_title" };
        String order = "last_mod ASC";
        Uri uri = MusicDB.MyRecentOnlinePlayItemColumns.getContentUri();
        Cursor c = mContext.getContentResolver().query(uri, cols, null, null, order);
        if (c != null) {
            c.moveToFirst();
        }
        if (c != null && c.getCount() > 0) {
            songidOldest = c.getString(c
                    .getColumnIndexOrThrow("song_id"));
            currentTracktitle = c.getString(c
                    .getColumnIndexOrThrow("track_title"));
            LogUtil.d(TAG, "currentTracktitle is :" + currentTracktitle);
        }
        if (c != null) {
            c.close();
        }

        return songidOldest;
    }

    /**
     * Returns 1 if any row has this song_id; otherwise it returns 0, including when the query
     * throws or gives no cursor.
     */
    private int checkItemExistInDb(String songid) {
        StringBuilder where = new StringBuilder();
        where.append("song_id");
        where.append(" = ?");

        String[] cols = new String[] { "_id",
                "song_id" };
        Cursor c = null;
        try {
            Uri uri = MusicDB.MyRecentOnlinePlayItemColumns.getContentUri();
            c = mContext.getContentResolver().query(uri, cols, where.toString(),
                    new String[] { songid }, null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0)
                    return 1;
                else
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return 0;
    }

    /**
     * added_time and last_mod get the same timestamp; runs on the calling thread and returns the
     * Uri that the provider's insert gives back.
     */
    private Uri insertToDB(Music music)
    {
        LogUtil.d(TAG, " in insertToDB music = " + music);
        long current = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("album", music.mAlbumTitle);
        values.put("artist", music.mArtist);
        values.put("track_title", music.mTitle);
        values.put("added_time", current);
        values.put("last_mod", current);
        values.put("song_id", music.mId);
        values.put("havehigh", music.mHaveHigh);
        values.put("charge_type", music.mCharge);
        Uri uri = MusicDB.MyRecentOnlinePlayItemColumns.getContentUri();
        Uri insertedUri = mContext.getContentResolver().insert(uri, values);
        return insertedUri;
    }

    /**
     * Removes each id from memory now, then deletes all matching rows with one IN clause on
     * DatabaseThreadPool. Ids ["7","9"] give song_id IN (?,?) with args {"7","9"}.
     */
    public void deleteFromRecently(LinkedList<String> idlist) {
        if (idlist.isEmpty()) {
            return;
        }
        // songids feeds only the log line; the query uses placeholders and args.
        final StringBuilder songids = new StringBuilder();
        final StringBuilder placeholders = new StringBuilder();
        final String[] args = new String[idlist.size()];
        int i = 0;
        songids.append("(");
        placeholders.append("(");
        for (String songid : idlist) {
            deleteFromMem(songid);
            songids.append(songid).append(",");
            placeholders.append("?,");
            args[i++] = songid;
        }
        // Drops the trailing comma; the empty case returned earlier, so there is always one to
        // drop.
        songids.deleteCharAt(songids.length() - 1);
        songids.append(")");
        placeholders.deleteCharAt(placeholders.length() - 1);
        placeholders.append(")");
        LogUtil.d(TAG, "in deleteFromRecently songids.toString =" + songids.toString());

        Job job = new Job() {
            @Override
            protected void run() {
                String where = "song_id" + " IN "
                        + placeholders.toString();
                int ret = mContext.getContentResolver().delete(
                        MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), where, args);
                // The count drops by the rows the provider actually deleted, which can be fewer
                // than the ids given.
                mCountInDb = mCountInDb - ret;
            }

        };
        DatabaseThreadPool.submit(job);

    }

    /**
     * Memory changes at once; the row and the count change later on DatabaseThreadPool.
     */
    public void deleteFromRecently(final String songid) {
        deleteFromMem(songid);
        Job job = new Job() {
            @Override
            protected void run() {
                String where = "song_id" + "=?";
                int ret = mContext.getContentResolver().delete(
                        MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), where,
                        new String[] { songid });
                mCountInDb = mCountInDb - ret;
            }

        };
        DatabaseThreadPool.submit(job);

    }

    /**
     * Removes at most one song, the first whose mId equals songid.
     */
    private void deleteFromMem(String songid) {
        LogUtil.d(TAG, " in deleteFromMem songid = " + songid);
        if (!mFileList.isEmpty()) {
            for (Iterator<Music> iterator = mFileList.iterator(); iterator.hasNext();) {
                Music music = iterator.next();
                if (music.mId.equals(songid)) {
                    // Leaving the loop right after the removal keeps the iterator from being used
                    // on the changed list.
                    mFileList.remove(music);
                    break;
                }
            }
            if (dataObserver != null) {
                dataObserver.onChange(DataSetObserver.DECREASE);
            }
        }
    }

    /**
     * Loads on the calling thread if needed and returns the live list, which stays empty if the
     * load failed.
     */
    public LinkedList<Music> getLastestCellData() {
        if (!isInited) {
            loadDataFromDb();
        }
        return mFileList;
    }
}
