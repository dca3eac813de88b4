/*
 * Titled grid container that inflates a title text and a GridLayout. setAdapter passes that grid
 * to the adapter and shows the adapter's title, and filling the cells is left to the adapter.
 * getGridCount reports how many cells the grid holds.
 */
package com.baidu.music.pad.widget;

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
        LayoutInflater.from(getContext()).inflate(
                R.layout.combo_grid_layout, this);
        mTxtTitle = (TextView) findViewById(R.id.grid_title);
        mGridLayout = (GridLayout) findViewById(R.id.grid_layout);

    }

    /**
     * Capacity is columns times rows: for example, 3 columns by 2 rows gives 6. It is 0 when the
     * layout has no grid.
     */
    public int getGridCount() {
        return mGridLayout == null ? 0 : mGridLayout.getColumnCount()
                * mGridLayout.getRowCount();
    }

    /**
     * A null adapter throws a NullPointerException here. The adapter receives the grid before its
     * title is read.
     */
    public void setAdapter(ComboGridAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setGridLayout(mGridLayout);
        mTxtTitle.setText(adapter.getTitle());
    }

    public void onDestroy() {
    }
}
