/*
 * Shows one topic as a list whose header carries the topic's description, background and play
 * button, with rows from TopicDetailAdapter. The views are built in onViewSetup. onDataLoad then
 * reads the topic code from the "argument" UIIntentEntry and either reuses the topic already held
 * or asks TopicController to load it. The controller reports back through onGetTopic, which
 * switches between the content and the network-failure state and rebuilds the adapter. Loading
 * relies on mTopicController having been set by createController, which also registers this
 * fragment as its listener.
 */
package com.baidu.music.pad.uifragments.level2.topiclist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.model.TopicList;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.uifragments.level1.topic.TopicController;
import com.baidu.music.pad.uifragments.level3.artistdetail.ArtistDetailFragment;
import com.baidu.music.uiaction.UIIntentEntry;

public class TopicDetailFragment extends WorkFragment implements View.OnTouchListener, TopicController.TopicListener {

    private static final String TAG = TopicDetailFragment.class.getSimpleName();
    private ListView mListView;
    private TopicDetailHeaderView mHeader;
    private TopicController mTopicController;
    private Topic mTopic;

    /**
     * Sets the fragment's width from the common list width dimension before initialising it.
     */
    public static TopicDetailFragment newInstance() {
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setWidth(R.dimen.common_list_width);
        fragment.initFragment(fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.common_detail_list_layout, container, false);
        return root;
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);

        mListView = (ListView) view.findViewById(R.id.common_detail_list_music_list);
        mHeader = new TopicDetailHeaderView(getActivity());
        // The header is added before any adapter is set, as ListView requires on older platform
        // versions.
        mListView.addHeaderView(mHeader);

        WindowUtil.resizeRecursively(view);
        // The root consumes every touch through onTouch, so touches on the fragment's empty areas
        // do not reach views beneath it.
        view.setOnTouchListener(this);
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        init();
    }

    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        // Any next level opened from here is an artist detail fragment, whatever the entry.
        return ArtistDetailFragment.newInstance();
    }

    private void init() {
        Bundle args = getArguments();
        LogUtil.d(TAG, "init args : " + args);
        if (args != null) {
            UIIntentEntry entry = (UIIntentEntry) args.getParcelable("argument");
            if (entry != null) {
                String id = entry.getDataKey();
                // When the held topic is available and its code matches the requested key, the
                // adapter is rebuilt from it without a request; any other case, including no held
                // topic, loads by id.
                if (BaseObject.isAvailable(mTopic) && !TextUtil.isEmpty(mTopic.mCode)
                        && mTopic.mCode.equals(id)) {
                    setTopicAdapter();
                } else {
                    loadTopic(id);
                }
            }
        }
    }

    private void loadTopic(String id) {
        mTopicController.loadTopic(id);
    }

    private void setTopicAdapter() {
        TopicDetailAdapter adapter = new TopicDetailAdapter(getActivity(), mTopic);
        mListView.setAdapter(adapter);
        mHeader.setTopic(mTopic);
    }

    private void hideContent() {
        mListView.setVisibility(View.GONE);
    }

    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected BaseController createController() {
        if (null == mTopicController) {
            // The controller is created once and reused, but the listener is registered again on
            // every call.
            mTopicController = new TopicController();
        }
        mTopicController.setControllerListener(this);
        return mTopicController;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        previousLevel();
        return true;
    }

    @Override
    public void onGetTopicList(TopicList topicList) {
    }

    @Override
    public void onGetTopic(Topic topic) {
        LogUtil.d(TAG, "onGetTopic : " + topic);
        // An unavailable topic leaves mTopic unchanged, so a later init with the previous code can
        // still reuse the earlier topic.
        if (!BaseObject.isAvailable(topic)) {
            onDataLoadFail();
        } else {
            onDataLoadSuccess();
            mTopic = topic;
            setTopicAdapter();
        }
    }

    private void onDataLoadSuccess() {
        LogUtil.d(TAG, "onDataLoadSuccess");
        hideLoading();
        hideNetworkFail();
        showContent();
    }

    private void onDataLoadFail() {
        hideLoading();
        showNetworkFail();
        hideContent();
    }
}
