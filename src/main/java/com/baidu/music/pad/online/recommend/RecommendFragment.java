/*
 * Drives the recommendation screen: it requests focus items, new albums and hot artists through a
 * RecommendController. Each successful result becomes an adapter over a shared
 * RecommendViewHolder. An empty or unavailable result sets one bit in mFailMark, and the failure
 * view appears only once all three bits are set. The adapters receive this fragment as their
 * LayoutAdapterCallback, and onCallback attaches the content view on its third call, then reveals
 * it 800 ms later. Fetched lists live in fields, so a recreated view reuses them instead of
 * reloading.
 */
package com.baidu.music.pad.online.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.FocusList;
import com.baidu.music.common.model.Tag;
import com.baidu.music.common.model.TagList;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.online.album.AlbumDetailFragment;
import com.baidu.music.pad.online.artist.ArtistDetailFragment;
import com.baidu.music.pad.online.topic.TopicDetailFragment;
import com.baidu.music.pad.view.ComboGalleryAdapter;
import com.baidu.music.pad.view.ComboGalleryHelper;
import com.baidu.music.pad.view.IComboGalleryItem;
import com.baidu.music.pad.view.LevelLayout;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐
 */
public class RecommendFragment extends WorkFragment implements RecommendController.RecommendListener,
        OnUIIntentListener, LevelLayout.OnLevelChangedListener, LayoutAdapterCallback {

    private static final String TAG = RecommendFragment.class.getSimpleName();

    /**
     * Items per grid request: 3 * 4 = 12, sent as the limit for new albums and hot artists.
     */
    private static final int GRID_COUNT = 3 * 4;

    /**
     * Failure flags sit in separate hex digits (0x01, 0x10, 0x100) so they can be OR-ed together;
     * FAIL_MARK_ALL is 0x111.
     */
    private static final int FAIL_MARK_FOCUS = 0x01;

    private static final int FAIL_MARK_ALBUM = 0x10;

    private static final int FAIL_MARK_ARTIST = 0x100;

    private static final int FAIL_MARK_ALL = (FAIL_MARK_FOCUS | FAIL_MARK_ALBUM | FAIL_MARK_ARTIST);

    private ViewGroup mRootView;

    private RecommendController mRecommendController;

    private ArrayList<IComboGalleryItem> mFocusList;
    private List<Album> mAlbumList;
    private List<Artist> mArtistList;
    private List<Tag> mTagList;

    private NewAlbumGridAdapter mNewAlbumGridAdapter;
    private HotArtistGridAdapter mHotArtistGridAdapter;
    private ComboGalleryAdapter mComboGalleryAdapter;
    private RecommendViewHolder mViewHolder;

    /**
     * Collects FAIL_MARK_* bits from failed callbacks; onDataLoadFail compares it with
     * FAIL_MARK_ALL.
     */
    private int mFailMark = 0;

    public static RecommendFragment newInstance() {
        final RecommendFragment fragment = new RecommendFragment();
        fragment.initFragment(fragment);
        LogUtil.d(TAG, "onCallback render ui isRemoved() :  create new fragment : " + fragment);
        return fragment;
    }

    /**
     * Maps the entry's data type to a detail screen: 1 artist, 2 album, 3 topic. Any other type
     * returns null.
     */
    private WorkFragment getNextLevelFragment(UIIntentEntry intentEntry) {
        WorkFragment nextLevelFragment = null;
        switch (intentEntry.getDataType()) {
            case 1:
                nextLevelFragment = ArtistDetailFragment.newInstance();
                break;
            case 2:
                nextLevelFragment = AlbumDetailFragment.newInstance();
                break;
            case 3:
                nextLevelFragment = TopicDetailFragment.newInstance();
                break;
        }
        return nextLevelFragment;
    }

    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry intentEntry) {
        return getNextLevelFragment(intentEntry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater
                .inflate(R.layout.common_scroll_root_layout, container, false);
        return view;
    }

    /**
     * The view tree is resized before lookup, and the holder wraps the scroll container rather
     * than the inflated root; content is added to it later in onCallback. init must run after
     * mViewHolder is set, because the set...Adapter methods pass the holder to the adapters.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
        mRootView = (ViewGroup) view.findViewById(R.id.common_scroll_view);
        mViewHolder = new RecommendViewHolder(mRootView);
        super.addOnLevelChangedListener(this);
        init();
    }

    /**
     * Locks the gallery while hidden and unlocks it when shown; both do nothing until the holder
     * has looked the gallery up.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mViewHolder.lockGallery();
        } else {
            mViewHolder.unlockGallery();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        super.removeOnLevelChangedListener(this);
        mViewHolder.onDestroy();
    }

    /**
     * Reuses one controller across calls and re-registers this fragment as its listener each time,
     * so the controller's cast to RecommendListener holds.
     */
    @Override
    protected BaseController createController() {
        if (mRecommendController == null) {
            mRecommendController = new RecommendController();
        }
        mRecommendController.setControllerListener(this);
        return mRecommendController;
    }

    /**
     * For each list, a null or empty field triggers a request and a filled one rebuilds its
     * adapter from retained data, e.g. after the view is recreated. showLoading runs in both
     * cases; onDataLoadSuccess or onDataLoadFail hides it later.
     */
    private void init() {
        if (CollectionUtil.isEmpty(mFocusList)) {
            loadFocusList();
        } else {
            setFocusListAdapter();
        }

        if (CollectionUtil.isEmpty(mAlbumList)) {
            loadNewAlbumList();
        } else {
            setNewAlbumListAdapter();
        }

        if (CollectionUtil.isEmpty(mArtistList)) {
            loadHotArtistList();
        } else {
            setHotArtistListAdapter();
        }

        if (CollectionUtil.isEmpty(mTagList)) {
            loadCategoryList();
        } else {
            setHotCategoryListAdapter();
        }

        showLoading();
    }

    private void loadFocusList() {
        LogUtil.d(TAG, "loadFocusList..");
        mRecommendController.getFocusList(false);
    }

    /**
     * Requests the first page: offset 0 with GRID_COUNT items.
     */
    private void loadNewAlbumList() {
        LogUtil.d(TAG, "loadNewAlbumList..");
        mRecommendController.getNewAlbumList(0, GRID_COUNT);
    }

    private void loadHotArtistList() {
        LogUtil.d(TAG, "loadHotArtistList..");
        mRecommendController.getHotArtistList(0, GRID_COUNT);
    }

    private void loadCategoryList() {
        LogUtil.d(TAG, "loadCategoryList..");
    }

    /**
     * The raw FocusList is converted to gallery items first; a null or empty conversion counts as
     * failure. mFocusList is replaced only on success, so earlier data survives a failed reload.
     */
    @Override
    public void onGetFocusList(FocusList focusList) {
        LogUtil.d(TAG, "onGetFocusList : " + focusList);
        final ArrayList<IComboGalleryItem> list = ComboGalleryHelper.convert(focusList);
        if (CollectionUtil.isEmpty(list)) {
            mFailMark |= FAIL_MARK_FOCUS;
            onDataLoadFail();
        } else {
            mFocusList = list;
            setFocusListAdapter();
        }
    }

    /**
     * Success needs both BaseObject.isAvailable and a non-empty item list. Otherwise
     * FAIL_MARK_ALBUM is set, and onDataLoadFail decides whether to show the failure view.
     */
    @Override
    public void onGetNewAlbumList(AlbumList albumList) {
        if (BaseObject.isAvailable(albumList)
                && !CollectionUtil.isEmpty(albumList.getItems())) {
            LogUtil.d(TAG, "onGetNewAlbumList : " + albumList);
            mAlbumList = albumList.getItems();
            setNewAlbumListAdapter();
        } else {
            mFailMark |= FAIL_MARK_ALBUM;
            onDataLoadFail();
        }
    }

    @Override
    public void onGetHotArtistList(ArtistList artistList) {
        if (BaseObject.isAvailable(artistList)
                && !CollectionUtil.isEmpty(artistList.getItems())) {
            mArtistList = artistList.getItems();
            LogUtil.d(TAG, "onGetHotArtistList : " + artistList);
            setHotArtistListAdapter();
        } else {
            mFailMark |= FAIL_MARK_ARTIST;
            onDataLoadFail();
        }
    }

    /**
     * A failed category result sets no fail bit, so it never counts toward the failure view.
     */
    @Override
    public void onGetHotCategoryList(TagList tagList) {
        LogUtil.d(TAG, "onGetHotCategoryList : " + tagList);
        if (BaseObject.isAvailable(tagList) && !CollectionUtil.isEmpty(tagList.getItems())) {
            mTagList = tagList.getItems();
            setHotCategoryListAdapter();
        }
    }

    /**
     * The gallery adapter is built only for a non-empty list; the two grid adapters below have no
     * such check.
     */
    private void setFocusListAdapter() {
        if (!CollectionUtil.isEmpty(mFocusList)) {
            mComboGalleryAdapter = new ComboGalleryAdapter(mFocusList, mViewHolder, this, this);
        }
    }

    private void setNewAlbumListAdapter() {
        mNewAlbumGridAdapter = new NewAlbumGridAdapter(mAlbumList, mViewHolder, this);
        mNewAlbumGridAdapter.setOnUIIntentListener(this);
    }

    private void setHotArtistListAdapter() {
        mHotArtistGridAdapter = new HotArtistGridAdapter(mArtistList, mViewHolder, this);
        mHotArtistGridAdapter.setOnUIIntentListener(this);
    }

    private void setHotCategoryListAdapter() {
        final CategoryGridAdapter gridAdapter = new CategoryGridAdapter(mTagList);
        gridAdapter.setOnUIIntentListener(this);
    }

    private void onDataLoadSuccess() {
        LogUtil.d(TAG, "onDataLoadSuccess");
        hideLoading();
        hideNetworkFail();
        showContent();
    }

    /**
     * Acts only once every tracked section has failed. With focus and album failed, mFailMark is
     * 0x011 and nothing changes; the artist failure makes it 0x111 and the view switches. A
     * partial failure leaves the loading state in place.
     */
    private void onDataLoadFail() {
        LogUtil.d(TAG, "onDataLoadFail");
        if (mFailMark == FAIL_MARK_ALL) {
            hideLoading();
            showNetworkFail();
            hideContent();
        }
    }

    private void hideContent() {
        mRootView.setVisibility(View.GONE);
    }

    private void showContent() {
        mRootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetAlbum(Album album) {
    }

    /**
     * Types 1, 2, 3 and 7 play an artist, album, topic or category by the entry's key; other types
     * are ignored.
     */
    @Override
    public void onIntentPlay(UIIntentEntry intentEntry) {
        final int type = intentEntry.getDataType();
        String dataKey = intentEntry.getDataKey();
        switch (type) {
            case 1:
                AudioPlayHelper.playArtist(dataKey);
                break;
            case 2:
                AudioPlayHelper.playAlbum(dataKey);
                break;
            case 3:
                AudioPlayHelper.playTopic(dataKey);
                break;
            case 7:
                AudioPlayHelper.playCategory(dataKey);
                break;

            default:
                break;
        }
    }

    @Override
    public void onIntentRedirect(UIIntentEntry intentEntry) {
        this.nextLevel(intentEntry);
    }

    /**
     * Level 0 is this fragment's own screen: there the gallery is unlocked and reactivated, and at
     * any deeper level it is locked.
     */
    @Override
    public void onChangedLevel(int currentLevel, int direction) {
        LogUtil.d(TAG, "onChangedLevel : " + currentLevel);
        if (currentLevel != 0) {
            mViewHolder.lockGallery();
        } else {
            mViewHolder.unlockGallery();
            mViewHolder.activeGallery();
        }
    }

    /**
     * Each part is checked for null because a section whose load failed or never finished has no
     * adapter.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        if (mViewHolder != null) {
            mViewHolder.onDestroy();
        }
        if (mHotArtistGridAdapter != null) {
            mHotArtistGridAdapter.onDestroy();
        }
        if (mNewAlbumGridAdapter != null) {
            mNewAlbumGridAdapter.onDestroy();
        }
        if (mComboGalleryAdapter != null) {
            mComboGalleryAdapter.onDestroy();
        }
    }

    /**
     * Counts onCallback calls while the fragment is not removed; reset to 0 each time it reaches
     * 3.
     */
    int count = 0;

    /**
     * params[0] must be a String naming the caller. On every third call the content view is added,
     * but only while the container is empty, so a later round of three does not add it twice.
     * onDataLoadSuccess is posted 800 ms later to replace the loading view with the content.
     */
    @Override
    public void onCallback(Object... params) {
        final String from = (String) params[0];
        LogUtil.d(TAG, "onCallback from[" + from + "] render ui isRemoved() : " + isRemoved()
                + " fragment : " + this);
        if (!isRemoved()) {
            if (++count >= 3) {
                LogUtil.d(TAG, "onCallback render ui yyyy..");
                count = 0;
                if (mRootView.getChildCount() <= 0) {
                    mRootView.addView(mViewHolder.getContentView());
                    mViewHolder.activeGallery();
                    UiThreadHandler.postOnceDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDataLoadSuccess();
                        }
                    }, 800);
                }
            }
        }
    }

    /**
     * Besides the base handling, a lost connection shows a network-failure toast.
     */
    @Override
    public void handleNetworkChange(int currentNetType, boolean isConnected) {
        super.handleNetworkChange(currentNetType, isConnected);
        if (!isConnected) {
            ToastUtil.showNetFailToast(getActivity());
        }
    }
}
