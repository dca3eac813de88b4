/*
 * Hosts the search result screen: a list, a tip text that replaces the list for messages, and a
 * header view for a matched album or artist. Callers supply an adapter, footers and a
 * SearchResult, and switch between the list and the tip. Any scroll that leaves the idle state
 * closes the input method and the drop-down through the SearchBar set with setSearchBar. So does
 * any touch intercepted while the search bar's drop-down is open.
 */
package com.baidu.music.pad.online.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.SearchResult;
import com.baidu.music.common.view.MyListView;
import com.baidu.music.pad.R;
import com.baidu.music.uiaction.OnUIIntentListener;

public class SearchResultView extends FrameLayout implements AbsListView.OnScrollListener {

	// 搜索结果列表
	private MyListView mListView;
	private TextView mTxtTip;
	private SearchResultHeaderView mHeader;
	
	private SearchBar mSearchBar;

	public SearchResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchResultView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.search_result_list_view, this, true);
		mListView = (MyListView) this.findViewById(R.id.search_result_list_view);
		mTxtTip = (TextView) this.findViewById(R.id.search_result_txt_tip);
		mHeader = (SearchResultHeaderView) this.findViewById(R.id.search_result_head_view);
		mListView.setOnScrollListener(this);
		mListView.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reports true only when this touch closed the drop-down window.
				boolean ret = false;
				if (mSearchBar != null && mSearchBar.isShowWindow()) {
					mSearchBar.closeInputMethodAndSearchWindow();
					ret = true;
				}
				return ret;
			}
		});
	}

	public void setUIIntentCallback(OnUIIntentListener listener) {
		mHeader.setOnUIIntentListener(listener);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
	}
	
	public void setSelection(int pos) {
		mListView.setSelection(pos);
	}

	public void showTxtTip(int resId) {
		// Only the list and the tip are switched; the header keeps its current visibility.
		mListView.setVisibility(View.GONE);
		mTxtTip.setVisibility(View.VISIBLE);
		mTxtTip.setText(resId);
	}
	
	public void showReuslt() {
		mListView.setVisibility(View.VISIBLE);
		mTxtTip.setVisibility(View.GONE);
	}
	
	/**
	 * 滚动到顶部
	 */
	public void showTop() {
		mListView.setSelection(0);
	}
	
	public void setFootView(View view) {
		// Each call adds another footer to the list.
		mListView.addFooterView(view);
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	public void hideList() {
		mListView.setVisibility(View.GONE);
		// The tip keeps whatever text showTxtTip set last.
		mTxtTip.setVisibility(View.VISIBLE);
		mHeader.hide();
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	public void setResultData(SearchResult searchResult) {
		// Both setters run even for null values. When both exist, the artist's text and image load
		// after the album's and overwrite them. The header shows if either one is available.
		mHeader.setAlbum(searchResult.mAlbum);
		mHeader.setArtist(searchResult.mArtist);
		if (BaseObject.isAvailable(searchResult.mAlbum)
				|| BaseObject.isAvailable(searchResult.mArtist)) {
			mHeader.show();
		} else {
			mHeader.hide();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging both trigger this; returning to idle does nothing.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mSearchBar != null) {
			mSearchBar.closeInputMethodAndSearchWindow();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}
	
	public void setSearchBar(SearchBar searchBar) {
		mSearchBar = searchBar;
	}

}
