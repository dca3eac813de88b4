/*
 * Base fragment that runs a fixed lifecycle for subclasses. onCreate builds an optional controller
 * through createController; onViewCreated calls onViewSetup and then onDataLoad unless finish ran
 * first; onDestroy releases the controller and the one shared content observer. The host forwards
 * key and touch events through onKeyDown and onTouchEvent, and reads the page width from
 * getScaledWidth. Flags record whether the page was removed by a tab switch, was finished, or was
 * marked by initFragment.
 */
package com.baidu.music.pad;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.music.common.app.BaseFragment;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.base.view.BaseController;

/**
 * 本应用的 Fragment 基类。
 * <p/>
 * 视图创建后依次调用 onViewSetup（找控件、设监听）和 onDataLoad（开始加载数据）；
 * createController 在 onCreate 中调用，得到的控制器在 onDestroy 中释放。
 * 宽度（setWidth / setScaledWidth）供层级容器决定本页面的宽度。
 */
public class UserFragment extends BaseFragment {

    /**
     * At most one of mWidthRes and mScaledWidth drives the width, because each setter clears the
     * other.
     */
    private int mWidthRes;

    /**
     * Also caches the scaled value of mWidthRes, where 0 means not computed yet.
     */
    private int mScaledWidth;

    private boolean mIsRemoved;

    /**
     * Set by finish and never cleared, so a finished instance never runs setup or loading again.
     */
    private boolean mIsFinished;

    private boolean mIsSavedInstanceState;

    private BaseController mController;

    private ContentObserver mContentObserver;

    public UserFragment() {
        super();
    }

    /**
     * Marks the fragment as one whose views and state the level frame keeps while it is hidden
     * under upper levels. Fragments built without it stay shown.
     */
    protected UserFragment initFragment(UserFragment fragment) {
        // Sets the flag on the argument, not on this, and returns that argument so a factory can
        // wrap a new instance in one expression.
        fragment.mIsSavedInstanceState = true;
        return fragment;
    }

    public boolean isSavedInstanceState() {
        return mIsSavedInstanceState;
    }

    /**
     * Width from a dimension resource on the 1280x800 design; it is scaled when read.
     */
    public void setWidth(int dimenRes) {
        mWidthRes = dimenRes;
        mScaledWidth = 0;
    }

    /**
     * Width already scaled to the window.
     */
    public void setScaledWidth(int width) {
        mScaledWidth = width;
        mWidthRes = 0;
    }

    /**
     * Scales the resource on the first read and caches the result. With neither setter called it
     * returns 0.
     */
    public int getScaledWidth() {
        if (mScaledWidth == 0 && mWidthRes != 0) {
            mScaledWidth = (int) WindowUtil.computeSize(mWidthRes);
        }
        return mScaledWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsRemoved = false;
        mController = createController();
    }

    /**
     * Runs after the view is in its container. A finished fragment gets neither setup nor load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mIsFinished) {
            onViewSetup(view, savedInstanceState);
            onDataLoad(savedInstanceState);
        }
    }

    /**
     * 找到控件并设置监听；在 onDataLoad 之前调用。
     */
    public void onViewSetup(View view, Bundle savedInstanceState) {
    }

    /**
     * 开始加载页面数据。
     */
    public void onDataLoad(Bundle savedInstanceState) {
    }

    /**
     * 创建本页面的数据控制器，onCreate 时调用；返回 null 表示没有。
     */
    protected BaseController createController() {
        return null;
    }

    @Override
    public void onDestroy() {
        // The controller is released before super.onDestroy, while the fragment is still attached.
        if (mController != null) {
            mController.release();
            mController = null;
        }
        // One unregister call is enough, because the same observer is registered for every uri
        // this fragment watches.
        if (mContentObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
        super.onDestroy();
    }

    /**
     * 页面被切换掉（Tab 切换）时调用，之后 isRemoved 为 true，直到再次 onCreate。
     */
    public void onRemove() {
        mIsRemoved = true;
        log("onRemove");
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    /**
     * Closes this fragment: it is taken out of its fragment manager, and setup and data loading
     * are skipped if its view has not been made yet.
     */
    public void finish() {
        mIsFinished = true;
        // A fragment that was never added has no transaction to run, so only the flag is set.
        // commitAllowingStateLoss lets finish run even after the host has saved its state.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true when the Back press was handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Key presses passed on by the host; Back goes to onBackPressed. Returns true when handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is mapped here; subclasses override this method for other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackPressed();
        }
        return false;
    }

    /**
     * Touch events passed on by the host. Returns true when handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Watches uri and its descendants until the fragment is destroyed; changes arrive on the main
     * thread in handleContentObserverChanged.
     */
    protected void registerContentObserverChanged(Uri uri) {
        // One observer serves every uri registered here, so handleContentObserverChanged gets the
        // uri to tell them apart. getActivity must not be null when this is called.
        if (mContentObserver == null) {
            mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // The uri passed on is the one notified, which can be a descendant of a
                    // registered uri.
                    handleContentObserverChanged(selfChange, uri);
                }
            };
        }
        getActivity().getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }

    protected void handleContentObserverChanged(boolean selfChange, Uri uri) {
    }

    public void log(String msg) {
        // Tags each line with the runtime subclass name, so logs show which page wrote them.
        LogUtil.d(getClass().getSimpleName(), msg);
    }
}
