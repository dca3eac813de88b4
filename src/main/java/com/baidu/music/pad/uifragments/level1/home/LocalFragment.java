/*
 * Drives the local-music home screen: two SoloGridLayout grids (three fixed local-music cells and
 * a playlist grid), a login area with account name and greeting, and a total-played-songs line.
 * onViewSetup binds the views and creates both adapters. onDataLoad and onLevelResume call
 * loadAll, which starts separate asynchronous loads for the greeting, the song count and both
 * grids. A LoginReceiver, registered in onCreate and unregistered in onDestroy, refreshes the
 * login widgets and reloads the playlists on each broadcast. The edit-mode flag is owned here and
 * pushed to both adapters, and onCreateNextFragment turns a UIIntentEntry data type into the child
 * fragment to open.
 */
package com.baidu.music.pad.uifragments.level1.home;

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
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.login.LoginReceiver;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.uifragments.level2.downloadlist.DownloadListFragment;
import com.baidu.music.pad.uifragments.level2.favourlist.FavourListFragment;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListFragment;
import com.baidu.music.pad.uifragments.level2.locallist.LocalPlaylistFragment;
import com.baidu.music.pad.uifragments.level2.onlineplaylist.OnlinePlaylistFragment;
import com.baidu.music.pad.uifragments.level2.recentlist.RecentlyOnlinelistEditFragment;
import com.baidu.music.pad.widget.SoloGridLayout;
import com.baidu.music.uiaction.UIIntentEntry;

public class LocalFragment extends WorkFragment implements SoloGridLayout.OnSoloInflatedListener, View.OnClickListener {

    /**
     * Factory used in place of the constructor; the new fragment passes itself to initFragment
     * before it is returned.
     */
    public static WorkFragment newInstance() {
        LocalFragment instance = new LocalFragment();
        instance.initFragment(instance);
        return instance;
    }

    /**
     * Can fire before onViewSetup: updateLoginBtnState then does nothing, and the null check here
     * skips the playlist reload until the adapter exists.
     */
    private final LoginReceiver mLoginReceiver = new LoginReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateLoginBtnState();
            if (mLocalPlaylistGridAdapter != null) {
                showPlaylistLoading();
                mLocalPlaylistGridAdapter.loadPlaylistCellDatas();
            }
        }
    };

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the activity here and released in onDestroy, so the receiver outlives
        // any single view of this fragment.
        mLoginReceiver.registerScanReceiver(getActivity());
    }

    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry dataNext) {
        // A null entry yields no next fragment. Any data type other than 8, 9, 10, 13, 14 and 15
        // also returns null.
        if (dataNext == null) {
            return null;
        }

        WorkFragment fragment = null;
        switch (dataNext.getDataType()) {
            case 8:
                fragment = LocalListFragment.newInstance();
                break;

            case 9:
                fragment = DownloadListFragment.newInstance();
                break;

            case 10:
                fragment = RecentlyOnlinelistEditFragment.newInstance();
                break;

            case 13:
                // Types 13 to 15 hand the whole entry to the child so it gets the entry's payload;
                // types 8 to 10 build their children with no arguments.
                fragment = LocalPlaylistFragment.newInstance(dataNext);
                break;

            case 14:
                fragment = OnlinePlaylistFragment.newInstance(dataNext);
                break;
                
            case 15:
                fragment = FavourListFragment.newInstance(dataNext);
                break;

            default:
                break;
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The super result is discarded. Inflating with a null root means the root's layout_
        // attributes from the XML are not applied against the container.
        return inflater.inflate(R.layout.local_main_layout, null);
    }

    /**
     * Every view and adapter field stays null until onViewSetup runs, which is why the loaders and
     * the receiver check them first.
     */
    private SoloGridLayout mLocalMusicGridGroup;
    private SoloGridLayout mLocalPlaylistGridGroup;
    private LocalMusicGridAdapter mLocalMusicGridAdapter;
    private LocalPlaylistGridAdapter mLocalPlaylistGridAdapter;

    private Button mLoginButton;
    private Button mDivEdit;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnimation;

    private TextView mSongsTotalCountTextView;
    private TextView mAccountName;
    private TextView mGreetingText;

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        // The whole inflated tree is resized before any child view is looked up.
        WindowUtil.resizeRecursivelyWithPadding(view);

        mLocalMusicGridGroup = (SoloGridLayout) view.findViewById(R.id.local_gridlayout);
        mLocalPlaylistGridGroup = (SoloGridLayout) view.findViewById(R.id.local_gridlayout_playlist);

        mLoginButton = (Button) view.findViewById(R.id.local_login_button);
        mDivEdit = (Button) view.findViewById(R.id.local_div_edit);
        mLoadingView = (ImageView) view.findViewById(R.id.local_div_loading);
        // The local_div_loading image must carry an AnimationDrawable, or this cast throws
        // ClassCastException.
        mLoadingAnimation = (AnimationDrawable) mLoadingView.getDrawable();
        mSongsTotalCountTextView = (TextView) view.findViewById(R.id.local_total_songcount);

        mAccountName = (TextView) view.findViewById(R.id.local_display_name);
        mGreetingText = (TextView) view.findViewById(R.id.local_greeting);

        mLoginButton.setOnClickListener(this);
        mDivEdit.setOnClickListener(this);

        mLocalMusicGridAdapter = new LocalMusicGridAdapter(this);
        mLocalMusicGridGroup.setAdapter(mLocalMusicGridAdapter);
        // Both grids report to the same listener; onSoloInflated tells them apart by reference.
        mLocalMusicGridGroup.setOnInflatedListener(this);

        mLocalPlaylistGridAdapter = new LocalPlaylistGridAdapter(this);
        mLocalPlaylistGridGroup.setAdapter(mLocalPlaylistGridAdapter);
        mLocalPlaylistGridGroup.setOnInflatedListener(this);

        updateLoginBtnState();
    }

    /**
     * Shows either the login button or the account name plus greeting. Only mLoginButton is
     * null-checked, because all three views are assigned together in onViewSetup.
     */
    private void updateLoginBtnState() {
        if (mLoginButton != null) {
            if (AccountManager.getInstance().isLogin()) {
                mLoginButton.setVisibility(View.GONE);
                mAccountName.setVisibility(View.VISIBLE);
                // The display name is substituted into the account_name format string.
                CharSequence accountName = getString(R.string.account_name,
                        AccountManager.getInstance().getDisplayname());
                mAccountName.setText(accountName);

                mGreetingText.setVisibility(View.VISIBLE);
            } else {
                mGreetingText.setVisibility(View.GONE);
                mLoginButton.setVisibility(View.VISIBLE);
                mAccountName.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        // This loading state is cleared by LocalMusicGridAdapter once its three cells are filled;
        // resumes reload without showing it again.
        showLoading();
        loadAll();
    }

    @Override
    public void onLevelResume() {
        super.onLevelResume();
        // Every return to this level reloads everything, so counts changed in child screens show
        // up here.
        loadAll();
    }

    /**
     * The four loads run independently and may finish in any order. The playlist spinner is put up
     * before the playlist reload starts.
     */
    private void loadAll() {
        loadGreetings();

        loadTotalSongCout();

        if (mLocalMusicGridAdapter != null) {
            mLocalMusicGridAdapter.loadLocalMusicCellDatas();
        }
        showPlaylistLoading();
        if (mLocalPlaylistGridAdapter != null) {
            mLocalPlaylistGridAdapter.loadPlaylistCellDatas();
        }
    }

    /**
     * Starts the animation only if it is not already running, so overlapping calls from a resume
     * and a login broadcast do not restart it. The spinner takes the edit button's place.
     */
    public void showPlaylistLoading() {
        if (mLoadingAnimation != null) {
            if (!mLoadingAnimation.isRunning())
                mLoadingAnimation.start();
        }
        if (mLoadingView != null && mDivEdit != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mDivEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses showPlaylistLoading: stops a running animation and brings the edit button back.
     */
    public void hidePlaylistLoading() {
        if (mLoadingAnimation != null) {
            if (mLoadingAnimation.isRunning())
                mLoadingAnimation.stop();
        }
        mLoadingView.setVisibility(View.GONE);
        mDivEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mLoginReceiver.unregisterScanReceiver();
    }

    private void loadGreetings() {
        // The day-zone name fetched in run() is handed to onPostRun through the anonymous
        // instance's field.
        new UIThread() {

            String dayZoneName = "";

            @Override
            public void run() {
                log("loadGreetings ... start");
                dayZoneName = TimeUtil.getDayZoneName();
            }

            @Override
            public void onPostRun() {
                if (mGreetingText != null) {
                    mGreetingText.setText(dayZoneName);
                }
                log("loadGreetings ... end");
            }

        }.start();
    }

    private void loadTotalSongCout() {
        new UIThread() {

            int count = 0;

            @Override
            public void run() {
                count = LocalController.getTotalSongPlayedCount();
            }

            @Override
            public void onPostRun() {
                // A detached fragment has no resources, and getString would throw
                // IllegalStateException.
                if (getActivity() == null) {
                    return;
                }
                // The count is passed as a string argument; for example, 42 becomes "42" in the
                // local_total_cout text.
                String content = getString(R.string.local_total_cout, count + "");
                if (mSongsTotalCountTextView != null)
                    mSongsTotalCountTextView.setText(content);
            }

        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_login_button:
                LoginWindow.getInstance_2().doLogin(getActivity());
                break;
            case R.id.local_div_edit:
                toggleEditionMode();
                break;
            default:
                break;
        }
    }

    /**
     * Single source of the edit state. Each toggle copies it into both adapters, so the fragment
     * and the grids stay in step.
     */
    private boolean mInEditionMode;

    public void toggleEditionMode() {
        // Example: from false, both adapters receive true and the button switches to the finish
        // text on an orange background; a second click restores the edit text and selector
        // background.
        mInEditionMode = !mInEditionMode;
        mLocalMusicGridAdapter.setInEditionMode(mInEditionMode);
        mLocalPlaylistGridAdapter.setInEditionMode(mInEditionMode);
        updateEditButtonState(mInEditionMode);
    }

    private void updateEditButtonState(boolean inEdition) {
        if (inEdition) {
            mDivEdit.setText(R.string.common_select_finish);
            mDivEdit.setBackgroundResource(R.drawable.btn_background_orange);
        } else {
            mDivEdit.setText(R.string.common_select_edit);
            mDivEdit.setBackgroundResource(R.drawable.local_edit_bg_selector);
        }
    }

    @Override
    public void onSoloInflated(SoloGridLayout layout) {
        // Reference equality picks the matching adapter; a layout that matches neither grid is
        // ignored.
        if (layout == mLocalMusicGridGroup) {
            mLocalMusicGridAdapter.renderToView();
        } else if (layout == mLocalPlaylistGridGroup) {
            mLocalPlaylistGridAdapter.renderToView();
        }
    }

    /**
     * LocalMusicGridAdapter.showDetail checks this while in edit mode and refuses to navigate when
     * it returns true.
     */
    public boolean isUpdating() {
        return mLocalMusicGridAdapter.isUpdateState() || mLocalPlaylistGridAdapter.isUpdateState();
    }
}
