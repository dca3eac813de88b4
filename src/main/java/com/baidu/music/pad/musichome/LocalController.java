/*
 * Reads and writes the local music database through the content resolver to feed the home page
 * cells and manage local playlists. The obtain methods fill a LocalCellData with a total count and
 * one displayed track from the local music table, the download list or the recent online history.
 * Playlist methods look lists up by name through getExistLocalPlaylistId, insert members with
 * sequential play orders, delete them in one batch, and rename or delete lists.
 * obtainLocalPlaylist returns the list rows at once and hands each to a LoadPlaylistContentWorker,
 * which fills their songs and reports each list to a listener.
 */
package com.baidu.music.pad.musichome;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.database.MusicProvider;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.pad.musichome.locallist.LocalListController;
import com.baidu.music.pad.musichome.recentlist.RecentlyOnlinelistController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 *  local page data-->disk
 */
public class LocalController {
    /**
     *  获取本地歌曲总数
     *  
     */
    public static int obtainLocalMusicCount(Context context) {
        int result = 0;
        if (context == null) {
            return result;
        }
        final ContentResolver resolver = context.getContentResolver();
        // Projecting count(*) makes the query return a single row whose first column is the number
        // of songs.
        final String[] PRO = new String[] {
            "count(*)"
        };
        final Uri uri = MusicDB.MusicInfoColumns.getContentUri();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, PRO, null, null, null);
            if (cursor == null) {
                return result;
            }
            cursor.moveToFirst();
            result = cursor.getInt(0);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            result = 0;
        }
        return result;
    }
    
    /**
     *  获取本地歌曲总播放次数 
     *   无播放次数数据库
     */
    public static int getTotalSongPlayedCount() {
        // Always 0; nothing here reads play counts.
        int result = 0;
        return result;
    }
    
    /**
     * 控制本地所有歌曲显示条目
     */
    public static void obtainLocalMusicCellData(Context context, LocalCellData datas) {
        if (context == null) {
            return;
        }
        // The count comes from a separate count(*) query made before the track query below.
        datas.totalCount = obtainLocalMusicCount(context);
        
        final ContentResolver cr = context.getContentResolver();
        final String[] PROJECTION = new String[] {
                "title", 
                "artist",
                "album" };
        Cursor cursor = null;
        try {
            cursor = cr.query(MusicDB.MusicInfoColumns.getContentUri(), PROJECTION, null, null,
                   null);
            // With no songs the track fields keep their previous values and only totalCount is
            // refreshed.
            if (cursor != null && cursor.getCount() > 0) {
                int size = cursor.getCount();
                // 默认状态下需保证随机显示
                if (!datas.staticState) {
                    datas.showDataPosition = new Random().nextInt(size);
                }
                LogUtil.d("random to pos = " + datas.showDataPosition);
                cursor.moveToPosition(datas.showDataPosition);
                datas.artistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                datas.trackName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                datas.albumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                LogUtil.d("random ARTIST = " + datas.artistName);
                LogUtil.d("random ALBUM = " + datas.albumName);
                LogUtil.d("random TITLE = " + datas.titleName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {  
                cursor.close(); 
            }
        }
    }

    /**
     * 获取下载列表最新条目信息
     */
    public static void obtainDownloadCellData(Context context, LocalCellData data) {
        if (context == null || data == null) {
            return;
        }
        LinkedList<DownloadEntry> downloadEntry = DownloadController.getInstance(context).getLastestCellData();
        if (downloadEntry != null && !downloadEntry.isEmpty()) {
            // Only the first entry supplies the shown track; the size of the whole returned list
            // becomes the count.
            DownloadEntry firstEntry = downloadEntry.getFirst();
            data.artistName = firstEntry.getArtist();
            data.trackName = firstEntry.getTrackTitle();
            data.albumName = firstEntry.getAlbum();
        }
        
        // A null list gives 0; an empty one also gives 0 but leaves the track fields unchanged.
        data.totalCount = downloadEntry == null ? 0 :downloadEntry.size();
    }
    
    /**
     * 获取在线列表最新条目信息
     */
    public static void obtainRecentHistoryCellData(Context context, LocalCellData data) {
        if (context == null || data == null) {
            return;
        }
        LinkedList<Music> musicList = RecentlyOnlinelistController.getInstance(context).getLastestCellData();
        
        // Same pattern as the download cell: the first song is displayed and the list size, or 0
        // for null, becomes the count.
        if (musicList != null && !musicList.isEmpty()) {
            data.albumName = musicList.getFirst().mAlbumTitle;
            data.artistName = musicList.getFirst().mArtist;
            data.trackName = musicList.getFirst().mTitle;
        }
        
        data.totalCount = musicList == null ? 0 : musicList.size();
    }
    
    /**
     *  获取本地歌单信息
     *  @return 本地歌单列表
     */
    public static List<MusicList> obtainLocalPlaylist(Context context, OnGetLocalPlaylistContentListener l) {
        // Returns null only for a null context; otherwise a list, which is empty when there are no
        // playlists.
        List<MusicList> result = null;
        if (context == null) {
            return result;
        }
        final List<MusicList> list = new ArrayList<MusicList>();
        result = list;
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        // FIXME need project
        cursor = cr.query(MusicDB.PlaylistColumns.getContentUri(), null, null, null, null);
        
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // One worker is created per call and receives every list as soon as it is read, so the
            // returned MusicList objects get their songs from the worker rather than here.
            LoadPlaylistContentWorker worker = new LoadPlaylistContentWorker(context, l);
            do {
                MusicList localList = new MusicList();
                localList.mName = cursor.getString(cursor.getColumnIndex("name"));
                // The numeric _id is stored as a string; the worker parses it back with
                // Integer.parseInt.
                localList.mId = cursor.getInt(cursor.getColumnIndex("_id"))+"";
                worker.add(localList);
                list.add(localList);
            } while (cursor.moveToNext());
            cursor.close();
            
        }
        return result;
    }
    
    /**
     * 简单状态下返回歌单列表
     */
    public static List<MusicList> obtainLocalPlaylistSimple(Context context) {
        // Same query and null/empty rules as obtainLocalPlaylist, but only names and ids are
        // filled and no songs are loaded.
        List<MusicList> result = null;
        if (context == null) {
            return result;
        }
        final List<MusicList> list = new ArrayList<MusicList>();
        result = list;
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        // FIXME need project
        cursor = cr.query(MusicDB.PlaylistColumns.getContentUri(), null, null, null, null);
        
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                MusicList localList = new MusicList();
                localList.mName = cursor.getString(cursor.getColumnIndex("name"));
                localList.mId = cursor.getInt(cursor.getColumnIndex("_id"))+"";
                list.add(localList);
            } while (cursor.moveToNext());
            cursor.close();
            
        }
        return result;
    }
    
    /**
     * 根据歌单id获取歌单内容
     */
    public static List<Music> obtainLocalPlayListContent(Context context, int listId) {
        // The context must be non-null here. Member rows give music_id values, which are then
        // resolved to Music objects in one call; a list with no members returns null instead of an
        // empty list.
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        cursor = cr.query(MusicDB.PlaylistMemberColumns.getContentUri(listId), null, null, null, null);
        final List<Integer> ids = new ArrayList<Integer>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(cursor.getColumnIndex("music_id"));
                ids.add(id);
            } while (cursor.moveToNext());
            cursor.close();
        }
        List<Music> result = null;
        if (ids.size() > 0) {
           result = LocalListController.obtainMusicFromLocalByIds(context, ids);
        }
        return result;
    }
    
    /**
     *  根据列表id获取列表歌曲总数
     */
    public static int getLocalPlaylistCount(Context context, String listId) {
        // listId must be a numeric string, since Long.parseLong throws on anything else; the count
        // is the number of member rows, or 0 when the query returns no cursor.
        final ContentResolver cr = context.getContentResolver();
        
        Cursor cursor = null;
        // FIXME need project
        cursor = cr.query(MusicDB.PlaylistMemberColumns.getContentUri(Long.parseLong(listId)), null, null, null, null);
        int result = 0;
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }
    
    /**
     * 添加新的本地歌单
     */
    public static boolean newLocalPlaylist(Context context, String titleName, List<LocalData> list) {
        boolean result = false;
        // Returns false for a null context or an empty name, and also when a playlist with that
        // name already exists, after showing a toast.
        if (context == null || TextUtil.isEmpty(titleName)) {
            return result;
        }
        final ContentResolver cr = context.getContentResolver();
        int id = getExistLocalPlaylistId(cr, titleName);
        if (id != -1) {
            ToastUtil.showLongToast(R.string.local_cell_exist);
        } else {
            // insert database
            ContentValues values = new ContentValues(1);
            values.put("name", titleName); //如果是网络的列表，需要存另外字段，本地不需要吗？
            Uri uri = cr.insert(MusicDB.PlaylistColumns.getContentUri(), values);
            // The new list's id is read from the second path segment of the inserted row's uri;
            // for segments such as [a, 12] that gives 12.
            List<String> path = uri.getPathSegments();
            long listId = Long.parseLong(path.get(1)); // FIXME direct get list id
            LogUtil.d("uri = " + uri);
            // Songs already in the list are filtered out with one query per song before the bulk
            // insert; the list counts as created even when no songs are given or none are added.
            if (list != null && list.size() > 0) {
                // 检测数据库中存在的music，存在则不添加
                List<LocalData> mNeedInsert = new ArrayList<LocalData>();
                for (LocalData data : list) {
                    if (!hasExistInPlayList(cr, listId, data.dbId)) {
                        mNeedInsert.add(data);
                    }
                }
                
                if (mNeedInsert.size() > 0) {
                    addToLocalPlaylist(context, listId, mNeedInsert);
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * 添加本地歌曲到已有的本地歌单
     */
    public static boolean addToLocalPlaylist(Context context, String playlistName ,List<LocalData> data) {
        if (context == null || data == null || data.size() == 0) {
            return false;
        }
        final ContentResolver cr = context.getContentResolver();
        // Resolves the name to an id and delegates; an unknown name returns false without
        // inserting.
        int mPlayListId = getExistLocalPlaylistId(cr, playlistName);
        if (mPlayListId != -1) {
            return addToLocalPlaylist(context, mPlayListId, data);
        }
        return false;
    }
    
    /**
     * 添加本地歌曲到已有的本地歌单
     */
    public static boolean addToLocalPlaylist(Context context, long playlistId,List<LocalData> data) {
        if (context == null || data == null || data.size() == 0) {
            return false;
        }
        
        final ContentResolver cr = context.getContentResolver();
        ContentValues[] playlist = new ContentValues[data.size()];
        // play_order starts at 0 on every call, so three songs get orders 0, 1 and 2 whatever the
        // list already holds.
        int mBase = 0;
        for (int i = 0;i < playlist.length;i++) {
            LocalData local = data.get(i);
            playlist[i] = new ContentValues();
            playlist[i].put("music_id", local.dbId);
            playlist[i].put("play_order", mBase + i);
        }
        // Reports success when bulkInsert says at least one row went in, so a partial insert still
        // returns true.
        int result = cr.bulkInsert(MusicDB.PlaylistMemberColumns.getContentUri(playlistId), playlist);
        return result == 0 ? false : true;
    }
    
    /**
     * 从本地歌单中删除本地歌曲
     */
    public static boolean removeFromLocalPlaylist(Context context, String playlistName ,List<LocalData> data) {
        if (context == null || data == null || data.size() == 0) {
            return false;
        }
        
        final ContentResolver cr = context.getContentResolver();
        // Same name lookup as addToLocalPlaylist; unknown names return false.
        int mPlayListId = getExistLocalPlaylistId(cr, playlistName);
        if (mPlayListId != -1) {
            return removeFromLocalPlaylist(context, mPlayListId, data);
        }
        return false;
    }
    
    /**
     * 从本地歌单中删除本地歌曲
     */
    public static boolean removeFromLocalPlaylist(Context context, long playlistId,List<LocalData> data) {
        if (context == null || data == null || data.size() == 0) {
            return false;
        }

        final ContentResolver cr = context.getContentResolver();
        ContentValues[] playlist = new ContentValues[data.size()];
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Builds one delete per song against that song's member uri and sends them all in a single
        // applyBatch call.
        for (int i = 0;i < playlist.length;i++) {
            LocalData local = data.get(i);
            Uri uri = MusicDB.PlaylistMemberColumns.getItemContentUri(playlistId, local.dbId);
            ContentProviderOperation op = ContentProviderOperation.newDelete(uri).build();
            ops.add(op);
        }
        int result = 0;
        try {
            ContentProviderResult[] results = cr.applyBatch(MusicProvider.AUTHORITY, ops);
            for (int i = 0;i < results.length;i++) {
                result += results[i].count;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // True only when the summed deleted-row counts equal the number of songs asked for:
        // removing 3 songs where 2 rows go gives 2 != 3, so false; an exception leaves the sum at
        // 0, also false.
        return result == data.size() ? true : false;
    }
    
    /**
     * 检测本地歌单中是否存在本地歌曲
     */
    private static boolean hasExistInPlayList(ContentResolver cr, long listId, int dbId) {
        // The member rows of listId are filtered by music_id; any matching row means the song is
        // already there, and the cursor is closed on both paths.
        Cursor cursor = cr.query(MusicDB.PlaylistMemberColumns.getContentUri(listId), new String[] {
                "music_id"
        }, "music_id=" + dbId, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }
    
    /**
     * Returns the _id of the first row named titleName, or -1 when there is none; callers treat -1
     * as not found.
     */
    private static int getExistLocalPlaylistId(ContentResolver cr, String titleName) {
        Cursor cursor = null;
        int id = -1;
        cursor = cr.query(MusicDB.PlaylistColumns.getContentUri(), new String[] {
            "_id"
        }, "name=?", new String[] {
                titleName
        }, "name");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }
    
    public static boolean deleteLocalPlaylist(Context context, String titleName) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        final ContentResolver cr = context.getContentResolver();
        int id = getExistLocalPlaylistId(cr, titleName);
        if (id != -1) {
            // Deletes the playlist row by name and then every member row of its id; the return
            // value reflects only the playlist row delete.
            int delete = cr.delete(MusicDB.PlaylistColumns.getContentUri(), "name=?", new String[] {titleName });
            cr.delete(MusicDB.PlaylistMemberColumns.getContentUri(id), null, null);
            result = delete == 0 ? false : true;
        }
        return result;
    }
    
    public static boolean deleteOnlinePlaylist(Context context, int id) {
        // -1 is rejected here as an invalid id before the favorite controller is asked to delete.
        if (context == null || id == -1) {
            return false;
        }
        return new FavoriteController(context).deleteOnlineListSync(id, true);
    }
    
    public static boolean renameLocalPlaylist(Context context, String oldName,  String newName) {
        boolean result = false;
        // oldName must be non-null since equals is called on it; renaming to the same name or to
        // an empty name returns false.
        if (!oldName.equals(newName) && !TextUtil.isEmpty(newName)) {
            final ContentResolver cr = context.getContentResolver();
            int id = getExistLocalPlaylistId(cr, newName);
            // The rename goes ahead only if no list already has newName, so names stay unique; the
            // row is then updated by the id found for oldName.
            if (id == -1) {
                id = getExistLocalPlaylistId(cr, oldName);
                ContentValues values = new ContentValues(1);
                values.put("name", newName);
                int update = cr.update(MusicDB.PlaylistColumns.getContentUri(), values, "_id=" + id, null);
                result = update == 0 ? false : true;
            }
            
        }
        return result;
    }
    
    /**
     * Processes queued playlists one at a time: run fills the head of the queue with its songs,
     * and onPostRun reports it, removes it and either clears isRunning or calls restart for the
     * next. add, run and onPostRun are synchronized on the worker, so lists added while one is
     * loading join the queue instead of starting a second run.
     */
    static class LoadPlaylistContentWorker extends UIThread {

        private List<MusicList> mQueue = new ArrayList<MusicList>();
        /**
         * Set by the first add and cleared in onPostRun once the queue empties; while set, add
         * does not call start again.
         */
        private boolean isRunning;
        private OnGetLocalPlaylistContentListener mListener;
        private Context mContext;
        /**
         * The list handled by the latest run, kept so onPostRun can pass it to the listener.
         */
        private MusicList currentList;
        
        public LoadPlaylistContentWorker(Context context, OnGetLocalPlaylistContentListener l) {
            this.mListener = l;
            this.mContext = context;
        }
        
        synchronized public void add(MusicList list) {
            mQueue.add(list);
            if (!isRunning) {
                isRunning = true;
                start();
            }
        }
        
        @Override
        synchronized public void run()  {
            if (hasNext())  {
                currentList = getNextList();
                // Songs are appended to the same MusicList object the caller already holds, and
                // mCount becomes their number, or 0 when the list has no members.
                List<Music> l = obtainLocalPlayListContent(mContext, Integer.parseInt(currentList.mId));
                if (l != null) {
                    for (int i = 0; i < l.size(); i++) {
                        currentList.addItem(l.get(i));
                    }
                }
                currentList.mCount = l == null ? 0 : l.size();
            }
        }
        
        private boolean hasNext() {
            return mQueue.size() > 0;
        }
        
        private MusicList getNextList() {
            return mQueue.get(0);
        }
        
        @Override
        synchronized public void onPostRun() {
            if (mListener != null) {
                mListener.onGetContent(currentList);
            }
            
            // Removal comes after the listener call and takes index 0, the same list run last took
            // as currentList.
            if (hasNext()) {
                mQueue.remove(0);
                if (!hasNext()) {
                    isRunning = false;
                } else {
                    this.restart();
                }
            }
        }
    }
    
    public interface OnGetLocalPlaylistContentListener {
        /**
         * Receives each playlist after the worker has filled it with songs.
         */
        public abstract void onGetContent(MusicList listContent);
    }
}
