/*
 * Hosts the ranking screen: it shows a loading state, asks RankController for the chart index and,
 * once the index arrives, builds a RankAdapter. The adapter prepares the rows and calls back into
 * onCallback, where the rows are attached to the RootLayout and the content is shown. Song lists
 * arrive through onGetMusicList, are stored in musicListMap, which the adapter reads, and trigger
 * a refresh of that chart's card. Choosing more on a chart redirects to a RankDetailFragment.
 */
package com.baidu.music.pad.uifragments.level1.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.TopLists;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.uifragments.level2.ranklist.RankDetailFragment;
import com.baidu.music.pad.widget.RootLayout;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.HashMap;

public class RankFragment extends WorkFragment implements RankController.RankListener, OnUIIntentListener,
        LayoutAdapterCallback {
    public static final String TAG = RankFragment.class.getSimpleName();

    private RankController mController;

    private RankAdapter mAdapter;

    private RootLayout mRootLayout;

    private TopLists mTopLists;

    /**
     * Bill id to song list, passed by reference to the adapter so cards see lists that arrive
     * later.
     */
    private HashMap<String, MusicList> musicListMap = new HashMap<String, MusicList>();

    public static WorkFragment newInstance() {
        RankFragment rankFragment = new RankFragment();
        rankFragment.initFragment(rankFragment);
        return rankFragment;
    }

    /**
     * Reuses a single controller and re-attaches this fragment as its listener on every call.
     */
    @Override
    protected BaseController createController() {
        if (mController == null) {
            mController = new RankController();
        }
        mController.setControllerListener(this);
        return mController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.rank_gridview_layout, container, false);
        return contentView;
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        mRootLayout = (RootLayout) view.findViewById(R.id.rank_list_view);
        WindowUtil.resize(mRootLayout);
        // The loading view stays until onCallback or a failed load replaces it.
        showLoading();
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        init();
    }

    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        return RankDetailFragment.newInstance();
    }

    /**
     * Loads from the network only when no chart index is held; otherwise it reuses the index, and
     * setAdapter does nothing if an adapter already exists.
     */
    private void init() {
        if (!BaseObject.isAvailable(mTopLists)) {
            mController.loadTopLists();
        } else {
            setAdapter();
        }
    }

    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new RankAdapter(getActivity(), mRootLayout, mTopLists, musicListMap, this);
            mAdapter.setOnUIIntentListener(this);
        }
    }

    @Override
    public void onGetTopLists(TopLists topLists) {
        LogUtil.d(TAG, "onGetTopLists : " + topLists);
        if (!BaseObject.isAvailable(topLists)) {
            onDataLoadFail();
            return;
        }
        mTopLists = topLists;
        setAdapter();
    }

    @Override
    public void onGetMusicList(MusicList musicList) {
        LogUtil.d(TAG, "onGetMusicList : " + musicList);
        if (BaseObject.isAvailable(musicList)) {
            musicListMap.put(musicList.mId, musicList);
            if (mAdapter != null) {
                mAdapter.updateRankItem(musicList.mId);
            }
        }
    }

    private void hideContent() {
        mRootLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        mRootLayout.setVisibility(View.VISIBLE);
    }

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

    @Override
    public void onIntentPlay(UIIntentEntry entry) {

    }

    @Override
    public void onIntentRedirect(UIIntentEntry entry) {
        nextLevel(entry);
    }

    /**
     * Cancels row creation that may still be pending.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    /**
     * args[0] is the vertical LinearLayout built by RankAdapter. It is added as a footer before
     * the adapter is set, because the adapter itself reports no items.
     */
    @Override
    public void onCallback(Object... args) {
        LogUtil.d(TAG, "onCallback render ui xxxx..");
        onDataLoadSuccess();
        LinearLayout layout = (LinearLayout) args[0];
        mRootLayout.addFooterView(layout);
        mRootLayout.setAdapter(mAdapter);
    }

    long startTime;
}
