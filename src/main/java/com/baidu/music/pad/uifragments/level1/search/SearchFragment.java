/*
 * Search screen that ties the SearchBar to paged results from SearchController. A search from the
 * bar reaches doSearch, which checks the network and skips repeats while a request is pending or
 * when the same keywords already have results. For a new search it saves the keywords to history
 * and requests page 1. onSearch then replaces mSearchResult, or appends to it for later pages, and
 * feeds the adapter. The footer view under the results requests the next page, an empty page with
 * a nonzero total chains on to the following one, and keywords, result and page are saved and
 * restored across recreation.
 */
package com.baidu.music.pad.uifragments.level1.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.SearchResult;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.setting.MusicPadSetting;
import com.baidu.music.pad.uifragments.level1.search.adapter.MusicSearchAdapter;
import com.baidu.music.pad.uifragments.level2.topiclist.TopicDetailFragment;
import com.baidu.music.pad.uifragments.level3.albumdetail.AlbumDetailFragment;
import com.baidu.music.pad.uifragments.level3.artistdetail.ArtistDetailFragment;
import com.baidu.music.pad.widget.LoadingView;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

public class SearchFragment extends WorkFragment implements SearchController.SearchListener, OnUIIntentListener, LayoutAdapterCallback {
    public static final String TAG = SearchFragment.class.getSimpleName();
    
    private static final String KEY_WORDS = "key_words";
    private static final String SEARCH_RESULT = "search_result";
    private static final String CURRENT_PAGE = "current_page";
    
    private LoadingView mLoadingView;
    private SearchResultView mSearchResultView;
    private MusicSearchAdapter mAdapter;

    private SearchController mController;

    private String mKeywords;
    private SearchResult mSearchResult;
    private SearchResultFooterView btnMore;
    private SearchBar mSearchBar;
    private ImageView mBackground;
    /**
     * True from the start of a new search until onSearch finishes with it; doSearch ignores new
     * searches meanwhile.
     */
    private boolean searching;
    long startTime;


    public static WorkFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        fragment.initFragment(fragment);
        
        return fragment;
    }

    @Override
    protected BaseController createController() {
        // Reuses one controller and reattaches this fragment as its listener on each call.
        if (mController == null) {
            mController = new SearchController();
        }
        mController.setControllerListener(this);
        return mController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View contentView = inflater.inflate(R.layout.search_layout, container, false);

        return contentView;
    }

    @Override
    public void onViewSetup(View view, Bundle savedInstanceState) {
        super.onViewSetup(view, savedInstanceState);

        mLoadingView = (LoadingView) view.findViewById(R.id.search_loading_view);
        mBackground = (ImageView) view.findViewById(R.id.backgroud);
        // Running out of memory while loading the background is caught, and the screen goes on
        // without that image.
        try {
            mBackground.setImageResource(R.drawable.search_bg);
        } catch (OutOfMemoryError e) {
        }

        mLoadingView.setLoadingText(R.string.searching);
        btnMore = new SearchResultFooterView(getActivity());
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNextPageSearch();
            }
        });

        mSearchBar = (SearchBar) view.findViewById(R.id.search_bar);
        mSearchBar.setCallback(new SearchBar.Callback() {
            @Override
            public void onSearch() {
                doSearch();
            }
        });
        mSearchResultView = (SearchResultView) view.findViewById(R.id.search_result);
        mSearchResultView.setFootView(btnMore);
        mSearchResultView.setSearchBar(mSearchBar);
        mSearchResultView.setUIIntentCallback(this);

        SearchSuggestionView searchSuggestionView = (SearchSuggestionView) view.findViewById(R.id.search_suggetion);
        SearchHistoryView SearchHistoryView = (SearchHistoryView) view.findViewById(R.id.search_history);

        WindowUtil.resizeRecursivelyWithPadding(view);
        hideLoading();
        // The popup views must reach the bar before focusShowWindow; otherwise showing the popup
        // finds no view and does nothing.
        mSearchBar.setSugAndHistoryView(SearchHistoryView, searchSuggestionView);
        mSearchBar.focusShowWindow();

        if (savedInstanceState != null) {
            mSearchResult = (SearchResult) savedInstanceState.getSerializable(SEARCH_RESULT);
            mKeywords = savedInstanceState.getString(KEY_WORDS);
            log("restore searchkey = " + mKeywords);
            // currentPage is 1 here, so onSearch replaces rather than appends the restored result;
            // the saved page is restored after it.
            if (mSearchResult != null && mSearchResult.isAvailable()) {
                log("restore searchresult = " + mSearchResult.toString());
                onSearch(mSearchResult);
                currentPage = savedInstanceState.getInt(CURRENT_PAGE, 1);
            }
        }
    }

    private void doSearch() {
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showNetFailToast(getActivity());
        } else {
            if (!searching) {// 正在搜索，不响应主动搜索，防连击,粘贴复制快捷键重复输入
                // Closing the popup first clears the bar's popup flag, so setting the field text
                // below does not reopen it.
                mSearchBar.closeInputMethodAndSearchWindow();
                searching = true;
                String keywords = mSearchBar.getKeywords();
                // Keywords are trimmed before the comparison, so " abc " counts as a repeat of an
                // earlier "abc" search.
                keywords = TextUtil.trim(keywords);
                if (TextUtil.isEmpty(keywords)) {
                    TipHelper.showToastTip(R.string.search_empty_keywords);
                    searching = false;
                } else if (keywords.equals(mKeywords) && BaseObject.isAvailable(mSearchResult)) {
                    TipHelper.showToastTip(getString(R.string.searched, keywords));
                    mSearchBar.searching(keywords);
                    searching = false;
                } else {
                    mKeywords = keywords;
                    LogUtil.d(TAG, "doSearch : " + keywords);
                    //保存进搜索历史表
                    MusicPadSetting.getInstance().addSearchHistory(keywords);
                    // A new search restarts at page 1 so onSearch replaces rather than appends.
                    currentPage = 1;
                    mController.search(keywords, currentPage, onePageCount);
                    mSearchBar.searching(keywords);
                    showSearchLoading();
                }
            }
        }
    }

    private void showSearchLoading() {
        mLoadingView.show();
        mSearchResultView.hide();
    }
    
    private void showSearchResultView(){
        mLoadingView.hide();
        mSearchResultView.show();
    }

    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        WorkFragment fragment = null;
        // Data types 1, 2 and 3 open artist, album and topic details; any other type yields null.
        switch (entry.getDataType()) {
            case 1:
                fragment = ArtistDetailFragment.newInstance();
                break;
            case 2:
                fragment = AlbumDetailFragment.newInstance();
                break;
            case 3:
                fragment = TopicDetailFragment.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    private void setAdapter() {
        // Does nothing once the fragment is removed. The first result creates the adapter and
        // scrolls to the top, and later ones, such as appended pages, swap the list into the same
        // adapter.
        if (!isRemoved()) {// 此页面还在
            if (mSearchResult.mCount == 0) {
                mSearchResultView.showTxtTip(R.string.search_fail_tip);
            } else {
                mSearchResultView.setResultData(mSearchResult);
                if (mAdapter == null) {
                    mAdapter = new MusicSearchAdapter(getActivity(), mSearchResult.mItems);
                    mSearchResultView.setAdapter(mAdapter);
                    mSearchResultView.showTop();
                } else {
                    mAdapter.setMusicList(mSearchResult.mItems);
                    mAdapter.notifyDataSetChanged();
                }

                mSearchResultView.showReuslt();
            }
        }
    }
    
    private void showContent() {
        mSearchResultView.showReuslt();
    }
    
    private void onDataLoadSuccess() {
        LogUtil.d(TAG, "onDataLoadSuccess");
        hideLoading();
        hideNetworkFail();
        showContent();
    }

    @Override
    public void onIntentPlay(UIIntentEntry entry) {
        int type = entry.getDataType();
        String key = entry.getDataKey();
        // Types 1, 2, 3 and 7 start playback of an artist, album, topic or category by key; other
        // types are ignored.
        switch (type) {
            case 1:
                AudioPlayHelper.playArtist(key);
                break;
            case 2:
                AudioPlayHelper.playAlbum(key);
                break;
            case 3:
                AudioPlayHelper.playTopic(key);
                break;
            case 7:
                AudioPlayHelper.playCategory(key);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntentRedirect(UIIntentEntry entry) {
        nextLevel(entry);
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onCallback(Object... args) {
        LogUtil.d(TAG, "onCallback render ui isRemoved() : " + isRemoved() + " fragment : " + this);
    	// Renders only while the fragment is not removed; a callback after removal is only logged.
    	if (!isRemoved()) {
    		LogUtil.d(TAG, "onCallback render ui xxxx..");
    		onDataLoadSuccess();
    	}
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the keyboard and the search popup together with the view.
		mSearchBar.destroyView();
	}
    
    
    @Override
	public void onSearch(SearchResult result) {
        LogUtil.d(TAG, "onSearch : " + result);

        // Handles each page response. For the footer, page 2 of size 50 covers 100 results, so a
        // total of 120 keeps the load-more footer visible and a total of 90 hides it.
        showSearchResultView();
        btnMore.setLoading(false);
        if (BaseObject.isAvailable(result) && result.getItems() != null
                && result.getItems().size() != 0) {
            int maxResultsPerPage = currentPage * onePageCount;
            if (maxResultsPerPage >= result.mCount) {
                btnMore.setVisibility(View.GONE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
            }
            // Page 1, or having no earlier result, replaces mSearchResult; later pages are
            // appended to it.
            if (currentPage != 1 && mSearchResult != null) {
                mSearchResult.addSearchResult(result);
            } else {
                mSearchResult = result;
            }
            setAdapter();

            searching = false;
        } else if (result == null || result.mCount == 0) {
            mSearchResultView.showTxtTip(R.string.search_fail_tip);
            searching = false;
        } else {// data error, but count is not zero, so we need to load more
            // The page had no usable items, for instance all were filtered out, but the total is
            // nonzero. On page 1 the old result is dropped so the next page's result replaces it.
            // A total of 120 on page 1 exceeds 50, so page 2 is requested while searching stays
            // true.
            if (currentPage == 1) {
                mSearchResult = null;
            }
            if (result.mCount > currentPage * onePageCount) {
                doNextPageSearch();
            } else {
                searching = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log("save searchkey = " + mKeywords);
        // Keywords are saved only when non-empty; the page is saved only together with a result,
        // because restore reads it only then.
        if (!TextUtil.isEmpty(mKeywords)) {
            outState.putString(KEY_WORDS, mKeywords);
        }
        if (mSearchResult != null) {
            log("save searchresult = " + mSearchResult.toString());
            outState.putSerializable(SEARCH_RESULT, mSearchResult);
            outState.putInt(CURRENT_PAGE, currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }
    
    
    /**
     * Page most recently requested, starting at 1; onSearch uses it to choose between append and
     * replace and to compute how many results the pages so far cover.
     */
    private int currentPage = 1;// 当前page
    private int onePageCount = 50;// 一页大小
    
    private void doNextPageSearch(){
        // currentPage is pre-incremented, so onSearch sees the page that was requested; onSearch
        // also clears the footer's loading state.
        btnMore.setLoading(true);
        mController.search(mKeywords, ++currentPage, onePageCount);
    }
}
