/*
 * Singleton that links the tab bar, the level layout and the setting popup of one main screen at a
 * time. init binds them and gives the layout a fresh TabAdapter, whose getTabFragment builds a new
 * zero-level fragment for each tab. Tab clicks come back through onItemSelect, which either opens
 * the popup for the setting item or asks the layout to show or resume the tab. Pages call the
 * level, loading and network methods, which do nothing while no screen is bound; release unbinds
 * only the activity that is currently bound.
 */
package com.baidu.music.pad.base;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.uifragments.level1.artist.ArtistFragment;
import com.baidu.music.pad.uifragments.level1.home.LocalFragment;
import com.baidu.music.pad.uifragments.level1.playlist.PlaylistFragment;
import com.baidu.music.pad.uifragments.level1.rank.RankFragment;
import com.baidu.music.pad.uifragments.level1.recommend.RecommendFragment;
import com.baidu.music.pad.uifragments.level1.search.SearchFragment;
import com.baidu.music.pad.widget.LevelLayout;
import com.baidu.music.pad.widget.TabAdapter;
import com.baidu.music.uiaction.UIIntentEntry;

/**
 * 层级导航控制器（单例）。
 * <p/>
 * 主界面（FrameworkActivity）创建时用 init 绑定 LevelLayout 和 TabFragment：
 * Tab 栏每选中一项，对应的一级页面（零级）就放进 LevelLayout；设置项不换页面，而是弹出设置窗口。
 * 各级页面通过 WorkFragment 调用这里的 nextLevel / previousLevel 以及 loading、网络失败视图的显示隐藏。
 */
public class LevelController implements TabFragment.TabPerformCallback {

    private static final String TAG = LevelController.class.getSimpleName();

    /**
     * Created lazily under the class lock and kept for the life of the process; release drops the
     * views it refers to.
     */
    private static LevelController mInstance;

    private Activity mActivity;

    private LevelLayout mLevelLayout;

    private TabFragment mTabFragment;

    /**
     * Built on the first showSetting and dropped by init and release, so each screen gets its own
     * popup.
     */
    private MainPopupWindow mSettingWindow;

    /**
     * The zero-level fragment of the tab now shown; TabAdapter.getCurrentFragment reads it before
     * getTabFragment replaces it.
     */
    private WorkFragment mCurrentTabFragment;

    /**
     * Set by resumeTab: the next tab selection restores the levels opened before instead of
     * showing the tab fresh.
     */
    private boolean mIsResumeTab;

    /** A new main screen starts with no tab chosen. */
    private TabAdapter mTabAdapter = createTabAdapter();

    /**
     * getTabFragment keeps the last non-null fragment as the current one. A position with no page,
     * such as the setting item, leaves the previous page current.
     */
    private TabAdapter createTabAdapter() {
        return new TabAdapter() {

            @Override
            public WorkFragment getCurrentFragment() {
                return mCurrentTabFragment;
            }

            @Override
            public UserFragment getTabFragment(int position) {
                WorkFragment fragment = createTabFragment(position);
                if (fragment != null) {
                    mCurrentTabFragment = fragment;
                }
                return fragment;
            }
        };
    }

    private LevelController() {
    }

    public static synchronized LevelController getInstance() {
        if (mInstance == null) {
            mInstance = new LevelController();
        }
        return mInstance;
    }

    /**
     * Binds the controller to the main screen. Tab clicks come back through onItemSelect.
     */
    public void init(Activity activity, LevelLayout levelLayout, TabFragment tabFragment) {
        mActivity = activity;
        mLevelLayout = levelLayout;
        mTabFragment = tabFragment;
        mSettingWindow = null;
        mCurrentTabFragment = null;
        mIsResumeTab = false;
        // A new adapter for each screen, so the tab reported by getCurrentTab does not carry over
        // from a previous activity.
        mTabAdapter = createTabAdapter();
        mLevelLayout.setTabAdapter(mTabAdapter);
        mTabFragment.setTabPerformCallback(this);
    }

    /**
     * Drops the views of activity; calls from another activity are ignored.
     */
    public void release(Activity activity) {
        // An old activity destroyed after a new one has called init must not clear the new one's
        // views.
        if (mActivity != activity) {
            return;
        }
        dismissSetting();
        mActivity = null;
        mLevelLayout = null;
        mTabFragment = null;
        mSettingWindow = null;
        mCurrentTabFragment = null;
    }

    /**
     * 每个 Tab 的一级页面，每次切换都新建。
     */
    private WorkFragment createTabFragment(int tab) {
        // Any position outside the six page tabs, including TAB_SETTING, gives null.
        WorkFragment fragment = null;
        switch (tab) {
            case TabFragment.TAB_HOME:
                fragment = LocalFragment.newInstance();
                break;
            case TabFragment.TAB_RECOMMEND:
                fragment = RecommendFragment.newInstance();
                break;
            case TabFragment.TAB_RANK:
                fragment = RankFragment.newInstance();
                break;
            case TabFragment.TAB_SINGER:
                fragment = ArtistFragment.newInstance();
                break;
            case TabFragment.TAB_PLAYLIST:
                fragment = PlaylistFragment.newInstance();
                break;
            case TabFragment.TAB_SEARCH:
                fragment = SearchFragment.newInstance();
                break;
            default:
                break;
        }
        LogUtil.d(TAG, "createTabFragment tab = " + tab + " fragment = " + fragment);
        return fragment;
    }

    @Override
    public void onItemSelect(int index) {
        // Tab clicks that arrive after release are dropped.
        if (mLevelLayout == null) {
            return;
        }
        // 设置不是页面：弹出设置窗口，当前页面保持不变
        if (index == TabFragment.TAB_SETTING) {
            showSetting();
            return;
        }
        // Choosing a page tab also closes the popup if it was open.
        dismissSetting();
        // The resume flag is spent on the first page tab chosen, even if that tab differs from the
        // one passed to resumeTab.
        if (mIsResumeTab) {
            mIsResumeTab = false;
            mLevelLayout.resumeTab(index);
        } else {
            mLevelLayout.showTab(index);
        }
    }

    /**
     * The popup opens beside the setting item of the tab bar; it is built on first use, when the
     * item has its size.
     */
    private void showSetting() {
        if (mSettingWindow == null) {
            // The tab fragment must have its view by now, as it does once
            // FrameworkActivity.onStart has run executePendingTransactions.
            View anchor = mTabFragment.getView().findViewById(R.id.framework_level_switch_setting);
            mSettingWindow = new MainPopupWindow(mActivity, anchor);
        }
        mSettingWindow.show(WindowView.TYPE_SETTING_MAIN, null);
    }

    /**
     * Returns true if the setting popup was showing and is now closed.
     */
    public boolean dismissSetting() {
        // Returns false at once if the popup was never built; otherwise dismissPopWindow's result
        // says whether it was open.
        return mSettingWindow != null && mSettingWindow.dismissPopWindow();
    }

    /**
     * Highlights tab in the tab bar and shows its page (TabFragment.TAB_*).
     */
    public void setCurrentTab(int tab) {
        if (mTabFragment != null) {
            mTabFragment.setCurrentTab(tab);
        }
    }

    /**
     * Like setCurrentTab, but reopens the levels the tab had before the activity was rebuilt.
     */
    public void resumeTab(int tab) {
        // The flag must be set before setCurrentTab, so the selection that call causes can see it.
        mIsResumeTab = true;
        setCurrentTab(tab);
    }

    /**
     * The tab now shown, -1 before any.
     */
    public int getCurrentTab() {
        // Never null: mTabAdapter is set at construction and replaced only by init.
        return mTabAdapter.getCurrentTab();
    }

    public void nextLevel(UIIntentEntry entry) {
        if (mLevelLayout != null) {
            mLevelLayout.nextLevel(entry);
        }
    }

    public void previousLevel() {
        if (mLevelLayout != null) {
            mLevelLayout.previousLevel();
        }
    }

    public int getTopLevel() {
        // Returns 0, the zero level, when no screen is bound.
        return mLevelLayout == null ? 0 : mLevelLayout.getCurrentLevel();
    }

    public void addOnLevelChangedListener(LevelLayout.OnLevelChangedListener listener) {
        if (mLevelLayout != null) {
            mLevelLayout.addLevelChangedListener(listener);
        }
    }

    public void removeOnLevelChangedListener(LevelLayout.OnLevelChangedListener listener) {
        if (mLevelLayout != null) {
            mLevelLayout.removeLevelChangedListener(listener);
        }
    }

    // ---- loading / 网络失败视图：显示在页面所在层级的容器上 ----

    public void showLoading(WorkFragment fragment) {
        if (mLevelLayout != null) {
            mLevelLayout.performLoading(fragment, true);
        }
    }

    public void dismissLoading(WorkFragment fragment) {
        if (mLevelLayout != null) {
            mLevelLayout.performLoading(fragment, false);
        }
    }

    public void showNetwork(WorkFragment fragment) {
        if (mLevelLayout != null) {
            mLevelLayout.performNetwork(fragment, false);
        }
    }

    public void dismissNetwork(WorkFragment fragment) {
        if (mLevelLayout != null) {
            mLevelLayout.performNetwork(fragment, true);
        }
    }

    public void resizeView(View v) {
        // Works without a bound screen, because it only scales the view tree.
        WindowUtil.resizeRecursively(v);
    }

    /**
     * 隐藏所有层级（播放页盖住时）
     */
    public void hideAll() {
        if (mLevelLayout != null) {
            mLevelLayout.hideAll();
        }
    }

    public void showAll() {
        if (mLevelLayout != null) {
            mLevelLayout.showAll();
        }
    }

    /**
     * Keys for the top level's fragment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False when no screen is bound.
        return mLevelLayout != null && mLevelLayout.onKeyDown(keyCode, event);
    }

    /**
     * Back: closes the setting popup, else lets the top fragment handle it, else goes back one
     * level. Returns false on the zero level.
     */
    public boolean onBackPressed() {
        if (mLevelLayout == null) {
            return false;
        }
        if (dismissSetting()) {
            return true;
        }
        // The top fragment sees Back as a synthetic down event, on the same path that onKeyDown
        // uses for other keys.
        if (mLevelLayout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK))) {
            return true;
        }
        // Level 0 is the tab's own page, so Back there is left to the caller, which sends the app
        // to the background.
        if (mLevelLayout.getCurrentLevel() > 0) {
            mLevelLayout.previousLevel();
            return true;
        }
        return false;
    }
}
