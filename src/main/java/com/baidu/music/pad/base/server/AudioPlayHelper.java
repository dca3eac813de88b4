/*
 * Turns kinds of playable content (topics, albums, top lists, artists, saved playlists, search
 * results, local songs and song lists already in memory) into entries of the shared Playlist2
 * queue, then asks AudioPlayController to prepare one of them. Online sources first pass
 * checkNetwork, which shows a toast and stops when offline. They then fetch on
 * DataRequestThreadPool through PlayHelperJob. Each job is also its own PlaylistCallback:
 * Playlist2.addList reports a position, a negative one meaning failure and producing a toast.
 * Otherwise the caller's index is prepared when it lies inside the list, or else the reported
 * position. Local playback reads the music table on DatabaseThreadPool and queues the result from
 * the UI thread.
 */
package com.baidu.music.pad.base.server;

import android.content.ContentResolver;
import android.database.Cursor;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.helper.ModelHelper;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.audio.model.Playlist2.PlaylistCallback;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.model.Playable;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.PlaylistInfo;
import com.baidu.music.common.model.SearchResult;
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level1.playlist.PlaylistController;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放辅助类，提供对播放队列的快捷访问。
 * <p/>
 * 请注意播放队列的状态与UI保持一致性。
 */
public class AudioPlayHelper {

    static final String DEBUG_TAG = AudioPlayHelper.class.getSimpleName();

    /**
     * One object both loads the data in run and receives Playlist2's answer after addList. start
     * submits the job and returns it, so callers get back the same instance they can keep.
     */
    abstract static class PlayHelperJob<T> extends Job implements PlaylistCallback<T> {
        public Job start() {
            DataRequestThreadPool.submit(this);
            return this;
        }
    };

    /**
     * 分类中分组播放,前台待写入
     *
     * @param id
     */
    public static void playCategory(String id) {

    }

    /**
     * 批量播放功能
     *
     * @param topic 话题
     * @return JOB
     */
    public static Job playTopic(final Topic topic) {
        // -1 stands for no chosen index, so the callback always falls back to the position
        // Playlist2 reports.
        return playTopic(-1, topic);
    }

    /**
     * 批量播放功能
     *
     * @param topic 话题
     * @return JOB
     */
    public static Job playTopic(final int pos, final Topic topic) {
        // Stays null when offline or when the topic is not available, and in both cases no job is
        // submitted.
        Job retVal = null;
        if (!checkNetwork()) {
            return retVal;
        }
        if (!BaseObject.isAvailable(topic)) {
            return retVal;
        }
        LogUtil.d(DEBUG_TAG, "playTopic : " + topic);
        LogUtil.d(DEBUG_TAG, "playTopic pos: " + pos);
        retVal = new PlayHelperJob<ArrayList<? extends Playable>>() {
            ArrayList<? extends Playable2> list;
            int[] mRangle;

            @Override
            protected void run() {
                // Runs on a DataRequestThreadPool thread, and the conversion and queuing both
                // happen there.
                list = ModelHelper.topicToPlaylist(topic);
                initTopicRangles(topic);
                Playlist2.addList(list, this);
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                LogUtil.d(DEBUG_TAG, "playTopic onListChange action : " + action + " position : " + position);
                // A negative position from Playlist2 means the list could not be added to the
                // queue.
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_topic_fail);
                } else {
                    String sMetaList = Playlist2.staticToString();
                    LogUtil.d(DEBUG_TAG, "Playlist2 playTopic : " + sMetaList);
                    // 添加到播发队列成功
                    if ((pos < 0) || (pos >= list.size())) {
                        // 播放第一首，即添加后的第一首
                        AudioPlayController.prepare(position);
                    } else {
                        // pos is checked against the size of the list handed to the callback. For
                        // a 10-item list, pos 3 prepares index 3 and pos 12 prepares the reported
                        // position instead.
                        AudioPlayController.prepare(pos);
                    }
                }
            }

            // Records the item count of each group in the topic. For example, groups of 4 and 6
            // items give [4, 6].
            private void initTopicRangles(Topic topic) {
                mRangle = new int[topic.mItems.size()];
                for (int i = 0; i < topic.mItems.size(); i++) {
                    mRangle[i] = topic.mItems.get(i).mItems.size();
                }
            }
        }.start();
        return retVal;
    }

    /**
     * 专辑列表的批量播放
     *
     * @param album
     */
    public static void playAlbum(final Album album) {
        playAlbum(-1, album);
    }

    /**
     * This overload has no job and no fetch: album.mItems is queued directly on the calling
     * thread, and pos is bounded by the album's own item count.
     */
    public static void playAlbum(final int pos, final Album album) {
        if (!checkNetwork()) {
            return;
        }
        if (!BaseObject.isAvailable(album)) {
            return;
        }
        Playlist2.addList(album.mItems, new PlaylistCallback<ArrayList<? extends Playable>>() {

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> obj, int position) {
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_album_fail);
                } else {
                    // 添加到播发队列成功
                    if ((pos < 0) || (pos >= album.mItems.size())) {
                        // 播放第一首，即添加后的第一首
                        AudioPlayController.prepare(position);
                    } else {
                        AudioPlayController.prepare(pos);
                    }
                }
            }
        });
    }

    /**
     * The topic is fetched by its code, and playback always starts at the reported position. If
     * the fetched topic is not available, addList is never reached, so neither a toast nor
     * playback follows.
     */
    public static Job playTopic(final String id) {
        Job retVal = null;
        if (!checkNetwork()) {
            return retVal;
        }
        retVal = new PlayHelperJob<ArrayList<? extends Playable>>() {
            @Override
            protected void run() {
                String url = WebConfig.getGetTopicUrl() + "&code=" + id;
                LogUtil.d(DEBUG_TAG, "getTopic url : " + url);
                Topic topic = OnlineDataHelper.getTopic(url);
                if (BaseObject.isAvailable(topic)) {
                    final ArrayList<? extends Playable2> list = ModelHelper.topicToPlaylist(topic);
                    Playlist2.addList(list, this);
                }
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_topic_fail);
                } else {
                    // 添加到播发队列成功
                    AudioPlayController.prepare(position);
                }
            }
        }.start();
        return retVal;
    }

    /**
     * 批量播放功能
     *
     * @param id 分类或者话题中的code
     * @return JOB
     */
    public static Job playTopList(final String id) {
        return playTopList(-1, id);
    }

    /**
     * 批量播放功能
     *
     * @param pos 位置
     * @param id 分类或者话题中的code
     * @return JOB
     */
    public static Job playTopList(final int pos, final String id) {
        Job retVal = null;
        if (!checkNetwork()) {
            return retVal;
        }
        retVal = new PlayHelperJob<ArrayList<? extends Playable>>() {

            MusicList musicList = null;

            @Override
            protected void run() {
                // Only the first 100 entries are requested, so any pos of 100 or more falls back
                // to the reported position.
                final int offset = 0;
                final int size = 100;
                String url = WebConfig.getGetTopItemUrl() + "&type=" + id + "&offset=" + offset + "&size=" + size;
                LogUtil.d(DEBUG_TAG, "loadMusicList url : " + url);
                musicList = OnlineDataHelper.getMusicList(url);
                if (musicList != null) {
                    // The id is stamped onto any non-null result before the availability check, so
                    // a returned but empty list still carries it.
                    musicList.mId = id;
                }
                if (BaseObject.isAvailable(musicList)) {
                    Playlist2.addList(musicList.mItems, this);
                }
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_rank_music_fail);
                } else {
                    // Here list is the callback parameter, not the fetched musicList, so pos is
                    // bounded by what Playlist2 passed back.
                    if ((pos < 0) || (pos >= list.size())) {
                        // 播放第一首，即添加后的第一首
                        AudioPlayController.prepare(position);
                    } else {
                        AudioPlayController.prepare(pos);
                    }
                }
            }
        }.start();
        return retVal;
    }

    /**
     * 专辑列表的批量播放
     *
     * @param id
     */
    public static Job playAlbum(final String id) {
        // Returns null when offline. A fetched album that is not available ends the job quietly,
        // with no toast.
        Job retVal = null;
        if (!checkNetwork()) {
            return retVal;
        }
        retVal = new PlayHelperJob<ArrayList<? extends Playable>>() {
            @Override
            protected void run() {
                String url = WebConfig.getGetAlbumUrl() + "&album_id=" + id;
                LogUtil.d(DEBUG_TAG, "getAlbum url : " + url);
                final Album album = OnlineDataHelper.getAlbum(url);
                if (BaseObject.isAvailable(album)) {
                    final ArrayList<? extends Playable2> pList = album.getItems();
                    Playlist2.addList(pList, this);
                }
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_album_fail);
                } else {
                    // 添加到播发队列成功
                    AudioPlayController.prepare(position);
                }
            }
        }.start();
        return retVal;
    }

    /**
     * 播放歌手的歌曲列表
     *
     * @param id
     * @return
     */
    public static Job playArtist(final String id) {
        // Loads an artist's songs by id and prepares the reported position. As with the other
        // id-based loaders, a failed fetch reaches no callback.
        Job retVal = null;
        if (!checkNetwork()) {
            return retVal;
        }
        retVal = new PlayHelperJob<ArrayList<? extends Playable>>() {
            @Override
            protected void run() {
                String url = WebConfig.getGetArtistMusicUrl() + "&artistid=" + id;
                LogUtil.d(DEBUG_TAG, "getArtist url : " + url);
                MusicList musicList = OnlineDataHelper.getMusicList(url);
                if (BaseObject.isAvailable(musicList)) {
                    final ArrayList<? extends Playable2> pList = musicList.getItems();
                    Playlist2.addList(pList, this);
                }
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_music_list_fail);
                } else {
                    // 添加到播发队列成功
                    AudioPlayController.prepare(position);
                }
            }
        }.start();
        return retVal;
    }

    /**
     * 播放本地列表
     *
     * @param path
     */
    public static void playLocalList(final String path) {
        // No network check here: the songs come from the local music table, not the server.
        Job retVal = new Job() {
            @Override
            protected void run() {
                // pairs[0] holds the list to fill and pairs[1] the boxed index of the song whose
                // path matches. The index defaults to 0, so a path absent from the table starts at
                // the first song.
                Object[] pairs = new Object[2];
                ArrayList<Playable2> list = new ArrayList<Playable2>();
                pairs[0] = list;
                pairs[1] = 0;
                getLocalList(path, pairs);
                LogUtil.d(DEBUG_TAG, "path = " + path);
                LogUtil.d(DEBUG_TAG, "jumpPosition = " + pairs[1]);
                LogUtil.d(DEBUG_TAG, "list = " + pairs[0]);
                addLocalToPlayList(pairs);
            }
        };
        // Submitted to the database pool because getLocalList queries a ContentResolver, which
        // must not run on the UI thread.
        DatabaseThreadPool.submit(retVal);
    }

    /**
     * Posts to the UI thread, so queuing and prepare happen there rather than on the database pool
     * thread that built the list.
     */
    protected static void addLocalToPlayList(final Object[] params) {
        UiThreadHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // These unchecked casts depend on the layout set up in playLocalList: index 1 is
                // an Integer and index 0 is the list.
                final int jumpPosition = (Integer) params[1];
                final ArrayList<? extends Playable2> list = (ArrayList<? extends Playable2>) params[0];

                Playlist2.addList(list, new PlaylistCallback<Object>() {
                    public void onCallback(int action, Object obj, int position) {
                        if (position < 0) {
                            // 添加到播发队列出错
                            TipHelper.showToastTip(R.string.common_add_to_music_list_fail);
                        } else {
                            // 添加到播发队列成功
                            final Music music = (Music) Playlist2.getItem(jumpPosition);
                            LogUtil.d(DEBUG_TAG, "Playlist2 playMusic: " + music);
                            // jumpPosition is used as an absolute queue index, unlike the online
                            // paths, which fall back to the position Playlist2 reports.
                            AudioPlayController.prepare(jumpPosition);
                        }
                    }
                });
            }
        });
    }

    /**
     * Walks every row of the local music table in cursor order, adding a Music per row and writing
     * into params[1] the row index whose _data equals path. Because later matches overwrite
     * earlier ones, rows [/a.mp3, /b.mp3, /b.mp3] with path /b.mp3 give 2.
     */
    private static void getLocalList(String path, Object[] params) {
        @SuppressWarnings("unchecked")
        ArrayList<Playable2> list = (ArrayList<Playable2>) params[0];
        if (list == null) {
            list = new ArrayList<Playable2>();
        }

        ContentResolver cr = BaseApplication.getAppContext().getContentResolver();
        String[] columns = {"album", "artist", "_data", "lyric_path", "title"};
        Cursor cursor = cr.query(MusicDB.MusicInfoColumns.getContentUri(), columns, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Music info = new Music();
                cursor.moveToPosition(i);
                info.mAlbumTitle = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                info.mArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                info.mFilePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                // path must be non-null here, since equals is called on it for every row.
                if (path.equals(info.mFilePath)) {
                    params[1] = i;
                }

                info.mLrcLink = cursor.getString(cursor.getColumnIndexOrThrow("lyric_path"));
                info.mTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                list.add(info);
            }
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 播放歌曲列表
     *
     * @param musicList
     */
    public static void playMusicList(MusicList musicList) {
        playMusicList(-1, musicList);
    }

    /**
     * 播放歌曲列表指定位置的歌曲，位置无效默认第一首
     *
     * @param musicList
     */
    public static void playMusicList(final int musicPos, final MusicList musicList) {
        if (!BaseObject.isAvailable(musicList)) {
            return;
        }
        // Has no network check, since the songs are already in memory. playRecentlyOnline adds
        // that check in front of this call.
        playMusicList(musicPos, musicList.getItems());
    }

    /**
     * 网络可用时播放歌曲列表指定位置的歌曲
     */
    public static void playRecentlyOnline(int musicPos, MusicList musicList) {
        // 播放
        if (!checkNetwork()) {
            return;
        }
        playMusicList(musicPos, musicList);
    }

    /**
     * 播放歌曲列表指定位置的歌曲，位置无效默认第一首
     *
     * @param musicList
     */
    public static void playMusicList(final int musicPos, final List<Music> musicList) {

        // Queues on the caller's thread through Playlist2's callback, without any job or thread
        // pool.
        Playlist2.addList(musicList, new PlaylistCallback<ArrayList<? extends Playable>>() {
            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int musicPosFromPlayList) {
                if (musicPosFromPlayList < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_music_list_fail);
                } else {
                    // 添加到播发队列成功
                    final String sMetaList = Playlist2.staticToString();
                    LogUtil.d(DEBUG_TAG, "Playlist2 playMusicList: " + sMetaList);
                    // A musicPos outside the callback's list, including the default -1, prepares
                    // the position Playlist2 reports.
                    if ((musicPos < 0) || (musicPos >= list.size())) {
                        // 播放第一首，即添加后的第一首
                        AudioPlayController.prepare(musicPosFromPlayList);
                    } else {
                        AudioPlayController.prepare(musicPos);
                    }
                }
            }
        });

    }

    /**
     * 检查网络
     *
     * @return
     */
    private static boolean checkNetwork() {
        // Returns false and shows a toast when no network is connected. Every online entry point
        // stops at this check before submitting work.
        boolean retVal = true;
        if (!NetworkUtil.isNetworkConnected()) {
            retVal = false;
            TipHelper.showToastTip(R.string.common_network_connect_error_toast);
        }
        return retVal;
    }

    public static void playPlaylist(final String id) {
        // Integer.parseInt throws NumberFormatException for an id that is not a decimal integer.
        playPlaylist(Integer.parseInt(id));
    }

    public static void playPlaylist(final int listId) {
        // Passes 0 rather than -1, so with a non-empty result the callback prepares queue index 0
        // instead of the position Playlist2 reports.
        playPlaylist(0, listId);
    }

    public static void playPlaylist(final int musicPos, final int listId) {
        // 播放网络列表
        if (!checkNetwork()) {
            return;
        }
        new PlayHelperJob<ArrayList<? extends Playable>>() {
            PlaylistInfo mInfo = null;

            @Override
            protected void run() {
                final String url = WebConfig.getPlaylistInfo(listId);
                mInfo = OnlineDataHelper.getPlaylistInfo(url);
                if (mInfo != null) {
                    // Nothing is queued when the playlist info could not be fetched, and then the
                    // play count is not recorded either.
                    Playlist2.addList(mInfo.convertMusicList(), this);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onCallback(int action, ArrayList<? extends Playable> playables, int position) {
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_music_list_fail);
                } else {
                    // 添加到播发队列成功
                    final String metaList = Playlist2.staticToString();
                    LogUtil.d(DEBUG_TAG, "Playlist2 playMusicList: " + metaList);
                    if ((musicPos < 0) || (musicPos >= playables.size())) {
                        // 播放第一首，即添加后的第一首
                        AudioPlayController.prepare(position);
                    } else {
                        AudioPlayController.prepare(musicPos);
                    }
                    // The play count is recorded only after a successful add, once per playback
                    // started this way.
                    addPlaylistPlayedTimes(listId);
                }

            }

            // 统计歌单的播放次数
            private void addPlaylistPlayedTimes(final int listId) {
                // The count is updated through a PlaylistController inside a UIThread's run.
                // onPostRun is empty, so nothing reports back.
                UIThread thread = new UIThread() {

                    @Override
                    public void run() {
                        PlaylistController controller = new PlaylistController();
                        controller.addPlaylistPlayedCount(listId);
                    }

                    @Override
                    public void onPostRun() {

                    }

                };
                thread.start();
            }
        }.start();

    }

    /**
     * 搜索并播放搜索结果
     */
    public static void playSearch(final int musicPos, final String search) {
        // 播放网络列表
        if (!checkNetwork()) {
            return;
        }
        new PlayHelperJob<ArrayList<? extends Playable>>() {
            SearchResult result = null;

            @Override
            protected void run() {
                // Asks for page 1 with a page size of 10, so at most 10 results can be queued, and
                // a musicPos of 10 or more falls back to the reported position.
                final String url = WebConfig.getSearchUrl();
                final StringBuilder keyUrl = new StringBuilder();
                keyUrl.append(url);
                // The search phrase is percent-encoded before it is appended, so spaces and
                // non-ASCII characters fit in the query string.
                final String keyStr = HttpHelper.encodeURL(search);
                keyUrl.append("&query=").append(keyStr);
                keyUrl.append("&page_no=").append(1);
                keyUrl.append("&page_size=").append(10);
                LogUtil.d("SearchController", "keyUrl.toString() = " + keyUrl.toString());
                result = OnlineDataHelper.search(keyUrl.toString(), false);
                // Filtering happens before addList, so the size checked in onCallback is that of
                // the filtered list.
                checkNullResult(result);
                if (result != null) {
                    Playlist2.addList(result.getItems(), this);
                }
            }

            // 去掉没有标题或ID为"0"的歌曲
            private void checkNullResult(SearchResult result) {
                if (result == null) {
                    return;
                }
                final ArrayList<Music> music = result.getItems();
                for (int i = 0; i < music.size(); i++) {
                    Music m = music.get(i);
                    if (TextUtil.isEmpty(m.mTitle) || "0".equals(m.getId())) {
                        music.remove(m);
                        i--;
                    }
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onCallback(int action, ArrayList<? extends Playable> playables, int position) {
                if (position < 0) {
                    // 添加到播发队列出错
                    TipHelper.showToastTip(R.string.common_get_music_list_fail);
                } else {
                    // 添加到播发队列成功
                    final String sMetaList = Playlist2.staticToString();
                    LogUtil.d(DEBUG_TAG, "Playlist2 playMusicList: " + sMetaList);
                    if ((musicPos < 0) || (musicPos >= playables.size())) {
                        // 播放第一首，即添加后的第一首
                        AudioPlayController.prepare(position);
                    } else {
                        AudioPlayController.prepare(musicPos);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取歌曲信息
     *
     * @param musicId 网络歌曲ID
     */
    public static Music getMusic(final String musicId) {
        // Runs synchronously on the caller's thread. songid and the current time in milliseconds
        // form paramString, which is also passed to HttpHelper.encrypt and sent as e. When
        // encryption returns empty, no request is made and null is returned.
        Music retVal = null;
        final String paramString = "songid=" + musicId + "&ts=" + System.currentTimeMillis();
        String url = WebConfig.getGetMusicUrl() + "&" + paramString;
        String e = HttpHelper.encrypt(paramString);
        if (!TextUtil.isEmpty(e)) {
            url += "&e=" + e;
            // The current network type travels with the request as nw.
            url += "&nw=" + NetworkUtil.getNetType();
            retVal = OnlineDataHelper.getMusic(url);
        }
        return retVal;
    }
}
