/*
 * Serves the app's SQLite music database to other components through Android's ContentProvider
 * interface. A static UriMatcher turns each content URI under one authority into an integer code,
 * and query, insert, bulkInsert, update and delete switch on that code to choose a table and, for
 * the "/#" forms, an _id filter read from a path segment. Each of those calls hands the same
 * arguments to the shared TableManager before the switch runs. The inner DatabaseHelper opens the
 * file lazily, builds the schema through createTable on first use and adds columns when upgrading
 * from older versions. Writes notify content observers on the touched URI and often on the music,
 * artist, album and path URIs too; applyBatch wraps operations in one transaction and uses a flag
 * to silence the per-insert notifications.
 */
package com.baidu.music.common.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.baidu.music.common.R;
import com.baidu.music.common.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 音乐信息数据库的操作类
 * 
 */
public class MusicProvider extends ContentProvider {

    private static final String TAG = MusicProvider.class.getSimpleName();

    // 数据库名字
    public static final String DATABASE_NAME = "MusicPadDB.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; onUpgrade below handles
     * the version pairs 1 to 2, 1 to 3 and 2 to 3 itself, and any other pair reaches only
     * TableManager.upgradeTable.
     */
    public static final int DATABASE_VERSION = 3;

    /**
     * The switch statements below spell table names as string literals rather than using these
     * constants, so a rename has to change both places.
     */
    public static final String TABLE_MUSICINFO = "musicInfo";
    
    public static final String TABLE_DOWNLOAD = "download";

    /** gis信息表名称 */
    public static final String TABLE_GIS_DATAS = "gisdatas";

    /** 日志信息表名称 */
    public static final String TABLE_LOG_DATAS = "logdatas";

    /** 收藏信息表名称 */
    public static final String TABLE_FAV_DATAS = "favdatas";

    /** 缓存信息表名称 */
    public static final String TABLE_CACHE_ITEMS = "cacheItems";

    /** 歌单信息表名称 */
    public static final String TABLE_PLAYLIST_DATAS = "playlistdatas";

    /** 歌单成员信息表名称 */
    public static final String TABLE_PLAYLIST_MEMBER_DATAS = "playlistmemberdatas";

    /** 我的电台歌手 */
    public static final String TABLE_RADIOSINGERS = "radiosingers";

    /** 我听的歌 */
    public static final String TABLE_RADIO_RECENTLYLISTEN = "radiorecentlylisten";
    
    /**我最近在线播放的歌曲*/
    public static final String TABLE_MY_RECENT_ONLINE_PLAYED = "my_recent_online_play_items";
    
    
    /**我最离线缓存的歌曲的信息*/
    public static final String TABLE_OFFLINE_CACHING_DOWNLOAD= "offlinecachingdownload";

    /** 歌曲数据库更新触发器 */
    public static final String TRIGGER_MUSIC_CLEANUP = "music_cleanup";

    /** 播放列表数据库更新触发器 */
    public static final String TRIGGER_PLAYLIST_CLEANUP = "playlist_cleanup";
    
    static final String EXTERNAL_CONTENT =  "externalContent";
    static final String INTERNAL_CONTENT = "internalContent";

    // URI枚举
    public static final int MUSICINFO_TRACKS = 0;

    /**
     * Matches local/musicInfo/#; the numeric id is path segment index 2 because "local" and
     * "musicInfo" occupy indexes 0 and 1.
     */
    public static final int MUSICINFO_TRACK_ID = 1;

    /**
     * Codes are only compared with URI_MATCHER.match results, so each registered path needs a code
     * that no other path on the same matcher uses.
     */
    public static final int DOWNLOAD_ITEMS = 4;

    /**
     * Handled only by update; query falls to its default and returns null, and delete matches no
     * case but still sends its notifications.
     */
    public static final int DOWNLOAD_ITEM_ID = 5;

    // 合并mediastore数据的uri枚举
    public static final int MUSIC_MERGE = 3;

    /**
     * cache_items with no id; query sorts by startup_time when the caller gives no order.
     */
    public static final int CACHE_ITEMS = 7;

    /**
     * cache_items/#; the id is path segment index 1, as for every single-segment "/#" path in this
     * class.
     */
    public static final int CACHE_ITEM_ID = 8;

    // 获取播放歌曲所在路径的uri枚举
    public static final int MUSICINFO_SAVEPATH = 6;

    // 获取歌曲总共缓存大小的uri枚举
    public static final int CACHE_TOTAL = 9;

    /**
     * gis_datas rows get added_time stamped by insertInternal, and query orders them by that
     * column by default.
     */
    public static final int GIS_DATAS = 10;

    public static final int GIS_DATAS_ID = 11;

    /**
     * log_datas behaves like gis_datas: insert stamps added_time in milliseconds and query sorts
     * on it by default.
     */
    public static final int LOG_DATAS = 12;

    public static final int LOG_DATAS_ID = 13;

    /**
     * fav_datas has no default sort and no timestamping; its "/#" form filters on _id from segment
     * 1.
     */
    public static final int FAV_DATAS = 14;

    public static final int FAV_DATAS_ID = 15;

    // 获取歌手信息
    public static final int MUSICINFO_ARTIST = 16;

    // 获取专辑信息
    public static final int MUSICINFO_ALBUM = 17;

    // 维护播放列表表的枚举
    private static final int PLAYLISTS = 18;

    /**
     * playlists/#; segment 1 is the playlist _id in query, delete and update.
     */
    private static final int PLAYLISTS_ID = 19;

    /**
     * playlists/#/members; segment 1 is the playlist id, used for the join filter in query, the
     * binding in bulkInsert and the delete filter.
     */
    private static final int PLAYLIST_MEMBERS = 20;

    /**
     * playlists/#/members/#; segment 3 means different things per operation: query reads it as a
     * musicInfo _id, delete as a music_id inside the playlist, and update with the move parameter
     * as the entry's current play_order.
     */
    private static final int PLAYLIST_MEMBERS_ID = 21;

    private static final int RADIOSINGERS_DATES = 22;

    /**
     * insertInternal treats this code exactly like RADIORECENTLY_DATES and writes into
     * radiorecentlylisten.
     */
    private static final int RADIOSINGERS_DATES_ID = 23;

    /**
     * Query on this code always sorts by date_listened DESC, overriding any caller order.
     */
    private static final int RADIORECENTLY_DATES = 24;

    /**
     * Registered on the literal path radio_resently_items/deleteid, not a numeric id; delete reads
     * the track name to remove from its where argument.
     */
    private static final int RADIORECENTLY_DATES_ID = 25;
    
    /**我最近在线播放的歌曲*/
    private static final int MY_RECENT_ONLINE_PLAYED_ITEMS = 26;
    /**我最近在线播放的歌曲*/
    private static final int MY_RECENT_ONLINE_PLAYED_ITEM_ID = 27;
    
    /**我最离线缓存的歌曲的信息*/
    private static final int OFFLINE_CACHAING_DOWNLOAD_ITEMS = 46;
    /**我最离线缓存的歌曲的信息*/
    private static final int OFFLINE_CACHAING_DOWNLOAD_ITEM_ID = 47;

    //用户收藏列表
    public static final int FAVORITES_SONGS = 51;
    /**
     * The list-level favorites codes map to tables of the same name in every switch below; the
     * matching *_ITEM codes have no case in query, insert, update or delete.
     */
    public static final int FAVORITES_SONGS_ITEM = 52;
    
    public static final int FAVORITES_LOCAL_LIST = 53;
    public static final int FAVORITES_LOCAL_LIST_ITEM = 54;
    public static final int FAVORITES_ONLINE_LIST = 55;
    public static final int FAVORITES_ONLINE_LIST_ITEM = 56;
    public static final int FAVORITES_LOCAL_LIST_SONGS = 57;
    public static final int FAVORITES_LOCAL_LIST_SONGS_ITEM = 58;
    public static final int FAVORITES_ONLINE_LIST_SONGS = 59;
    public static final int FAVORITES_ONLINE_LIST_SONGS_ITEM = 60;
    
    //用户云端歌曲列表表
    public static final int CLOUD_MUSIC = 31;
    public static final int CLOUD_MUSIC_ITEM = 32;
    
    //用户云端歌单列表
    public static final int CLOUD_LIST = 33;
    public static final int CLOUD_LIST_ITEM = 34;
    
    // 用户云端歌单成员列表
    public static final int CLOUD_LIST_MEMEBERS = 35;
    public static final int CLOUD_LIST_MEMEBERS_ITEM = 36;

    
    /**
     * Must equal the authority declared for this provider in the manifest so the ContentResolver
     * routes these URIs here.
     */
    public static final String AUTHORITY = "com.baidu.music.pad.provider";

    /**
     * Prefix for building URIs by hand, e.g. CONTENT_AUTHORITY + "/download" gives the
     * DOWNLOAD_ITEMS path.
     */
    public static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;

    /** 数据库的访问地址 */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY);

    /**
     * Starts with NO_MATCH, so any unregistered URI yields -1 and reaches the default branch (or
     * no branch) of each switch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static singleton shared by every call path here: query, insert, bulkInsert, update, delete
     * and the helper's create, upgrade and downgrade callbacks all pass the database to it first.
     */
    private static TableManager mTableManager = TableManager.getInstance();

    /**
     * 存储初始化匹配信息的静态类
     */
    static {
        // Paths are relative to AUTHORITY; "#" matches one all-digit segment, so
        // local/musicInfo/abc matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "local/musicInfo", MUSICINFO_TRACKS);
        URI_MATCHER.addURI(AUTHORITY, "local/musicInfo/#", MUSICINFO_TRACK_ID);
        
        URI_MATCHER.addURI(AUTHORITY, "download", DOWNLOAD_ITEMS);
        URI_MATCHER.addURI(AUTHORITY, "download/#", DOWNLOAD_ITEM_ID);
        
        // query only logs for this code and returns a null cursor.
        URI_MATCHER.addURI(AUTHORITY, "music_merge", MUSIC_MERGE);
        URI_MATCHER.addURI(AUTHORITY, "cache_items", CACHE_ITEMS);
        URI_MATCHER.addURI(AUTHORITY, "cache_items/#", CACHE_ITEM_ID);
        // CACHE_TOTAL returns a single aggregated row rather than cache items.
        URI_MATCHER.addURI(AUTHORITY, "total_cache", CACHE_TOTAL);
        URI_MATCHER.addURI(AUTHORITY, "local/musicpath", MUSICINFO_SAVEPATH);
        URI_MATCHER.addURI(AUTHORITY, "local/artist", MUSICINFO_ARTIST);
        URI_MATCHER.addURI(AUTHORITY, "local/album", MUSICINFO_ALBUM);

        URI_MATCHER.addURI(AUTHORITY, "gis_datas", GIS_DATAS);
        URI_MATCHER.addURI(AUTHORITY, "gis_datas/#", GIS_DATAS_ID);

        URI_MATCHER.addURI(AUTHORITY, "log_datas", LOG_DATAS);
        URI_MATCHER.addURI(AUTHORITY, "log_datas/#", LOG_DATAS_ID);

        URI_MATCHER.addURI(AUTHORITY, "fav_datas", FAV_DATAS);
        URI_MATCHER.addURI(AUTHORITY, "fav_datas/#", FAV_DATAS_ID);

        URI_MATCHER.addURI(AUTHORITY, "playlists", PLAYLISTS);
        URI_MATCHER.addURI(AUTHORITY, "playlists/#", PLAYLISTS_ID);
        // Both member paths nest under a playlist id, so segment 1 always holds that playlist id.
        URI_MATCHER.addURI(AUTHORITY, "playlists/#/members", PLAYLIST_MEMBERS);
        URI_MATCHER.addURI(AUTHORITY, "playlists/#/members/#", PLAYLIST_MEMBERS_ID);

        URI_MATCHER.addURI(AUTHORITY, "radio_singer_items", RADIOSINGERS_DATES);
        URI_MATCHER.addURI(AUTHORITY, "radio_singer_items/#", RADIOSINGERS_DATES_ID);
        URI_MATCHER.addURI(AUTHORITY, "radio_resently_items", RADIORECENTLY_DATES);
        // "deleteid" is literal text here, so this code carries no id in the URI at all.
        URI_MATCHER.addURI(AUTHORITY, "radio_resently_items/deleteid", RADIORECENTLY_DATES_ID);
        
        URI_MATCHER.addURI(AUTHORITY, "my_recent_online_play_items", MY_RECENT_ONLINE_PLAYED_ITEMS);
        URI_MATCHER.addURI(AUTHORITY, "my_recent_online_play_items/#", MY_RECENT_ONLINE_PLAYED_ITEM_ID);
        
        URI_MATCHER.addURI(AUTHORITY, "offlinecachingdownload", OFFLINE_CACHAING_DOWNLOAD_ITEMS);
        URI_MATCHER.addURI(AUTHORITY, "offlinecachingdownload/#", OFFLINE_CACHAING_DOWNLOAD_ITEM_ID);

        //用户收藏列表
        URI_MATCHER.addURI(AUTHORITY, "favorites_music", FAVORITES_SONGS);
        URI_MATCHER.addURI(AUTHORITY, "favorites_music/#", FAVORITES_SONGS_ITEM);
        
        URI_MATCHER.addURI(AUTHORITY, "favorites_online_list", FAVORITES_ONLINE_LIST);
        URI_MATCHER.addURI(AUTHORITY, "favorites_online_list/#", FAVORITES_ONLINE_LIST_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "favorites_local_list", FAVORITES_LOCAL_LIST);
        URI_MATCHER.addURI(AUTHORITY, "favorites_local_list/#", FAVORITES_LOCAL_LIST_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "favorites_online_list_songs", FAVORITES_ONLINE_LIST_SONGS);
        URI_MATCHER.addURI(AUTHORITY, "favorites_online_list_songs/#", FAVORITES_ONLINE_LIST_SONGS_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "favorites_local_list_songs", FAVORITES_LOCAL_LIST_SONGS);
        URI_MATCHER.addURI(AUTHORITY, "favorites_local_list_songs/#", FAVORITES_LOCAL_LIST_SONGS_ITEM);

        // Runs after all local registrations, so paths added by TableManager share this matcher
        // and reach the TableManager calls made at the start of each operation.
        TableManager.addURI(URI_MATCHER, AUTHORITY);
    }

    /**
     * Set in onCreate; insertInternal uses it for notifications and createTable for the default
     * playlist name resource.
     */
    private Context mContext;

    /**
     * Created once in onCreate; every operation calls getWritableDatabase on it, which returns the
     * same open database each time.
     */
    private DatabaseHelper mDbHelper;

    /**
     * True only while applyBatch is running its operations; insert checks it to skip its five
     * notifications, and applyBatch sends one notification at the end instead.
     */
    private boolean mIsTransactionOnGoing = false;


    /**
     * Only constructs the helper; the database file is opened, created or upgraded on the first
     * getWritableDatabase call, not here.
     */
    @Override
    public boolean onCreate() {
        mContext = getContext();
        LogUtil.d(TAG, "provider oncreate");
        mDbHelper = new DatabaseHelper(mContext, DATABASE_NAME, DATABASE_VERSION);
        return true;
    }

    /**
     * All operations share one transaction on the writable database, and each one calls back into
     * this provider's insert, update or delete, which reuse that same database.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        // One slot per operation; slots after a failed operation stay null in the returned array.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        int i = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            mIsTransactionOnGoing = true;
            for (ContentProviderOperation operation : operations) {
                // apply may read the results of earlier operations through back-references, which
                // is why the array is passed in while it is still being filled.
                results[i++] = operation.apply(this, results, i);
            }
            // Reached only if no operation threw; otherwise endTransaction below rolls the whole
            // batch back.
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            // The failure is logged and the method still returns normally with a partial results
            // array, so callers cannot tell rollback from success by an exception.
            LogUtil.d(TAG, "batch failed: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            db.endTransaction();
            mIsTransactionOnGoing = false;
            // Sent in finally, so the musicInfo observers are notified after a rollback as well as
            // after a commit.
            getContext().getContentResolver().notifyChange(MusicDB.MusicInfoColumns.getContentUri(), null);
        }
        return results;
    }

    /**
     * Chooses a table and filters from the matched code, optionally returns early with a wrapped
     * cursor for a few tables, and otherwise runs one shared query whose cursor watches the
     * request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        Cursor ret = null;
        // Merge requests do no database work and return a null cursor.
        if (match == MUSIC_MERGE) {
            LogUtil.d(TAG, "+++query ,merge mediastore data!!");
        } else {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // TableManager sees the same arguments before the switch; the switch below still runs
            // for every code.
            mTableManager.query(db, uri, projectionIn, selection, selectionArgs, sortOrder);
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            if (db == null) {
                return ret;
            }
            // Read from a ?limit= query parameter, e.g. local/musicInfo?limit=20 adds LIMIT 20;
            // the grouped, aggregate and early-return cases reset it to null.
            String limit = uri.getQueryParameter("limit");
            String groupBy = null;
            switch (match) {
                case MUSICINFO_TRACKS:
                    // An empty or missing order falls back to title_key so track lists come back
                    // sorted by title.
                    if (sortOrder == null || sortOrder.length() == 0) {
                        sortOrder = "title_key";
                    }
                    // SQLiteQueryBuilder skips empty clauses, so an empty groupBy behaves the same
                    // as null and no GROUP BY is added.
                    groupBy = "";
                    qb.setTables("musicInfo");
                    break;
                case MUSICINFO_TRACK_ID:
                    qb.setTables("musicInfo");
                    // appendWhere is combined with the caller's selection by AND, e.g.
                    // local/musicInfo/42 with selection "artist=?" yields (_id=42) AND (artist=?).
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    break;
                case MUSICINFO_SAVEPATH:
                    // group by save path
                    HashMap<String, String> musicGroupByTracks = new HashMap<String, String>();
                    musicGroupByTracks.put("_id", "_id");
                    musicGroupByTracks.put("save_path", "save_path");
                    musicGroupByTracks.put("number_of_tracks", "count(save_path) AS number_of_tracks");

                    // One row per distinct save_path; e.g. 3 tracks in one folder and 2 in another
                    // give two rows with number_of_tracks 3 and 2, and _id comes from one row of
                    // each group.
                    groupBy = "save_path";
                    limit = null;
                    qb.setTables("musicInfo");
                    qb.setProjectionMap(musicGroupByTracks);
                    break;
                case MUSICINFO_ARTIST:
                    // get the group artist
                    HashMap<String, String> musicGroupByArtists = new HashMap<String, String>();
                    musicGroupByArtists.put("_id", "_id");
                    musicGroupByArtists.put("artist", "artist");
                    musicGroupByArtists.put("artist_key", "artist_key");
                    musicGroupByArtists.put("artist_image", "artist_image");
                    musicGroupByArtists.put("number_of_tracks", "count(artist) AS number_of_tracks");

                    groupBy = "artist";
                    limit = null;
                    qb.setTables("musicInfo");
                    qb.setProjectionMap(musicGroupByArtists);
                    break;
                case MUSICINFO_ALBUM:
                    // get the group album
                    HashMap<String, String> musicGroupByAlbums = new HashMap<String, String>();
                    musicGroupByAlbums.put("_id", "_id");
                    musicGroupByAlbums.put("album", "album");
                    musicGroupByAlbums.put("album_key", "album_key");
                    musicGroupByAlbums.put("album_image", "album_image");
                    musicGroupByAlbums.put("artist", "artist");
                    musicGroupByAlbums.put("number_of_tracks", "count(album) AS number_of_tracks");

                    groupBy = "album";
                    limit = null;
                    qb.setTables("musicInfo");
                    qb.setProjectionMap(musicGroupByAlbums);
                    break;
                // Returns early with a wrapped cursor and sets no notification URI on it, unlike
                // the shared path at the end of the method.
                case DOWNLOAD_ITEMS:
                    // get all download items
                    if (sortOrder == null || sortOrder.length() == 0) {
                        // Newest downloads first by default.
                        sortOrder = "added_time DESC";
                    }
                    qb.setTables("download");
                    groupBy = null;
                    limit = null;
                    // groupBy and limit are nulled first, so a ?limit= parameter has no effect on
                    // download queries.
                    ret = qb.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder, limit);
                    if (ret != null) {
                        ret = new ReadOnlyCursorWrapper(ret);
                    }
                    return ret;
                case CACHE_ITEMS:
                    // Cache items default to ascending startup_time, oldest first.
                    if (sortOrder == null || sortOrder.length() == 0) {
                        sortOrder = "startup_time";
                    }
                    groupBy = "";
                    qb.setTables("cacheItems");
                    break;
                case CACHE_ITEM_ID:
                    qb.setTables("cacheItems");
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                // No GROUP BY, so SUM covers the whole table in one row; download_size values 100
                // and 250 give total_cache_size 350, and an empty table gives one row with a NULL
                // total.
                case CACHE_TOTAL:
                    HashMap<String, String> totalGroupByCache = new HashMap<String, String>();
                    totalGroupByCache.put("_id", "_id");
                    totalGroupByCache.put("total_cache_size", "SUM(download_size) AS total_cache_size");
                    limit = null;
                    qb.setTables("cacheItems");
                    qb.setProjectionMap(totalGroupByCache);
                    break;
                case GIS_DATAS:
                    // GIS rows default to ascending added_time, oldest first.
                    if (sortOrder == null || sortOrder.length() == 0) {
                        sortOrder = "added_time";
                    }
                    groupBy = "";
                    qb.setTables("gisdatas");
                    break;
                case GIS_DATAS_ID:
                    qb.setTables("gisdatas");
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                case LOG_DATAS:
                    // Log rows also default to ascending added_time.
                    if (sortOrder == null || sortOrder.length() == 0) {
                        sortOrder = "added_time";
                    }
                    groupBy = "";
                    qb.setTables("logdatas");
                    break;
                case LOG_DATAS_ID:
                    qb.setTables("logdatas");
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                case FAV_DATAS:
                    qb.setTables("favdatas");
                    break;
                case FAV_DATAS_ID:
                    qb.setTables("favdatas");
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                case PLAYLISTS:
                    qb.setTables("playlistdatas");
                    break;
                case PLAYLISTS_ID:
                    qb.setTables("playlistdatas");
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                // Joins members with musicInfo; both tables have _id, so a bare "_id" in the
                // caller's projection is rewritten in place to the member row's _id, e.g.
                // {"_id","title"} becomes {"playlistmemberdatas._id AS _id","title"}.
                case PLAYLIST_MEMBERS:// 根据播放列表的id来查询音乐
                    LogUtil.d(TAG, "+++query,url:" + uri + ",id:" + uri.getPathSegments().get(1));
                    if (projectionIn != null) {
                        for (int i = 0; i < projectionIn.length; i++) {
                            if (projectionIn[i].equals("_id")) {
                                projectionIn[i] = "playlistmemberdatas._id AS _id";
                            }
                        }
                    }
                    qb.setTables("playlistmemberdatas, musicInfo");
                    // The join condition and the playlist filter are added together;
                    // playlists/5/members selects musicInfo rows whose _id appears as music_id
                    // with playlist_id 5.
                    qb.appendWhere("musicInfo._id = music_id AND playlist_id = " + uri.getPathSegments().get(1));
                    break;
                case PLAYLIST_MEMBERS_ID:
                    // Reads the musicInfo row whose _id is segment 3, not a row of the member
                    // table.
                    qb.setTables("musicInfo");
                    qb.appendWhere("_id=" + uri.getPathSegments().get(3));
                    break;
                // Radio singers return early, wrapped, with no default sort, no limit and no
                // notification URI.
                case RADIOSINGERS_DATES:
                    qb.setTables("radiosingers");
                    groupBy = null;
                    limit = null;
                    ret = qb.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder, limit);
                    if (ret != null) {
                        ret = new ReadOnlyCursorWrapper(ret);
                    }
                    return ret;
                case RADIOSINGERS_DATES_ID:
                    break;
                case RADIORECENTLY_DATES:
                    qb.setTables("radiorecentlylisten");
                    // Always most recent listen first; the caller's sortOrder is discarded.
                    sortOrder = "date_listened DESC";
                    groupBy = null;
                    limit = null;
                    ret = qb.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder, limit);
                    if (ret != null) {
                        ret = new ReadOnlyCursorWrapper(ret);
                    }
                    return ret;
                    
                case MY_RECENT_ONLINE_PLAYED_ITEMS:
                    if (sortOrder == null || sortOrder.length() == 0) {
                        sortOrder = "added_time DESC";
                    }
                    qb.setTables("my_recent_online_play_items");
                    groupBy = null;
                    limit = null;
                    ret = null;
                    // Unlike the other early returns, a query failure here is caught and yields
                    // null instead of propagating.
                    try{
                        ret = qb.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder,
                                limit);
                        if (ret != null) {
                            ret = new ReadOnlyCursorWrapper(ret);
                        }
                        return ret;
                    }catch(Exception e){
                        e.printStackTrace();
                        return ret;
                    }
                    
                case OFFLINE_CACHAING_DOWNLOAD_ITEMS:
                    // Offline-cached items default to newest first and return early like download.
                    if (sortOrder == null || sortOrder.length() == 0) {
                        sortOrder = "added_time DESC";
                    }
                    qb.setTables("offlinecachingdownload");
                    groupBy = null;
                    limit = null;
                    ret = qb.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder,
                            limit);
                    if (ret != null) {
                        ret = new ReadOnlyCursorWrapper(ret);
                    }
                    return ret;

                // Favorites tables fall through to the shared query below with the caller's own
                // selection and order.
                case FAVORITES_LOCAL_LIST:
                    qb.setTables("favorites_local_list");
                    break;
                case FAVORITES_LOCAL_LIST_SONGS:
                    qb.setTables("favorites_local_list_songs");
                    break;
                case FAVORITES_ONLINE_LIST:
                    qb.setTables("favorites_online_list");
                    break;
                case FAVORITES_ONLINE_LIST_SONGS:
                    qb.setTables("favorites_online_list_songs");
                    break;
                case FAVORITES_SONGS:
                    qb.setTables("favorites_music");
                    break;
                default:
                    // Unmatched URIs log and return null rather than throwing.
                    LogUtil.d(TAG, "++unknown uri!");
                    return null;
            }
            // Any failure building or running the query, such as a bad column name, is printed and
            // turned into a null cursor.
            try {
                ret = qb.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder, limit);
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
            if (ret != null) {
                // Lets the cursor's observers hear notifyChange calls on this URI or its
                // descendants, which the write methods send after changes.
                ret.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return ret;
    }

    /**
     * Playlist member batches go through a dedicated InsertHelper path; every other URI inserts
     * row by row through insertInternal inside one transaction.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // TableManager sees the whole array before the local insert path runs.
        mTableManager.bulkInsert(db, uri, values);
        int numInserted = 0;
        int len;
        // Only playlists/#/members takes the InsertHelper path, which takes the playlist id from
        // the URI rather than from each row.
        if (match == PLAYLIST_MEMBERS) {
            numInserted = playlistBulkInsert(db, uri, values);
        } else {
            db.beginTransaction();
            try {
                len = values.length;
                for (int i = 0; i < len; i++) {
                    // insertInternal rather than insert, so no per-row notifications fire; one
                    // notification follows the commit instead.
                    insertInternal(uri, values[i]);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned count is the array length, not a tally of rows that insertInternal
            // reported as inserted.
            numInserted = len;
        }
        return numInserted;
    }


    /**
     * Reuses one compiled insert statement for every row of the batch, binding music_id and
     * play_order from each ContentValues and playlist_id from URI segment 1, all in one
     * transaction.
     */
    private int playlistBulkInsert(SQLiteDatabase db, Uri uri, ContentValues[] values) {
        LogUtil.d(TAG, "+++playlistBulkInsert,uri:" + uri);
        int numInserted = 0;
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "playlistmemberdatas");
        int audioidcolidx = helper.getColumnIndex("music_id");
        int playlistididx = helper.getColumnIndex("playlist_id");
        int playorderidx = helper.getColumnIndex("play_order");
        // Path segment 1 of playlists/#/members is the playlist id shared by every row in the
        // batch.
        long playlistId = Long.parseLong(uri.getPathSegments().get(1));
        LogUtil.d(TAG, "+++playlistBulkInsert,playlistId:" + playlistId);
        db.beginTransaction();
        try {
            int len = values.length;
            for (int i = 0; i < len; i++) {
                // Clears the bindings left by the previous row before binding the next one.
                helper.prepareForInsert();
                // Each ContentValues must hold numeric music_id and play_order; a missing key
                // throws before setTransactionSuccessful, so the whole batch rolls back.
                long audioid = ((Number) values[i].get("music_id")).longValue();
                helper.bind(audioidcolidx, audioid);
                helper.bind(playlistididx, playlistId);
                int playorder = ((Number) values[i].get("play_order")).intValue();
                helper.bind(playorderidx, playorder);
                numInserted = (int) helper.execute();
                LogUtil.d(TAG, "+++playlistBulkInsert,playlistId," + playlistId + ",audioid," + audioid
                        + ",numInserted:" + numInserted);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closing in finally releases the compiled statement even when a row fails.
            helper.close();
        }
        // One notification after the batch, on the playlist members URI that was passed in.
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    /**
     * Single-row insert: delegates to insertInternal, then notifies the request URI and the four
     * music-derived URIs unless applyBatch is running.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri newRowId = insertInternal(uri, initialValues);
        if (newRowId != null) {
            if (!mIsTransactionOnGoing) {
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(MusicDB.MusicInfoColumns.getContentUri(), null);
                getContext().getContentResolver().notifyChange(MusicDB.ArtistColumns.getContentUri(), null);
                getContext().getContentResolver().notifyChange(MusicDB.AlbumColumns.getContentUri(), null);
                getContext().getContentResolver().notifyChange(MusicDB.MusicPathColumns.getContentUri(), null);
            }
        }
        return newRowId;
    }

    /**
     * Runs the table-specific insert and returns the new row's URI, or null when nothing matched,
     * the insert returned -1 or 0, or anything threw.
     */
    private Uri insertInternal(Uri uri, ContentValues initialValues) {
    	long rowId = 0;
		Uri newUri = null;
		try {
		    int match = URI_MATCHER.match(uri);
		    SQLiteDatabase db = mDbHelper.getWritableDatabase();
		    // TableManager sees every insert, including codes the switch below does not handle.
		    mTableManager.insert(db, uri, initialValues);

		    switch (match) {
            case MUSICINFO_TRACKS:
                rowId = db.insert("musicInfo", "", initialValues);
                if (rowId > 0) {
                    // Appends the new row id to the request URI, e.g. local/musicInfo plus row 7
                    // gives local/musicInfo/7.
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case DOWNLOAD_ITEMS:
                rowId = db.insert("download", "", initialValues);
                if (rowId > 0) {
                	// The returned URI is built from MusicDB's download URI, not the request URI,
                	// and is notified here immediately, even inside applyBatch.
                	newUri = Uri.parse(MusicDB.DownloadItemColumns.getContentUri() + "/" + rowId);
                    mContext.getContentResolver().notifyChange(newUri, null);
                    LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUri);
                }
                break;    
            case OFFLINE_CACHAING_DOWNLOAD_ITEMS:
                rowId = db.insert("offlinecachingdownload", "", initialValues);
                if (rowId > 0) {
                	// Same pattern as download: the row URI comes from MusicDB's offline-caching
                	// URI and is notified at once.
                	newUri = Uri.parse(MusicDB.OfflineCachingItemColumns.getContentUri() + "/" + rowId);
                    mContext.getContentResolver().notifyChange(newUri, null);
                    LogUtil.d(TAG, "+++insert OFFLINE_CACHAING_DOWNLOAD_ITEMS,newUri:" + newUri);
                }
                break; 
                
            case MY_RECENT_ONLINE_PLAYED_ITEMS:
                long time = System.currentTimeMillis();
                rowId = db.insert("my_recent_online_play_items", "", initialValues);
                if (rowId > 0) {
                    // The new row URI is built from MusicDB's recent-online-play URI and notified
                    // at once.
                    newUri = Uri.parse(MusicDB.MyRecentOnlinePlayItemColumns.getContentUri() + "/" + rowId);
                    mContext.getContentResolver().notifyChange(newUri, null);
                }
                break;
            case CACHE_ITEMS: 
                rowId = db.insert("cacheItems", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case GIS_DATAS:
                // Stamps added_time in milliseconds, replacing any caller value and changing the
                // caller's ContentValues object.
                initialValues.put("added_time", System.currentTimeMillis());
                rowId = db.insert("gisdatas", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case LOG_DATAS:
                // Log rows are stamped the same way, overwriting any caller value.
                initialValues.put("added_time", System.currentTimeMillis());
                rowId = db.insert("logdatas", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FAV_DATAS:
                rowId = db.insert("favdatas", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case PLAYLISTS:
                // Copies the values so the caller's object is left untouched, then stamps
                // date_added in seconds.
                ContentValues valuesPlaylist = new ContentValues(initialValues);
                valuesPlaylist.put("date_added", System.currentTimeMillis() / 1000);
                // "name" is the null-column hack, so an empty ContentValues produces an insert of
                // NULL into name, which the NOT NULL constraint rejects, and the method returns
                // null.
                rowId = db.insert("playlistdatas", "name", valuesPlaylist);
                LogUtil.d(TAG, "+++insertInternal,PLAYLISTS,rowId:" + rowId);
                if (rowId > 0) {
                    // The returned URI is built on MusicDB's playlist URI rather than the request
                    // URI.
                    newUri = ContentUris.withAppendedId(MusicDB.PlaylistColumns.getContentUri(), rowId);
                }
                break;
            case RADIOSINGERS_DATES:
                rowId = db.insert("radiosingers", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case RADIOSINGERS_DATES_ID:
            case RADIORECENTLY_DATES:
                // date_listened is stored in seconds, the unit the recent-listen query and delete
                // sort on.
                initialValues.put("date_listened", System.currentTimeMillis() / 1000);
                rowId = db.insert("radiorecentlylisten", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FAVORITES_SONGS:
                rowId = db.insert("favorites_music", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FAVORITES_ONLINE_LIST:
                rowId = db.insert("favorites_online_list", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FAVORITES_LOCAL_LIST:
                rowId = db.insert("favorites_local_list", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FAVORITES_ONLINE_LIST_SONGS:
                rowId = db.insert("favorites_online_list_songs", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FAVORITES_LOCAL_LIST_SONGS:
                rowId = db.insert("favorites_local_list_songs", "", initialValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			newUri = null;
		}
        return newUri;
    }

    /**
     * Deletes by matched code, then notifies the request URI and the four music-derived URIs; an
     * exception anywhere in the try skips those notifications and returns the count reached so
     * far.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        LogUtil.d(TAG, "delete() uri=" + uri + " match=" + match);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String mywhere;
        // TableManager sees every delete before the switch runs.
        mTableManager.delete(db, uri, where, whereArgs);
        try {
            switch (match) {
                case MUSICINFO_TRACKS:
                    count = db.delete("musicInfo", where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                case MUSICINFO_TRACK_ID:
                    // Segment index 2 for local/musicInfo/#; the music_cleanup trigger then
                    // removes the track's playlist memberships.
                    String segment = uri.getPathSegments().get(2);
                    long musicId = Long.parseLong(segment);
                    mywhere = "_id = " + musicId;
                    count = db.delete("musicInfo", mywhere, null);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                case DOWNLOAD_ITEMS:
                    count = db.delete("download", where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);                    
                    break;
                case CACHE_ITEMS:
                    count = db.delete("cacheItems", where, whereArgs);
                    break;
                case CACHE_ITEM_ID:
                    segment = uri.getPathSegments().get(1);
                    long cacheid = Long.parseLong(segment);
                    mywhere = "_id = " + cacheid;
                    if (db != null) {
                        count = db.delete("cacheItems", mywhere, null);
                    }
                    break;
                case GIS_DATAS:
                    count = db.delete("gisdatas", where, whereArgs);
                    break;
                case GIS_DATAS_ID:
                    segment = uri.getPathSegments().get(1);
                    long gisid = Long.parseLong(segment);
                    mywhere = "_id = " + gisid;
                    count = db.delete("gisdatas", mywhere, null);
                    break;
                case LOG_DATAS:
                    // The logdatas delete only runs while the database is still open; otherwise
                    // count stays 0.
                    if (db.isOpen()) {
                        count = db.delete("logdatas", where, whereArgs);
                    }
                    break;
                case LOG_DATAS_ID:
                    segment = uri.getPathSegments().get(1);
                    long logid = Long.parseLong(segment);
                    mywhere = "_id = " + logid;
                    count = db.delete("logdatas", mywhere, null);
                    break;
                case FAV_DATAS:
                    count = db.delete("favdatas", where, whereArgs);
                    break;
                case FAV_DATAS_ID:
                    segment = uri.getPathSegments().get(1);
                    long favid = Long.parseLong(segment);
                    mywhere = "_id = " + favid;
                    count = db.delete("favdatas", mywhere, null);
                    break;
                case PLAYLISTS:
                    // The playlist_cleanup trigger removes member rows of every playlist deleted
                    // here.
                    count = db.delete("playlistdatas", where, whereArgs);
                    break;
                case PLAYLISTS_ID:
                    segment = uri.getPathSegments().get(1);
                    long playlist = Long.parseLong(segment);
                    mywhere = "_id = " + playlist;
                    count = db.delete("playlistdatas", mywhere, null);
                    break;
                case PLAYLIST_MEMBERS:// 删除歌单里的所有歌
                    String playlistid = uri.getPathSegments().get(1);
                    // Removes every entry of playlist segment 1 but leaves the playlist row
                    // itself.
                    mywhere = "playlist_id = " + playlistid;
                    count = db.delete("playlistmemberdatas", mywhere, null);
                    break;
                case PLAYLIST_MEMBERS_ID:// 删除歌单里的对应id的歌
                    String audioid = uri.getPathSegments().get(3);
                    playlistid = uri.getPathSegments().get(1);
                    // playlists/5/members/42 deletes the rows with playlist_id 5 and music_id 42,
                    // so segment 3 is a music id here, not a member _id.
                    mywhere = "playlist_id = " + playlistid + " AND "
                            + "music_id" + " = " + audioid;
                    count = db.delete("playlistmemberdatas", mywhere, null);
                    break;
                case RADIOSINGERS_DATES:
                    // The where argument must be a bare numeric singer id, not SQL; a non-numeric
                    // value throws NumberFormatException, which the outer catch absorbs, returning
                    // 0 with no notifications.
                    long singerid = Long.parseLong(where);
                    mywhere = "singerid = " + singerid;
                    count = db.delete("radiosingers", mywhere, null);
                    break;
                case RADIORECENTLY_DATES:
                    // The where argument is a count N, and the N oldest date_listened values are
                    // selected; with where "3", every row sharing one of those three timestamps is
                    // deleted, so ties can remove more than 3 rows.
                    int deletecount = Integer.parseInt(where);
                    String deletesql = "date_listened in ( select date_listened from radiorecentlylisten"
                            + " order by date_listened limit 0," + deletecount + " )";
                    LogUtil.v(TAG, "SQL:" + deletesql);
                    count = db.delete("radiorecentlylisten", deletesql, null);
                    break;
                case RADIORECENTLY_DATES_ID:
                    segment = where;
                    // track name is bound as an argument, not concatenated into the SQL
                    mywhere = "trackname = ?";
                    // Every recent-listen row with exactly that track name is removed.
                    count = db.delete("radiorecentlylisten", mywhere, new String[] { String.valueOf(segment) });
                    break;
                    
                case OFFLINE_CACHAING_DOWNLOAD_ITEMS:
                    count = db.delete("offlinecachingdownload", where, whereArgs);
                    // The request URI is notified here and again after the switch, so observers of
                    // it get two notifications.
                    getContext().getContentResolver().notifyChange(uri, null);                    
                    break;
                    
                case MY_RECENT_ONLINE_PLAYED_ITEMS:
                    count = db.delete("my_recent_online_play_items", where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);                    
                    break;
                case FAVORITES_LOCAL_LIST:
                    count = db.delete("favorites_local_list", where, whereArgs);
                    break;
                case FAVORITES_LOCAL_LIST_SONGS:
                    count = db.delete("favorites_local_list_songs", where, whereArgs);
                    break;
                case FAVORITES_ONLINE_LIST:
                    count = db.delete("favorites_online_list", where, whereArgs);
                    break;
                case FAVORITES_ONLINE_LIST_SONGS:
                    count = db.delete("favorites_online_list_songs", where, whereArgs);
                    break;
                case FAVORITES_SONGS:
                    count = db.delete("favorites_music", where, whereArgs);
                    break;
            }
            // Sent for every matched and unmatched code alike, because these lines follow the
            // switch rather than sitting in any case.
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(MusicDB.MusicInfoColumns.getContentUri(), null);
            getContext().getContentResolver().notifyChange(MusicDB.ArtistColumns.getContentUri(), null);
            getContext().getContentResolver().notifyChange(MusicDB.AlbumColumns.getContentUri(), null);
            getContext().getContentResolver().notifyChange(MusicDB.MusicPathColumns.getContentUri(), null);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return count;
    }

    @Override
    public String getType(Uri url) {
        return "";
    }

    /**
     * Updates by matched code and notifies the request URI at the end; unmatched codes and the
     * playlist move return early and skip that final notification.
     */
    @Override
    public int update(Uri uri, ContentValues initialValues, String userWhere, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + match);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String mywhere;
        // TableManager sees every update, including codes the switch rejects.
        mTableManager.update(db, uri, initialValues, userWhere, whereArgs);
        switch (match) {
            case MUSICINFO_TRACKS:
                count = db.update("musicInfo", initialValues, userWhere, whereArgs);
                String info = "count is " + count;
                Log.d("aa", info);
                // Besides the final notification on the request URI, track updates also wake
                // artist observers.
                getContext().getContentResolver().notifyChange(MusicDB.ArtistColumns.getContentUri(), null);
                break;
            case DOWNLOAD_ITEMS:
            	// SQLiteDatabase.update rejects empty values, so the guard returns 0 instead of
            	// throwing; any other failure is also mapped to 0.
            	if(initialValues.size() > 0) {
    				try {
    					count = db.update("download", initialValues, userWhere, whereArgs);
    				} catch (Exception e) {
    					count = 0;
    				}
            	} else {
    		    	count = 0;
    		    }
                break;
            case OFFLINE_CACHAING_DOWNLOAD_ITEMS:
            	if(initialValues.size() > 0) {
    				try {
    					count = db.update("offlinecachingdownload", initialValues, userWhere, whereArgs);
    				} catch (Exception e) {
    					count = 0;
    				}
            	} else {
    		    	count = 0;
    		    }
            	break;
                
            case MY_RECENT_ONLINE_PLAYED_ITEMS:
            	if(initialValues.size() > 0) {
    				try {
    					count = db.update("my_recent_online_play_items", initialValues, userWhere, whereArgs);
    				} catch (Exception e) {
    					count = 0;
    				}
            	} else {
    		    	count = 0;
    		    }
            	break;
            case MY_RECENT_ONLINE_PLAYED_ITEM_ID:
            	// Row id is path segment 1; the request URI is notified here and again after the
            	// switch.
            	String segment = uri.getPathSegments().get(1);
    		    long rowId = Long.parseLong(segment);
    		    mywhere = "_id = " + rowId;
    		    if(initialValues.size() > 0) {
    		    	count = db.update("my_recent_online_play_items", initialValues, mywhere, null);
    		    } else {
    		    	count = 0;
    		    }
    		    getContext().getContentResolver().notifyChange(uri, null);
    		    break;
            case DOWNLOAD_ITEM_ID:
            	segment = uri.getPathSegments().get(1);
    		    rowId = Long.parseLong(segment);
    		    mywhere = "_id = " + rowId;
    		    // An empty ContentValues updates nothing and still sends both notifications.
    		    if(initialValues.size() > 0) {
    		    	LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + mywhere);
    		    	count = db.update("download", initialValues, mywhere, null);
    		    } else {
    		    	count = 0;
    		    }
    		    getContext().getContentResolver().notifyChange(uri, null);
    		    break;
            case OFFLINE_CACHAING_DOWNLOAD_ITEM_ID:
            	segment = uri.getPathSegments().get(1);
    		    rowId = Long.parseLong(segment);
    		    mywhere = "_id = " + rowId;
    		    if(initialValues.size() > 0) {
    		    	LogUtil.d(TAG, "+++OFFLINE_CACHAING_DOWNLOAD_ITEM_ID,update ,mywhere:" + mywhere);
    		    	count = db.update("offlinecachingdownload", initialValues, mywhere, null);
    		    } else {
    		    	count = 0;
    		    }
    		    getContext().getContentResolver().notifyChange(uri, null);
    		    // Offline-cache edits can change what the music views show, so all four
    		    // music-derived URIs are notified as well.
    		    getContext().getContentResolver().notifyChange(MusicDB.MusicInfoColumns.getContentUri(), null);
                getContext().getContentResolver().notifyChange(MusicDB.ArtistColumns.getContentUri(), null);
                getContext().getContentResolver().notifyChange(MusicDB.AlbumColumns.getContentUri(), null);
                getContext().getContentResolver().notifyChange(MusicDB.MusicPathColumns.getContentUri(), null);
    		    break;          
    		    
            case CACHE_ITEMS:
                count = db.update("cacheItems", initialValues, userWhere, whereArgs);
                break;
            case CACHE_ITEM_ID:
                segment = uri.getPathSegments().get(1);
                long cacheid = Long.parseLong(segment);
                mywhere = "_id = " + cacheid;
                count = db.update("cacheItems", initialValues, mywhere, null);
                break;
            case GIS_DATAS:
                count = db.update("gisdatas", initialValues, userWhere, whereArgs);
                break;
            case GIS_DATAS_ID:
                segment = uri.getPathSegments().get(1);
                long gisid = Long.parseLong(segment);
                mywhere = "_id = " + gisid;
                count = db.update("gisdatas", initialValues, mywhere, null);
                break;
            case LOG_DATAS:
                count = db.update("logdatas", initialValues, userWhere, whereArgs);
                break;
            case LOG_DATAS_ID:
                segment = uri.getPathSegments().get(1);
                long logid = Long.parseLong(segment);
                mywhere = "_id = " + logid;
                count = db.update("logdatas", initialValues, mywhere, null);
                break;
            case FAV_DATAS:
                count = db.update("favdatas", initialValues, userWhere, whereArgs);
                break;
            case FAV_DATAS_ID:
                segment = uri.getPathSegments().get(1);
                long favid = Long.parseLong(segment);
                mywhere = "_id = " + favid;
                count = db.update("favdatas", initialValues, mywhere, null);
                break;
            case PLAYLISTS:
                count = db.update("playlistdatas", initialValues, userWhere, whereArgs);
                break;
            case PLAYLISTS_ID:
                segment = uri.getPathSegments().get(1);
                long playlist = Long.parseLong(segment);
                mywhere = "_id = " + playlist;
                count = db.update("playlistdatas", initialValues, mywhere, null);
                break;
            case PLAYLIST_MEMBERS:
                count = db.update("playlistmemberdatas", initialValues, userWhere,
                        whereArgs);
                break;
            case PLAYLIST_MEMBERS_ID:
                // A ?move= parameter on playlists/#/members/# reorders the playlist instead of
                // updating columns; without it the case only reaches the final notification and
                // returns 0.
                String moveit = uri.getQueryParameter("move");
                if (moveit != null) {
                    String key = "play_order";
                    if (!initialValues.containsKey(key)) {
                        // This exception is not caught here and reaches the caller.
                        throw new IllegalArgumentException("Need to specify " + key + " when using 'move' parameter");
                    }
                    // play_order in the values is the target position; segment 3 of the URI is the
                    // current position.
                    int newpos = initialValues.getAsInteger(key);
                    List<String> segments = uri.getPathSegments();
                    playlist = Long.valueOf(segments.get(1));
                    int currentpos = Integer.valueOf(segments.get(3));
                    LogUtil.d(TAG, "+++PLAYLIST_MEMBERS_ID,newPos:" + newpos + ",oldPos:" + currentpos + ",playlist:"
                            + playlist);
                    count = movePlaylistEntry(db, playlist, currentpos, newpos);
                    // Returns early, skipping the final notification on the request URI;
                    // movePlaylistEntry notifies the playlist members URI itself.
                    return count;
                }
                break;
            case FAVORITES_LOCAL_LIST:
                count = db.update("favorites_local_list",initialValues, userWhere, whereArgs);
                break;
            case FAVORITES_LOCAL_LIST_SONGS:
                count = db.update("favorites_local_list_songs",initialValues, userWhere, whereArgs);
                break;
            case FAVORITES_ONLINE_LIST:
                count = db.update("favorites_online_list",initialValues, userWhere, whereArgs);
                break;
            case FAVORITES_ONLINE_LIST_SONGS:
                count = db.update("favorites_online_list_songs",initialValues, userWhere, whereArgs);
                break;
            case FAVORITES_SONGS:
                count = db.update("favorites_music",initialValues, userWhere, whereArgs);
                break;
            case CLOUD_MUSIC:
                count = doUpdateCloudMusic(uri, initialValues, userWhere, whereArgs);
                break;
            case CLOUD_LIST:
                count = doUpdateCloudList(uri, initialValues, userWhere, whereArgs);
                break;
            case CLOUD_LIST_MEMEBERS:
                count = doUpdateCloudListMembers(uri, initialValues, userWhere, whereArgs);
                break;
            default:
                LogUtil.d(TAG, "++unknown uri!");
                return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private int doUpdateCloudMusic(Uri uri, ContentValues initialValues, String userWhere,
                                   String[] whereArgs) {
        return 0;
    }
    
    private int doUpdateCloudList(Uri uri, ContentValues initialValues, String userWhere,
                                  String[] whereArgs) {
        return 0;
    }
   
    private int doUpdateCloudListMembers(Uri uri, ContentValues initialValues, String userWhere,
                                         String[] whereArgs) {
        return 0;
    }

    /**
     * Moves one entry by parking it at play_order -1, shifting the entries between the old and new
     * positions by one, then dropping the parked row into the target slot, all in one transaction.
     */
    private int movePlaylistEntry(SQLiteDatabase db, long playlist, int from, int to) {
        // No move requested, so no rows are touched and 0 is returned.
        if (from == to) {
            return 0;
        }
        db.beginTransaction();
        int numlines = 0;
        try {
            // -1 works as a free slot only because real entries hold non-negative play_order
            // values; the parked row is then excluded from the shift below.
            db.execSQL("UPDATE playlistmemberdatas SET play_order=-1 WHERE play_order="
                    + from + " AND playlist_id=" + playlist);
            if (from < to) {
                // Moving from 2 to 5 parks 2, shifts 3, 4 and 5 down to 2, 3 and 4, then sets the
                // parked row to 5; numlines is 5-2+1 = 4.
                db.execSQL("UPDATE playlistmemberdatas SET play_order=play_order-1 WHERE play_order<=" + to
                        + " AND play_order>" + from + " AND playlist_id=" + playlist);
                numlines = to - from + 1;
            } else {
                // Moving from 5 to 2 parks 5, shifts 2, 3 and 4 up to 3, 4 and 5, then sets the
                // parked row to 2; numlines is again 4.
                db.execSQL("UPDATE playlistmemberdatas SET play_order=play_order+1 WHERE play_order>=" + to
                        + " AND play_order<" + from + " AND playlist_id=" + playlist);
                numlines = from - to + 1;
            }
            db.execSQL("UPDATE playlistmemberdatas SET play_order=" + to
                    + " WHERE play_order=-1 AND playlist_id=" + playlist);
            db.setTransactionSuccessful();
            Uri uri = MusicDB.PlaylistMemberColumns.getContentUri(playlist);
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }
        // The result is the span of positions affected, computed from from and to, not a row count
        // from the database.
        return numlines;
    }

    /**
     * Inner class so createTable can read mContext for the default playlist name; SQLiteOpenHelper
     * calls these callbacks inside a transaction on the first getWritableDatabase.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
            // The provider's own tables are created before TableManager's.
            createTable(db);
            mTableManager.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldV + ",toVersion:" + newV);
            // TableManager upgrades its tables first, whichever version pair is involved.
            mTableManager.upgradeTable(db, oldV, newV);
            // A 1-to-3 upgrade applies both steps in order so version 3's column lands on top of
            // version 2's changes.
            if (oldV == 1 && newV == 2) {
            	changeVersionNo2(db);
            } else if (oldV == 1 && newV == 3) {
            	changeVersionNo2(db);
            	changeVersionNo3(db);
            } else if (oldV == 2 && newV == 3) {
				changeVersionNo3(db);
			}
        }
        
        /**
         * Version 3's only change is a playlist_id TEXT column on favorites_online_list.
         */
        private void changeVersionNo3(SQLiteDatabase db) {
        	addColumn(db, "favorites_online_list",
        			"playlist_id",	"TEXT");
        }
        
        /**
         * Version 2 adds equalizer and replay-gain columns to several tables, extra download and
         * musicInfo columns, and the favorites tables.
         */
        private void changeVersionNo2(SQLiteDatabase db) {
        	addColumn(db, "my_recent_online_play_items",
        			"equalizer_level",	"INTEGER");
        	addColumn(db, "my_recent_online_play_items",
        			"replay_gain_level",	"TEXT");
        	addColumn(db, "offlinecachingdownload",
        			"equalizer_level",	"INTEGER");
        	addColumn(db, "offlinecachingdownload",
        			"replay_gain_level",	"TEXT");
        	addColumn(db, "offlinecachingdownload", 
        			"offline_cache_type",	"INTEGER");
        	addColumn(db, "offlinecachingdownload", 
        			"list_id",	"INTEGER");
        	createFavoritesTables(db);
        	addColumn(db, "download",
        			"equalizer_level",	"INTEGER");
        	addColumn(db, "download",
        			"replay_gain_level",	"TEXT");
        	addColumn(db, "download",
        			"is_favdownload",	"INTEGER DEFAULT 0");
    		addColumn(db, "musicInfo",
    				"song_id", "INTEGER");
    		addColumn(db, "musicInfo", "equalizer_level",
    				"INTEGER");
    		addColumn(db, "musicInfo",
    				"replay_gain_level", "TEXT");
    		addColumn(db, "musicInfo",
    				"is_offline_cache", "INTEGER DEFAULT 0");
    		addColumn(db, "musicInfo",
    				"is_faved", "INTEGER DEFAULT 0");
    		addColumn(db, "musicInfo",
    				"have_high", "INTEGER DEFAULT 0");
    		addColumn(db, "musicInfo",
    				"all_rates", "TEXT");
        }
        
        /**
         * Drops the column first, ignoring any error, then adds it back; a duplicate-column error
         * on the add is tolerated and any other SQLException aborts the upgrade.
         */
        private void addColumn(SQLiteDatabase db, String tableName, String column, 
        		String append) throws SQLException {
            try {
                // If this succeeds, the column's existing values are lost before it is re-added;
                // on SQLite builds without DROP COLUMN it simply fails and is logged.
                db.execSQL("ALTER TABLE " + tableName + " DROP COLUMN " + column + ";");
            } catch (Exception e) {
                LogUtil.i(TAG, "DROP COLUMN " + column + " ERROR , IGNORE IT.");
            }

            try {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " "
                        + append + ";");
            } catch (SQLException e) {
            	LogUtil.i(TAG, "Error when alter table " + tableName + " .");
                // Tolerating a duplicate column lets the step run against a table that already has
                // it, e.g. one created with the newer schema.
                if (!e.getMessage().contains("duplicate column name")) {
                    throw e;
                }
            }
        }

        /**
         * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade, with
         * whatever TableManager does.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
            mTableManager.downgrade(db, oldV, newV);
        }
    }

    /**
     * Builds every table, both triggers and the default playlist on a new database; any
     * SQLException is logged and rethrown so the helper's creation transaction rolls back.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            // _data is UNIQUE NOT NULL, so inserting a second track with the same path makes
            // db.insert return -1 and insertInternal return null; title, title_key and
            // title_letter are also required.
            db.execSQL("CREATE TABLE IF NOT EXISTS musicInfo( "
                    + "_id INTEGER PRIMARY KEY,_data TEXT UNIQUE NOT NULL,"
                    + "_size INTEGER,_display_name TEXT,"
                    + "title TEXT NOT NULL,title_key TEXT NOT NULL,"
                    + "title_letter TEXT NOT NULL,"
                    + "date_added INTEGER,date_modified INTEGER,"
                    + "mime_type TEXT,duration INTEGER,"
                    + "bookmark INTEGER,artist TEXT,"
                    + "artist_key TEXT,composer TEXT,"
                    + "album TEXT,album_key TEXT,"
                    + "album_art TEXT,track INTEGER,"
                    + "year INTEGER ,mediastore_id INTEGER ,"
                    + "lyric_path TEXT ,is_lossless INTEGER,"
                    + " artist_image TEXT,album_image TEXT,"
                    + "last_playtime INTEGER,play_times INTEGER,"
                    + "data_from INTEGER,save_path TEXT,"
                    + "is_played INTEGER,song_id INTEGER,"
                    + "equalizer_level INTEGER,replay_gain_level TEXT,"
                    + "is_offline_cache INTEGER,"
                    + "is_faved INTEGER DEFAULT 0,"
                    + "have_high INTEGER DEFAULT 0,"
                    + "all_rates TEXT"
                    + ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS download( "
                    + "_id INTEGER PRIMARY KEY,"
                    + "_data TEXT ," 
                    + "url TEXT , "
                    + "url_md TEXT ,"
                    + "singer_img TEXT,"
            		+ "album_img TEXT,"
            		+ "lyric_url TEXT , "
            		+ "track_title TEXT,"
            		+ "artist TEXT,"
            		+ "album TEXST,"
            		+ "file_type INTEGER , "
            		+ "postfix TEXT ,"
                    + "total_bytes INTEGER,"
                    + "current_bytes INTEGER,"
                    + " save_path TEXT ,"
                    + "save_name TEXT,"
                    + "file_name TEXT,"
                    + "visibility INTEGER,"
                    + "control INTEGER,"
                    + "status INTEGER,"
                    + "added_time INTEGER,"
                    + "last_mod INTEGER ,"
                    + "scanned INTEGER ,"
                    + "song_id INTEGER,"
                    + "quality INTEGER ,"
                    + "bitrate INTEGER,"
                    + "song_from TEXT,"
                    + "song_from2 TEXT,"
                    + "equalizer_level INTEGER,"
                    + "replay_gain_level TEXT,"
                    + "is_favdownload INTEGER"
                    + ");");

            // Built by shared helpers so the table definitions live in one place.
            createOfflineCacheTable(db);
            createRecentTable(db);


            // startup_time drives the default cache sort, and download_size feeds the total_cache
            // aggregate.
            db.execSQL("CREATE TABLE IF NOT EXISTS cacheItems( "
                    + "_id INTEGER PRIMARY KEY,"
                    + "url INTEGER ,url_md TEXT,"
                    + "save_name TEXT,cache_names TEXT,"
                    + "delete_names TEXT,"
                    + "cache_sizes TEXT,"
                    + "file_name TEXT,"
                    + "download_size INTEGER,"
                    + "content_size INTEGER,"
                    + "startup_time INTEGER,"
                    + "enddown_time INTEGER,"
                    + "song TEXT,"
                    + "singer TEXT,"
                    + "album TEXT,"
                    + "postfix TEXT,"
                    + "completed INTEGER,"
                    + "scanned INTEGER"
                    + ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "gisdatas"
                    + "( _id INTEGER PRIMARY KEY,added_time INTEGER,"
                    + "gis_data TEXT"
                    + ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "logdatas"
                    + "( _id INTEGER PRIMARY KEY,added_time INTEGER,"
                    + "action TEXT,"
                    + "log_data TEXT"
                    + ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "favdatas"
                    + "( _id INTEGER PRIMARY KEY,type INTEGER,"
                    + "data LONG"
                    + ");");

            // name is NOT NULL, which the insert path relies on when it passes "name" as the
            // null-column hack.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "playlistdatas"
                    + "( _id INTEGER PRIMARY KEY,"
                    + "_data TEXT,"
                    + "name TEXT NOT NULL,"
                    + "date_added INTEGER,"
                    + "date_modified INTEGER"
                    + ");");

            // One row per playlist entry; play_order is the position movePlaylistEntry shifts.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "playlistmemberdatas"
                    + "( _id INTEGER PRIMARY KEY,"
                    + "music_id INTEGER NOT NULL,"
                    + "playlist_id INTEGER NOT NULL,"
                    + "play_order INTEGER NOT NULL"
                    + ");");

            // The same helper runs during the version 2 upgrade.
            createFavoritesTables(db);
            
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "radiosingers"
                    + "( _id INTEGER PRIMARY KEY," 
                    + "singerid INTEGER NOT NULL,"
                    + "singername TEXT NOT NULL,"
                    + "imageurl TEXT NOT NULL"
                    + ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "radiorecentlylisten"
                    + "( _id INTEGER PRIMARY KEY," 
                    + "mid1 INTEGER NOT NULL,"
                    + "mid2 INTEGER NOT NULL,"
                    + "musicinfoid INTEGER NOT NULL,"
            		+ "trackname TEXT NOT NULL,"
            		+ "channelname TEXT,"
            		+ "imageurl TEXT,"
            		+ "date_listened INTEGER NOT NULL"
                    + ");");

            // Deleting a musicInfo row also removes it from every playlist.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS " + TRIGGER_MUSIC_CLEANUP
                    + " DELETE ON musicInfo"
                    + " BEGIN DELETE FROM playlistmemberdatas"
                    + " WHERE music_id = old._id;" + "END");

            // Deleting a playlist removes all of its member rows, so no member rows are left
            // pointing at a deleted playlist.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS " + TRIGGER_PLAYLIST_CLEANUP
                    + " DELETE ON playlistdatas"
                    + " BEGIN DELETE FROM playlistmemberdatas"
                    + " WHERE playlist_id = old._id;" + "END");

            // DEFAULT LIST
            final long dateadd = System.currentTimeMillis() / 1000;
            final String name = mContext.getResources().getString(R.string.local_playlist_title);
            // Seeds a playlist with _id 0, a localized name and date_added in seconds.
            db.execSQL("INSERT INTO playlistdatas VALUES ( "
                    + "0,"// _id
                    + "null,"// _data
                    + "'" + name + "'"// name
                    + "," + dateadd + ","// date_added
                    + "null"// date_modified
                    + ");");
        } catch (SQLException ex) {
            LogUtil.d(TAG, "++++couldn't create table in downloads database");
            throw ex;
        }
    }

	/**
	 * Holds recently played online tracks; only createTable calls this, and the version 2 upgrade
	 * adds its equalizer and replay-gain columns separately.
	 */
	private void createRecentTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
		        + "my_recent_online_play_items"
		        + "( _id INTEGER PRIMARY KEY,"
		        + "_data TEXT ," 
		        + "singer_img TEXT,"
		        + "album_img TEXT,"
		    	+ "lyric_url TEXT ,"
		    	+ "track_title TEXT,"
		    	+ "artist TEXT,"
		    	+ "album TEXST,"
		    	+ "file_type INTEGER , "
		    	+ "postfix TEXT ,"
		    	+ "added_time INTEGER,"
		    	+ "last_mod INTEGER,"
		    	+ "song_id INTEGER,"
		    	+ "song_from TEXT,"
		    	+ "havehigh INTEGER,"
		    	+ "charge_type INTEGER,"
		    	+ "equalizer_level INTEGER,"
		    	+ "replay_gain_level TEXT"
		        + ");");
	}

    /**
     * Offline-cache rows; is_in_recent and is_in_fav default to 0 so rows inserted without them
     * read as not flagged.
     */
    private void createOfflineCacheTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "offlinecachingdownload"
                + "( _id INTEGER PRIMARY KEY,"
                + "_data TEXT ," 
                + "url TEXT , "
                + "url_md TEXT ,"
                + "singer_img TEXT,"
                + "album_img TEXT,"
            	+ "lyric_url TEXT ,"
            	+ "track_title TEXT,"
            	+ "artist TEXT,"
            	+ "album TEXST,"
            	+ "file_type INTEGER , "
            	+ "postfix TEXT ,"
                + "total_bytes INTEGER,"
                + "save_path TEXT ,"
                + "save_name TEXT,"
                + "file_name TEXT,"
                + "status INTEGER,"
                + "added_time INTEGER,"
                + "last_mod INTEGER ,"
                + "song_id INTEGER,"
                + "song_from TEXT,"
                + "is_in_recent INTEGER DEFAULT 0,"
                + "is_in_fav INTEGER DEFAULT 0,"
                + "equalizer_level INTEGER,"
                + "replay_gain_level TEXT,"
                + "offline_cache_type INTEGER,"
                + "list_id INTEGER"
                + ");");
    }
    
    /**
     * The five CREATE statements come from FavoritesDB and run one after another on the given
     * database.
     */
    private void createFavoritesTables(SQLiteDatabase db) {
        LogUtil.d(TAG, "createCloudMusicTables()");
        db.execSQL(FavoritesDB.getCreateFavoritesTablesSql());
        db.execSQL(FavoritesDB.getCreateFavoritesOnlineListTablesSql());
        db.execSQL(FavoritesDB.getCreateFavoritesLocalListTablesSql());
        db.execSQL(FavoritesDB.getCreateFavoritesOnlineListSongsTablesSql());
        db.execSQL(FavoritesDB.getCreateFavoritesLocalListSongsTablesSql());
    }

    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS musicInfo");
            db.execSQL("DROP TABLE IF EXISTS download");
            db.execSQL("DROP TABLE IF EXISTS offlinecachingdownload");
            db.execSQL("DROP TABLE IF EXISTS favdatas");
            db.execSQL("DROP TABLE IF EXISTS gisdatas");
            db.execSQL("DROP TABLE IF EXISTS logdatas");
            db.execSQL("DROP TABLE IF EXISTS cacheItems");
            db.execSQL("DROP TABLE IF EXISTS playlistdatas");
            db.execSQL("DROP TABLE IF EXISTS playlistmemberdatas");
            db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_MUSIC_CLEANUP);
            db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_PLAYLIST_CLEANUP);
            db.execSQL("DROP TABLE IF EXISTS radiosingers");
            db.execSQL("DROP TABLE IF EXISTS radiorecentlylisten");
            db.execSQL("DROP TABLE IF EXISTS my_recent_online_play_items");
        } catch (SQLException ex) {
            LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
            throw ex;
        }
    }

    /**
     * Exposes the wrapped cursor as a CrossProcessCursor by forwarding fillWindow, getWindow and
     * onMove to it, so window filling across processes goes straight to the underlying cursor.
     */
    private class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            // The cast throws ClassCastException if the wrapped cursor does not implement
            // CrossProcessCursor; cursors from SQLiteQueryBuilder.query do.
            mCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            mCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }
    }
}
