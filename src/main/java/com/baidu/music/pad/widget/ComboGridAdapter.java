/*
 * Base for adapters that fill a GridLayout handed to them by ComboGridLayout and supply the title
 * shown above it.
 */
package com.baidu.music.pad.widget;

import android.widget.BaseAdapter;
import android.widget.GridLayout;

public abstract class ComboGridAdapter extends BaseAdapter {
    protected GridLayout mGridLayout;

    public void setGridLayout(GridLayout gridLayout) {
        mGridLayout = gridLayout;
    }

    public abstract String getTitle();

    public void onDestroy() {

    }
}
