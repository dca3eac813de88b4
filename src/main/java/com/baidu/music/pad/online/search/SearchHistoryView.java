/*
 * Shows saved search history as a drop-down list whose footer button clears all entries. The
 * adapter arrives through setAdapter or is created on the first update. Both paths switch the
 * footer between an enabled clear label and a disabled empty label, based on the adapter's count.
 * Clearing goes to the shared settings store, then reloads and reattaches the same adapter so the
 * list and footer agree. A touch-down outside the list's bounds dismisses the shared search
 * window.
 */
package com.baidu.music.pad.online.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.music.pad.R;
import com.baidu.music.pad.online.search.adapter.HistoryAdapter;
import com.baidu.music.pad.online.search.adapter.OnSearchBarActionListener;
import com.baidu.music.pad.setting.MusicPadSetting;

public class SearchHistoryView extends LinearLayout {

	private ListView mListView;
	private SearchResultFooterView mClearAll;
	private HistoryAdapter mAdapter;

	public SearchHistoryView(Context context) {
		super(context);
		init();
	}

	public SearchHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.search_dropdown_layout, this, true);
		mListView = (ListView) findViewById(R.id.search_dropdown_list);
		mClearAll = new SearchResultFooterView(getContext());

		// The footer belongs to the list, so it scrolls with the entries and counts as inside the
		// list for the outside-touch test in dispatchTouchEvent.
		mListView.addFooterView(mClearAll);

		mClearAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicPadSetting.getInstance().clearSearchHistory();
				// Relies on mAdapter already being set. Reattaching through setAdapter re-checks
				// the count, so after clearing, the footer becomes the disabled empty label.
				mAdapter.reload();
				setAdapter(mAdapter);
			}

		});
	}

	public void showEmptyView() {
		mClearAll.setEnabled(false);
		mClearAll.setText(R.string.search_history_empty);
	}

	public void showContentView() {
		mClearAll.setEnabled(true);
		mClearAll.setText(R.string.search_history_clear);
	}

	public void setAdapter(HistoryAdapter adapter) {
		this.mAdapter = adapter;
		if (mAdapter.getCount() == 0) {
			showEmptyView();
		} else {
			showContentView();
		}
		mListView.setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= mListView.getWidth() || y < 0 || y >= mListView.getHeight())) {
			SearchWindow.getInstance().dismiss();
		}
		return super.dispatchTouchEvent(event);
	}

	public void update(Context context, OnSearchBarActionListener listener) {
		if (mAdapter == null) {
			mAdapter = new HistoryAdapter(context, listener);
			setAdapter(mAdapter);
		} else {
			mAdapter.reload();
			if (mAdapter.getCount() == 0) {
				showEmptyView();
			} else {
				showContentView();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

}
