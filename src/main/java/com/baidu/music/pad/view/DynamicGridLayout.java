/*
 * Untitled counterpart of ComboGridLayout: it inflates a GridLayout and passes it to a
 * DynamicGridAdapter.
 */
package com.baidu.music.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.baidu.music.pad.R;

/**
 * 流式表格;
 *
 */
public class DynamicGridLayout extends RelativeLayout {

	private GridLayout mGridLayout;
	private DynamicGridAdapter mAdapter;
	
	public DynamicGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DynamicGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicGridLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.dynamic_grid_layout, this);
		mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
	}

	/**
	 * Capacity is columns times rows, so 4 by 3 gives 12. It is 0 when the grid view is missing.
	 */
	public int getGridCount() {
		return mGridLayout == null ? 0 : mGridLayout.getColumnCount() * mGridLayout.getRowCount();
	}
	
	/**
	 * A null adapter fails here, because setGridLayout is called right away.
	 */
	public void setAdapter(DynamicGridAdapter adapter) {
		mAdapter = adapter;
		mAdapter.setGridLayout(mGridLayout);
	}

	public void onDestroy() {
		
	}

}
