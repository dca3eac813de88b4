/*
 * A search screen that ties the SearchBar, a result list with a "more" footer, and a loading view
 * to a SearchController. The bar's callback runs doSearch, which checks the network and the
 * keywords and then requests page 1. The controller answers through onSearch, which replaces or
 * extends mSearchResult, shows or hides the footer, and builds or refreshes the adapter; the
 * footer fetches the next page. The searching flag blocks overlapping requests, and mKeywords and
 * mSearchResult are saved in the instance state and replayed in onViewCreated. Item intents either
 * play content or open a detail fragment chosen by data type.
 */
package com.baidu.music.pad.online.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.SearchResult;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.online.album.AlbumDetailFragment;
import com.baidu.music.pad.online.artist.ArtistDetailFragment;
import com.baidu.music.pad.online.search.adapter.MusicSearchAdapter;
import com.baidu.music.pad.online.topic.TopicDetailFragment;
import com.baidu.music.pad.setting.MusicPadSetting;
import com.baidu.music.pad.view.LoadingView;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class SearchFragment extends WorkFragment implements SearchController.SearchListener, OnUIIntentListener, LayoutAdapterCallback {
    private SearchBar mSearchBar;
    private MusicSearchAdapter mAdapter;
    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * One-based number of the page most recently requested; onSearch appends results when it is
     * above 1.
     */
    private int currentPage = 1;
    private int onePageCount = 50;
    
    private SearchResultFooterView btnMore;
    private SearchController mController;
    
    private SearchResult mSearchResult;
    private static final String SEARCH_RESULT = "search_result";
    
    private static final String KEY_WORDS = "key_words";
    
    private String mKeywords;
    
    private LoadingView mLoadingView;
    private SearchResultView mSearchResultView;
    
    private ImageView mBackground;
    
    /**
     * True while a request is in flight; doSearch ignores new searches until onSearch or an early
     * exit clears it.
     */
    private boolean searching;
    
    public static WorkFragment newInstance() {
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.initFragment(searchFragment);
        return searchFragment;
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    protected BaseController createController() {
        // Reuses one controller but always re-registers this fragment as its listener.
        if (mController == null) {
            mController = new SearchController();
        }
        mController.setControllerListener(this);
        return mController;
    }
    
    
    
    long startTime;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.search_layout, container, false);
        return contentView;
    }
    
    
    
    /**
    * {@inheritDoc}
    */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = (LoadingView)view.findViewById(R.id.search_loading_view);
        
        mBackground = (ImageView)view.findViewById(R.id.backgroud);
        try {
            ImageFetcherParams params = new ImageFetcherParams.Builder().setLoadingScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingBitmap(R.drawable.search_bg).build();
            // An empty URL is passed, so the background comes from the loading bitmap; if decoding
            // runs out of memory, the screen opens without it.
            ImageFetcherUseHelper.loadImage("", mBackground, params);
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
        mSearchBar = (SearchBar)view.findViewById(R.id.search_bar);
        mSearchBar.setCallback(new SearchBar.Callback() {
            @Override
            public void onSearch() {
                doSearch();
            }
        });
        mSearchResultView = (SearchResultView)view.findViewById(R.id.search_result);
        mSearchResultView.setFootView(btnMore);
        mSearchResultView.setSearchBar(mSearchBar);
        mSearchResultView.setUIIntentCallback(this);
        SearchSuggestionView searchSuggestionView = (SearchSuggestionView)view.findViewById(R.id.search_suggetion);
        SearchHistoryView searchHistoryView = (SearchHistoryView)view.findViewById(R.id.search_history);

        WindowUtil.resizeRecursivelyWithPadding(view);
        hideLoading();
        // The panels must be attached before focusShowWindow, or no panel can show.
        mSearchBar.setSugAndHistoryView(searchHistoryView, searchSuggestionView);
        mSearchBar.focusShowWindow();
        
        if (savedInstanceState != null) {
            mSearchResult = (SearchResult)savedInstanceState.getSerializable(SEARCH_RESULT);
            mKeywords = savedInstanceState.getString(KEY_WORDS);
            log("restore searchkey = "+mKeywords);
            if (mSearchResult != null && mSearchResult.isAvailable()) {
                log("restore searchresult = "+mSearchResult.toString());
                // currentPage is still 1 here, so onSearch replaces mSearchResult with the
                // restored result and sets up the list.
                onSearch(mSearchResult);
                if (mSearchResult.getItems() != null && mSearchResult.getItems().size() > 0) {
                    // Rebuilds the page count from the restored items: 120 items at 50 per page
                    // give (120 + 49) / 50 = 3. The footer then hides if 3 * 50 = 150 covers
                    // mCount.
                    currentPage = Math.max(1, (mSearchResult.getItems().size() + onePageCount - 1) / onePageCount);
                    btnMore.setVisibility(currentPage * onePageCount >= mSearchResult.mCount ? View.GONE : View.VISIBLE);
                }
            }
        }
    }
    
    private void doSearch() {
        // Closes the panels and keyboard even when no request follows.
        mSearchBar.closeInputMethodAndSearchWindow();
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showNetFailToast(getActivity());
            return;
        }
        if (!searching) {
            searching = true;
            String keywords = mSearchBar.getKeywords();
            keywords = TextUtil.trim(keywords);
            if (TextUtil.isEmpty(keywords)) {
                TipHelper.showToastTip(R.string.search_empty_keywords);
                searching = false;
            } else if (keywords.equals(mKeywords)
                    && BaseObject.isAvailable(mSearchResult)) {
                TipHelper.showToastTip(getString(R.string.searched, keywords));
                mSearchBar.searching(keywords);
                searching = false;
            } else {
                mKeywords = keywords;
                LogUtil.d(TAG, "doSearch : " + keywords);
                MusicPadSetting.getInstance().addSearchHistory(keywords);
                // A new keyword always restarts at page 1, so onSearch replaces rather than
                // appends.
                currentPage = 1;
                mController.search(keywords, currentPage, onePageCount);
                mSearchBar.searching(keywords);
                showSearchLoading();
            }
        }
    }
    
    
    
    private void showSearchLoading() {
        mLoadingView.show();
        mSearchResultView.hide();
    }
    
    private void showSearchResultView() {
        mLoadingView.hide();
        mSearchResultView.show();
    }


    /**
    * {@inheritDoc}
    */
    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        // Unknown data types give a null fragment.
        WorkFragment fragment = null;
        // data types: 1 artist, 2 album, 3 topic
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
        }
        return fragment;
    }

    
    private void setAdapter() {
        if (isRemoved()) { return; }
        // A total count of zero shows the failure tip instead of the list.
        if (mSearchResult.mCount == 0) {
            mSearchResultView.showTxtTip(R.string.search_fail_tip);
        } else {
            mSearchResultView.setResultData(mSearchResult);
            // The first result creates the adapter and scrolls to the top; later results,
            // including appended pages, only swap the list and refresh.
            if (mAdapter == null) {
                mAdapter = new MusicSearchAdapter(mSearchResult.mItems);
                mSearchResultView.setAdapter(mAdapter);
                mSearchResultView.showTop();
            } else {
                mAdapter.setMusicList(mSearchResult.mItems);
                mAdapter.notifyDataSetChanged();
            }
            mSearchResultView.showReuslt();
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
        // data types: 1 artist, 2 album, 3 topic, 7 category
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
    
    /**
    * {@inheritDoc}
    */
    @Override
    public void onCallback(Object... args) {
        LogUtil.d(TAG, "onCallback render ui isRemoved() : " + isRemoved()
                + " fragment : " + this);
        // Skips UI work once the fragment has been removed.
        if (!isRemoved()) {
            LogUtil.d(TAG, "onCallback render ui xxxx..");
            onDataLoadSuccess();
        }
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSearchBar.destroyView();
    }
    
    @Override
    public void onSearch(SearchResult result) {
        LogUtil.d(TAG, "onSearch : " + result);
        showSearchResultView();
        btnMore.setLoading(false);
        if (BaseObject.isAvailable(result)
                && result.getItems() != null
                && result.getItems().size() != 0) {
            // For page 2 at 50 per page, 100 items are covered; with mCount 120 the footer stays
            // visible, and with mCount 100 it hides.
            int wantCount = currentPage * onePageCount;
            if (wantCount >= result.mCount) {
                btnMore.setVisibility(View.GONE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
            }
            
            // Later pages are merged into the existing result; page 1, or a missing earlier
            // result, replaces it.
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
        } else {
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
        log("save searchkey = "+mKeywords);
        // Only non-empty keywords are saved; the result is saved separately whenever one exists.
        if (!TextUtil.isEmpty(mKeywords)) {
            outState.putString(KEY_WORDS, mKeywords);
        }
        
        if (mSearchResult != null) {
            log("save searchresult = "+mSearchResult.toString());
            outState.putSerializable(SEARCH_RESULT, mSearchResult);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    
    private void doNextPageSearch() {
        btnMore.setLoading(true);
        // The pre-increment makes currentPage name the page in flight, which onSearch uses to
        // decide whether to append.
        mController.search(mKeywords, ++currentPage, onePageCount);
    }


}
