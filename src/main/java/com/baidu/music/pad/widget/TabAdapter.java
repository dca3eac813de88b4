/*
 * Holds the selected tab index, -1 before any selection, and reports whether the last selection
 * changed it; subclasses supply the fragments.
 */
package com.baidu.music.pad.widget;

import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.base.WorkFragment;

public abstract class TabAdapter {

    private int mCurrentTab = -1;
    
    private boolean mNeedUpdate;

    /**
     * Selecting the same index again clears the flag, so only a change marks an update.
     */
    void setCurrentTab(int startTab) {
        if (mCurrentTab != startTab) {
            mCurrentTab = startTab;
            mNeedUpdate = true;
        } else {
            mNeedUpdate = false;
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    public abstract WorkFragment getCurrentFragment();

    public abstract UserFragment getTabFragment(int position);
}
