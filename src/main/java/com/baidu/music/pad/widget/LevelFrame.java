/*
 * Manages a stack of up to four fragment levels inside a LevelLayout, where level 0 is the tab
 * page and each higher level gets its own LevelContainerView added to the layout. addCell builds
 * the container, gives it a fixed per-level id, attaches or only records the fragment, stores both
 * in mCells keyed by level, and then makes that level current. mCurrentLevel drives showFragment,
 * the show and hide loops and the view checks, and removeCell lowers it when the top level is
 * removed. Saved fragment states are kept in a static map keyed by fragment class name, so every
 * instance shares them.
 */
package com.baidu.music.pad.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.common.app.BaseActivity;
import com.baidu.music.common.app.IFragment;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.UserFragment;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 层级
 * 
 */
public class LevelFrame {
    private static final String TAG = LevelFrame.class.getSimpleName();

    /**
     * Levels 0 to 3 are accepted by addCell, and initContainerId has an id for exactly these four.
     */
    public static final int MAX_LEVEL = 4;
    private int mCurrentLevel;
    /**
     * Static, so entries outlive this object; there is one entry per fragment class name, and a
     * later save for the same class overwrites the earlier one.
     */
    private static Map<String, Fragment.SavedState> mLevelSaveState = new HashMap<String, Fragment.SavedState>();

    // 保持可见的层级个数（包括当前层级），更低的层级会被隐藏
    private static final int VISIBLE_COUNT = 2;

    /**
     * @return the maxLevel
     */
    public int getMaxCount() {
        return MAX_LEVEL;
    }

    /**
     * Keyed by level number; a level has an entry only after addCell and loses it in removeCell.
     */
    private Map<Integer, CellLevel> mCells = new Hashtable<Integer, CellLevel>();
    private LevelLayout mLevelLayout = null;

    public LevelFrame(LevelLayout levelLayout) {
        this.mLevelLayout = levelLayout;
    }

    /**
     * @return cell count
     */
    public int getVisiableCellCount() {
        return mCells.size();
    }

    /**
     * Pairs a level's container view with the fragment shown in it.
     */
    class CellLevel {
        public View mView;
        public UserFragment mFragment;
    }

    /**
     * Returns null for a negative level, for a level not below the number of stored cells, and for
     * a level with no entry; with cells 0 and 1 stored, level 2 gives null without a lookup.
     */
    public CellLevel getInflatedCell(int level) {
        return mCells != null && level >= 0 && level < mCells.size() ? mCells
                .get(level) : null;
    }

    /**
     * Add one cell
     * 
     * @param level
     * @param fragment
     */
    @SuppressLint("NewApi")
    public void addCell(int level, UserFragment fragment) {
        if (fragment == null) {
            LogUtil.w(TAG, "fragment is null!");
            return;
        }

        // Out-of-range levels create no container and no cell, yet the current level below is
        // still set to the given value.
        if (level >= 0 && level < MAX_LEVEL) {
            ViewGroup viewContainer = createViewContainer(level, fragment);
            // The id must be set before initFragment, because the fragment transactions address
            // the container by this id.
            initContainerId(level, viewContainer);

            // 创建、依赖、替换等方式将fragment加入到老的和新的viewContainer
            initFragment(level, viewContainer, fragment);
        }
        setCurrentLevel(level);
    }

    private void setCurrentLevel(int level) {
        mCurrentLevel = level;
    }

    /**
     * 依赖、替换等方式将fragment加入到viewContainer
     * 
     * @param level
     * @param viewContainer
     * @param fragment
     */
    @SuppressLint("NewApi")
    private void initFragment(int level, ViewGroup viewContainer,
            UserFragment fragment) {
        FragmentManager mFragmentManager = ((Activity) mLevelLayout
                .getContext()).getFragmentManager();
        UserFragment fragmentShow = fragment;

        // Only level 0, or any level while the layout reports isInResumeLevel, gets a transaction
        // here; otherwise the fragment is only recorded, and showFragment later adds the current
        // level's fragment to its container.
        if (level == 0 || mLevelLayout.isInResumeLevel()) {
            fragmentShow = initLevelFragment(mFragmentManager, viewContainer,
                    fragment);
        }

        // For the tab level this may store a reused earlier fragment instead of the one passed in.
        addFrame(level, viewContainer, fragmentShow);
    }

    /**
     * Hides levels at least VISIBLE_COUNT below the current one: with mCurrentLevel 3 it visits
     * levels 1 and 0, and with 0 or 1 it does nothing. A level is hidden only when its fragment's
     * isSavedInstanceState() returns true.
     */
    public void hideInvisibleFragment() {
        if (mCurrentLevel >= VISIBLE_COUNT) {
            for (int index = mCurrentLevel - VISIBLE_COUNT; index >= 0; index--) {
                CellLevel cellLevel = getInflatedCell(index);
                if (cellLevel != null
                        && cellLevel.mFragment.isSavedInstanceState()) {
                    FragmentManager fragmentManager = ((Activity) mLevelLayout
                            .getContext()).getFragmentManager();
                    fragmentManager.beginTransaction()
                            .hide(cellLevel.mFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 显示rootActivity后所有已打开的fragment
     */
    public void showVisibleFragment() {
        // Walks from the current level down to 0 and commits one show transaction per stored cell,
        // skipping levels with no cell.
        for (int i = mCurrentLevel; i >= 0; i--) {
            CellLevel cellLevel = getInflatedCell(i);
            if (cellLevel != null) {
                FragmentManager fragmentManager = ((Activity) mLevelLayout
                        .getContext()).getFragmentManager();
                fragmentManager.beginTransaction()
                        .show(cellLevel.mFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 隐藏rootActivity后所有已打开的fragment
     */
    public void hideAll() {
        // Same downward walk as the show loop, committing a hide for each stored cell;
        // commitAllowingStateLoss lets it run even after the activity state has been saved.
        for (int i = mCurrentLevel; i >= 0; i--) {
            CellLevel cellLevel = getInflatedCell(i);
            if (cellLevel != null) {
                FragmentManager fragmentManager = ((Activity) mLevelLayout
                        .getContext()).getFragmentManager();
                fragmentManager.beginTransaction()
                        .hide(cellLevel.mFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 显示rootActivity后所有已打开的fragment
     */
    public void showAll() {
        for (int i = mCurrentLevel; i >= 0; i--) {
            CellLevel cellLevel = getInflatedCell(i);
            if (cellLevel != null) {
                FragmentManager fragmentManager = ((Activity) mLevelLayout
                        .getContext()).getFragmentManager();
                fragmentManager.beginTransaction()
                        .show(cellLevel.mFragment).commitAllowingStateLoss();
            }
        }
    }

    @SuppressLint("NewApi")
    private UserFragment initLevelFragment(FragmentManager mFragmentManager,
            ViewGroup viewContainer, UserFragment fragment) {
        UserFragment fragmentShow = fragment;
        // Every container at a level gets the same id, so this finds the fragment attached at that
        // level earlier even though viewContainer is a new view.
        Fragment preFragment = mFragmentManager.findFragmentById(viewContainer
                .getId());
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (preFragment != null) {
            // The outgoing fragment's state is saved before it is replaced, so a later fragment of
            // the same class can start from it.
            Fragment.SavedState preFragmentSavedState = mFragmentManager
                    .saveFragmentInstanceState(preFragment);
            mLevelSaveState.put(preFragment.getClass().getName(),
                    preFragmentSavedState);

            // 一级页面restore
            if (preFragment.getClass().getName()
                    .equals(fragment.getClass().getName())) {
                if (preFragment.getView() != null) {
                    ((LevelContainerView) viewContainer)
                            .addReusedView(preFragment.getView());
                    fragmentShow = (UserFragment) preFragment;
                } else {
                    ft.replace(viewContainer.getId(), fragment, fragment
                            .getClass().getName());
                }
            } else {
                ft.replace(viewContainer.getId(), fragment, fragment
                        .getClass().getName());
            }
        } else {
            ft.add(viewContainer.getId(), fragment, fragment.getClass()
                    .getName());
        }

        // The state has to be set before the fragment is added; the transaction is committed only
        // below and runs later, so a fragment passed to add or replace is not added yet here. A
        // reused fragment is already added and keeps its own state.
        Fragment.SavedState savedState = mLevelSaveState.get(fragmentShow.getClass()
                .getName());
        if (savedState != null && !fragmentShow.isAdded()) {
            fragmentShow.setInitialSavedState(savedState);
        }

        // 第二页不能压到back stack中
        ft.disallowAddToBackStack();
        ft.commitAllowingStateLoss();
        // The caller stores this returned instance, which is the reused one when the restore path
        // ran.
        return fragmentShow;
    }

    /**
     * Create view container, for adding fragment.
     * 
     * @param level
     * @return the view container level
     */
    private ViewGroup createViewContainer(int level, UserFragment fragment) {
        ViewGroup layout = null;
        if (level == 0) {
            layout = createTabView();
        } else {
            layout = createLevelView(fragment);
        }

        return layout;
    }

    /**
     * Width comes from the fragment's getScaledWidth; the tab container made by createTabView gets
     * no width here.
     */
    private ViewGroup createLevelView(UserFragment fragment) {
        LevelContainerView v = new LevelContainerView(mLevelLayout.getContext());
        v.setLayoutParamsWidth(fragment.getScaledWidth());
        mLevelLayout.addView(v);
        return v;
    }

    /**
     * 状态恢复时，记住当前要show的界面
     */
    @SuppressLint("NewApi")
    public boolean showFragment(final BaseActivity activity) {
        // Returns false at the tab level; only levels above 0 are attached here.
        if (mCurrentLevel == 0) {
            return false;
        }

        final CellLevel cellLevel = getInflatedCell(mCurrentLevel);
        if (cellLevel == null) {
            log("showFragment ....mCurrentLevel = " + mCurrentLevel);
            return false;
        }
        // No transaction is started on a finishing or destroyed activity, and false tells the
        // caller nothing was scheduled.
        if (activity.isFinishing() || activity.isDestroyed()) {
            log("showFragment .... activity is unavailable...");
            return false;
        }
        FragmentTransaction fragmentTransaction = activity
                .getFragmentManager().beginTransaction();
        Fragment fragment = activity.getFragmentManager().findFragmentById(
                cellLevel.mView.getId());
        // Add when no fragment holds the container id yet, otherwise replace whichever fragment
        // holds that id.
        if (fragment == null) {
            log("add level fragment");
            fragmentTransaction.add(cellLevel.mView.getId(), cellLevel.mFragment);
        } else {
            log("replace level fragment");
            fragmentTransaction.replace(cellLevel.mView.getId(), cellLevel.mFragment);
        }
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commitAllowingStateLoss();

        // One-shot listener: the first STATE_VIEW_CREATED callback removes it and calls
        // toggleLoading(true) on the level's container.
        cellLevel.mFragment
                .setOnFragmentLifeChangeListener(new IFragment.OnFragmentLifeChangeListener() {
                    @Override
                    public void onChange(IFragment object, int newState) {
                        if (newState == IFragment.STATE_VIEW_CREATED) {
                            cellLevel.mFragment
                                    .setOnFragmentLifeChangeListener(null);

                            ((LevelContainerView) cellLevel.mView)
                                    .toggleLoading(true);
                        }

                    }
                });
        // True only means the transaction was committed; it runs later unless
        // showFragmentImmediately forces it.
        return true;
    }

    public boolean showFragmentImmediately(final BaseActivity activity) {
        if (showFragment(activity)) {
            // Runs the queued transaction now, so the fragment is attached before this method
            // returns.
            activity.getFragmentManager().executePendingTransactions();
            return true;
        }
        return false;
    }

    private void addFrame(int level, ViewGroup viewContainer,
            UserFragment fragment) {
        CellLevel cellLevel = new CellLevel();
        cellLevel.mView = viewContainer;
        cellLevel.mFragment = fragment;
        // A second addCell for the same level overwrites the earlier entry.
        mCells.put(level, cellLevel);
    }

    /**
     * Levels outside 0 to 3 keep the container's default id.
     */
    private void initContainerId(int level, ViewGroup viewContainer) {
        if (level == 0) {
            viewContainer.setId(R.id.level_one);
        } else if (level == 1) {
            viewContainer.setId(R.id.level_two);
        } else if (level == 2) {
            viewContainer.setId(R.id.level_tree);
        } else if (level == 3) {
            viewContainer.setId(R.id.level_four);
        }
    }

    /**
     * remove the Cell from Level.
     * 
     * @param level
     * @param layout
     *            the Container be delegated.
     */
    @SuppressLint("NewApi")
    public void removeCell(int level, LevelLayout layout) {
        if (layout == null) {
            Log.d(TAG, "Adapter when remove the Cell Level:" + level
                    + " has error! Because of parent is null.");
            return;
        }

        // Level 0, the tab level, is never removed.
        if (level > 0) {
            CellLevel cellLevel = getInflatedCell(level);
            if (cellLevel != null) {
                // The view is removed from the passed layout, which need not be mLevelLayout.
                layout.removeView(cellLevel.mView);
                if (cellLevel.mFragment != null) {
                    FragmentManager mFragmentManager = ((Activity) mLevelLayout
                            .getContext()).getFragmentManager();
                    FragmentTransaction ft = mFragmentManager
                            .beginTransaction();

                    ft.remove(cellLevel.mFragment);
                    ft.commitAllowingStateLoss();

                    // The map entry and level change happen only when the cell has a fragment.
                    // Only removing the top level lowers mCurrentLevel: at level 2, removing level
                    // 2 gives 1, while removing level 1 leaves it at 2.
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
     * Throws NullPointerException if no level 0 cell is stored.
     */
    public boolean isZeroLevelView(View v) {
        return v == mCells.get(0).mView;
    }

    /**
     * Compares with the level just below the current one, or with level 0 at the tab level: at
     * level 2 it checks level 1's container.
     */
    public boolean isSecondLevelView(View v) {
        if (mCurrentLevel == 0) {
            return v == mCells.get(0).mView;
        }

        return v == mCells.get(mCurrentLevel - 1).mView;
    }

    public boolean isTopLevelView(View v) {
        return v == mCells.get(mCurrentLevel).mView;
    }

    /**
     * 是否是Tab，即零级页
     * 
     * @return
     */
    public boolean isTabLevel() {
        return mCurrentLevel == 0;
    }

    private ViewGroup createTabView() {
        LevelContainerView v0 = new LevelContainerView(mLevelLayout.getContext());

        mLevelLayout.addView(v0);
        return v0;
    }

    private void log(String txt) {
        LogUtil.i(TAG, "[levellayout] " + txt);
    }
}
