/*
 * Base fragment for content pages shown as levels. It gives each page a main-thread Handler,
 * network change notifications and a link to the page that opened it. A subclass builds the next
 * page in onCreateNextFragment, and the cached LevelAdapter wraps that hook, stores the
 * UIIntentEntry in the new fragment's arguments and links it back. Navigation, the loading and
 * network-failure overlays, and view resizing are delegated to the LevelController singleton.
 */
package com.baidu.music.pad.frame;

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
import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.view.LevelAdapter;
import com.baidu.music.pad.view.LevelLayout;
import com.baidu.music.uiaction.UIIntentEntry;

import java.lang.reflect.Field;

public abstract class WorkFragment extends UserFragment {
    private static final String TAG = WorkFragment.class.getSimpleName();

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread. It holds a strong
     * reference to its fragment, so queued messages keep the fragment reachable until they are
     * handled.
     */
    public static class WorkHandler extends Handler {
        WorkFragment workFragment;

        public WorkHandler(WorkFragment workFragment) {
            super(Looper.getMainLooper());
            this.workFragment = workFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            workFragment.handleMessage(msg);
        }

    }

    // 如果子类希望处理Handler的消息，则复写此方法
    // protected方法，子类可见
    protected void handleMessage(Message msg) {
    }

    /**
     * Created in the constructor, so it is ready before onCreate.
     */
    public WorkHandler mWorkHandler;

    public void handleNetworkChange(int type, boolean state) {

    }

    /**
     * Registers itself with NetworkUtil when constructed and stays registered until remove is
     * called.
     */
    protected static class NetworkHandler implements NetworkUtil.NetworkStateChangeListener {
        WorkFragment workFragment;

        public NetworkHandler(WorkFragment workFragment) {
            this.workFragment = workFragment;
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
        super();
        mWorkHandler = new WorkHandler(this);
    }

    /**
     * Returns the fragment it was given, not whatever super.initFragment returns.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected UserFragment initFragment(UserFragment fragment) {
        super.initFragment(fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroyView.
        mNetworkHandler = new NetworkHandler(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 防止背景透明显示以下背景
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mNetworkHandler != null) {
            mNetworkHandler.remove();
        }
    }

    private void clearOldView() {
        // getContentView must return a ViewGroup for this cast to succeed.
        if (getContentView() != null) {
            ((ViewGroup) getContentView()).removeAllViews();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearOldView();
        // On API 17 and later, the private mChildFragmentManager field of Fragment is set to null
        // by reflection, so a later attach does not keep the old child manager. If the field is
        // missing or not accessible, the exceptions are swallowed and detach continues.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Field childFragmentManager = Fragment.class
                        .getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Level lifecycle hooks that only log here; subclasses override them.
     */
    public void onLevelResume() {
        log("onLevelResume.....");
    }

    public void onLevelPause() {
        log("onLevelPause.....");
    }

    /**
     * The default returns null, which makes the adapter report no next level.
     */
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        return null;
    }

    private WorkFragment mPreFragment;

    protected void setPreWorkFragment(WorkFragment fragment) {
        mPreFragment = fragment;
    }

    public WorkFragment getPreFragment() {
        return mPreFragment;
    }

    private WorkFragment createNextLevelFragment(UIIntentEntry entry) {
        // Existing arguments are kept, and the entry is added under the key "argument".
        // setArguments is then called, which the platform refuses once a fragment is already
        // active, so the hook must return a fresh fragment.
        WorkFragment fragment = onCreateNextFragment(entry);
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putParcelable("argument", entry);
            fragment.setArguments(args);
            LogUtil.d(TAG, "setArguments : " + args);
        }
        return fragment;
    }

    LevelAdapter mLevelAdapter;

    public final LevelAdapter getLevelAdapter() {

        // Created lazily once and cached, so every caller shares the same adapter for this
        // fragment.
        if (mLevelAdapter != null) {
            return mLevelAdapter;
        }

        mLevelAdapter = new LevelAdapter() {
            @Override
            public UserFragment getNextLevelFragment(UIIntentEntry entry) {
                WorkFragment fragment = null;
                if ((fragment = createNextLevelFragment(entry)) != null) {
                    // Links the new page back to this one, which getPreFragment later returns.
                    fragment.setPreWorkFragment(WorkFragment.this);
                }
                return fragment;
            }

        };

        return mLevelAdapter;
    }

    // 对nextLevel调用的封装,方便Fragment
    public void nextLevel(UIIntentEntry entry) {
        // Routes through the LevelController singleton rather than this fragment's own adapter.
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

    public void showLoading() {
        LevelController.getInstance().showLoading(this);
    }
    
    public void hideLoading() {
        LevelController.getInstance().dismissLoading(this);
    }

    public void showNetworkFail() {
        LevelController.getInstance().showNetwork(this);
    }

    public void hideNetworkFail() {
        LevelController.getInstance().dismissNetwork(this);
    }

    /**
     * Returns the controller's top level, which is not necessarily this fragment's own level.
     */
    public int getCurrentLevel() {
        return LevelController.getInstance().getTopLevel();
    }

    public void resizeView(View view) {
        LevelController.getInstance().resizeView(view);
    }

}
