/*
 * Issues the recommend page's data requests and reports each result to the RecommendListener set
 * as the controller listener. Most get methods build a URL from a WebConfig base plus query
 * parameters, then fetch and parse it through OnlineDataHelper inside a Job's run. In onPostRun,
 * each such job removes itself from the controller and passes its result field, which starts as
 * null, to the listener. Hot playlists instead go through a PlaylistController callback. The
 * registered listener must implement RecommendListener, or the casts throw ClassCastException.
 */
package com.baidu.music.pad.uifragments.level1.recommend;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.FocusList;
import com.baidu.music.common.model.PlaylistList;
import com.baidu.music.common.model.TagList;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.uifragments.level1.playlist.PlaylistController;

public class RecommendController extends BaseController {

    private static final String TAG = RecommendController.class.getSimpleName();

    /**
     * Number of focus images requested, sent as the limit parameter.
     */
    private static final int FOCUS_LIST_COUNT = 4;

    /**
     * 获取推荐焦点图
     * 
     * @param onlyFromCache 是否只从缓存中获取数据
     */
    public void getFocusList(final boolean onlyFromCache) {
        Job job = new Job() {
            FocusList list = null;

            @Override
            protected void run() {
                String url = WebConfig.getGetFocusListUrl();
                url += "&limit=" + FOCUS_LIST_COUNT;
                list = OnlineDataHelper.getFocusList(url, onlyFromCache);

                LogUtil.d("Job", "getFocusList : " + list);
            }

            @Override
            protected void onPostRun() {
                remove(this);
                // With no listener set, the fetched result is dropped.
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RecommendListener) listener).onGetFocusList(list);
                }
            }

        };
        submit(job);
    }

    /**
     * 获取推荐的新碟上架
     * 
     * @param pageNumber
     * @param pageSize
     */
    public void getNewAlbumList(final int pageNumber, final int pageSize) {
        Job job = new Job() {
            AlbumList list = null;

            @Override
            protected void run() {
                String url = WebConfig.getGetNewAlbumListUrl();
                // A negative page number adds no paging parameters, so the base URL alone decides
                // the range. For example, page 2 with size 20 gives offset 40 and limit 20.
                if (pageNumber >= 0) {
                    url += "&offset=" + (pageNumber * pageSize) + "&limit=" + pageSize;
                }

                list = OnlineDataHelper.getAlbumList(url);
            }

            @Override
            protected void onPostRun() {
                remove(this);
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RecommendListener) listener).onGetNewAlbumList(list);
                }
            }

        };
        submit(job);
    }

    /**
     * 获取推荐的专辑
     * 
     * @param id 专辑id
     */
    public void getAlbum(final String id) {
        Job job = new Job() {
            Album album = null;

            @Override
            protected void run() {
                String url = WebConfig.getGetAlbumUrl();
                // The id is concatenated as given, so a null id becomes the text "null" in the
                // query.
                url += "&album_id=" + id;
                album = OnlineDataHelper.getAlbum(url);
            }

            @Override
            protected void onPostRun() {
                remove(this);
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RecommendListener) listener).onGetAlbum(album);
                }
            }

        };
        submit(job);
    }

    /**
     * 获取推荐的热门歌手
     * 
     * @param pageNumber
     * @param pageSize
     */
    public void getHotArtistList(final int pageNumber, final int pageSize) {
        Job job = new Job() {
            ArtistList list = null;

            @Override
            protected void run() {
                String url = WebConfig.getGetHotArtistUrl();
                // Uses the same paging rule as getNewAlbumList, so a negative page number means no
                // offset or limit.
                if (pageNumber >= 0) {
                    url += "&offset=" + (pageNumber * pageSize) + "&limit=" + pageSize;
                }

                list = OnlineDataHelper.getHotArtistList(url);
            }

            @Override
            protected void onPostRun() {
                remove(this);
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RecommendListener) listener).onGetHotArtistList(list);
                }
            }

        };
        submit(job);
    }

    /**
     * 获取推荐的热门分类
     * 
     * @param limit
     */
    public void getHotCategoryList(final int limit) {
        Job job = new Job() {
            TagList list = null;

            @Override
            protected void run() {
                String url = WebConfig.getGetHotCategoryUrl();
                // The limit is sent as the nums parameter unchecked.
                url += "&nums=" + limit;

                list = OnlineDataHelper.getHotTagList(url);
            }

            @Override
            protected void onPostRun() {
                remove(this);
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RecommendListener) listener).onGetHotCategoryList(list);
                }
            }

        };
        submit(job);
    }

    /**
     * 获取推荐的热门歌单
     * 
     * @param limit
     */
    public void getHotPlayList(final int limit) {
        // Each call makes a fresh PlaylistController, and the result arrives through its callback
        // rather than through a Job on this controller, so there is no remove step.
        PlaylistController playlistController = new PlaylistController();
        playlistController.getHotPlaylists(limit, new PlaylistController.OnGetPlaylistCallback() {
            @Override
            public void onGetData(PlaylistList list) {
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RecommendListener) listener).onGetHotPlayList(list);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Has one callback per request method, each receiving the object that request produced.
     */
    public interface RecommendListener extends IControllerListener {
        public void onGetFocusList(FocusList focusList);

        public void onGetNewAlbumList(AlbumList albumList);

        public void onGetAlbum(Album album);

        public void onGetHotArtistList(ArtistList artistList);

        public void onGetHotCategoryList(TagList tagList);

        public void onGetHotPlayList(PlaylistList playlistList);
    }
}
