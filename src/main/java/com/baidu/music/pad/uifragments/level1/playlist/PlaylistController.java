/*
 * Fetches playlist data from the online service for UI code and reports it through small callback
 * interfaces. Every query method has the same shape: an anonymous UIThread builds the request URL
 * from WebConfig and loads the data through OnlineDataHelper in run(). Its onPostRun() then passes
 * the result to onGetData() if the result is non-null and isAvailable(), or calls onError()
 * otherwise. Nothing is kept between calls, since each call starts its own UIThread. Favorite
 * toggling and checking use a view's activated flag to record whether a playlist is already
 * favorited, and leave storage to FavoriteController.
 */
package com.baidu.music.pad.uifragments.level1.playlist;

import android.app.Activity;
import android.view.View;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.PlaylistInfo;
import com.baidu.music.common.model.PlaylistList;
import com.baidu.music.common.model.PlaylistTagList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

public class PlaylistController {

    /**
     * Base of every result callback here. onError() is the only failure signal and carries no
     * reason, so callers cannot tell a network failure from an unavailable result.
     */
    public static interface Callback {
        public void onError();
    }

    /**
     * Receives the details of a single playlist from getPlaylistInfo().
     */
    public static interface OnGetPlaylistInfoCallback extends Callback {
        public void onGetData(PlaylistInfo data);
    }

    /**
     * Receives a page or list of playlists from the hot, recommended, by-tag and similar queries.
     */
    public static interface OnGetPlaylistCallback extends Callback {
        public void onGetData(PlaylistList data);
    }

    /**
     * Receives the tag list from getPlaylistTags().
     */
    public static interface OnGetPlaylistTagsCallback extends Callback {
        public void onGetData(PlaylistTagList data);
    }

    /**
     * Hot playlists, limited by num. The count is only placed into the URL, and no range check is
     * made here.
     */
    public void getHotPlaylists(final int num, final OnGetPlaylistCallback callback) {
        UIThread.getThread(new UIThread() {
            // Fields of the anonymous thread carry the result from run() to onPostRun(). mList
            // stays null if run() never assigns it, and onPostRun() treats a null mList as an
            // error.
            String url = null;
            PlaylistList mList;

            @Override public void run() {
                // run() only builds the URL, logs it and loads the list. It does not touch the
                // callback, so any UI work happens in onPostRun().
                url = WebConfig.getHotPlaylists(num);
                LogUtil.i("[http]#getHotPlaylists:" + url);
                mList = OnlineDataHelper.getPlaylist(url);
            }

            @Override public void onPostRun() {
                // Failure covers a null result, a result whose isAvailable() is false, or a null
                // callback. The inner check still calls onError() only when a callback exists. For
                // example, a null callback with a good list ends silently, and the same rule is
                // repeated in every query below.
                if (null == mList || null == callback || !mList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mList);
                }
            }
        }).start();
    }

    /**
     * 获取推荐歌单列表
     */
    public void getPlaylist(final OnGetPlaylistCallback callback) {
        // Same flow as getHotPlaylists() but with no count argument. The URL comes from
        // WebConfig.getPlaylists().
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistList mList;

            @Override public void run() {
                url = WebConfig.getPlaylists();
                LogUtil.i("[http]#getPlaylist:" + url);
                mList = OnlineDataHelper.getPlaylist(url);
            }

            @Override public void onPostRun() {
                if (null == mList || null == callback || !mList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mList);
                }
            }
        }).start();
    }

    /**
     * 获取推荐歌单列表
     */
    public void getPlaylist(final int pageNo, final int pageSize, final int num, final OnGetPlaylistCallback callback) {
        // Paged variant in which pageNo, pageSize and num all go into the URL unchanged. Nothing
        // here checks that the page number or size is positive.
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistList mList;

            @Override public void run() {
                url =   WebConfig.getPlaylists(pageNo, pageSize, num);
                LogUtil.i("[http]#getPlaylist:" + url);
                mList = OnlineDataHelper.getPlaylist(url);
            }

            @Override public void onPostRun() {
                if (null == mList || null == callback || !mList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mList);
                }
            }
        }).start();
    }

    /**
     * 获取推荐歌单详细信息
     */
    public void getPlaylistInfo(final int listId, final OnGetPlaylistInfoCallback callback) {
        // Loads the detail of one playlist into a PlaylistInfo. It succeeds and fails under the
        // same rule as the list queries, with isAvailable() on PlaylistInfo deciding.
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistInfo mInfo;

            @Override public void run() {
                url = WebConfig.getPlaylistInfo(listId);
                LogUtil.i("[http]#getPlaylistInfo:" + url);
                mInfo = OnlineDataHelper.getPlaylistInfo(url);
            }

            @Override public void onPostRun() {
                if (null == mInfo || null == callback || !mInfo.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mInfo);
                }
            }
        }).start();
    }

    /**
     * 获取热门标签
     */
    public void getPlaylistTags(final OnGetPlaylistTagsCallback callback) {
        // Loads the tag list with the parser for tags rather than the playlist parser, and reports
        // it to OnGetPlaylistTagsCallback.
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistTagList mTagList;

            @Override public void run() {
                url = WebConfig.getPlaylistTags();
                LogUtil.i("[http]#getPlaylistTags:" + url);
                mTagList = OnlineDataHelper.getPlaylistTag(url);
            }

            @Override public void onPostRun() {
                if (null == mTagList || null == callback || !mTagList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mTagList);
                }
            }
        }).start();
    }

    /**
     * Same as the tag query above, with num passed into the URL to set how many tags are
     * requested.
     */
    public void getPlaylistTags(final int num, final OnGetPlaylistTagsCallback callback) {
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistTagList mTagList;

            @Override public void run() {
                url = WebConfig.getPlaylistTags(num);
                LogUtil.i("[http]#getPlaylistTags:" + url);
                mTagList = OnlineDataHelper.getPlaylistTag(url);
            }

            @Override public void onPostRun() {
                if (null == mTagList || null == callback || !mTagList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mTagList);
                }
            }
        }).start();
    }

    /**
     * Playlists carrying the given tag. The tag string goes to WebConfig as given, with no null or
     * empty check here.
     */
    public void queryPlaylistsByTag(final String tag, final OnGetPlaylistCallback callback) {
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistList mList;

            @Override public void run() {
                url = WebConfig.queryPlaylistsByTag(tag);
                LogUtil.i("[http]#queryPlaylistByTag:" + url);
                mList = OnlineDataHelper.getPlaylist(url);
            }

            @Override public void onPostRun() {
                if (null == mList || null == callback || !mList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mList);
                }
            }
        }).start();
    }

    /**
     * Paged form of the tag query. pageNo and pageSize are passed through unchanged, like the
     * paged getPlaylist().
     */
    public void queryPlaylistsByTag(final String tag, final int pageNo, final int pageSize, final OnGetPlaylistCallback callback) {
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistList mList;

            @Override public void run() {
                url = WebConfig.queryPlaylistsByTag(tag, pageNo, pageSize);
                LogUtil.i("[http]#queryPlaylistsByTag:" + url);
                mList = OnlineDataHelper.getPlaylist(url);
            }

            @Override public void onPostRun() {
                if (null == mList || null == callback || !mList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mList);
                }
            }
        }).start();
    }

    /**
     * Playlists similar to the one with listId, parsed as a PlaylistList and reported like every
     * other list query.
     */
    public void querySimilarPlaylist(final int listId, final OnGetPlaylistCallback callback) {
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistList mList;

            @Override public void run() {
                url = WebConfig.querySimilarPlaylists(listId);
                LogUtil.i("[http]#querySimilarPlaylists:" + url);
                mList = OnlineDataHelper.getPlaylist(url);
            }

            @Override public void onPostRun() {
                if (null == mList || null == callback || !mList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mList);
                }
            }
        }).start();
    }

    /**
     * Same as the similar-playlist query above, with num passed into the URL as well.
     */
    public void querySimilarPlaylist(final int listId, final int num, final OnGetPlaylistCallback callback) {
        UIThread.getThread(new UIThread() {
            String url = null;
            PlaylistList mList;

            @Override public void run() {
                url = WebConfig.querySimilarPlaylists(listId, num);
                LogUtil.i("[http]#querySimilarPlaylists:" + url);
                mList = OnlineDataHelper.getPlaylist(url);
            }

            @Override public void onPostRun() {
                if (null == mList || null == callback || !mList.isAvailable()) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    callback.onGetData(mList);
                }
            }
        }).start();
    }

    /**
     * 添加歌单播放量
     */
    public boolean addPlaylistPlayedCount(final int listId) {
        // Reports one play of the list. The response is not read and onPostRun() is empty, so no
        // callback exists. The boolean returned is whatever UIThread.start() returns.
        return UIThread.getThread(new UIThread() {
            String url = null;

            @Override public void run() {
                url = WebConfig.addPlaylistPlayedCount(listId);
                LogUtil.i("[http]#addPlaylistPlayedCount:" + url);
                OnlineDataHelper.sendGedanPlay(url);
            }

            @Override public void onPostRun() {}
        }).start();
    }

    /**
     * Reports the new state after a toggle: true once the playlist was added, false once it was
     * removed. Failures of the add or delete call reach onError().
     */
    public static interface OnToggleFavoriteCallback extends Callback {
        public void onToggle(boolean isFavorite);
    }

    /**
     * 收藏/取消收藏歌单
     *
     * @param holdView 用于显示登陆入口的视图
     */
    public void toggleFavoritePlaylist(final Activity activity, final View holdView, final int listId, final PlaylistInfo playlistInfo, final OnToggleFavoriteCallback callback) {
        // Invalid input returns with no toast and no callback. Only negative ids are rejected, so
        // listId 0 passes this check.
        if (null == holdView || null == activity || null == playlistInfo|| listId < 0) {
            return;
        }
        // When no user is logged in, only the login window is shown, anchored at holdView with
        // offset 0,0. The toggle is not carried out, and the callback hears nothing.
        if (!AccountManager.getInstance().isLogin()) {
            // 如未登陆，提示登陆/注册
            LoginWindow.getInstance_2().showLogin(BaseApplication.getAppContext(), holdView, 0, 0);
        } else if (!NetworkUtil.isNetworkConnected()) {
            // With no network, only a toast is shown and the callback is not called.
            ToastUtil.showNetFailToast(BaseApplication.getAppContext());
        } else {
            final FavoriteController controller = new FavoriteController(activity);
            // An activated holdView means the playlist is currently favorited, as set by
            // checkPlaylistFavState(), so this branch removes it. The caller must keep the view's
            // flag in step with the stored state.
            if (holdView.isActivated()) {
                // Looks up the id of the stored favorites entry for this playlist. A result of -1
                // means none was found, so removal fails at once with a toast and onError().
                final int favListId = FavoriteController.getPlaylistFavedListId(activity, listId);
                if (favListId == -1) {
                    ToastUtil.showShortToast("取消收藏失败");
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    // Deletes the favorites entry of type 2 by its stored id. On success a toast
                    // is shown and onToggle(false) is posted through UiThreadHandler, while the
                    // error listener calls onError() directly from where it is invoked.
                    controller.deleteList(2, favListId, true,
                        new FavoriteController.OnDeleteFavoritesListListener() {
                            @Override public void onDeleteSuccess(int type, int listid) {
                                ToastUtil.showShortToast(R.string.favorite_cancel_success);
                                UiThreadHandler.post(new Runnable() {
                                    @Override public void run() {
                                        if (null != callback) {
                                            callback.onToggle(false);
                                        }
                                    };
                                });
                            }

                            @Override public void onError(int error) {
                                ToastUtil.showShortToast("取消收藏失败");
                                if (null != callback) {
                                    callback.onError();
                                }
                            }
                        });
                }
            } else {
                // Adds the playlist under its title, with the track list from convertMusicList(),
                // the type string "gedan" and playlistInfo.listId turned into a string as the key.
                // On success a toast is shown and onToggle(true) is posted through
                // UiThreadHandler.
                controller.addListToFavorites(playlistInfo.title, playlistInfo.convertMusicList(), "gedan",
                    playlistInfo.listId + "", new FavoriteController.OnAddFavoriteListener() {
                        @Override
                        public void onAddSuccess(int type, int listid) {
                            ToastUtil.showShortToast(R.string.favorite_add_success);
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onToggle(true);
                                    }
                                };
                            });
                        }

                        @Override
                        public void onError(int error) {
                            ToastUtil.showShortToast("收藏失败");
                            if (null != callback) {
                                callback.onError();
                            }
                        }
                    });
            }
        }
    }

    /**
     * 查询 歌单是否已被收藏
     * 
     * @param holdView 标记视图(activte)
     */
    public void checkPlaylistFavState(Activity activity, View holdView, int playlistId) {
        new FavoriteController(activity);
        // A favListId above 0 marks the view activated, while 0 and -1 both clear it.
        // toggleFavoritePlaylist() later reads that flag to choose between adding and removing.
        int favListId = FavoriteController.getPlaylistFavedListId(activity, playlistId);
        if (favListId > 0) {
            holdView.setActivated(true);
        } else {
            holdView.setActivated(false);
        }
    }
}
