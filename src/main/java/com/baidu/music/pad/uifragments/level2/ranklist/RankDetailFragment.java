/*
 * Shows the songs of one rank chart, with a header view above the list, loaded through
 * RankController. onViewSetup adds the header and consumes touches on the root view. onDataLoad
 * reads the TopList from the "argument" entry and rebinds the stored list if it has the same bill
 * id; otherwise it asks the controller to load that list. The result comes back through
 * onGetMusicList, which switches between the failure and content views and builds a new adapter.
 * createController makes the controller once and registers this fragment as its listener.
 */
package com.baidu.music.pad.uifragments.level2.ranklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.TopList;
import com.baidu.music.common.model.TopLists;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.uifragments.level1.rank.RankController;
import com.baidu.music.uiaction.UIIntentEntry;

public class RankDetailFragment extends WorkFragment implements View.OnTouchListener, RankController.RankListener {
	private static final String TAG = RankDetailFragment.class.getSimpleName();
	private ListView mListView;
	private RankDetailHeaderView mHeader;
	private RankController mRankController;
	private MusicList mMusicList;
	private TopList mTopList;

	public static RankDetailFragment newInstance() {
		RankDetailFragment rankDetailFragment = new RankDetailFragment();
		rankDetailFragment.setWidth(R.dimen.common_list_width);
		rankDetailFragment.initFragment(rankDetailFragment);
		return rankDetailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.common_detail_list_layout, container, false);
		return view;
	}

	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		mListView = (ListView) view.findViewById(R.id.common_detail_list_music_list);
		mHeader = new RankDetailHeaderView(getActivity());
		// The header is added before setAdapter is ever called, which older Android ListView
		// versions require.
		mListView.addHeaderView(mHeader);

		WindowUtil.resizeRecursively(view);

		// onTouch returns true, so touches on this fragment's root are consumed here.
		view.setOnTouchListener(this);
	}

	@Override
	public void onDataLoad(Bundle savedInstanceState) {
		super.onDataLoad(savedInstanceState);
		init();
	}

	private void init() {
		Bundle args = getArguments();
		LogUtil.d(TAG, "init args : " + args);
		if (args != null) {
			// A UIIntentEntry is expected under the key "argument"; if the arguments, the entry or
			// the TopList is missing, nothing is loaded.
			UIIntentEntry entry = (UIIntentEntry) args.getParcelable("argument");
			if (entry != null) {
				// The cast throws ClassCastException if the extra is not a TopList.
				mTopList = (TopList) entry.getDataExtra();
				if (mTopList != null) {
					String id = mTopList.mBillId;
					// 如果一样则不需要重新加载数据
					if (BaseObject.isAvailable(mMusicList) && !TextUtil.isEmpty(mMusicList.mId) && mMusicList.mId.equals(id)) {
						RankDetailFragment.this.setAdapter();
					} else {
						loadMusicList(id);
					}
				}
			}
		}
	}

	private void loadMusicList(String id) {
		// The result arrives later in onGetMusicList.
		mRankController.loadMusicList(id, 0, 100);
	}

	private void setAdapter() {
		// A new adapter is built on each call, and the header gets the same list and the chart
		// name, so mTopList must already be set.
		RankDetailAdapter adapter = new RankDetailAdapter(getActivity(), mMusicList);
		mListView.setAdapter(adapter);
		mHeader.setMusicList(mMusicList);
		mHeader.setTitle(mTopList.mName);
	}

	private void hideContent() {
		mListView.setVisibility(View.GONE);
	}

	private void showContent() {
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected BaseController createController() {
		if (mRankController == null) {
			mRankController = new RankController();
		}
		// The listener is registered again on every call, even when the controller is reused.
		mRankController.setControllerListener(this);
		return mRankController;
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

	@Override
	public void onGetTopLists(TopLists topLists) {
	}

	@Override
	public void onGetMusicList(MusicList musicList) {
		LogUtil.d(TAG, "onGetMusicList : " + musicList);
		// An unavailable result shows the failure view and keeps any earlier list.
		if (!BaseObject.isAvailable(musicList)) {
			onDataLoadFail();
		} else {
			onDataLoadSuccess();
			// The list is stored before setAdapter, which reads this field.
			mMusicList = musicList;
			setAdapter();
		}
	}
}
