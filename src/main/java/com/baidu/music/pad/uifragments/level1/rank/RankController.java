/*
 * Fetches chart data in Jobs and reports it to a RankListener through UiThreadHandler.
 * loadTopLists fetches the chart index and, when it is available, the first five songs of each
 * chart in turn, posting each song list before the index itself. loadMusicList fetches one page of
 * a single chart. Each job removes itself from the controller in onPostRun, and results are
 * dropped when no listener is attached.
 */
package com.baidu.music.pad.uifragments.level1.rank;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.TopList;
import com.baidu.music.common.model.TopLists;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.pad.base.view.BaseController;

import java.util.List;

public class RankController extends BaseController {

    public interface RankListener extends BaseController.IControllerListener {
        void onGetTopLists(TopLists topLists);

        void onGetMusicList(MusicList musicList);
    }

    /**
     * The top-lists callback is posted even when the fetch fails, so the listener receives the
     * unavailable object and can show an error.
     */
    public void loadTopLists() {
        Job job1 = new Job() {

            @Override
            protected void run() {
                String url = WebConfig.getGetTopListUrl();
                LogUtil.d("Job", "//FIXME toplist url = " + url);
                TopLists topLists = OnlineDataHelper.getTopLists(url);
                if (BaseObject.isAvailable(topLists)) {
                    loadMusicLists(topLists);
                }
                onPostGetTopLists(topLists);
            }

            @Override
            protected void onPostRun() {
                RankController.this.remove(this);
            }

        };
        submit(job1);
    }

    /**
     * Requests offset 0 and size 5 for each chart one after another. Each result is tagged with
     * its bill id so the listener can file it by chart, and is posted as soon as it arrives, ahead
     * of the top lists.
     */
    private void loadMusicLists(TopLists topLists) {
        List<TopList> lists = topLists.getItems();
        String baseUrl = WebConfig.getGetTopItemUrl() + "&offset=0&size=5&type=";
        for (TopList topList : lists) {
            String url = baseUrl + topList.mBillId;
            LogUtil.d("RankController", "//FIXME loadMusicList url = " + url);
            MusicList musicList = OnlineDataHelper.getTopMusicList(url);
            musicList.mId = topList.mBillId;
            onPostGetMusicList(musicList);
        }
    }

    /**
     * Casts the listener to RankListener, so any listener attached to this controller must
     * implement it.
     */
    private void onPostGetTopLists(final TopLists topLists) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RankListener) listener).onGetTopLists(topLists);
                }
            }
        });
    }

    private void onPostGetMusicList(final MusicList musicList) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((RankListener) listener).onGetMusicList(musicList);
                }
            }
        });
    }

    /**
     * Builds the URL from type, offset and size, tags the result with id, and notifies the
     * listener from onPostRun instead of through UiThreadHandler.
     */
    public void loadMusicList(final String id, final int offset, final int size) {
        Job job = new Job() {
            MusicList musicList;

            @Override
            protected void run() {
                String url = WebConfig.getGetTopItemUrl() + "&type=" + id + "&offset=" + offset
                        + "&size=" + size;
                LogUtil.d(RankController.class.getSimpleName(), "loadMusicList url : " + url);
                musicList = OnlineDataHelper.getMusicList(url);
                musicList.mId = id;
            }

            @Override
            protected void onPostRun() {
                RankController.this.remove(this);
                IControllerListener listener = RankController.this.getControllerListener();
                if (listener != null) {
                    ((RankListener) listener).onGetMusicList(musicList);
                }
            }
        };
        submit(job);
    }
}
