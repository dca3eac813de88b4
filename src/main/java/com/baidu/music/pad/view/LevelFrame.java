/*
 * Builds and tracks a stack of up to four nested view levels inside a LevelLayout, each level
 * pairing a ContainerView with a UserFragment in a CellLevel stored under its level number.
 * addCell creates the container, gives it a fixed id, then either reuses a same-class fragment
 * already attached to that id or records the new fragment. Level 0 is committed into its container
 * at once, while higher levels are only committed when showFragment runs. The current level is
 * shared state read by the show, hide, remove and view-check methods, most of which walk from it
 * down to level 0, and every fragment transaction goes through the Activity's FragmentManager with
 * state loss allowed.
 */
package com.baidu.music.pad.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.music.common.app.BaseActivity;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.UserFragment;

import java.util.Hashtable;
import java.util.Map;

public class LevelFrame {

    /**
     * Holds one level's container view and the fragment whose view is shown in it; both are set
     * together by addFrame.
     */
    class CellLevel {
        public View mView;
        public UserFragment mFragment;
    }
    private LevelLayout mLevelLayout;
    /**
     * Keyed by level number; since put replaces by key, adding the same level twice overwrites the
     * earlier cell.
     */
    private Map<Integer, CellLevel> mCells = new Hashtable<Integer, CellLevel>();
    /**
     * Level most recently passed to addCell, lowered by one when that level is removed by
     * removeCell; the show and hide loops and the view checks start from here.
     */
    private int mCurrentLevel;

    /**
     * Number of top levels that hideInvisibleFragment leaves showing.
     */
    private static final int VISIBLE_COUNT = 2;
    private static final String TAG = LevelFrame.class.getSimpleName();

    public static final int MAX_LEVEL = 4;

    public LevelFrame(LevelLayout levelHost) {
        mLevelLayout = levelHost;
    }

    public int getMaxCount() {
        return MAX_LEVEL;
    }

    /**
     * Counts stored cells, not levels actually on screen.
     */
    public int getVisiableCellCount() {
        return mCells.size();
    }

    /**
     * Looks up by level key but bounds the key by the number of stored cells: with levels 0 to 2
     * stored the size is 3, so keys 0 to 2 resolve while 3 or -1 return null.
     */
    public CellLevel getInflatedCell(int position) {
        if (mCells != null && (position >= 0 && position < mCells.size())) {
            return mCells.get(position);
        }
        return null;
    }

    /**
     * Frame used as every level's container; besides the fragment view it holds the loading view
     * and the network-fail view added when it is created.
     */
    class ContainerView extends FrameLayout {

        public ContainerView(Context context) {
            super(context);
        }

        /**
         * Appends a reused fragment view after the existing children at match-parent size, using
         * addViewInLayout with layout requests suppressed, then lifts the loading view (found by
         * its "loading" tag) back on top and shows it so it covers the reused content.
         */
        public void addReusedView(View view) {
            int idx = this.getChildCount();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            LoadingView loadingView = (LoadingView) findViewWithTag("loading");
            addViewInLayout(view, idx, lp, true);
            if (loadingView != null) {
                loadingView.bringToFront();
                loadingView.show();
            }
        }

        /**
         * Measures normally, then if the layout params ask for a positive fixed width that differs
         * from a non-zero measured width, measures again with that width as EXACTLY; e.g. lp.width
         * 600 measured at 400 is remeasured to 600. MATCH_PARENT and WRAP_CONTENT are negative, so
         * they never trigger the second pass.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int currentWidth = getMeasuredWidth();
            boolean needAgain = false;
            if (lp != null && lp.width != currentWidth && currentWidth != 0 && lp.width > 0) {
                needAgain = true;
            }
            if (needAgain) {
                int newWidthMs = MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
                super.onMeasure(newWidthMs, heightMeasureSpec);
            }
        }


    }

    /**
     * Builds the container, sets its id and then resolves the fragment, in that order because
     * initLevelFragment looks up the fragment by the container's id. A null fragment returns
     * before anything changes; a level outside 0 to 3 creates nothing but still becomes the
     * current level.
     */
    @SuppressLint("NewApi")
    public void addCell(int level, UserFragment newFragment) {
        if (newFragment == null) {
            LogUtil.w(TAG, "fragment is null!");
            return;
        }
        if (level >= 0 && level < MAX_LEVEL) {
            ViewGroup container = createViewContainer(level, newFragment);
            initContainerId(level, container);
            initFragment(level, container, newFragment);
        }
        setCurrentLevel(level);
    }

    private void setCurrentLevel(int level) {
        mCurrentLevel = level;
    }

    /**
     * Picks the level-0 or upper-level path and records whichever fragment it returns, the new one
     * or a reused one, as this level's cell.
     */
    @SuppressLint("NewApi")
    private void initFragment(int level, ViewGroup container, UserFragment newFragment) {
        FragmentManager fm = ((Activity) (mLevelLayout.getContext())).getFragmentManager();
        UserFragment usedFragment = null;
        if (level == 0) {
            usedFragment = initTabFragment(fm, container, newFragment);
        } else {
            usedFragment = initLevelFragment(fm, container, newFragment);
        }
        addFrame(level, container, usedFragment);
    }

    /**
     * Hides every level from the current level minus two down to 0, leaving the top two showing;
     * e.g. at level 3 levels 1 and 0 are hidden, at level 1 nothing is. A level is skipped unless
     * its fragment's isSavedInstanceState() returns true.
     */
    public void hideInvisibleFragment() {
        if (mCurrentLevel >= VISIBLE_COUNT) {
            for (int i = mCurrentLevel - VISIBLE_COUNT; i >= 0; i--) {
                CellLevel cell = getInflatedCell(i);
                if (cell != null) {
                    if (cell.mFragment.isSavedInstanceState()) {
                        FragmentManager fm = ((Activity) (mLevelLayout.getContext()))
                                .getFragmentManager();
                        fm.beginTransaction().hide(cell.mFragment).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Shows every stored level from the current level down to 0, each in its own committed
     * transaction.
     */
    public void showVisibleFragment() {
        for (int i = mCurrentLevel; i >= 0; i--) {
            CellLevel cell = getInflatedCell(i);
            if (cell != null) {
                FragmentManager fm = ((Activity) (mLevelLayout.getContext())).getFragmentManager();
                fm.beginTransaction().show(cell.mFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Hides every stored level from the current one down to 0; showAll reverses it over the same
     * range.
     */
    public void hideAll() {
        for (int i = mCurrentLevel; i >= 0; i--) {
            CellLevel cell = getInflatedCell(i);
            if (cell != null) {
                FragmentManager fm = ((Activity) (mLevelLayout.getContext())).getFragmentManager();
                fm.beginTransaction().hide(cell.mFragment).commitAllowingStateLoss();
            }
        }
    }

    public void showAll() {
        for (int i = mCurrentLevel; i >= 0; i--) {
            CellLevel cell = getInflatedCell(i);
            if (cell != null) {
                FragmentManager fm = ((Activity) (mLevelLayout.getContext())).getFragmentManager();
                fm.beginTransaction().show(cell.mFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Reuses the fragment already attached under this container's id when it has the same class
     * and a live view, moving that view into the new container. No transaction is committed here;
     * the fragment is added or replaced later by showFragment.
     */
    @SuppressLint("NewApi")
    private UserFragment initLevelFragment(FragmentManager fm, ViewGroup container,
            UserFragment newFragment) {
        UserFragment fragment = newFragment;
        Fragment prevFragment = fm.findFragmentById(container.getId());
        if (prevFragment != null &&
                prevFragment.getClass().getName().equals(newFragment.getClass().getName())) {
            if (prevFragment.getView() != null) {
                log("init levelfragment add prev");
                ((ContainerView) container).addReusedView(prevFragment.getView());
                fragment = (UserFragment) prevFragment;
            }
        }
        return (UserFragment) fragment;
    }

    /**
     * Level 0 always lives under level_one: with no fragment there the new one is added; with a
     * same-class fragment that has a view, its view is moved into the container and that fragment
     * is kept; otherwise the new fragment replaces it. The transaction is committed in every case,
     * even when it holds no operation.
     */
    @SuppressLint("NewApi")
    private UserFragment initTabFragment(FragmentManager fm, ViewGroup container,
            UserFragment newFragment) {
        UserFragment fragment = newFragment;
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prevFragment = fm.findFragmentById(R.id.level_one);
        if (prevFragment == null) {
            log("add to view" + newFragment.toString());
            ft.add(R.id.level_one, newFragment, newFragment.getClass().getSimpleName());
        } else {
            log("use newFragment[" + newFragment.toString() + "] to replace view");
            if (prevFragment.getView() != null &&
                    newFragment.getClass().getName().equals(prevFragment.getClass().getName())) {
                ((ContainerView) container).addReusedView(prevFragment.getView());
                fragment = (UserFragment) prevFragment;
            } else {
                ft.replace(R.id.level_one, newFragment, newFragment.getClass().getSimpleName());
            }
        }
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Level 0 gets a full-size tab container; other levels get a container sized from the
     * fragment.
     */
    private ViewGroup createViewContainer(int level, UserFragment newFragment) {
        if (level == 0) {
            return createTabView();
        } else {
            return createLevelView(newFragment);
        }
    }

    /**
     * Both overlay views are added before the container is attached to the LevelLayout, so the
     * loading view is the first child and starts visible.
     */
    private ViewGroup createTabView() {
        Context context = mLevelLayout.getContext();
        ContainerView tabContainer = new ContainerView(context);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addLoadingView(tabContainer, null);
        addNetworkFailView(tabContainer, null);
        mLevelLayout.addView(tabContainer);
        return tabContainer;
    }

    /**
     * Width comes from getScaledWidth() with wrapped height; the container is attached to the
     * LevelLayout at once, before any fragment view is inside it.
     */
    private ViewGroup createLevelView(UserFragment newFragment) {
        ViewGroup levelContainer = new ContainerView(mLevelLayout.getContext());
        int w = newFragment.getScaledWidth();
        levelContainer.setLayoutParams(new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT));
        addLoadingView(levelContainer, newFragment);
        addNetworkFailView(levelContainer, newFragment);
        mLevelLayout.addView(levelContainer);
        return levelContainer;
    }

    /**
     * With no fragment (the tab level) the overlay wraps its content, otherwise it takes the
     * fragment's scaled width. The "loading" tag is how addReusedView finds it again.
     */
    private void addLoadingView(ViewGroup levelContainer, UserFragment newFragment) {
        LoadingView loadingView = new LoadingView(mLevelLayout.getContext());
        loadingView.setLayoutParams(new FrameLayout.LayoutParams(
                newFragment == null ? FrameLayout.LayoutParams.WRAP_CONTENT : newFragment
                        .getScaledWidth(),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        loadingView.setBackgroundColor(Color.WHITE);
        loadingView.setTag("loading");
        levelContainer.addView(loadingView);
        loadingView.show();
    }

    /**
     * Added after the loading view and hidden with GONE, so it takes no space until shown; tagged
     * "network_fail" for lookup.
     */
    private void addNetworkFailView(ViewGroup levelContainer, UserFragment newFragment) {
        NetworkFailView failView = new NetworkFailView(mLevelLayout.getContext());
        failView.setLayoutParams(new FrameLayout.LayoutParams(
                newFragment == null ? FrameLayout.LayoutParams.WRAP_CONTENT : newFragment
                        .getScaledWidth(),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        failView.setBackgroundColor(Color.WHITE);
        failView.setTag("network_fail");
        levelContainer.addView(failView);
        failView.hide();
    }

    /**
     * Returns false at level 0, when no cell is found for the current level, or when the activity
     * is finishing or destroyed. Otherwise adds the current cell's fragment under its container
     * id, or replaces what is there, puts the transaction on the back stack so Back can undo it,
     * and returns true.
     */
    @SuppressLint("NewApi")
    public boolean showFragment(BaseActivity activity) {
        boolean update = false;
        if (mCurrentLevel != 0) { // 0不需要fragment view
            CellLevel cell = getInflatedCell(mCurrentLevel);
            if (cell == null) {
                log("showFragment ....mCurrentLevel = " + mCurrentLevel);
                return update;
            }
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prevFragment = activity.getFragmentManager().findFragmentById(
                        cell.mView.getId());
                if (prevFragment == null) {
                    log("add level fragment");
                    ft.add(cell.mView.getId(), cell.mFragment);
                } else {
                    log("replace level fragment");
                    ft.replace(cell.mView.getId(), cell.mFragment);
                }
                ft.addToBackStack(null);
                update = true;
                ft.commitAllowingStateLoss();
            } else {
                log("showFragment .... activity is unavailable...");
                return update;
            }
        }
        return update;
    }

    /**
     * Runs pending transactions only when showFragment committed one, so the fragment is attached
     * before this returns.
     */
    public boolean showFragmentImmediately(BaseActivity activity) {
        boolean done = false;
        done = showFragment(activity);
        if (done) {
            activity.getFragmentManager().executePendingTransactions();
        }
        return done;
    }

    /**
     * Replaces any cell already stored for this level.
     */
    private void addFrame(int level, ViewGroup container, UserFragment newFragment) {
        CellLevel cell = new CellLevel();
        cell.mView = container;
        cell.mFragment = newFragment;
        mCells.put(level, cell);
    }

    /**
     * Gives each level a fixed id, which the FragmentManager uses to place and find that level's
     * fragment; levels above 3 get no id.
     */
    private void initContainerId(int level, ViewGroup container) {
        if (level == 0) {
            container.setId(R.id.level_one);
        } else if (level == 1) {
            container.setId(R.id.level_two);
        } else if (level == 2) {
            container.setId(R.id.level_tree);
        } else if (level == 3) {
            container.setId(R.id.level_four);
        }
    }

    /**
     * Only levels above 0 are removed; the tab level stays. The container leaves the parent first,
     * while the fragment removal, map removal and current-level step-down happen only when the
     * cell has a fragment; e.g. removing level 2 while current is 2 leaves current at 1.
     */
    @SuppressLint("NewApi")
    public void removeCell(int level, LevelLayout parent) {
        if (null == parent) {
            Log.d(TAG, "Adapter when remove the Cell Level:" + level + " has error!"
                    + " Because of parent is null.");
            return;
        }
        if (level > 0) {
            CellLevel cellLevel = getInflatedCell(level);
            if (cellLevel != null) {
                parent.removeView(cellLevel.mView);
                if (cellLevel.mFragment != null) {
                    FragmentManager fm = ((Activity) (mLevelLayout.getContext()))
                            .getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(cellLevel.mFragment);
                    ft.commitAllowingStateLoss();
                    mCells.remove(level);
                    if (mCurrentLevel == level) {
                        mCurrentLevel--;
                    }
                }
            }
        }
    }

    public int getCurrentLevel() {
        return mCurrentLevel;
    }

    /**
     * Compares by identity with the level-0 container; a cell must be stored at key 0.
     */
    public boolean isZeroLevelView(View view) {
        return view == mCells.get(0).mView;
    }

    /**
     * Checks against the container one level below the current; at the tab level it checks level 0
     * instead.
     */
    public boolean isSecondLevelView(View view) {
        if (mCurrentLevel == 0) {
            return view == mCells.get(0).mView;
        }
        return view == mCells.get(mCurrentLevel - 1).mView;
    }

    /**
     * Identity check against the current level's container; a cell must exist at the current
     * level.
     */
    public boolean isTopLevelView(View view) {
        return view == mCells.get(mCurrentLevel).mView;
    }

    public boolean isTabLevel() {
        return mCurrentLevel == 0;
    }

    private void log(String message) {
        LogUtil.d(TAG, "[levellayout] " + message);
    }
}
