/*
 * Holds the search result list, its album/artist header and a tip text used in place of the list.
 * While the SearchBar's dropdown is open, a touch on the list or on the header closes the input
 * method and the dropdown, and reports that touch as handled. Scrolling the list also closes them.
 * The show and hide helpers switch between the list and the tip, and setResultData decides whether
 * the header is visible.
 */
package com.baidu.music.pad.uifragments.level1.search;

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

public class SearchResultView extends FrameLayout implements AbsListView.OnScrollListener{
	private MyListView mListView;
	private SearchResultHeaderView mHeader;
	private SearchBar mSearchBar;
	private TextView mTxtTip;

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
		LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_view, this, true);
		mListView = (MyListView) findViewById(R.id.search_result_list_view);
		mTxtTip = (TextView) findViewById(R.id.search_result_txt_tip);
		mHeader = (SearchResultHeaderView) findViewById(R.id.search_result_head_view);
		// 设置滚动监听
		mListView.setOnScrollListener(this);
		
		// 设置触摸劫持监听
		mListView.setTouchInterceptor(new View.OnTouchListener() {
			
			// Returns true only when the dropdown was open and has just been closed; with no
			// SearchBar set, touches are never intercepted.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//判断搜索框是否打开
				boolean isShow = false;
				if (mSearchBar != null && mSearchBar.isShowWindow()) {
					isShow = true;
					mSearchBar.closeInputMethodAndSearchWindow();
				}
				return isShow;
			}
		});
		
		// 头部添加触摸劫持监听
		mHeader.setTouchInterceptor(new View.OnTouchListener() {
			
			// Returning true makes the header's dispatchTouchEvent consume the touch, so the tap
			// that closes the dropdown does not also trigger a header click.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//判断搜索框是否打开
				boolean isShow = false;
				if (mSearchBar != null && mSearchBar.isShowWindow()) {
					isShow = true;
					mSearchBar.closeInputMethodAndSearchWindow();
				}
				return isShow;
			}
		});
	}
	
	/**
	 * 设置点击监听
	 * @param l
	 */
	public void setUIIntentCallback(OnUIIntentListener l) {
		mHeader.setOnUIIntentListener(l);
	}
	
	/**
	 * 设置适配器
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
	}
	
	/**
	 * 设置选中位置
	 * @param idx
	 */
	public void setSelection(int idx) {
		mListView.setSelection(idx);
	}
	
	/**
	 * Only the list is swapped for the tip; the header keeps its current visibility, unlike
	 * hideList.
	 */
	public void showTxtTip(int resId) {
		mListView.setVisibility(View.GONE);
		mTxtTip.setVisibility(View.VISIBLE);
		mTxtTip.setText(resId);
	}
	
	public void showReuslt() {
		mListView.setVisibility(View.VISIBLE);
		mTxtTip.setVisibility(View.GONE);
	}
	
	public void showTop() {
		mListView.setSelection(0);
	}

	public void setFootView(View footView) {
		mListView.addFooterView(footView);
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	/**
	 * Unlike showTxtTip, this also hides the header and does not change the tip's text.
	 */
	public void hideList() {
		mListView.setVisibility(View.GONE);
		mTxtTip.setVisibility(View.VISIBLE);
		mHeader.hide();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * 设置头部的显示
	 * @param searchResult
	 */
	public void setResultData(SearchResult searchResult) {
		// Both setters always run, so a null album or artist clears the stored value and the
		// header's actions follow only what this result holds.
		mHeader.setAlbum(searchResult.mAlbum);
		mHeader.setArtist(searchResult.mArtist);
		
		// The header is shown when at least one of the two is available. For example, an available
		// album with a null artist shows the album, and play and redirect then use the album.
		if (BaseObject.isAvailable(searchResult.mAlbum) || BaseObject.isAvailable(searchResult.mArtist)) {
			mHeader.show();
		} else {
			mHeader.hide();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//隐藏windows
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Any non-idle state, whether touch scrolling or a fling, closes the input method and
			// the dropdown.
			if (mSearchBar != null) {
				mSearchBar.closeInputMethodAndSearchWindow();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Without a SearchBar, the touch interceptors and the scroll listener do nothing.
	 */
	public void setSearchBar(SearchBar searchBar) {
		this.mSearchBar = searchBar;
	}
}
