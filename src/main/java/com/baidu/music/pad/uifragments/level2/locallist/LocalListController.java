/*
 * Static helpers that read and delete local songs through the music content provider. Deletion
 * runs in the run method of a UIThread. It removes rows by file path, then download records by
 * song id, then the files, and passes a caller callback to onPostRun. The read methods turn cursor
 * rows into LocalData for the list screens, or into Music objects found by database id or by file
 * path. Each method closes the cursors it opens.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.FileUtils;
import com.baidu.music.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalListController {

    public static void deleteSelect(final Context context, List<LocalData> lists) {
        deleteSelect(context, lists, null);
    }
    
    
    /**
     * Returns without doing anything if the context or list is null or the list is empty. Null
     * items are skipped. An item with an empty path still adds its songId, so its download record
     * is deleted even though no row or file is matched by path.
     */
    public static void deleteSelect(final Context context, final List<LocalData> localDatas, final Runnable callback) {
        if (localDatas == null || context == null) {
            return;
        }
        if (localDatas.size() == 0) {
            return;
        }
        new UIThread() {
            @Override
            public void run() {
                LinkedList<Long> songIDs = new LinkedList<Long>();
            	LinkedList<String> songPaths = new LinkedList<String>();
                for (int i = 0; i < localDatas.size(); i++) {
                    LocalData data = localDatas.get(i);
                    if (data == null) {
                        continue;
                    }
                    if (!TextUtil.isEmpty(data.path)) {
                    	songPaths.add(data.path);
                    }
                    songIDs.add(data.songId);
                }
                // 针对数据库把删除粒度放大
                deleteMusicFromDB(context, songPaths);
                DownloadController.getInstance(context).deleteDownload(songIDs);
                // 删除物理数据
                for (int i = 0; i < localDatas.size(); i++) {
                    LocalData data = localDatas.get(i);
                    if (data != null) {
                        FileUtils.deleteFile(data.path);
                    }
                }
            }

            // The callback runs from onPostRun after the deletion work, when the caller gave one.
            public void onPostRun() {
                if (callback != null) {
                    callback.run();
                }
            }
        }.start();

    }

    
    /**
     * Builds one delete per non-empty path, matching the _data column, and applies them all in one
     * batch against the provider authority. When no path qualifies, the provider is not called.
     * Remote and apply errors are printed and not thrown, so the caller cannot tell that a delete
     * failed.
     */
    public static void deleteMusicFromDB(Context context, List<String> paths) {
    	ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                if (path == null || TextUtil.isEmpty(path)) {
                    continue;
                }
                String where = "_data = ?";
                ops.add(ContentProviderOperation
                        .newDelete(MusicDB.MusicInfoColumns.getContentUri())
                        .withSelection(where, new String[] {path})
                        .build());
            }
            if (!ops.isEmpty()) {
                cr.applyBatch("com.baidu.music.pad.provider", ops);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 获取本地歌曲数量
     *
     * @param context
     * @return
     */
    public static int getMusicListCountFromDB(Context context) {
        if (context == null) {
            return 0;
        }
        int count = 0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = MusicDB.MusicInfoColumns.getContentUri();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {

            }

        }
        return count;
    }

    /**
     * Returns null only for a null context, and otherwise a list that may be empty. Rows are
     * sorted by upper-cased title_key, so the order ignores case. mediastore_id is parsed into
     * songId only when it is non-empty. Any exception, such as a number that cannot be parsed,
     * ends the loop silently and keeps the rows read so far.
     */
    public static List<LocalData> obtainMusicListFromDB(Context context) {
        List<LocalData> lists = null;
        if (context == null) {
            return lists;
        }
        lists = new ArrayList<LocalData>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = MusicDB.MusicInfoColumns.getContentUri();
        String[] projection = new String[] {
        		"album", "artist", "title",
        		"mediastore_id", "_id", "title_letter",
        		"_data"
        };
        String sortOrder = "UPPER(title_key) ASC ";
        Cursor cursor = cr.query(uri, projection, null, null, sortOrder);
        
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count != 0) {
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        // 基本属性
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        String songId = cursor.getString(cursor.getColumnIndexOrThrow("mediastore_id"));
                        String albumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                        String songName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String indexName = cursor.getString(cursor.getColumnIndexOrThrow("title_letter"));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        // 归一化 转换 数据开始
                        String artistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                        LocalData dlm = new LocalData();
                        if (!TextUtil.isEmpty(songId)) {
                            dlm.songId = Long.parseLong(songId);
                        }
                        dlm.dbId = id;
                        dlm.albumName = albumName;
                        dlm.artistName = artistName;
                        dlm.indexName = indexName;
                        dlm.path = path;
                        dlm.songName = songName;
                        lists.add(dlm);
                    }

                }

            } catch (Exception e) {

            } finally {
                cursor.close();
            }

        }
        return lists;
    }
    
    /**
     * Runs one query per id and maps the first row found into a Music. Ids with no row are
     * skipped, so the result can be shorter than dbIds, and it follows the order of dbIds. mId
     * comes from the song_id column here, not from mediastore_id.
     */
    public static  List<Music> obtainMusicFromLocalByIds(Context context,
            List<Integer> dbIds) {
        if (context == null || dbIds == null) {
            return null;
        }
        List<Music> lists = new ArrayList<Music>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = MusicDB.MusicInfoColumns.getContentUri();
        String[] projection = new String[] {
        		"song_id", "album", "artist",
        		"title", "mediastore_id", "_id",
        		"_data"
        };
        String sortOrder = "UPPER(title_key) ASC ";
        for (int i = 0; i < dbIds.size(); i++) {
            String where = "_id="
                    + String.valueOf(dbIds.get(i));
            Cursor cursor = cr.query(uri, projection, where, null,
                    sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        // 基本属性
                        int id = cursor.getInt(cursor
                                .getColumnIndexOrThrow("_id"));
                        String songId = cursor.getString(cursor
                                .getColumnIndexOrThrow("song_id"));
                        String albumName = cursor.getString(cursor
                                .getColumnIndexOrThrow("album"));
                        String songName = cursor.getString(cursor
                                .getColumnIndexOrThrow("title"));
                        String path = cursor.getString(cursor
                                .getColumnIndexOrThrow("_data"));
                        // 归一化 转换 数据开始
                        String artistName = cursor.getString(cursor
                                .getColumnIndexOrThrow("artist"));
                        Music music = new Music();
                        music.mId = songId;
                        music.mMusicInfoDbId = id;
                        music.mAlbumTitle = albumName;
                        music.mArtist = artistName;
                        music.mFilePath = path;
                        music.mTitle = songName;
                        lists.add(music);
                    }

                } catch (Exception e) {

                } finally {
                    cursor.close();
                }
            }
        }
        return lists;
    }
    /**
     * Finds a song by its exact file path and returns a Music from the first matching row, or null
     * when there is no match, the path is empty or the context is null. mId receives the _id
     * column as a string.
     */
    public static Music obtainMusicFromDBForPlay(Context context, String path) {
        Music music = null;
        if (TextUtil.isEmpty(path) || context == null) {
            return music;
        }
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[] {
        		"album", "artist",
        		"title", "_id"
        };
        String where = "_data = ? ";
        Cursor cursor = cr.query(MusicDB.MusicInfoColumns.getContentUri(), projection, where, new String[] {path},
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // 在这里关键字段写上
            String album = cursor.getString(cursor
                    .getColumnIndexOrThrow("album"));
            String artist = cursor.getString(cursor
                    .getColumnIndexOrThrow("artist"));
            String title = cursor.getString(cursor
                    .getColumnIndexOrThrow("title"));
            String id = cursor.getString(cursor
                    .getColumnIndexOrThrow("_id"));

            music = new Music();
            music.mFilePath = path;
            music.mAlbumTitle = album;
            music.mTitle = title;
            music.mArtist = artist;
            music.mId = id;
        }
        if (cursor != null) {
            cursor.close();
        }
        return music;
    }

  
}
