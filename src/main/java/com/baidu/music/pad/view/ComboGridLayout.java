/*
 * Titled grid container: it inflates a title TextView and a GridLayout. setAdapter passes the grid
 * to the ComboGridAdapter and shows that adapter's title.
 */
package com.baidu.music.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.pad.R;

public class ComboGridLayout extends RelativeLayout {

	private TextView mTxtTitle;
	private GridLayout mGridLayout;
	private ComboGridAdapter mAdapter;
	
	public ComboGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComboGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComboGridLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.combo_grid_layout, this);
		mTxtTitle = (TextView) findViewById(R.id.grid_title);
		mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
	}
	
	/**
	 * Cell capacity is columns times rows, so 3 columns by 2 rows gives 6. It is 0 when the layout
	 * has no grid.
	 */
	public int getGridCount() {
		return mGridLayout == null ? 0 : mGridLayout.getColumnCount()*mGridLayout.getRowCount();
	}
	
	/**
	 * The adapter must not be null, since it is used right away.
	 */
	public void setAdapter(ComboGridAdapter adapter) {
		mAdapter = adapter;
		mAdapter.setGridLayout(mGridLayout);
		mTxtTitle.setText(adapter.getTitle());
	}

	public void onDestroy() {
		
	}

}
