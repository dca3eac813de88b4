/*
 * Fetches one album from the network for the album detail screen. loadAlbum builds a Job: its run
 * step requests the album URL for the given id through OnlineDataHelper, and its onPostRun step
 * drops the job from the controller and hands the album to the registered listener. The listener
 * must implement AlbumListener.
 */
package com.baidu.music.pad.uifragments.level3.albumdetail;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.pad.base.view.BaseController;

public class AlbumController extends BaseController {

    private static final String TAG = AlbumController.class.getSimpleName();

    /**
     * 加载专辑信息
     *
     * @param id 专辑id
     */
    public void loadAlbum(String id) {
        LogUtil.d(TAG, "loadAlbum： " + id);
        Job job = new Job() {

            Album album;

            @Override
            protected void run() {
                // The id goes in unencoded as the album_id parameter appended to the WebConfig
                // album URL.
                String url = WebConfig.getGetAlbumUrl() + "&album_id=" + id;
                LogUtil.d("Job", "getAlbum url : " + url);
                album = OnlineDataHelper.getAlbum(url);
            }

            @Override
            protected void onPostRun() {
                AlbumController.this.remove(this);
                IControllerListener listener = AlbumController.this.getControllerListener();
                // The listener is cast to AlbumListener, so any other listener type throws
                // ClassCastException here; with no listener the fetched album is discarded.
                if (listener != null) {
                    ((AlbumListener)listener).onGetAlbum(album);
                }
            }
        };
        submit(job);
    }

    /**
     * Callback for a finished load; AlbumDetailFragment implements it and registers itself in
     * createController.
     */
    interface AlbumListener extends IControllerListener {

        void onGetAlbum(Album album);
    }
}
