/*
 * BaseAdapter base for DynamicGridLayout, which hands it its GridLayout through setGridLayout.
 */
package com.baidu.music.pad.view;

import android.widget.BaseAdapter;
import android.widget.GridLayout;

public abstract class DynamicGridAdapter extends BaseAdapter {

	protected GridLayout mGridLayout;
	
	public void setGridLayout(GridLayout layout) {
		mGridLayout = layout;
	}

	public void onDestroy() {

	}
}
