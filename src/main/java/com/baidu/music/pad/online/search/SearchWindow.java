/*
 * Keeps one lazily created drop-down window shared by the search views, which reach it through
 * getInstance to dismiss it. showSuggestion and showHistory record the mode, keyword and listener
 * before calling show. createContentView reads those fields to build either a history list or a
 * suggestion list that starts loading at once.
 */
package com.baidu.music.pad.online.search;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.music.pad.online.search.adapter.HistoryAdapter;
import com.baidu.music.pad.online.search.adapter.OnSearchBarActionListener;
import com.baidu.music.pad.window.DropDownWindow;

public class SearchWindow extends DropDownWindow {

	private static SearchWindow mInstance;

	private String mSugKeys;
	private OnSearchBarActionListener mListener;

	public boolean mIsShowHistory;
	private SearchSuggestionView mSuggestionView;
	private SearchHistoryView mSearchHistoryView;

	private SearchWindow() {
	}

	public static SearchWindow getInstance() {
		if (mInstance == null) {
			mInstance = new SearchWindow();
		}
		return mInstance;
	}

	public void showSuggestion(Context context, View anchorView, String sugKeys, OnSearchBarActionListener listener) {
		mIsShowHistory = false;
		mSugKeys = sugKeys;
		mListener = listener;
		show(context, anchorView, listener);
	}

	public void showHistory(Context context, View anchorView, OnSearchBarActionListener listener) {
		mIsShowHistory = true;
		// Keeps the previous mSugKeys; history mode never reads it.
		mListener = listener;
		show(context, anchorView, listener);
	}

	@Override
	public View createContentView(Context context) {
		View contentView;
		if (mIsShowHistory) {
			contentView = createHistoryView(context);
		} else {
			contentView = createSuggestionView(context);
		}
		return contentView;
	}

	@Override
	public PopupWindow createPopupWindow(Context context) {
		PopupWindow popupWindow = super.createPopupWindow(context);
		// Clears any touch interceptor the base class installed on the popup.
		popupWindow.setTouchInterceptor(null);
		return popupWindow;
	}

	/**
	 * Each build makes a new view and adapter, replacing the earlier history view reference.
	 */
	private View createHistoryView(Context context) {
		mSearchHistoryView = new SearchHistoryView(context);
		HistoryAdapter adapter = new HistoryAdapter(context, mListener);
		mSearchHistoryView.setAdapter(adapter);
		return mSearchHistoryView;
	}

	private View createSuggestionView(Context context) {
		mSuggestionView = new SearchSuggestionView(context);
		mSuggestionView.loadSug(mSugKeys, mListener);
		return mSuggestionView;
	}

}
