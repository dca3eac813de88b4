/*
 * Abstract base for fragments used as levels in a LevelLayout. Each instance owns a main-looper
 * handler that forwards messages to handleMessage. It also owns a network listener, created in
 * onCreate and removed in onDestroyView, that forwards changes to handleNetworkChange.
 * getLevelAdapter lazily builds an adapter that asks the subclass's onCreateNextFragment for the
 * next level. The adapter stores the UIIntentEntry in that fragment's arguments under "argument"
 * and links the new fragment back to this one. Navigation, the loading and network-failure
 * overlays, and resizing are all delegated to the LevelController singleton.
 */
package com.baidu.music.pad.base;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.widget.LevelAdapter;
import com.baidu.music.pad.widget.LevelLayout;
import com.baidu.music.uiaction.UIIntentEntry;

import java.lang.reflect.Field;

public abstract class WorkFragment extends UserFragment {

    private static final String TAG = WorkFragment.class.getSimpleName();
    
    /**
     * Built on the first getLevelAdapter call and reused afterwards.
     */
    LevelAdapter mLevelAdapter;

    private boolean mIsShowLoading;

    private boolean mIsShowNetworkFail;

    /**
     * The fragment whose adapter created this one; null for a fragment not made that way.
     */
    private WorkFragment mPreFragment;

    public static class WorkHandler extends Handler {
        WorkFragment workFragment;

        public WorkHandler(WorkFragment workFragment) {
            // Bound to the main looper so handleMessage always runs on the UI thread.
            super(Looper.getMainLooper());
            this.workFragment = workFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message reaches the fragment's handleMessage, which does nothing unless a
            // subclass overrides it.
            workFragment.handleMessage(msg);
        }
    }

    // 如果子类希望处理Handler的消息，则复写此方法
    protected void handleMessage(Message msg) {
    }

    public WorkHandler mWorkHandler;

    public void handleNetworkChange(int type, boolean state) {
    }

    protected static class NetworkHandler implements NetworkUtil.NetworkStateChangeListener {
        WorkFragment workFragment;

        public NetworkHandler(WorkFragment workFragment) {
            this.workFragment = workFragment;
            // Registration happens in the constructor, so creating the object is enough to start
            // receiving network changes.
            NetworkUtil.addNetworkStateChangeListener(this);
        }

        @Override
        public void onChange(int type, boolean state) {
            workFragment.handleNetworkChange(type, state);
        }

        public void remove() {
            NetworkUtil.removeNetworkStateChangeListener(this);
        }
    }

    private NetworkHandler mNetworkHandler;

    protected WorkFragment() {
        setWidth(R.dimen.common_list_width);
        // Created in the constructor, so the handler is available before onCreate runs.
        mWorkHandler = new WorkHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkHandler = new NetworkHandler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed without onCreate having created the listener.
        if (mNetworkHandler != null) {
            mNetworkHandler.remove();
        }
    }

    @Override
    @TargetApi(13)
    protected UserFragment initFragment(UserFragment fragment) {
        super.initFragment(fragment);
        return fragment;
    }
     
    public final LevelAdapter getLevelAdapter() {
        if (mLevelAdapter != null) {
            return mLevelAdapter;
        }

        mLevelAdapter = new LevelAdapter() {

            @Override
            public UserFragment getNextLevelFragment(UIIntentEntry entry) {
                WorkFragment fragment = createNextLevelFragment(entry);
                if (fragment != null) {
                    // The back link is set before the fragment is returned, so getPreFragment
                    // works as soon as the next level exists.
                    fragment.setPreWorkFragment(WorkFragment.this);
                }
                return fragment;
            }

        };

        return mLevelAdapter;
    }

    protected void setPreWorkFragment(WorkFragment preFragment) {
        mPreFragment = preFragment;
    }

    public WorkFragment getPreFragment() {
        return mPreFragment;
    }

    // 创建下一个fragment.
    private WorkFragment createNextLevelFragment(UIIntentEntry entry) {
        WorkFragment f = onCreateNextFragment(entry);//需要Override
        if (f == null) {
            return null;
        } else {
            // Arguments the subclass already set are kept. Only the "argument" key is written, and
            // it replaces any earlier value under that key.
            Bundle bundle = f.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putParcelable("argument", entry);
            f.setArguments(bundle);
            LogUtil.d(TAG, "setArguments : " + bundle);
        }
        return f;
    }

    // (子类要override的方法起始都是protected)由子类override到nextFragment
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        return null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 未设置背景时使用白色背景
        if (view.getBackground() == null) {
            // Subclasses cannot override this method. Their root view gets a white background only
            // if it has none.
            view.setBackgroundColor((Color.WHITE));
        }
    }
    
    private void clearOldView() {
        if (getContentView() != null) {
            ((ViewGroup)getContentView()).removeAllViews();
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        clearOldView();
        // 通过反射清空子FragmentManager
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    public void onLevelResume() {
        log("onLevelResume.....");
    }

    public void onLevelPause() {
        log("onLevelPause.....");
    }

    // ========以下是方便子类调用的方法========

    public void nextLevel(UIIntentEntry entry) {
        LevelController.getInstance().nextLevel(entry);
    }

    public void previousLevel() {
        LevelController.getInstance().previousLevel();
    }

    public void addOnLevelChangedListener(LevelLayout.OnLevelChangedListener listener) {
        LevelController.getInstance().addOnLevelChangedListener(listener);
    }

    public void removeOnLevelChangedListener(LevelLayout.OnLevelChangedListener listener) {
        LevelController.getInstance().removeOnLevelChangedListener(listener);
    }

    // --------以下是劫持的方法----------
    public void showLoading() {
        // The flags record only calls made through these four methods; they do not read
        // LevelController's state.
        LevelController.getInstance().showLoading(this);
        mIsShowLoading = true;
    }

    public void hideLoading() {
        LevelController.getInstance().dismissLoading(this);
        mIsShowLoading = false;
    }

    public void showNetworkFail() {
        LevelController.getInstance().showNetwork(this);
        mIsShowNetworkFail = true;
    }

    public void hideNetworkFail() {
        LevelController.getInstance().dismissNetwork(this);
        mIsShowNetworkFail = false;
    }

    public boolean isShowLoading() {
        return mIsShowLoading;
    }

    public boolean isShowNetworkFail() {
        return mIsShowNetworkFail;
    }

    public int getCurrentLevel() {
        // Returns the controller's top level, which is not necessarily the level holding this
        // fragment.
        return LevelController.getInstance().getTopLevel();
    }

    /**
     * 对指定View做调整<br>
     * 
     * @param v
     */
    public void resizeView(View v) {
        LevelController.getInstance().resizeView(v);
    }

    public UIIntentEntry getUIIntentEntry() {
        // Requires arguments containing "argument", as set by createNextLevelFragment. If the
        // arguments are null, this throws a NullPointerException.
        UIIntentEntry uiEntry = (UIIntentEntry) getArguments().get("argument");
        return uiEntry;
    }
}
