/*
 * Static helpers that read and change the local music database through a ContentResolver: the song
 * table, the playlist table and each playlist's member rows. They also fill LocalCellData
 * summaries for the local, download and recent cells. Callers mostly name playlists by title;
 * getExistLocalPlaylistId turns a title into a row id, with -1 meaning no match, before the
 * id-based overloads insert or delete member rows. obtainLocalPlaylist returns playlist headers at
 * once and queues each one on a LoadPlaylistContentWorker. The worker loads one playlist's members
 * at a time through obtainLocalPlayListContent and hands each filled list to the listener.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListController;
import com.baidu.music.pad.uifragments.level2.recentlist.RecentlyOnlinelistController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class LocalController {

    /**
     * Returns the songs of songList whose dbId is not already a music_id in the given playlist,
     * keeping their order. Example: if the playlist holds ids 3 and 7 and the songs have dbIds 3
     * and 5, only the song with dbId 5 comes back. A null cursor yields an empty list, not the
     * input. An exception is swallowed and leaves whatever was collected so far.
     */
    public static List<LocalData> filterDuplicateOfLocalPlaylist(
            Context context, long playListID, List<LocalData> songList) {
        List<LocalData> tempSonglist = new ArrayList<LocalData>();
        ContentResolver resolver = context.getContentResolver();
        Cursor playListMemberTableCursor = resolver.query(
                MusicDB.PlaylistMemberColumns.getContentUri(playListID),
                new String[] {
                    "music_id"
                }, "", null, "");
        try {
            if (playListMemberTableCursor != null) {
                int musicIdNow;
                // The member ids are copied into an array first, so each song is then checked
                // against every id with a nested loop instead of a query per song.
                int[] playListMusicId = new int[playListMemberTableCursor
                        .getCount()];
                for (int i = 0; i < playListMemberTableCursor.getCount(); ++i) {
                    playListMemberTableCursor.moveToPosition(i);
                    musicIdNow = playListMemberTableCursor
                            .getInt(playListMemberTableCursor
                                    .getColumnIndex("music_id"));
                    playListMusicId[i] = musicIdNow;
                }
                for (int i = 0; i < songList.size(); ++i) {
                    LocalData localDataNew = songList.get(i);
                    boolean exist = false;
                    for (int j = 0; j < playListMusicId.length; ++j) {
                        if (playListMusicId[j] == localDataNew.dbId) {
                            exist = true;
                        }
                    }
                    if (!exist)
                        tempSonglist.add(localDataNew);
                }
            }

        } catch (Exception e) {

        } finally {
            if (playListMemberTableCursor != null) {
                playListMemberTableCursor.close();
            }
        }
        return tempSonglist;

    }

    public static int obtainLocalMusicCount(Context context) {
        int count = 0;
        if (context == null) {
            return count;
        }
        final ContentResolver resolver = context.getContentResolver();
        // A count(*) projection makes the provider return a single row with a single column, read
        // below at index 0.
        final String[] columns = {
            "count(*)"
        };
        final Uri audioUri = MusicDB.MusicInfoColumns.getContentUri();
        Cursor c = null;
        // The result is 0 when the context or cursor is null or the query throws, so callers
        // cannot tell an empty library from a failed read.
        try {
            c = resolver.query(audioUri, columns, null, null, null);
            if (null == c) {
                return count;
            }

            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {

        } finally {
            if (null != c) {
                c.close();
                c = null;
            }
        }
        return count;
    }

    public static int getTotalSongPlayedCount() {
        return 0;
    }

    public static void obtainLocalMusicCellData(Context context,
            LocalCellData datas) {
        if (context == null) {
            return;
        }

        // totalCount is filled by a separate count query before the song row is read, so it is set
        // even when the song query below fails.
        datas.totalCount = obtainLocalMusicCount(context);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] projection = new String[] {
                    "title", "artist",
                    "album"
            };
            cursor = resolver.query(MusicDB.MusicInfoColumns.getContentUri(),
                    projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                // When staticState is set, the stored showDataPosition is reused so the cell keeps
                // showing the same song. Otherwise a new index in 0..count-1 is drawn, for example
                // 0 to 9 for ten songs.
                if (!datas.staticState) {
                    datas.showDataPosition = new Random().nextInt(count);
                }
                LogUtil.d("random to pos = " + datas.showDataPosition);
                // If a reused position is no longer inside the cursor, moving there fails and the
                // column read throws. The catch below prints it, and the previous artist, track
                // and album values stay in datas.
                cursor.moveToPosition(datas.showDataPosition);
                datas.artistName = cursor.getString(cursor
                        .getColumnIndexOrThrow("artist"));
                datas.trackName = cursor.getString(cursor
                        .getColumnIndexOrThrow("title"));
                datas.albumName = cursor.getString(cursor
                        .getColumnIndexOrThrow("album"));

                LogUtil.d("random ARTIST = " + datas.artistName);
                LogUtil.d("random ALBUM = " + datas.albumName);
                LogUtil.d("random TITLE = " + datas.trackName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    public static void obtainDownloadCellData(Context context,
            LocalCellData data) {
        if (context == null || data == null) {
            return;
        }

        // The first entry of the latest download list supplies the names shown on the cell, and
        // the list size becomes totalCount.
        LinkedList<DownloadEntry> downloadEntry = DownloadController
                .getInstance(context).getLastestCellData();
        if (!downloadEntry.isEmpty()) {
            DownloadEntry entry = downloadEntry.getFirst();
            data.artistName = entry.getArtist();
            data.trackName = entry.getTrackTitle();
            data.albumName = entry.getAlbum();
        }
        data.totalCount = downloadEntry != null ? downloadEntry.size() : 0;
    }

    public static void obtainRecentHistoryCellData(Context context,
            LocalCellData data) {
        if (context == null || data == null) {
            return;
        }
        LinkedList<Music> recentDatas = RecentlyOnlinelistController
                .getInstance(context).getLastestCellData();
        // When the recent list is null or empty, the names in data are left unchanged and only
        // totalCount is reset to 0.
        if (recentDatas != null && !recentDatas.isEmpty()) {
            data.albumName = recentDatas.getFirst().mAlbumTitle;
            data.artistName = recentDatas.getFirst().mArtist;
            data.trackName = recentDatas.getFirst().mTitle;
        }

        data.totalCount = recentDatas != null ? recentDatas.size() : 0;
    }

    /**
     * Called once per playlist from LoadPlaylistContentWorker.onPostRun, with the list whose items
     * and mCount the worker has just filled.
     */
    public interface OnGetLocalPlaylistContentListener {
        void onGetContent(MusicList musicList);
    }
    
    /**
     * Returns null only for a null context and an empty list when the table has no rows. The
     * returned MusicList objects start with just mName and mId. Their items are appended later by
     * the worker, so callers see the same objects being filled as each onGetContent arrives.
     */
    public static List<MusicList> obtainLocalPlaylist(Context context,
            OnGetLocalPlaylistContentListener listener) {
        if (context == null) {
            return null;
        }
        List<MusicList> list = new ArrayList<MusicList>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MusicDB.PlaylistColumns.getContentUri(), null,
                null, null, null);

        if (cursor != null && cursor.getCount() != 0) {

            cursor.moveToFirst();
            // one worker loads the content of every playlist in turn
            final LoadPlaylistContentWorker worker = new LoadPlaylistContentWorker(
                    context, listener);
            do {

                MusicList musicList = new MusicList();
                musicList.mName = cursor.getString(cursor
                        .getColumnIndex("name"));
                // The numeric _id is stored as a string by concatenation. The worker parses it
                // back with Integer.parseInt to query the members.
                musicList.mId = cursor.getInt(cursor
                        .getColumnIndex("_id")) + "";
                // Each header is queued as soon as it is built, so the worker may start loading
                // while the cursor loop is still running.
                worker.add(musicList);
                list.add(musicList);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return list;
    }

    /**
     * Same header read as obtainLocalPlaylist without queuing any content loading, so the lists
     * come back with name and id only.
     */
    public static List<MusicList> obtainLocalPlaylistSimple(Context context) {
        if (context == null) {
            return null;
        }
        List<MusicList> list = new ArrayList<MusicList>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MusicDB.PlaylistColumns.getContentUri(), null,
                null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                MusicList musicList = new MusicList();
                musicList.mName = cursor.getString(cursor
                        .getColumnIndex("name"));
                musicList.mId = cursor.getInt(cursor
                        .getColumnIndex("_id")) + "";
                list.add(musicList);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return list;
    }

    /**
     * Collects the playlist's music_id values in cursor order and resolves them into Music objects
     * through LocalListController. Returns null, not an empty list, when the playlist has no
     * members; the worker turns that case into mCount 0.
     */
    public static List<Music> obtainLocalPlayListContent(Context context,
            int id) {
        ContentResolver localResolver = context.getContentResolver();

        Cursor tempCursor = localResolver.query(
                MusicDB.PlaylistMemberColumns.getContentUri(id), null, null, null, null);
        List<Integer> ids = new ArrayList<Integer>();
        if (tempCursor != null && tempCursor.getCount() > 0) {
            tempCursor.moveToFirst();
            do {
                int sid = tempCursor.getInt(tempCursor
                        .getColumnIndex("music_id"));
                ids.add(sid);
            } while (tempCursor.moveToNext());
            tempCursor.close();
        }
        if (ids.size() > 0) {
            return LocalListController.obtainMusicFromLocalByIds(context, ids);
        }
        return null;

    }

    /**
     * Counts member rows of the playlist. The id arrives as a string and goes through
     * Long.parseLong, so a non-numeric id throws NumberFormatException.
     */
    public static int getLocalPlaylistCount(Context context, String id) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MusicDB.PlaylistMemberColumns
                .getContentUri(Long.parseLong(id)), null, null, null,
                null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public static boolean newLocalPlaylist(Context context, String name,
            List<LocalData> songlist) {
        if (context == null) {
            return false;
        }
        if (TextUtil.isEmpty(name)) {
            return false;
        }
        ContentResolver localResolver = context.getContentResolver();
        // Playlist names are kept unique: an existing name shows a toast and creates nothing.
        if (getExistLocalPlaylistId(localResolver, name) != -1) {
            ToastUtil.showLongToast(R.string.local_cell_exist);
            return false;
        }
        ContentValues values = new ContentValues(1);
        values.put("name", name);
        Uri uri = localResolver.insert(MusicDB.PlaylistColumns.getContentUri(), values);

        // The id of the new playlist row is read from path segment index 1 of the URI returned by
        // insert.
        List<String> segs = uri.getPathSegments();
        long playListId = Long.parseLong(segs.get(1));
        LogUtil.d("uri = " + uri);
        if (songlist != null && songlist.size() > 0) {
            List<LocalData> mNeedInsert = new ArrayList<LocalData>();
            // Each song is checked against the database before anything is inserted. Two entries
            // with the same dbId in songlist therefore both pass and are both added.
            for (LocalData iterator : songlist) {
                if (!hasExistInPlayList(localResolver, playListId,
                        iterator.dbId)) {
                    mNeedInsert.add(iterator);
                }
            }
            if (mNeedInsert.size() > 0) {
                addToLocalPlaylist(context, playListId, mNeedInsert);
            }
        }
        // true means the playlist row was created; it does not depend on how many songs bulkInsert
        // added.
        return true;

    }

    /**
     * Resolves the playlist title to an id and delegates to the id overload. For a non-empty list
     * the condition reduces to at least one inserted row, so a partial insert still counts as
     * success.
     */
    public static boolean addToLocalPlaylist(Context context,
            String playListName, List<LocalData> songlist) {
        if (context == null || songlist == null || songlist.size() == 0) {
            return false;
        }
        ContentResolver localResolver = context.getContentResolver();
        int addId = getExistLocalPlaylistId(localResolver, playListName);
        if (addId != -1) {
            int modNum = addToLocalPlaylist(context, addId, songlist);
            if (modNum == songlist.size() || modNum > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one member row per song and bulk-inserts them. It returns the provider's inserted
     * count, or -1 for a null context or a null or empty list.
     */
    public static int addToLocalPlaylist(Context context, long playlistId,
            List<LocalData> songlist) {
        if (context == null || songlist == null || songlist.size() == 0) {
            return -1;
        }
        ContentResolver localResolver = context.getContentResolver();
        ContentValues[] contentValues = new ContentValues[songlist.size()];
        int playOrder = 0;
        for (int i = 0; i < contentValues.length; ++i) {
            LocalData localData = songlist.get(i);
            contentValues[i] = new ContentValues();
            contentValues[i].put("music_id",
                    localData.dbId);
            // play_order is numbered from 0 on every call. Three songs get 0, 1 and 2 even if the
            // playlist already has members with those orders.
            contentValues[i].put("play_order", playOrder
                    + i);
        }

        return localResolver.bulkInsert(MusicDB.PlaylistMemberColumns
                .getContentUri(playlistId), contentValues);

    }

    /**
     * Resolves the title to an id. An unknown title returns false without deleting anything.
     */
    public static boolean removeFromLocalPlaylist(Context context,
            String playListName, List<LocalData> songlist) {
        if (context == null || songlist == null || songlist.size() == 0) {
            return false;
        }
        ContentResolver localResolver = context.getContentResolver();
        int removeId = getExistLocalPlaylistId(localResolver, playListName);
        if (removeId != -1) {
            return removeFromLocalPlaylist(context, removeId, songlist);
        }
        return false;
    }

    /**
     * Issues one delete per song against the item URI built from the playlist id and the song's
     * dbId, and applies them together in one applyBatch call. The result is true only when the
     * summed row counts equal the number of songs. For three songs where one is not in the
     * playlist, the sum is 2 and the method returns false.
     */
    public static boolean removeFromLocalPlaylist(Context context,
            long playlistId, List<LocalData> songlist) {
        if (context == null || songlist == null || songlist.size() == 0) {
            return false;
        }
        ContentResolver localResolver = context.getContentResolver();
        // This array is only used for its length, to bound the loop that builds the delete
        // operations.
        ContentValues[] contentValues = new ContentValues[songlist.size()];

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < contentValues.length; ++i) {
            LocalData localData = songlist.get(i);
            ops.add(ContentProviderOperation.newDelete(
                    MusicDB.PlaylistMemberColumns.getItemContentUri(playlistId,
                            localData.dbId)).build());
        }
        int deleteCount = 0;
        try {
            // The batch is sent to the provider authority named here. If it throws, deleteCount
            // stays 0, which makes a non-empty request return false.
            final ContentProviderResult[] result = localResolver.applyBatch(
                    "com.baidu.music.pad.provider", ops);
            for (int i = 0; i < result.length; i++) {
                deleteCount += result[i].count;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        if (deleteCount == songlist.size()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Checks one playlist for a member row with this music_id. The dbId is concatenated into the
     * selection, which is safe to build this way because it is an int.
     */
    private static boolean hasExistInPlayList(ContentResolver resolver,
            long listId, int dbId) {
        Cursor c = resolver.query(MusicDB.PlaylistMemberColumns
                .getContentUri(listId), new String[] {
            "music_id"
        }, "music_id" + "=" + dbId, null, null);
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            return false;
        } else {
            c.close();
            return true;
        }
    }

    /**
     * This overload looks in the playlist table, not in any playlist's members. It returns true
     * when some playlist already carries this name, with the name bound as a selection argument.
     */
    public static boolean hasExistInPlayList(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(MusicDB.PlaylistColumns.getContentUri(),
                new String[] {
                    "_id"
                }, "name" + "=?", new String[] {
                    name
                }, "name");
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            return false;
        } else {
            c.close();
            return true;
        }

    }

    /**
     * Returns the _id of the first playlist row whose name matches, or -1 when none does. The -1
     * sentinel is what every name-based method here checks.
     */
    private static int getExistLocalPlaylistId(ContentResolver resolver,
            String titleName) {
        int playListId = -1;
        Cursor c = resolver.query(MusicDB.PlaylistColumns.getContentUri(),
                new String[] {
                    "_id"
                }, "name" + "=?", new String[] {
                    titleName
                }, "name");
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            playListId = c.getInt(c.getColumnIndex("_id"));
        }
        if (c != null) {
            c.close();
        }

        return playListId;
    }

    /**
     * Function for deleting a local playlist by the name
     */
    public static boolean deleteLocalPlaylist(Context context, String titleName) {
        boolean result = false;
        if (context != null) {
            ContentResolver localResolver = context.getContentResolver();
            // The id is looked up before the playlist row is deleted, because the member rows are
            // addressed by id and the name no longer resolves once its row is gone.
            int playListId = getExistLocalPlaylistId(localResolver, titleName);
            if (playListId != -1) {

                int delOper = localResolver.delete(MusicDB.PlaylistColumns
                        .getContentUri(), "name" + "=?",
                        new String[] {
                            titleName
                        });
                // Member rows are removed after the playlist row. Their delete count is ignored,
                // so the result reflects only the playlist delete.
                localResolver.delete(MusicDB.PlaylistMemberColumns
                        .getContentUri(playListId), null, null);
                if (delOper != 0)
                    result = true;
            }
        }

        return result;
    }

    /**
     * Online lists are removed through FavoriteController, which needs the context to be an
     * Activity; any other Context fails the cast. -1 is treated as "no list" and returns false.
     */
    public static boolean deleteOnlinePlaylist(Context context, int playListId) {
        boolean result = false;
        if (context != null && playListId != -1) {
            FavoriteController mFavoriteController = new FavoriteController((Activity) context);
            return mFavoriteController.deleteOnlineListSync(playListId, true);
        }
        return result;
    }

    public static boolean renameLocalPlaylist(Context context, String nameOld,
            String nameNew) {
        boolean result = false;
        // Rejects a rename to the same name or to an empty name, and then rejects a name another
        // playlist already uses, showing the same toast as newLocalPlaylist.
        if (nameOld.equals(nameNew) || TextUtil.isEmpty(nameNew)) {
            return false;
        }
        ContentResolver localResolver = context.getContentResolver();
        if (getExistLocalPlaylistId(localResolver, nameNew) != -1) {
            ToastUtil.showLongToast(R.string.local_cell_exist);
            return false;
        }
        // If nameOld does not exist, this is -1 and the update selection becomes _id=-1. The
        // method then reports success only if a row with that id was changed.
        int playListId = getExistLocalPlaylistId(localResolver, nameOld);
        ContentValues v = new ContentValues(1);
        v.put("name", nameNew);
        int modifyResult = localResolver.update(MusicDB.PlaylistColumns.getContentUri(),
                v, "_id" + "=" + playListId, null);

        if (modifyResult != 0)
            result = true;

        return result;
    }

    /**
     * Loads member songs for queued playlists one at a time. A list stays at the head of mQueue
     * until onPostRun has reported it. isRunning records whether a run cycle is in progress, so
     * add starts the thread only when idle.
     */
    static class LoadPlaylistContentWorker extends UIThread {
        private Context mContext;

        private OnGetLocalPlaylistContentListener mListener;

        /**
         * Lists waiting to be loaded, in the order obtainLocalPlaylist found them; the head is the
         * one being loaded or just loaded.
         */
        private List<MusicList> mQueue;

        /**
         * Shared between run and onPostRun: run fills it and onPostRun passes it to the listener.
         */
        private MusicList currentList;

        private boolean isRunning;

        public LoadPlaylistContentWorker(Context context,
                OnGetLocalPlaylistContentListener listener) {
            mQueue = new ArrayList<MusicList>();
            mListener = listener;
            mContext = context;
        }

        /**
         * Adding while a cycle is running only queues the list, and onPostRun will reach it
         * through restart. Adding while idle sets the flag and calls start.
         */
        public synchronized void add(MusicList list) {
            mQueue.add(list);
            if (!isRunning) {
                isRunning = true;
                start();
            }
        }

        @Override
        public synchronized void run() {

            // The head is read without being removed, so it stays queued until onPostRun has
            // reported it.
            if (hasNext()) {
                currentList = getNextList();
                List<Music> list = obtainLocalPlayListContent(mContext, Integer
                        .parseInt(currentList.mId));
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        currentList.addItem(list.get(i));
                    }
                }
                // mCount is set from the loaded list's size, or 0 when the playlist had no members
                // and the content call returned null.
                currentList.mCount = list != null ? list.size() : 0;
            }

        }

        private boolean hasNext() {
            return mQueue.size() > 0;
        }

        private MusicList getNextList() {
            return mQueue.get(0);
        }

        @Override
        public synchronized void onPostRun() {
            if (mListener != null) {
                mListener.onGetContent(currentList);
                Log.v("alexdoe", "onPostRun");

            }

            if (hasNext()) {
                mQueue.remove(0);
                if (!hasNext()) {
                    isRunning = false;
                } else {
                    restart();
                }
            }
        }
    }

}
