/*
 * Shows the saved search history as a dropdown list whose footer button clears that history.
 * setAdapter and update both set the footer from the adapter's item count: disabled with the empty
 * text when there are no items, enabled with the clear text otherwise. dispatchTouchEvent watches
 * every touch. A drag inside the list past the touch slop closes the SearchBar's input method, and
 * a press outside the list dismisses the shared SearchWindow. Every event is then passed on to the
 * normal dispatch.
 */
package com.baidu.music.pad.uifragments.level1.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.music.pad.R;
import com.baidu.music.pad.setting.MusicPadSetting;
import com.baidu.music.pad.uifragments.level1.search.adapter.HistoryAdapter;
import com.baidu.music.pad.uifragments.level1.search.adapter.OnSearchBarActionListener;

public class SearchHistoryView extends LinearLayout{
	private ListView mListView;
	private SearchResultFooterView mClearAll;
	private HistoryAdapter mAdapter;
	private SearchBar mSearchBar;
	private int mTouchSlop;
	// 按下时的y坐标
	private float mStartY;
	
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
		// The footer is added in init, before any adapter is set, because ListView on older
		// platform versions refuses footers added after setAdapter.
		mListView.addFooterView(mClearAll);
		
		ViewConfiguration configuration = ViewConfiguration.get(getContext());  
		// The touch slop is in pixels scaled for screen density; a vertical drag must go further
		// than this to count as a scroll.
		mTouchSlop = configuration.getScaledTouchSlop();
		
		// The click handler uses mAdapter, so setAdapter or update must have run before the footer
		// can be clicked; re-running setAdapter afterwards makes the footer switch to the empty
		// state.
		mClearAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用历史记录清除功能
				MusicPadSetting.getInstance().clearSearchHistory();
				// 数据适配器重新加载
				mAdapter.reload();
				// 列表重新更新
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
	
	/**
	 * Sets the footer state before attaching the list. For example, an adapter with 0 items gives
	 * a disabled footer with the empty text, and 3 items give an enabled footer with the clear
	 * text.
	 */
	public void setAdapter(HistoryAdapter adapter) {
		mAdapter = adapter;
		// 清除按钮，根据条目数量改变状态
		int count = mAdapter.getCount();
		if (count == 0) {
			showEmptyView();
		} else {
			showContentView();
		}
		mListView.setAdapter(adapter);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		final int action = ev.getAction();
		// x and y are in this view's coordinates but are checked against the list's size, so the
		// list area is the rectangle starting at this view's origin.
		if (x >= 0 && x < mListView.getWidth() && y >= 0 && y < mListView.getHeight()) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					mStartY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float y1 = ev.getY();
					// With a slop of 16 px, a press at y=100 then a move to y=120 gives 20 > 16,
					// which closes the input method; a move to y=110 does nothing.
					if (Math.abs(y1 - mStartY) > mTouchSlop) {
						// 关闭输入法
						if (mSearchBar != null) {
							mSearchBar.closeInputMethod();
						}
					}
					break;
				default:
					break;
			}
		} else {
			// 在列表之外按下时关闭菜单
			if (action == MotionEvent.ACTION_DOWN) {
				SearchWindow.getInstance().dismiss();
			}
		}
		// Events are never consumed here; the checks above only have side effects.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The first call builds the adapter from context and listener. Later calls ignore both
	 * arguments, reload the same adapter and refresh the footer in place.
	 */
	public void update(Context context , OnSearchBarActionListener listener) {
		if (mAdapter == null) {
			mAdapter = new HistoryAdapter(context, listener);
			// 设置适配器
			setAdapter(mAdapter);
		} else {
			mAdapter.reload();
			// 清除按钮，根据条目数量改变状态
			int count = mAdapter.getCount();
			if (count == 0) {
				showEmptyView();
			} else {
				showContentView();
			}
			// 更新显示的内容
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setSearchBar(SearchBar mSearchBar) {
		this.mSearchBar = mSearchBar;
	}
}
