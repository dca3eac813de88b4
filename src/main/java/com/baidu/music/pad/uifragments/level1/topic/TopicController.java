/*
 * Fetches topic data on background jobs and passes the results to the listener registered on the
 * controller. Each load method builds a request URL from WebConfig plus query parameters and
 * fetches it in run(). onPostRun() then calls remove(this) and hands the result to the current
 * listener, cast to TopicListener. A listener of any other type therefore fails the cast when a
 * result arrives. mPage and PAGE_SIZE are shared by every list request.
 */
package com.baidu.music.pad.uifragments.level1.topic;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.model.TopicList;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.pad.base.view.BaseController;

public class TopicController extends BaseController {
    private static final String TAG = TopicController.class.getSimpleName();
    
    /**
     * Sent as the pn query value; with rn set to PAGE_SIZE, 0 asks for the first 100 topics.
     */
    private int mPage = 0;
    
    private static final int PAGE_SIZE = 100;
    
    public void loadTopicList() {
        // run() does the fetch and onPostRun() delivers it; the topicList field carries the result
        // from one to the other.
        Job job = new Job() {
            TopicList topicList;
            @Override
            protected void run() {
                String url = new StringBuilder(String.valueOf(WebConfig.getGetTopicListUrl()))
                .append("&rn=").append(PAGE_SIZE)
                .append("&pn=").append(mPage)
                .toString();
                topicList = OnlineDataHelper.getTopicList(url);
            }
            @Override
            protected void onPostRun() {
                remove(this);
                // The listener is read at delivery time, so whichever one is registered then gets
                // the result, and with none the result is dropped.
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    // A null list is delivered as null, so the listener hears when the fetch
                    // returns null.
                    if (topicList != null) {
                        LogUtil.i(TAG, "post topic list" + topicList.mCount);
                        ((TopicListener) listener).onGetTopicList(topicList);
                        return ;
                    }
                    ((TopicListener) listener).onGetTopicList(null);
                }
            }
        };
        
        submit(job);
    }
    
    public void loadTopic(final String id) {
        LogUtil.d(TAG, "loadTopic： " + id);
        Job job = new Job() {
            Topic topic;
            @Override
            protected void run() {
                // The id is appended as given, so a null id produces the text code=null in the
                // query.
                String url = new StringBuilder(
                        String.valueOf(WebConfig.getGetTopicUrl()))
                        .append("&code=").append(id).toString();
                LogUtil.d("Job", "getTopic url : " + url);
                topic = OnlineDataHelper.getTopic(url);
            }
            @Override
            protected void onPostRun() {
                remove(this);
                IControllerListener listener = getControllerListener();
                // Unlike the list case, the topic is passed on unchanged, null included.
                if (listener != null) {
                    ((TopicListener) listener).onGetTopic(topic);
                }
            }
        };
        submit(job);
    }
    
    public interface TopicListener extends IControllerListener {
        public void onGetTopicList(TopicList topicList);
        public void onGetTopic(Topic topic);
    }
}
