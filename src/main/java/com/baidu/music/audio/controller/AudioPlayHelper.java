/*
 * Starts playback of song lists that come from online topics, ranking lists, albums, artist songs,
 * ready-made model objects or the local music database. Online entry points check the network
 * first, then submit a PlayHelperJob to DataRequestThreadPool; it fetches data through
 * OnlineDataHelper and passes the items to Playlist2.addList, naming itself as the callback. The
 * callbacks treat a negative position as failure and show a toast. Otherwise they call
 * AudioPlayController.prepare, some with the caller's pos when it is in range and the rest with
 * the position Playlist2 reports. Local playback reads the content provider on DatabaseThreadPool,
 * then posts to the UI thread to fill the playlist.
 */
package com.baidu.music.audio.controller;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.music.audio.helper.ModelHelper;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.R;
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
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.thread.pool.Job;

import java.util.ArrayList;

/**
 * 音乐列表的播放可以来自于多入口，封装为一个类方便调用
 */
public class AudioPlayHelper {
    /**
     * Tag passed to every LogUtil.d call in this class.
     */
    static final String DEBUG_TAG = AudioPlayHelper.class.getSimpleName();

    /**
     * A job that is also its own Playlist2 callback, so the code that fetches and the code that
     * reacts to the result live in one anonymous object. start submits it to DataRequestThreadPool
     * and returns this, so callers can write new ...{}.start() and return the result.
     */
    static abstract class PlayHelperJob<T> extends Job implements Playlist2.PlaylistCallback<T> {
        public Job start() {
            DataRequestThreadPool.submit(this);
            return this;
        }
    }

    /**
     * Returns null when there is no network, after checkNetwork has shown its toast; otherwise
     * returns the submitted job. If the fetched topic is not available, addList is never called
     * and onCallback does not run.
     */
    public static Job playTopic(String id) {
        if (!checkNetwork()) {
            return null;
        }

        Job job = new PlayHelperJob<ArrayList<? extends Playable>>() {
            @Override
            protected void run() {
                // The id is appended to the topic URL exactly as given.
                String url = WebConfig.getGetTopicUrl() + "&code=" + id;
                LogUtil.d(DEBUG_TAG, "getTopic url : " + url);
                Topic topic = OnlineDataHelper.getTopic(url);
                if (BaseObject.isAvailable(topic)) {
                    // ModelHelper converts the topic into a playable list, and this job receives
                    // the result through onCallback.
                    Playlist2.addList(ModelHelper.topicToPlaylist(topic), this);
                }

            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                // Playlist2 reports failure with a negative position; any other value is the index
                // to start playing from.
                if (position < 0) {
                    TipHelper.showToastTip(R.string.common_get_topic_fail);
                } else {
                    AudioPlayController.prepare(position);
                }
            }
        }.start();

        return job;
    }

    public static Job playTopList(String id) {
        return playTopList(-1, id);
    }

    /**
     * A pos of -1 (the one-argument overload) means no preferred track, so the position Playlist2
     * reports is used.
     */
    public static Job playTopList(final int pos, final String id) {
        if (!checkNetwork()) {
            return null;
        }
        PlayHelperJob<ArrayList<? extends Playable>> Job = new PlayHelperJob<ArrayList<? extends Playable>>() {
            MusicList mList;

            @Override
            protected void run() {
                // Only the first page is requested, offset 0 and size 100, so a ranking longer
                // than 100 songs is cut off.
                String url = WebConfig.getGetTopItemUrl() + "&type=" + id + "&offset=" + 0 + "&size=" + 100;
                LogUtil.d(DEBUG_TAG, "loadMusicList url : " + url);

                mList = OnlineDataHelper.getMusicList(url);
                // The ranking id is stored on the list before the availability check, so it is set
                // even when the list is then rejected.
                if (mList != null) {
                    mList.mId = id;
                }
                if (BaseObject.isAvailable(mList)) {
                    Playlist2.addList(mList.mItems, this);
                }
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                if (position < 0) {
                    TipHelper.showToastTip(R.string.common_get_rank_music_fail);
                } else {
                    // pos is checked against the list Playlist2 passes back. For example, pos 3
                    // with 10 items calls prepare(3), while pos -1 or pos 12 falls back to
                    // prepare(position).
                    if (pos >= 0 && pos < list.size()) {
                        AudioPlayController.prepare(pos);
                    } else {
                        AudioPlayController.prepare(position);
                    }
                }
            }
        };
        Job.start();
        return Job;
    }

    public static Job playAlbum(String id) {
        if (!checkNetwork()) {
            return null;
        }

        Job job = new PlayHelperJob<ArrayList<? extends Playable>>() {
            @Override
            protected void run() {
                // The album URL takes the id as its album_id parameter; as with the other fetch
                // jobs, the callback is never reached if the album is unavailable.
                String url = WebConfig.getGetAlbumUrl() + "&album_id=" + id;
                LogUtil.d(DEBUG_TAG, "getAlbum url : " + url);
                Album album = OnlineDataHelper.getAlbum(url);
                if (BaseObject.isAvailable(album)) {
                    Playlist2.addList(album.getItems(), this);
                }
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                if (position < 0) {
                    TipHelper.showToastTip(R.string.common_get_album_fail);
                } else {
                    AudioPlayController.prepare(position);
                }
            }
        }.start();

        return job;
    }

    public static Job playArtist(String id) {
        if (!checkNetwork()) {
            return null;
        }

        Job job = new PlayHelperJob<ArrayList<? extends Playable>>() {
            @Override
            protected void run() {
                // The artist's songs arrive as a MusicList; only its items are added to the
                // playlist.
                String url = WebConfig.getGetArtistMusicUrl() + "&artistid=" + id;
                LogUtil.d(DEBUG_TAG, "getArtist url : " + url);
                MusicList list = OnlineDataHelper.getMusicList(url);
                if (BaseObject.isAvailable(list)) {
                    Playlist2.addList(list.getItems(), this);
                }
            }

            @Override
            public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                if (position < 0) {
                    TipHelper.showToastTip(R.string.common_get_music_list_fail);
                } else {
                    AudioPlayController.prepare(position);
                }
            }
        }.start();

        return job;
    }

    //播放本地列表
    public static void playLocalList(final String path) {
        // Reading the database runs on DatabaseThreadPool, and the result is handed on through
        // body. body[0] is the song list and body[1] is the index of the song whose file path
        // equals path.
        Job job = new Job() {
            @Override
            protected void run() {
                // body[1] starts at 0, so if no row matches path, playback starts at the first
                // local song.
                Object[] body = new Object[]{
                        new ArrayList<Music>(),
                        0};
                getLocalList(path, body);
                LogUtil.d(DEBUG_TAG, "path = " + path);
                LogUtil.d(DEBUG_TAG, "jumpPosition = " + body[1]);
                LogUtil.d(DEBUG_TAG, "list = " + body[0]);
                addLocalToPlayList(body);
            }
        };
        DatabaseThreadPool.submit(job);
    }

    //把本地歌曲加入列表
    protected static void addLocalToPlayList(final Object[] body) {
        // Playlist2 is changed and playback started on the UI thread, after the database work has
        // finished on the pool thread.
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                final int jumpPosition = (Integer) body[1];
                ArrayList<? extends Playable2> mList = (ArrayList<? extends Playable2>) body[0];
                Playlist2.addList(mList, new Playlist2.PlaylistCallback() {
                    @Override
                    public void onCallback(int action, Object data, int position) {
                        if (position < 0) {
                            TipHelper.showToastTip(R.string.common_add_to_music_list_fail);
                        } else {
                            // The song is read only for the log line; the index passed to prepare
                            // comes from getLocalList.
                            Music music = (Music) Playlist2.getItem(jumpPosition);
                            LogUtil.d(DEBUG_TAG, "Playlist2 playMusic: " + music.mTitle);
                            AudioPlayController.prepare(jumpPosition);
                        }

                    }
                });
            }
        });
    }

    //取本地存储list和当前播放的path
    private static void getLocalList(String path, Object[] body) {
        // Rows are added to the list held in body[0], so the caller sees them without any return
        // value.
        ArrayList<Playable2> mList = (ArrayList<Playable2>) body[0];
        if (mList == null) {
            mList = new ArrayList<Playable2>();
        }
        ContentResolver resolver =
                BaseApplication.getAppContext().getContentResolver();
        String[] projection = new String[]{
                "album",
                "artist",
                "_data",
                "lyric_path",
                "title"
        };

        // 查询本地存在的
        String where = null;
        Uri ringtone_uri = MusicDB.MusicInfoColumns.getContentUri();
        // The query has no selection and no sort order, so the index i, and with it body[1],
        // follows the order the provider returns.
        Cursor cur = resolver.query(ringtone_uri, projection, where, null, null);
        if (cur == null)
            return;
        // A null or empty cursor returns early, leaving an empty list and a jump position of 0.
        if (cur.getCount() <= 0) {
            cur.close();
            return;
        }

        for (int i = 0; i < cur.getCount(); i++) {
            Music music = new Music();
            cur.moveToPosition(i);
            music.mAlbumTitle = cur.getString(cur.getColumnIndexOrThrow("album"));
            music.mArtist = cur.getString(cur.getColumnIndexOrThrow("artist"));
            music.mFilePath = cur.getString(cur.getColumnIndexOrThrow("_data"));
            // If several rows share path, the last match wins because body[1] is overwritten on
            // each match.
            if (music.mFilePath.equals(path))
                body[1] = i;
            music.mLrcLink = cur.getString(cur.getColumnIndexOrThrow("lyric_path"));
            music.mTitle = cur.getString(cur.getColumnIndexOrThrow("title"));
            mList.add(music);
        }
        cur.close();
    }

    public static void playCategory(String code) {
    }

    public static Job playTopic(Topic t) {
        return playTopic(-1, t);
    }

    /**
     * Returns null when there is no network or t is not available. Converting the topic runs on
     * the worker thread, not the caller's.
     */
    public static Job playTopic(final int pos, final Topic t) {
        Job job = null;
        if (checkNetwork() && BaseObject.isAvailable(t)) {
            LogUtil.d(DEBUG_TAG, "playTopic : " + t);
            LogUtil.d(DEBUG_TAG, "playTopic pos: " + pos);
            job = new PlayHelperJob<ArrayList<? extends Playable>>() {
                ArrayList<? extends Playable2> list;
                int[] mRangle; // 每个分区记录的内容项数目

                @Override
                protected void run() {
                    list = ModelHelper.topicToPlaylist(t);
                    initTopicRangles(t);
                    Playlist2.addList(list, this);
                }

                /**
                 * 记录Topic中每一个分区的内容项数目
                 */
                private void initTopicRangles(Topic topic) {
                    // One entry per section, holding that section's item count; for example,
                    // sections of 3 and 5 items give [3, 5].
                    mRangle = new int[topic.mItems.size()];
                    for (int i = 0; i < topic.mItems.size(); i++) {
                        mRangle[i] = topic.mItems.get(i).mItems.size();
                    }
                }

                @Override
                public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                    LogUtil.d(DEBUG_TAG, "playTopic onListChange action : " + action
                            + " position : " + position);
                    if (position < 0) {
                        TipHelper.showToastTip(R.string.common_get_topic_fail);
                    } else {
                        String strloglist = Playlist2.staticToString();
                        LogUtil.d(DEBUG_TAG, "Playlist2 playTopic : " + strloglist);
                        // Same choice as playTopList: a valid pos wins, otherwise the position
                        // Playlist2 reports.
                        if (pos >= 0 && pos < list.size()) {
                            AudioPlayController.prepare(pos);
                        } else {
                            AudioPlayController.prepare(position);
                        }
                    }
                }
            }.start();
        }
        return job;
    }


    public static void playAlbum(Album album) {
        playAlbum(-1, album);
    }

    /**
     * The album's items are already loaded, so addList is called directly on the calling thread
     * without a job, and nothing is returned. pos is checked against album.mItems rather than the
     * list passed to the callback.
     */
    public static void playAlbum(final int pos, final Album album) {
        if (checkNetwork() && BaseObject.isAvailable(album)) {
            Playlist2.addList(album.mItems, new Playlist2.PlaylistCallback<ArrayList<? extends Playable>>() {
                @Override
                public void onCallback(int action, ArrayList<? extends Playable> list, int position) {
                    if (position < 0) {
                        TipHelper.showToastTip(R.string.common_get_album_fail);
                    } else {
                        if (pos >= 0 && pos < album.mItems.size()) {
                            AudioPlayController.prepare(pos);
                        } else {
                            AudioPlayController.prepare(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires network because the recent items are online songs; playMusicList itself does no
     * network check.
     */
    public static void playRecentlyOnline(int pos, MusicList list) {
        if (checkNetwork()) {
            playMusicList(pos, list);
        }
    }

    public static void playMusicList(MusicList list) {
        playMusicList(-1, list);
    }

    /**
     * No network check, so lists that need no connection can be played. pos is checked against
     * list.mItems, for example pos 0 with 1 item calls prepare(0).
     */
    public static void playMusicList(final int pos, final MusicList list) {
        if (BaseObject.isAvailable(list)) {
            Playlist2.addList(list.mItems, new Playlist2.PlaylistCallback<ArrayList<? extends Playable>>() {
                @Override
                public void onCallback(int action, ArrayList<? extends Playable> data, int position) {
                    if (position < 0) {
                        TipHelper.showToastTip(R.string.common_get_music_list_fail);
                    } else {
                        String strloglist = Playlist2.staticToString();
                        LogUtil.d(DEBUG_TAG, "Playlist2 playMusicList: " + strloglist);
                        if (pos >= 0 && pos < list.mItems.size()) {
                            AudioPlayController.prepare(pos);
                        } else {
                            AudioPlayController.prepare(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the connection-error toast itself when offline, so callers only need to stop on false.
     */
    private static boolean checkNetwork() {
        boolean has = NetworkUtil.isNetworkConnected();
        if (!has) {
            TipHelper.showToastTip(R.string.common_network_connect_error_toast);
        }
        return has;
    }

}
