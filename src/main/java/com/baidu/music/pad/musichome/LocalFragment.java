/*
 * Builds the "My music" home page: a grid of fixed local cells (songs, downloads, recently
 * played), a grid of playlists, a greeting, a total song count and a login/account row.
 * onViewSetup binds views and attaches both grid adapters with this fragment as the inflation
 * listener. onDataLoad and onLevelResume call loadAll, which starts the background loads; each
 * load writes its view in its own onPostRun. Taps reach onClick, cell taps reach the adapters, and
 * onCreateNextFragment turns the resulting UIIntentEntry type into the next fragment. A
 * LoginReceiver registered in onCreate and unregistered in onDestroy refreshes the login row and
 * playlists.
 */
package com.baidu.music.pad.musichome;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TimeUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.login.LoginReceiver;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.musichome.downloadlist.DownloadFragment;
import com.baidu.music.pad.musichome.favourlist.FavourListFragment;
import com.baidu.music.pad.musichome.locallist.level1.LocalListFragment;
import com.baidu.music.pad.musichome.locallist.level1.LocalPlaylistFragment;
import com.baidu.music.pad.musichome.playlist.OnlinePlaylistFragment;
import com.baidu.music.pad.musichome.recentlist.RecentlyOnlinelistEditFragment;
import com.baidu.music.pad.view.SoloGridLayout;
import com.baidu.music.uiaction.UIIntentEntry;

/**
 * 功能：我的音乐Fragment，展示本地所有列表
 * 1、我的歌曲、我的下载、最近播放
 * 2、加载背景图
 */
public class LocalFragment extends WorkFragment implements SoloGridLayout.OnSoloInflatedListener, View.OnClickListener {
	
	private LocalMusicGridAdapter mLocalMusicGridAdapter;
	
	private LocalPlaylistGridAdapter mLocalPlaylistGridAdapter;
	
	private SoloGridLayout mLocalMusicGridGroup;
	
	private SoloGridLayout mLocalPlaylistGridGroup;
	
	private TextView mSongsTotalCountTextView;
	
	private Button mLoginButton;
	
	private TextView mAccountName;
	
	private TextView mGreetingText;
	
	private ImageView mLoadingView;
	
	private Button mDivEdit;
	
	/**
	 * Edit-mode flag owned by this fragment; toggleEditionMode flips it and pushes the same value
	 * into both adapters so the two grids change mode together.
	 */
	private boolean mInEditionMode;
	
	private AnimationDrawable mLoadingAnimation;
	
	/**
	 * @return 本界面Fragment实例
	 */
	public static WorkFragment newInstance() {
		LocalFragment f = new LocalFragment();
		f.initFragment(f);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mLoginReceiver is a field initializer, so it already exists when onCreate runs; the
		// matching unregister is in onDestroy.
		mLoginReceiver.registerScanReceiver(getActivity());
	}

	@Override
	protected WorkFragment onCreateNextFragment(UIIntentEntry data) {
		WorkFragment step = null;
		
		// A null entry yields no next fragment.
		if (null == data) {
			return null;
		}
		
		// Types 8, 9 and 10 are the codes LocalMusicGridAdapter.showDetail sets for cells 0, 1 and
		// 2. For example, tapping the downloads cell gives type 9 and so DownloadFragment. Any
		// unlisted type falls to default and returns null.
		switch (data.getDataType()) {
		case 8://我的歌曲列表
			step = LocalListFragment.newInstance();
			break;
		case 9://我的下载列表
			step = DownloadFragment.newInstance();
			break;
		case 10://我的最近编辑列表
			step = RecentlyOnlinelistEditFragment.newInstance();
			break;
		case 13://歌单
			step = LocalPlaylistFragment.newInstance(data);
			break;
		case 14:
			step = OnlinePlaylistFragment.newInstance(data);
			break;
		case 15:
			step = FavourListFragment.newInstance(data);
			break;
		default:
			break;
		}
		
		return step;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.local_main_layout, null);
	}

	@Override
	public void onViewSetup(View container) {
		super.onViewSetup(container);
		WindowUtil.resizeRecursivelyWithPadding(container);
		//我的音乐Grid
		mLocalMusicGridGroup = (SoloGridLayout) container.findViewById(R.id.local_gridlayout);
		//播放列表Grid
		mLocalPlaylistGridGroup = (SoloGridLayout) container.findViewById(R.id.local_gridlayout_playlist);
		//登录按钮
		mLoginButton = (Button) container.findViewById(R.id.local_login_button);
		//编辑按钮
		mDivEdit = (Button) container.findViewById(R.id.local_div_edit);
		//加载动画
		mLoadingView = (ImageView) container.findViewById(R.id.local_div_loading);
		// The cast needs the loading ImageView's drawable to be an AnimationDrawable;
		// showPlaylistLoading and hidePlaylistLoading start and stop this same object.
		mLoadingAnimation = (AnimationDrawable) mLoadingView.getDrawable();
		
		//歌曲总数
		mSongsTotalCountTextView = (TextView) container.findViewById(R.id.local_total_songcount);
		mAccountName = (TextView) container.findViewById(R.id.local_display_name);
		mGreetingText =  (TextView) container.findViewById(R.id.local_greeting);
		
		mLoginButton.setOnClickListener(this);
		mDivEdit.setOnClickListener(this);
		
		//填充我的音乐Grid
		mLocalMusicGridAdapter = new LocalMusicGridAdapter(LocalFragment.this);
		
		mLocalMusicGridGroup.setAdapter(mLocalMusicGridAdapter);
		// Both grids report to this fragment; onSoloInflated tells them apart by reference.
		mLocalMusicGridGroup.setOnInflatedListener(this);
		
		//填充播放列表Grid
		mLocalPlaylistGridAdapter = new LocalPlaylistGridAdapter(LocalFragment.this);
		mLocalPlaylistGridGroup.setAdapter(mLocalPlaylistGridAdapter);
		mLocalPlaylistGridGroup.setOnInflatedListener(this);
		// Sets the first login state; after that, mLoginReceiver refreshes it.
		updateLoginBtnState();
	}
	
	/**
	 * 状态变化时，更新对应的显示状态，如登录或未登录
	 */
	private void updateLoginBtnState() {
		// Logged in: hide the login button and show the formatted display name. Logged out: show
		// the button and hide the name.
		if (AccountManager.getInstance().isLogin()) {
			mLoginButton.setVisibility(View.GONE);
			mAccountName.setVisibility(View.VISIBLE);
			mAccountName.setText(getString(R.string.account_name, AccountManager.getInstance().getDisplayname()));
		} else {
			mLoginButton.setVisibility(View.VISIBLE);
			mAccountName.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDataLoad() {
		super.onDataLoad();
		
		// The full-page indicator started here is ended by hideLoading in LocalMusicGridAdapter's
		// onPostRun, once the three music cells are filled.
		showLoading();
		
		loadAll();
	}

	@Override
	public void onLevelResume() {
		super.onLevelResume();
		// Reloads every section on return to this level, without the full-page indicator that
		// onDataLoad shows.
		loadAll();
	}
	
	/**
	 * 加载登录、我的音乐、播放列表名称及数量
	 */
	private void loadAll() {
		//加载欢迎语
		loadGreetings();
		//加载我的歌曲总数
		loadTotalSongCout();
		//加载我的音乐列表数据
		if (mLocalMusicGridAdapter != null) {
			// The adapters exist only after onViewSetup, so loads requested before that are
			// skipped.
			mLocalMusicGridAdapter.loadLocalMusicCellDatas();
		}
		//加载我的播放列表名称及个数
		showPlaylistLoading();
		// showPlaylistLoading runs just before this, so the edit button stays hidden behind the
		// spinner while playlists load.
		if (mLocalPlaylistGridAdapter != null) {
			mLocalPlaylistGridAdapter.loadPlaylistCellDatas();
		}
	}
	
	public void showPlaylistLoading() {
		// The isRunning check keeps repeated loads from restarting an animation that is already
		// running.
		if (mLoadingAnimation != null && !mLoadingAnimation.isRunning()) {
			mLoadingAnimation.start();
		}
		// The loading view and the edit button take turns: this shows the first and hides the
		// second, and hidePlaylistLoading reverses it.
		if (mLoadingView != null && mDivEdit != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mDivEdit.setVisibility(View.GONE);
		}
	}
	
	public void hidePlaylistLoading() {
		if (mLoadingAnimation != null && mLoadingAnimation.isRunning()) {
			mLoadingAnimation.stop();
		}

		mLoadingView.setVisibility(View.GONE);
		mDivEdit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mLoginReceiver.unregisterScanReceiver();
	}

    /**
     * On any broadcast it receives, re-evaluates the login row and reloads the playlist cells.
     */
    private LoginReceiver mLoginReceiver = new LoginReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
        	  updateLoginBtnState();
              if (mLocalPlaylistGridAdapter != null) {
            	  mLocalPlaylistGridAdapter.loadPlaylistCellDatas();
              }
          }
    };
	
	/**
	 * 加载欢迎语
	 */
	private void loadGreetings() {
		new UIThread() {
			
			// Carries the text from run() to onPostRun(); if run() left it unchanged, the greeting
			// would be set to an empty string.
			String dayZoneName = "";

			@Override
			public void run() {
				log("loadGreetings ... start");
				
				dayZoneName = TimeUtil.getDayZoneName();
				
			}

			/* (non-Javadoc)
			 * @see com.baidu.music.common.thread.UIThread#onPostRun()
			 */
			@Override
			public void onPostRun() {
				// Only writes the view if it has been bound.
				if (mGreetingText != null) {
					mGreetingText.setText(dayZoneName);
				}
				log("loadGreetings ... end");
			}
		}.start();
	}
	
	/**
	 * 加载我的歌曲的总数量
	 */
	private void loadTotalSongCout() {
		new UIThread() {
			
			int count = 0;
			
			@Override
			public void run() {
				// The count is held in the field until onPostRun formats it.
				count = LocalController.getTotalSongPlayedCount();
			}

			/* (non-Javadoc)
			 * @see com.baidu.music.common.thread.UIThread#onPostRun()
			 */
			@Override
			public void onPostRun() {
				// getString needs an attached fragment, so the result is dropped once the activity
				// is gone.
				if (getActivity() == null) {
					return;
				}
				
				// The count is formatted as text into the string resource; for example, 42 becomes
				// "42".
				String total = getString(R.string.local_total_cout, 
						new StringBuilder().append(count).toString());
				if (mSongsTotalCountTextView != null) {
					mSongsTotalCountTextView.setText(total);
				}
				
			}
		}.start();
	}
	
	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_login_button://登录窗口
			LoginWindow.getInstance_2().doLogin(getActivity());
			break;
		case R.id.local_div_edit://点击编辑按钮后
			toggleEditionMode();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 状态变更为编辑模式后，播放列表的名称和图标会变成可编辑
	 */
	public void toggleEditionMode() {
		//状态取反
		mInEditionMode = !mInEditionMode;
		
		//设置状态值
		mLocalMusicGridAdapter.setInEditionMode(mInEditionMode);
		// Both adapters get the same flag; LocalMusicGridAdapter uses it to block navigation in
		// showDetail.
		mLocalPlaylistGridAdapter.setInEditionMode(mInEditionMode);
		
		//更新UI样式
		updateEditButtonState(mInEditionMode);
	}
	
	/**
	 * 更新按钮状态，改变文字及背景
	 * 
	 * @param inEdition
	 */
	private void updateEditButtonState(boolean inEdition) {
		// In edit mode the button offers "finish" on an orange background; otherwise it shows
		// "edit" with its selector background.
		if (inEdition) {
			mDivEdit.setText(R.string.common_select_finish);
			mDivEdit.setBackgroundResource(R.drawable.bt_background_orange_rectshape);
		} else {
			mDivEdit.setText(R.string.common_select_edit);
			mDivEdit.setBackgroundResource(R.drawable.local_edit_bg_selector);
		}
	}

	@Override
	public void onSoloInflated(SoloGridLayout source) {
		// Each grid's adapter renders only after its own layout has finished inflating.
		if (source == mLocalMusicGridGroup) {//我的音乐Grid初始化完成回调
			mLocalMusicGridAdapter.renderToView();
		} else if (source == mLocalPlaylistGridGroup) {//播放列表Grid初始化完成回调
			mLocalPlaylistGridAdapter.renderToView();
		}
	}
}
