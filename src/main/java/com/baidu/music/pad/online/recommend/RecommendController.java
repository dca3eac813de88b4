/*
 * Builds the recommendation query URLs and fetches focus items, new albums, a single album, hot
 * artists and hot categories through OnlineDataHelper. Each request is wrapped in a Job and handed
 * to the base controller's submit. In each Job, run builds the URL and stores the fetched object
 * in the Job's own field. onPostRun then removes the job and passes that field to the registered
 * listener, which is cast to RecommendListener, so whoever registers must implement it. The result
 * fields start as null, so if run never assigns one, the listener receives null.
 */
package com.baidu.music.pad.online.recommend;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.FocusList;
import com.baidu.music.common.model.TagList;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.pad.base.view.BaseController;

public class RecommendController extends BaseController {

    private static final String TAG = RecommendController.class.getSimpleName();

    /**
     * Number of focus items requested, sent as &limit=4 on the focus list URL.
     */
    private static final int FOCUS_LIST_COUNT = 4;

    /**
     * Callbacks for the five fetches; each receives the fetched object unchecked, and the
     * implementer decides what counts as failure.
     */
    public interface RecommendListener extends IControllerListener {
        public void onGetFocusList(FocusList focusList);

        public void onGetNewAlbumList(AlbumList albumList);

        public void onGetAlbum(Album album);

        public void onGetHotArtistList(ArtistList artistList);

        public void onGetHotCategoryList(TagList tagList);
    }

    /**
     * cacheEnable goes straight to OnlineDataHelper.getFocusList with the built URL; the fragment
     * passes false.
     */
    public void getFocusList(boolean cacheEnable) {
        super.submit(new Job() {
            // Written in run and read in onPostRun, so the two steps share the result only through
            // this field.
            FocusList list = null;

            @Override
            protected void run() {
                final String queryString = WebConfig.getGetFocusListUrl();
                final String queryAppend = queryString + "&limit=" + FOCUS_LIST_COUNT;
                list = OnlineDataHelper.getFocusList(queryAppend, cacheEnable);
                LogUtil.d("Job", "getFocusList : " + list);
            }

            @Override
            protected void onPostRun() {
                // The job is handed to remove before the listener is called. The listener is
                // looked up now rather than at submit time, so a listener registered in between is
                // the one notified.
                RecommendController.this.remove(this);
                final IControllerListener listener = getControllerListener();
                if (listener != null) {
                    final RecommendListener l = (RecommendListener) listener;
                    l.onGetFocusList(list);
                }
            }
        });
    }

    /**
     * offset is a page index, not an item index: the query offset is offset * size, e.g. offset 2
     * with size 12 gives &offset=24&limit=12. A negative offset drops both parameters and the bare
     * URL is fetched.
     */
    public void getNewAlbumList(int offset, int size) {
        final int localOffset = offset;
        final int localSize = size;
        super.submit(new Job() {
            AlbumList list = null;

            @Override
            protected void run() {
                final String queryString = WebConfig.getGetNewAlbumListUrl();
                String queryAppend = queryString;
                if (localOffset >= 0) {
                    queryAppend += "&offset=" + (localOffset * localSize);
                    queryAppend += "&limit=" + localSize;
                }
                list = OnlineDataHelper.getAlbumList(queryAppend);
            }

            @Override
            protected void onPostRun() {
                RecommendController.this.remove(this);
                final IControllerListener listener = getControllerListener();
                if (listener != null) {
                    final RecommendListener l = (RecommendListener) listener;
                    l.onGetNewAlbumList(list);
                }
            }
        });
    }

    /**
     * albumId is appended as it is after &album_id=; by Java string concatenation a null id
     * becomes the text null.
     */
    public void getAlbum(String albumId) {
        final String id = albumId;
        super.submit(new Job() {
            Album album = null;

            @Override
            protected void run() {
                final String queryString = WebConfig.getGetAlbumUrl();
                final String queryAppend = queryString + "&album_id=" + id;
                album = OnlineDataHelper.getAlbum(queryAppend);
            }

            @Override
            protected void onPostRun() {
                RecommendController.this.remove(this);
                final IControllerListener listener = getControllerListener();
                if (listener != null) {
                    final RecommendListener l = (RecommendListener) listener;
                    l.onGetAlbum(album);
                }
            }
        });
    }

    /**
     * Paging as in getNewAlbumList: offset 0 and size 12 give &offset=0&limit=12, and a negative
     * offset fetches without paging.
     */
    public void getHotArtistList(int offset, int size) {
        final int localOffset = offset;
        final int localSize = size;
        super.submit(new Job() {
            ArtistList list = null;

            @Override
            protected void run() {
                final String queryString = WebConfig.getGetHotArtistUrl();
                String queryAppend = queryString;
                if (localOffset >= 0) {
                    queryAppend += "&offset=" + (localOffset * localSize);
                    queryAppend += "&limit=" + localSize;
                }
                list = OnlineDataHelper.getHotArtistList(queryAppend);
            }

            @Override
            protected void onPostRun() {
                RecommendController.this.remove(this);
                final IControllerListener listener = getControllerListener();
                if (listener != null) {
                    final RecommendListener l = (RecommendListener) listener;
                    l.onGetHotArtistList(list);
                }
            }
        });
    }

    /**
     * limit is sent as the nums parameter, e.g. 8 gives &nums=8; no paging parameters are added.
     */
    public void getHotCategoryList(int limit) {
        final int localLimit = limit;
        super.submit(new Job() {
            TagList list = null;

            @Override
            protected void run() {
                final String queryString = WebConfig.getGetHotCategoryUrl();
                final String queryAppend = queryString + "&nums=" + localLimit;
                list = OnlineDataHelper.getHotTagList(queryAppend);
            }

            @Override
            protected void onPostRun() {
                RecommendController.this.remove(this);
                final IControllerListener listener = getControllerListener();
                if (listener != null) {
                    final RecommendListener l = (RecommendListener) listener;
                    l.onGetHotCategoryList(list);
                }
            }
        });
    }
}
