/*
 * BaseAdapter base for ComboGridLayout, which hands it the GridLayout; subclasses also provide the
 * grid title.
 */
package com.baidu.music.pad.view;

import android.widget.BaseAdapter;
import android.widget.GridLayout;

public abstract class ComboGridAdapter extends BaseAdapter {

	protected GridLayout mGridLayout;
	
	public void setGridLayout(GridLayout layout) {
		mGridLayout = layout;
	}

	public abstract String getTitle();

	public void onDestroy() {

	}
}
