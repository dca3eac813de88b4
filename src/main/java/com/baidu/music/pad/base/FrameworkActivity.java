/*
 * Builds the main screen and wires its parts together. It adds the tab bar and minibar fragments
 * if the fragment manager did not restore them, binds LevelController to the level layout and tab
 * bar, registers itself as the login handler and starts the account sign-in. The first tab is
 * chosen in onStart, after pending fragment transactions have run, and is either shown fresh or
 * resumed from saved state. Back and other keys pass through the login window, the minibar and the
 * level controller, in that order, before reaching the activity itself.
 */
package com.baidu.music.pad.base;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.BaseMusicServiceActivity;
import com.baidu.music.pad.launch.NotificationUpdater;
import com.baidu.music.pad.login.LoginReceiver;
import com.baidu.music.pad.login.LoginView;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.minibar.MiniBarFragment;
import com.baidu.music.pad.widget.LevelLayout;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

/**
 * 主界面：framework_layout 中左边是 Tab 栏（TabFragment），右边是层级页面（LevelLayout，
 * 由 LevelController 驱动），其上是迷你播放条（MiniBarFragment，播放页也在其中），最上面是登录用的左侧浮动窗口。
 * 启动时显示首页 Tab（本地音乐）。
 */
public class FrameworkActivity extends BaseMusicServiceActivity implements LoginWindow.LoginHandler {

    private static final String TAG = FrameworkActivity.class.getSimpleName();

    private static final String KEY_CURRENT_TAB = "current_tab";

    private static final String KEY_LOGIN_SHOWING = "login_showing";

    private LevelLayout mLevelLayout;

    private TabFragment mTabFragment;

    private MiniBarFragment mMiniBarFragment;

    private LeftFloatWindow mLeftFloatWindow;

    /**
     * The tab to open first: TAB_HOME, or the saved tab after a rebuild.
     */
    private int mStartTab = TabFragment.TAB_HOME;

    /**
     * True only after a rebuild; onStart then reopens the saved tab's levels through resumeTab.
     */
    private boolean mIsResumeTab;

    /**
     * Guards onStart so the first tab is chosen once per activity, not every time the activity
     * returns to the foreground.
     */
    private boolean mIsTabStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 图片加载器：整个应用共用一个，磁盘缓存挂在本界面上
        ImageFetcherUseHelper.onCreate(getApplicationContext());
        ImageFetcherUseHelper.onInit(this, R.drawable.default_bg_middle);
        setContentView(R.layout.framework_layout);
        mLevelLayout = (LevelLayout) findViewById(R.id.main_level);
        mLeftFloatWindow = (LeftFloatWindow) findViewById(R.id.left_float_window);

        // After a rebuild the fragment manager has already put the old tab bar and minibar back.
        FragmentManager fm = getFragmentManager();
        mTabFragment = (TabFragment) fm.findFragmentById(R.id.main_tabs);
        mMiniBarFragment = (MiniBarFragment) fm.findFragmentById(R.id.layout_minibar);
        FragmentTransaction ft = fm.beginTransaction();
        if (mTabFragment == null) {
            mTabFragment = new TabFragment();
            ft.add(R.id.main_tabs, mTabFragment);
        }
        if (mMiniBarFragment == null) {
            mMiniBarFragment = new MiniBarFragment();
            ft.add(R.id.layout_minibar, mMiniBarFragment);
        }
        // The commit is only queued here; onStart forces it with executePendingTransactions before
        // the tab bar is used.
        ft.commitAllowingStateLoss();

        // init only stores the tab fragment and sets its callback, so the fragment does not need a
        // view yet.
        LevelController.getInstance().init(this, mLevelLayout, mTabFragment);
        // Registered before anything else can register, so the login window opens before other
        // handlers react.
        LoginWindow.getInstance_2().addLoginHandler(this);
        NotificationUpdater.getInstance().show();
        // The saved account signs in again; the screen hears of it as after the login window.
        AccountManager.getInstance().setAccountChangedLinstener(new AccountManager.AccountChangedAdapter() {
            @Override
            public void onLogin() {
                LoginReceiver.sendLogin(FrameworkActivity.this, null);
            }
        });
        // tryLogin runs after the listener is set, so a sign-in it completes reaches onLogin.
        AccountManager.getInstance().tryLogin(this);

        if (savedInstanceState != null) {
            mStartTab = savedInstanceState.getInt(KEY_CURRENT_TAB, TabFragment.TAB_HOME);
            mIsResumeTab = true;
            // The login window comes back with a new LoginView. LeftFloatWindow hands that view
            // its saved content state when the view hierarchy is restored.
            if (savedInstanceState.getBoolean(KEY_LOGIN_SHOWING)) {
                onShowLogin();
            }
        }
    }

    /**
     * The first tab is chosen once the tab bar has its view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!mIsTabStarted) {
            mIsTabStarted = true;
            // Runs the transaction queued in onCreate so that setCurrentTab and resumeTab find the
            // tab bar already added.
            getFragmentManager().executePendingTransactions();
            LogUtil.d(TAG, "start tab = " + mStartTab + " resume = " + mIsResumeTab);
            if (mIsResumeTab) {
                LevelController.getInstance().resumeTab(mStartTab);
            } else {
                LevelController.getInstance().setCurrentTab(mStartTab);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageFetcherUseHelper.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageFetcherUseHelper.onActivityPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int tab = LevelController.getInstance().getCurrentTab();
        // A value below TAB_HOME, such as the -1 returned before any tab is chosen, is not saved,
        // and the restore then falls back to TAB_HOME.
        if (tab >= TabFragment.TAB_HOME) {
            outState.putInt(KEY_CURRENT_TAB, tab);
        }
        outState.putBoolean(KEY_LOGIN_SHOWING, mLeftFloatWindow.isShowing());
    }

    /**
     * Back goes through onBackPressed; other keys (volume) go to the minibar first, then to the
     * top level page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is left to the Activity's default key handling, which ends in onBackPressed, so
        // Back is not offered to the minibar and the levels twice.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (mMiniBarFragment.onKeyDown(keyCode, event)) {
                return true;
            }
            if (LevelController.getInstance().onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes, in order: the login window, the minibar's volume panel / play list / play view, the
     * setting popup, the top page or level. On the home level the app goes to the background and
     * keeps playing; settings hold the exit.
     */
    @Override
    public void onBackPressed() {
        if (mLeftFloatWindow.isShowing()) {
            mLeftFloatWindow.dismiss();
            return;
        }
        if (mMiniBarFragment.onBackPressed()) {
            return;
        }
        if (LevelController.getInstance().onBackPressed()) {
            return;
        }
        // The activity is not finished, only moved behind other tasks.
        moveTaskToBack(true);
    }

    /**
     * 显示登录窗口，每次用新的登录视图
     */
    @Override
    public void onShowLogin() {
        mLeftFloatWindow.setContentView(new LoginView(this));
        mLeftFloatWindow.show();
    }

    /**
     * 退出：解除音乐服务绑定并结束主界面；应用本身由 BaseApplication.exit 结束。
     */
    public void kill() {
        LogUtil.d(TAG, "kill");
        quitApp();
        NotificationUpdater.getInstance().clear();
        finish();
    }

    @Override
    protected void onDestroy() {
        // LevelController.release clears its state only while this activity is still the one bound
        // by init.
        LoginWindow.getInstance_2().removeLoginHandler(this);
        LevelController.getInstance().release(this);
        ImageFetcherUseHelper.onActivityDestory();
        super.onDestroy();
    }
}
