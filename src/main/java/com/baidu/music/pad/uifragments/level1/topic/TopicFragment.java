/*
 * Shows a grid of topics fetched through TopicController. onViewSetup builds the grid and adapter
 * and shows the loading view, then onDataLoad starts the fetch. mListener copies the items into
 * mAllTopics, refreshes the adapter and switches to either the content or the network-failure
 * view. In each row, the play icon plays the topic by its code and the cover opens the next level
 * for it. Image fetching pauses while the grid scrolls, and a delayed handler message rebinds the
 * rows once scrolling stops.
 */
package com.baidu.music.pad.uifragments.level1.topic;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.model.TopicList;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.common.view.MyGridView;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.uifragments.level2.topiclist.TopicDetailFragment;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends WorkFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    private static final String TAG = TopicFragment.class.getSimpleName();
    
    /**
     * Backing list for the adapter; created once in onCreate, then cleared and refilled on each
     * successful list load rather than reassigned.
     */
    private List<Topic> mAllTopics;
    
    private MyGridView mGridView;
    private GridViewAdapter mAdapter;
    
    private TopicController mController;
    
    /**
     * what-code of the delayed refresh posted when scrolling stops and handled in handleMessage.
     */
    private static final int MSG_UPDATE_ADAPTER = 1280;

    // 解决ImageLoad问题
    private boolean mIsScrolling = false;

    /**
     * Uses mAdapter and mAllTopics, so results must arrive after onCreate and onViewSetup have
     * run.
     */
    private TopicController.TopicListener mListener = new TopicController.TopicListener() {

        @Override
        public void onGetTopicList(TopicList topicList) {
            // Any list that isAvailable rejects goes to the failure view instead of touching the
            // grid.
            if (!BaseObject.isAvailable(topicList)) {
                onDataLoadFail();
                return;
            }
            // Clearing first makes a reload replace the old items rather than append to them; if
            // getItems() returns null the list is left empty and success is still reported.
            mAllTopics.clear();
            List<Topic> tmp = topicList.getItems();
            if (tmp != null) {
                mAllTopics.addAll(tmp);
                mAdapter.notifyDataSetChanged();
                hideLoading();
            }
            onDataLoadSuccess();
        }

        @Override
        public void onGetTopic(Topic topic) {
        }
        
    };

    @Override
    protected BaseController createController() {
        // One controller is kept across calls, but the listener is bound again on each call.
        if (mController == null) {
            mController = new TopicController();
        }
        mController.setControllerListener(mListener);
        return mController;
    }

    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        WorkFragment fragment = TopicDetailFragment.newInstance();
        Bundle args = new Bundle();
        // The clicked entry travels to the detail fragment under the key "argument".
        args.putParcelable("argument", entry);
        
        fragment.setArguments(args);
        LogUtil.d(TAG, "setArguments : " + args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAllTopics = new ArrayList<Topic>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(
                R.layout.topic_gridview_layout, container, false);
        return contentView;
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        mGridView = (MyGridView) view.findViewById(R.id.topic_gridview);
        WindowUtil.resizeGridView(mGridView);
        mAdapter = new GridViewAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
        // The loading view stays up until mListener reports success or failure.
        showLoading();
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        // Starts the list fetch; its result comes back through mListener.
        mController.loadTopicList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        LogUtil.d(TAG, "onItemClick position : " + position);
    }
    
    /**
     * Builds grid rows from mAllTopics; cover clicks are handled by the adapter's own onClick,
     * while the play icon has a separate listener.
     */
    private class GridViewAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * A single params object is shared by all rows; setMarkKey changes it just before each
         * row's loadImage call.
         */
        private  ImageFetcherParams params = new ImageFetcherParams.Builder().setMemoryCache(true).setLoadingBitmap(R.drawable.default_bg_middle).build();
        @Override
        public boolean hasStableIds() {  
            return true;  
        } 
        
        public GridViewAdapter() {
            
        }
        
        @Override
        public int getCount() {
            return mAllTopics.size();
        }

        @Override
        public Topic getItem(int position) {
            return mAllTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            //gather view
            log("TEST MEASURE: getview position = " + position);
            if (convertView == null) {
                // Only new rows are inflated, resized and given click listeners; recycled rows
                // reuse the holder and listeners stored in their tag.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.topic_grid_item_layout, parent, false);
                WindowUtil.resizeRecursively(convertView);
                viewHolder = new ViewHolder();
                viewHolder.wallpage = (ImageView) convertView.findViewById(R.id.topic_wallpage);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.topic_play_icon);
                viewHolder.desciption = (TextView) convertView.findViewById(R.id.topic_description);
                viewHolder.cover = (ImageView) convertView.findViewById(R.id.topic_cover);
                viewHolder.playIcon.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // the view may be recycled, so read the current position from its tag
                        Topic topic = getItem((Integer) v.getTag());
                        if (topic != null) {
                            AudioPlayHelper.playTopic(topic.mCode);
                        }
                    }
                });
                viewHolder.cover.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Tags are reset on every bind so a click resolves to the row's current position, e.g.
            // a view first bound at 2 and reused at 14 reports 14.
            viewHolder.cover.setTag(Integer.valueOf(position));
            viewHolder.playIcon.setTag(Integer.valueOf(position));
            Topic topic = getItem(position);
            LogUtil.d(TAG, "getView mTopic : " + topic);
            if (topic != null) {
                viewHolder.desciption.setText(topic.mDescription);
                // set image url
                ImageView iv = viewHolder.wallpage;
                String url = topic.mPicture; 
                params.setMarkKey(3, topic.mName);
                ImageFetcherUseHelper.loadImage(url, iv, params);
            } 
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the position set by getView, then builds an entry with data type 3 and the
            // topic code as key and passes it to nextLevel.
            int position = (Integer) v.getTag();
            Topic topic = getItem(position);
            LogUtil.d(TAG, "onClick  topic position : " + position);
            if (topic != null) {
                UIIntentEntry entry = new UIIntentEntry();
                entry.setDataType(3);
                entry.setDataKey(topic.mCode);
                nextLevel(entry);
            }
        }
    }
    
    
    static class ViewHolder {
        public ImageView wallpage;
        public ImageView playIcon;
        public TextView desciption;
        public ImageView cover;
    }
    
    public static WorkFragment newInstance() {
        TopicFragment topicFragment = new TopicFragment();
        topicFragment.initFragment(topicFragment);
        return topicFragment;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        switch (msg.what) {
            
            // Rebinding the rows makes getView call loadImage again after image fetching was
            // paused during the scroll.
            case MSG_UPDATE_ADAPTER:{
                if (mAdapter != null) {
                    log("update adapter");
                    mAdapter.notifyDataSetChanged();
                }
            }
                break;
                
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than 0, the idle state, counts as scrolling; image fetching is paused
        // while it lasts and resumed when it ends.
        mIsScrolling = (scrollState != 0);
        ImageFetcherUseHelper.onPauseFetcher(mIsScrolling);
        if (!mIsScrolling && mAdapter != null) {
            // Dropping a pending refresh before posting a new one means several idle events within
            // 100 ms lead to one refresh.
            mWorkHandler.removeMessages(MSG_UPDATE_ADAPTER);
            mWorkHandler.sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, 100);
            
            long currentTime = System.currentTimeMillis();
            
            // On the first idle event startTime is 0, so the logged distance is 0; after that it
            // is the milliseconds since the previous idle event, e.g. events at 1000 and 1750 log
            // 750.
            if (startTime == 0) {
                startTime = currentTime;
            }
            
            long distance = currentTime - startTime;
            startTime = currentTime;
            
            log("send to update" + distance);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
    }
    
    private void hideContent() {
        mGridView.setVisibility(View.GONE);
    }
    
    private void showContent() {
        mGridView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Time of the previous scroll-idle event; used only for the log line in onScrollStateChanged.
     */
    long startTime;

    
    /**
     * Success and failure set the same three views in opposite ways: loading is hidden either way,
     * then either the content or the network-failure view is shown.
     */
    private void onDataLoadSuccess() {
        LogUtil.d(TAG, "onDataLoadSuccess");
        hideLoading();
        hideNetworkFail();
        showContent();
    }
    
    private void onDataLoadFail() {
        LogUtil.d(TAG, "onDataLoadFail");
        hideLoading();
        showNetworkFail();
        hideContent();
    }
}
