/*
 * Shows search suggestions for the typed keyword in a dropdown list. loadSug cancels any earlier
 * request and starts an AsyncTask. The task fetches suggestions through SearchController off the
 * main thread, then either shows them in a SuggestionAdapter tagged with the keyword or dismisses
 * the SearchWindow when there are none. Touch handling matches the history view: a drag past the
 * slop closes the input method, and a press outside the list closes the dropdown.
 */
package com.baidu.music.pad.uifragments.level1.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.music.common.model.SearchSuggestion;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level1.search.adapter.OnSearchBarActionListener;
import com.baidu.music.pad.uifragments.level1.search.adapter.SuggestionAdapter;

public class SearchSuggestionView extends LinearLayout{
	private ListView mListView;
	private OnSearchBarActionListener mListener;
	private MusicSearchSugTask mSearchSugTask;
	private int mTouchSlop;
	private SearchBar mSearchBar;
	// 按下时的y坐标
	private float mStartY;

	public SearchSuggestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchSuggestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchSuggestionView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.search_dropdown_layout, this, true);
		mListView = (ListView) findViewById(R.id.search_dropdown_list);
		// 获取控件可以被触发拖动的最小距离，低于这个距离将会忽略
		ViewConfiguration configuration = ViewConfiguration.get(getContext());  
		mTouchSlop = configuration.getScaledTouchSlop();
	}
	
	/**
	 * 设置适配
	 * @param adapter
	 */
	public void setAdapter(SuggestionAdapter adapter) {
		// A null adapter is ignored, so the previous suggestions stay on screen.
		if (adapter != null) {
			mListView.setAdapter(adapter);
		}
	}
	
	/**
	 * 加载sug
	 * @param keys
	 * @param listener
	 */
	public void loadSug(String keys, OnSearchBarActionListener listener) {
		// The listener is stored before the task starts because onPostExecute reads it when it
		// builds the adapter.
		this.mListener = listener;
		// 取消请求
		cancelRequest();
		// The earlier request is cancelled first so that a slower old response cannot replace
		// newer suggestions. A new task is built each time because an AsyncTask instance can only
		// be executed once.
		mSearchSugTask = new MusicSearchSugTask();
		mSearchSugTask.execute(keys);
	}
	
	/**
	 * 取消请求
	 */
	private void cancelRequest() {
		// 取消请求
		if (mSearchSugTask != null) {
			mSearchSugTask.cancel(true);
			mSearchSugTask = null;
		}
	}

	class MusicSearchSugTask extends AsyncTask<String, Void, SearchSuggestion> {
		/**
		 * Keeps the keyword so the adapter can be told which text the suggestions match.
		 */
		private String keyword;
		@Override
		protected SearchSuggestion doInBackground(String... params) {
			// Only the first parameter is used.
			keyword = params[0];
			SearchSuggestion result = SearchController.getSearchSuggestion(keyword);
			if (result == null) {
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(SearchSuggestion result) {
			if (!isCancelled()) {
				if (result == null) {
					// A null result closes the whole dropdown rather than showing an empty list.
					SearchWindow.getInstance().dismiss();
				} else {
					// 显示数据
					SuggestionAdapter adapter = new SuggestionAdapter(getContext(), result, mListener);
					adapter.setKeyword(keyword);
					setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		final int action = ev.getAction();
		// As in the history view, the list area is measured from this view's origin using the
		// list's width and height.
		if (x >= 0 && x < mListView.getWidth() && y >= 0 && y < mListView.getHeight()) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					mStartY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float y1 = ev.getY();
					// The move is measured from the y recorded at the last press inside the list
					// and must exceed the scaled touch slop.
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
			if (action == MotionEvent.ACTION_DOWN) {
				// 在列表之外按下时关闭菜单
				SearchWindow.getInstance().dismiss();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setSearchBar(SearchBar mSearchBar) {
		this.mSearchBar = mSearchBar;
	}
}
