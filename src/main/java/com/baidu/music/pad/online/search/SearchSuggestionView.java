/*
 * Fetches search suggestions for a keyword on a background AsyncTask and shows them in a drop-down
 * list. Each loadSug cancels the previous task before starting a new one, so only the newest
 * keyword's result reaches the list. A finished task builds a fresh SuggestionAdapter with its
 * keyword and the listener from the latest loadSug call. A null result instead dismisses the
 * shared search window, as does a touch-down outside the list.
 */
package com.baidu.music.pad.online.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.music.common.model.SearchSuggestion;
import com.baidu.music.pad.R;
import com.baidu.music.pad.online.search.adapter.OnSearchBarActionListener;
import com.baidu.music.pad.online.search.adapter.SuggestionAdapter;

public class SearchSuggestionView extends LinearLayout {

	private ListView mListView;
	private MusicSearchSugTask mSearchSugTask;
	private OnSearchBarActionListener mListener;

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
	}

	public void setAdapter(SuggestionAdapter adapter) {
		// A null adapter is ignored, which keeps the current list content.
		if (adapter != null) {
			mListView.setAdapter(adapter);
		}
	}

	public void loadSug(String sugKeys, OnSearchBarActionListener listener) {
		mListener = listener;
		cancelRequest();
		mSearchSugTask = new MusicSearchSugTask();
		mSearchSugTask.execute(sugKeys);
	}

	private void cancelRequest() {
		if (mSearchSugTask != null) {
			// cancel(true) may interrupt the running fetch. The field is cleared so a later
			// cancelRequest finds nothing to cancel.
			mSearchSugTask.cancel(true);
			mSearchSugTask = null;
		}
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

	class MusicSearchSugTask extends AsyncTask<String, Void, SearchSuggestion> {

		private String keyword;

		@Override
		protected SearchSuggestion doInBackground(String... params) {
			// Only the first parameter is used. It is kept in a field so onPostExecute, on the UI
			// thread, can give the adapter the keyword that produced this result.
			keyword = params[0];
			SearchSuggestion sug = SearchController.getSearchSuggestion(keyword);
			if (sug == null) {
				sug = null;
			}
			return sug;
		}

		@Override
		protected void onPostExecute(SearchSuggestion result) {
			// 处理搜索建议
			if (!this.isCancelled()) {
				if (result == null) {
					SearchWindow.getInstance().dismiss();
				} else {
					SuggestionAdapter adapter = new SuggestionAdapter(getContext(), result, mListener);
					adapter.setKeyword(keyword);
					setAdapter(adapter);
				}
			}
		}
	}

}
