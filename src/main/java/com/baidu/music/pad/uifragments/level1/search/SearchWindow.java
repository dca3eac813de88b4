/*
 * Keeps one shared dropdown that shows either the search history or suggestions for typed keys.
 * showHistory and showSuggestion store the mode flag, keys and listener before calling show, and
 * createContentView and its helpers read those fields to build the matching view. Each view built
 * this way is a fresh instance with a fresh adapter or request.
 */
package com.baidu.music.pad.uifragments.level1.search;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.music.pad.uifragments.level1.search.adapter.HistoryAdapter;
import com.baidu.music.pad.uifragments.level1.search.adapter.OnSearchBarActionListener;
import com.baidu.music.pad.window.DropDownWindow;

public class SearchWindow extends DropDownWindow {
	private static SearchWindow mInstance;
	private OnSearchBarActionListener mListener;
	public boolean mIsShowHistory;
	private SearchHistoryView mSearchHistoryView;
	private SearchSuggestionView mSuggestionView;
	private String mSugKeys;

	private SearchWindow() {}
	
	/**
	 * Created lazily on first use and then reused for the whole process.
	 */
	public static SearchWindow getInstance() {
		if (mInstance == null) {
			mInstance = new SearchWindow();
		}
		return mInstance;
	}

	public void showSuggestion(Context context, View anchor, String sugKeys, OnSearchBarActionListener listener) {
		// Set before show because createContentView reads the mode, keys and listener to pick and
		// build the content.
		this.mIsShowHistory = false;
		this.mSugKeys = sugKeys;
		this.mListener = listener;
		show(context, anchor, listener);
	}
	
	public void showHistory(Context context, View anchor, OnSearchBarActionListener listener) {
		this.mIsShowHistory = true;
		this.mListener = listener;
		show(context, anchor, listener);
	}

	@Override
	public View createContentView(Context context) {
		View content;
		if (mIsShowHistory) {
			content = createHistoryView(context);
		} else {
			content = createSuggestionView(context);
		}
		return content;
	}
	
	@Override
	public PopupWindow createPopupWindow(Context context) {
		PopupWindow window = super.createPopupWindow(context);
		// Passing null removes any touch interceptor set on the popup, so touches reach the
		// content views, whose own dispatchTouchEvent closes the window on presses outside the
		// list.
		window.setTouchInterceptor(null);
		return window;
	}

	/**
	 * 创建历史记录view
	 * @param context
	 * @return
	 */
	private View createHistoryView(Context context) {
		// A new history view and adapter are built each time, so the list reflects the history as
		// saved at that moment.
		mSearchHistoryView = new SearchHistoryView(context);
		// 适配器
		HistoryAdapter adapter = new HistoryAdapter(context, mListener);
		mSearchHistoryView.setAdapter(adapter);
		return mSearchHistoryView;
	}
	
	/**
	 * 创建sug view
	 * @param context
	 * @return
	 */
	private View createSuggestionView(Context context) {
		mSuggestionView = new SearchSuggestionView(context);
		// Loading starts while the view is being created, so suggestions can arrive once the popup
		// is showing, or the popup is dismissed when there are none.
		mSuggestionView.loadSug(mSugKeys, mListener);
		return mSuggestionView;
	}
}
