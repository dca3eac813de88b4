/*
 * Shows a paged grid of playlists filtered by tag, with four hot-tag buttons and a slide-down
 * panel listing the other tags. onDataLoad fetches the hot tags, which on success chains the fetch
 * of all tags, and starts the first playlist search; scrolling near the grid's end fetches further
 * pages of the same search. mLoadingThreadRef counts requests in flight and blocks paging while
 * nonzero, mSearchSerial lets callbacks of an older search be dropped, and mNeedClear makes the
 * first non-empty page of a new search replace the old list. Adapter refreshes are debounced
 * through the work handler and deferred while the grid scrolls.
 */
package com.baidu.music.pad.uifragments.level1.playlist;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Playlist;
import com.baidu.music.common.model.PlaylistList;
import com.baidu.music.common.model.PlaylistTagList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.common.view.InterceptorTouch;
import com.baidu.music.common.view.MyGridView;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.uifragments.level2.playlist.PlaylistDetailFragment;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends WorkFragment implements View.OnClickListener {
    /**
     * Title shown for the unfiltered view; searchTag turns it into a null tag, which selects the
     * untagged request in obtainNextPagePlaylists.
     */
    public static final String ALL_PLAYLIST = "全部";
    private final static int HOT_TAGS_COUNT = 4;
    private final static int MSG_UPDATE_ADAPTER = 0;
    private PlaylistAdapter mAdapter;
    private PlaylistController mController;
    /**
     * Index 0 to 3 of the highlighted hot-tag button, or -1 once the "more" control was used; it
     * is saved and restored across recreation, and a fresh start uses 0.
     */
    private int mHotTagClickPosition = -1;// -1 not click
    private TextView mTagTitle;
    private TextView[] mTagNames;

    private View mMoreText;
    private ImageView mMoreArrow;
    private String mCurrentTag;
    /**
     * Set by searchTag and consumed by the first non-empty page of that search, which clears mList
     * before appending; an empty first page leaves the old list on screen. onDataLoad resets it
     * right after its initial search, so that search's results append.
     */
    private boolean mNeedClear;

    private List<String> mHotTagList;
    private List<String> mTagList;
    private List<Playlist> mList;
    private boolean mIsLoadingAllTags;
    private View mTagLayout;
    private MyGridView mTagListGridView;
    private MyGridView mPlayListGridView;
    private boolean mLoadedAllTagsError;
    private boolean mLoadedPlaylistError;
    /**
     * One-based page of the current search; it is advanced before a request and moved back by the
     * error callback.
     */
    private int mCurrentPage = 1;
    /**
     * Incremented before every controller request and decremented on each callback path, including
     * stale ones, so zero means nothing is in flight and paging may start.
     */
    private int mLoadingThreadRef;
    /**
     * Column count of the playlist grid, used by the scroll listener so the next page is requested
     * once the last row comes into view.
     */
    private int mGridColumn;
    public static final int DELAY_MILLIS = 200;
    private boolean mIsScrolling;
    /**
     * Set when the tag panel is requested while all tags are still loading; the success callback
     * then hides the spinner and opens the panel.
     */
    private boolean mIsWaitingAllTagsData;
    /**
     * Set when a page comes back empty and cleared by searchTag; while true, scrolling requests no
     * more pages.
     */
    private boolean mNoMorePages;
    /**
     * Incremented by every searchTag; each request captures the value, and a callback whose
     * captured value differs belongs to an older search and is ignored.
     */
    private int mSearchSerial;
    private static final int PLAYLIST_PAGE_SIZE = 20;

    /**
     * Backs the all-tags grid from mTagList; getItem returns null for positions outside the list.
     */
    private BaseAdapter mTagAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mTagList != null ? mTagList.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return (mTagList != null && position >= 0 && position < mTagList
                    .size()) ? mTagList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; only freshly inflated ones are scaled by WindowUtil, so each row is
            // resized once.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.gridview_item_text, null);
                WindowUtil.resizeRecursively(convertView);
            }

            TextView tagName = (TextView) convertView.findViewById(R.id.text);

            tagName.setText(getItem(position));

            return convertView;
        }

    };

    public static PlaylistFragment newInstance() {
        final PlaylistFragment fragment = new PlaylistFragment();
        return fragment;
    }

    public PlaylistController getController() {
        return mController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start leaves the tag null, which onViewSetup shows as ALL_PLAYLIST.
        if (savedInstanceState != null) {
            mCurrentTag = savedInstanceState.getString("current_tag");
            mHotTagClickPosition = savedInstanceState.getInt("current_hot_pos");
        } else {
            mCurrentTag = null;
            mHotTagClickPosition = 0;
        }
        // These lists live as long as the fragment; the network callbacks append to them and the
        // adapters read them directly.
        mController = new PlaylistController();
        mHotTagList = new ArrayList<String>();
        mTagList = new ArrayList<String>();
        mList = new ArrayList<Playlist>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.playlist_main_layout,
                container, false);
        return view;
    }

    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry oldEntry) {
        final WorkFragment nextFragment = PlaylistDetailFragment.newInstance();
        nextFragment.setArguments(oldEntry.getDataBundle());
        return nextFragment;
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        WindowUtil.resizeRecursively(view);
        mTagTitle = (TextView) view.findViewById(R.id.playlist_tag_title);
        // A null or empty tag means "all", so the title shows ALL_PLAYLIST.
        if (TextUtil.isEmpty(mCurrentTag)) {
            mCurrentTag = ALL_PLAYLIST;
        }
        updateTagTitle(mCurrentTag);
        mTagNames = new TextView[HOT_TAGS_COUNT];
        mTagNames[0] = (TextView) view.findViewById(R.id.playlist_tag_a);
        mTagNames[1] = (TextView) view.findViewById(R.id.playlist_tag_b);
        mTagNames[2] = (TextView) view.findViewById(R.id.playlist_tag_c);
        mTagNames[3] = (TextView) view.findViewById(R.id.playlist_tag_d);
        mMoreText = view.findViewById(R.id.playlist_tag_more);
        mMoreArrow = (ImageView) view.findViewById(R.id.playlist_tag_more_arrow);
        for (int i = 0; i < mTagNames.length; i++) {
            mTagNames[i].setOnClickListener(this);
        }
        mMoreText.setOnClickListener(this);
        mMoreArrow.setOnClickListener(this);
        mMoreArrow.setSelected(false);
        // Restores the highlight; -1 means the "more" control was last used, so no hot-tag button
        // is selected.
        if (mHotTagClickPosition != -1) {
            highlightSelected(mTagNames[mHotTagClickPosition]);
        }
        mTagListGridView = (MyGridView) view.findViewById(R.id.playlist_tags);
        mTagListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Picking a tag from the panel sets the title, toggles the open panel closed and
                // starts a new search; the hot-tag highlight is left as it was.
                final String clickTag = (String) mTagAdapter.getItem(position);
                updateTagTitle(clickTag);
                toggleArrowAnimator();
                searchTag(clickTag);
            }

        });
        mTagLayout = view.findViewById(R.id.playlist_tags_layout);
        mPlayListGridView = (MyGridView) view.findViewById(R.id.playlist_gridview);
        mGridColumn = getActivity().getResources().getInteger(
                R.integer.playlist_gridview_num_columns);
        mPlayListGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // State 0 is AbsListView's idle state: image fetching pauses while the grid moves,
                // and the debounced refresh runs once it stops.
                mIsScrolling = scrollState != 0;
                ImageFetcherUseHelper.onPauseFetcher(mIsScrolling);
                updateAdapter();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                LogUtil.i("onScroll...... firstVisibleItem = "
                        + firstVisibleItem
                        + " visibleItemCount = "
                        + visibleItemCount
                        + " totalItemCount = "
                        + totalItemCount);
                LogUtil.i("mLoadingThreadRef = " + mLoadingThreadRef
                        + " mCurrentPage = " + mCurrentPage + " mGridColumn = "
                        + mGridColumn);
                // Example with 4 columns: 20 items loaded, first visible 12, 4 visible gives 16 >=
                // 20 - 4, so page 2 is requested; the zero check stops a second request while one
                // is pending.
                if (mLoadingThreadRef == 0
                        && !mNoMorePages
                        && visibleItemCount != 0
                        && (visibleItemCount + firstVisibleItem >= totalItemCount
                                - mGridColumn)
                ) {
                        // The page number advances before the request is made, and the error
                        // callback moves it back if the request fails.
                        mCurrentPage++;
                        obtainNextPagePlaylists();
                }
            }
        });

        // While the tag panel is open, a touch on the playlist grid closes the panel and the
        // interceptor returns true; otherwise it returns false.
        mPlayListGridView.setInterceptorTouch(new InterceptorTouch() {

            @Override
            public boolean onInterceptor() {
                boolean ret = false;
                if (mMoreArrow.isSelected()) {
                    toggleArrowAnimator();
                    ret = true;
                }
                return ret;
            }

        });
    }

    /**
     * Removing the pending message before posting a new one collapses a burst of updates into one
     * notifyDataSetChanged, 200 ms after the last call; while scrolling nothing is posted, and the
     * scroll listener calls this again when the grid goes idle.
     */
    private void updateAdapter() {
        if (!mIsScrolling && mAdapter != null) {
            LogUtil.d("updateAdapter.....");
            mWorkHandler.removeMessages(MSG_UPDATE_ADAPTER);
            mWorkHandler.sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER,DELAY_MILLIS);
        }
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        obtainHotTags();
        searchTag(mCurrentTag);
        mNeedClear = false;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // MSG_UPDATE_ADAPTER is posted only by updateAdapter; the adapter may still be null if no
        // page has arrived.
        switch (msg.what) {
        case MSG_UPDATE_ADAPTER:
            LogUtil.d("notifyDataSetChanged.....");
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate reads back.
        outState.putString("current_tag", mCurrentTag);
        outState.putInt("current_hot_pos", mHotTagClickPosition);
    }

    /**
     * Requests HOT_TAGS_COUNT tags; obtainAllTags is only started from the success path, so the
     * duplicate filter there sees the hot tags, and an error here leaves all tags unrequested.
     */
    private void obtainHotTags() {
        mLoadingThreadRef++;
        mController.getPlaylistTags(HOT_TAGS_COUNT, new PlaylistController.OnGetPlaylistTagsCallback() {

            @Override
            public void onGetData(PlaylistTagList tagList) {
                if (mHotTagList != null
                        && tagList.mList != null && tagList.mList.size() > 0) {
                    mHotTagList.addAll(tagList.mList);
                    updateHotTagUI();
                }
                mLoadingThreadRef--;
                obtainAllTags();
            }

            @Override
            public void onError() {
                mLoadingThreadRef--;
            }

        });
    }

    /**
     * mIsLoadingAllTags stays true until a non-empty result or an error arrives; during that time
     * toggleArrowAnimator shows a spinner instead of opening the panel.
     */
    private void obtainAllTags() {
        mLoadingThreadRef++;
        mIsLoadingAllTags = true;
        mController.getPlaylistTags(new PlaylistController.OnGetPlaylistTagsCallback() {

            @Override
            public void onGetData(PlaylistTagList tagList) {
                if (mTagList != null
                        && tagList.mList != null && tagList.mList.size() > 0) {
                    checkRepeatList(tagList.mList);
                    mTagList.addAll(tagList.mList);
                    mIsLoadingAllTags = false;
                    mLoadedAllTagsError = false;
                    // The user asked for the panel while loading, so it is opened now that its
                    // data exists.
                    if (mIsWaitingAllTagsData) {
                        mIsWaitingAllTagsData = false;
                        hideTagLoading();
                        toggleArrowAnimator();
                    }
                }

                mLoadingThreadRef--;
            }

            // Removes tags already shown as hot-tag buttons, e.g. hot [a, b] and incoming [a, c]
            // leaves [c] for the panel; the incoming list is modified in place.
            private void checkRepeatList(List<String> newList) {
                List<String> deleteList = new ArrayList<String>();
                for (String tag : newList) {
                    if (mHotTagList.contains(tag)) {
                        deleteList.add(tag);
                    }
                }
                newList.removeAll(deleteList);
            }

            @Override
            public void onError() {
                mLoadingThreadRef--;
                mIsLoadingAllTags = false;
                // The error flag is set only when the device is offline; with it set,
                // toggleArrowAnimator shows a toast instead of opening the panel.
                if (!NetworkUtil.isNetworkConnected()) {
                    mLoadedAllTagsError = true;
                }
                hideTagLoading();
            }

        });
    }

    /**
     * Fills buttons from the first hot tags in order; buttons beyond the list's size keep their
     * layout text.
     */
    private void updateHotTagUI() {
        for (int i = 0; i < mTagNames.length; i++) {
            if (i < mHotTagList.size()) {
                final String tag = mHotTagList.get(i);
                mTagNames[i].setText(tag);
            }
        }
    }

    /**
     * Fetches mCurrentPage of PLAYLIST_PAGE_SIZE items; a null or empty tag uses the untagged
     * getPlaylist request with -1, otherwise the tag query.
     */
    private void obtainNextPagePlaylists() {
        mLoadingThreadRef++;
        final int serial = mSearchSerial;
        PlaylistController.OnGetPlaylistCallback callback = new PlaylistController.OnGetPlaylistCallback() {

            @Override
            public void onGetData(PlaylistList playlistList) {
                // A newer search has started, so this page is dropped without touching the list or
                // paging flags.
                if (serial != mSearchSerial) {
                    mLoadingThreadRef--;
                    return;
                }
                if (mList != null
                        && playlistList.getList() != null
                        && playlistList.getList().size() > 0) {
                    // First non-empty page of a new search: the old results are cleared only now,
                    // so they stay visible until replacements arrive.
                    if (mNeedClear) {
                        mNeedClear = false;
                        mList.clear();
                    }
                    mLoadedPlaylistError = false;
                    mList.addAll(playlistList.getList());
                    updatePlaylists();
                } else {
                    // An empty or null page ends paging for this search.
                    mNoMorePages = true;
                }
                mLoadingThreadRef--;
            }

            @Override
            public void onError() {
                mLoadingThreadRef--;
                if (serial != mSearchSerial) {
                    return;
                }
                // Undoes the scroll listener's increment so the next scroll retries the same page;
                // the toast and failure view appear only when offline.
                mCurrentPage--;
                if (!NetworkUtil.isNetworkConnected()) {
                    mLoadedPlaylistError = true;
                    showNetworkFail();
                    ToastUtil.showShortToast(R.string.common_get_playlist_fail);
                }
            }
        };
        if (TextUtil.isEmpty(mCurrentTag)) {
            mController.getPlaylist(mCurrentPage, PLAYLIST_PAGE_SIZE, -1,
                    callback);
        } else {
            mController.queryPlaylistsByTag(mCurrentTag, mCurrentPage,
                    PLAYLIST_PAGE_SIZE, callback);
        }
    }

    /**
     * Resets paging and bumps mSearchSerial before the request, so callbacks from the previous
     * search are ignored and the first page replaces the list.
     */
    private void searchTag(String tag) {
        mCurrentPage = 1;
        mNeedClear = true;
        mNoMorePages = false;
        mSearchSerial++;
        mCurrentTag = tag;
        if (ALL_PLAYLIST.equals(mCurrentTag)) {// 全部
            mCurrentTag = null;
        }

        obtainNextPagePlaylists();
    }

    /**
     * The first page creates the adapter over the shared mList and attaches it; later pages only
     * schedule a debounced refresh of the same list.
     */
    private void updatePlaylists() {
        if (mAdapter == null) {
            mAdapter = new PlaylistAdapter(this, mList);
            mPlayListGridView.setAdapter(mAdapter);
        } else {
            updateAdapter();
        }

        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Each hot-tag button acts only if that many hot tags have loaded; the "more" label and
        // arrow toggle the panel and set the position to -1.
        switch (v.getId()) {
        case R.id.playlist_tag_a:
            if (mHotTagList.size() < 1) {
                break;
            }
            updateTagTitle(mHotTagList.get(0));
            searchTag(mHotTagList.get(0));
            highlightSelected(v);
            mHotTagClickPosition = 0;
            break;
        case R.id.playlist_tag_b:
            if (mHotTagList.size() < 2) {
                break;
            }
            updateTagTitle(mHotTagList.get(1));
            searchTag(mHotTagList.get(1));
            highlightSelected(v);
            mHotTagClickPosition = 1;
            break;
        case R.id.playlist_tag_c:
            if (mHotTagList.size() < 3) {
                break;
            }
            updateTagTitle(mHotTagList.get(2));
            searchTag(mHotTagList.get(2));
            highlightSelected(v);
            mHotTagClickPosition = 2;
            break;
        case R.id.playlist_tag_d:
            if (mHotTagList.size() < 4) {
                break;
            }
            updateTagTitle(mHotTagList.get(3));
            searchTag(mHotTagList.get(3));
            highlightSelected(v);
            mHotTagClickPosition = 3;
            break;
        case R.id.playlist_tag_more:
            toggleArrowAnimator();
            highlightSelected(v);
            mHotTagClickPosition = -1;
            break;
        case R.id.playlist_tag_more_arrow:
            toggleArrowAnimator();
            mHotTagClickPosition = -1;
            break;
        }

    }

    /**
     * The arrow's selected state records whether the panel is open: closing rotates it 180 to 0
     * and slides the panel up by its height, opening does the reverse, both over 200 ms.
     */
    private void toggleArrowAnimator() {
        if (mLoadedAllTagsError) {
            ToastUtil.showShortToast(R.string.common_get_playlist_tag_fail);
            return;
        }

        if (!needWaitLoadingTags()) {
            if (mMoreArrow.isSelected()) {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator rotation = ObjectAnimator.ofFloat(mMoreArrow, "rotation", 180f, 0f);
                ObjectAnimator transInRightAnimator = ObjectAnimator.ofFloat(
                        mTagLayout, "translationY", 0f, -mTagLayout.getHeight());
                animatorSet.playTogether(rotation, transInRightAnimator);
                animatorSet.setDuration(200);
                animatorSet.start();
                mMoreArrow.setSelected(false);
            } else {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator rotation = ObjectAnimator.ofFloat(mMoreArrow, "rotation", 0f, 180f);
                ObjectAnimator transInRightAnimator = ObjectAnimator.ofFloat(
                        mTagLayout, "translationY", -mTagLayout.getHeight(), 0f);
                animatorSet.playTogether(rotation, transInRightAnimator);
                animatorSet.setDuration(200);
                animatorSet.start();
                mMoreArrow.setSelected(true);
            }
        }
    }

    /**
     * Returns true while all tags are loading, after showing the spinner and recording that the
     * panel is wanted; otherwise it prepares the panel and returns false.
     */
    private boolean needWaitLoadingTags() {
        boolean needWait = false;
        if (mIsLoadingAllTags) {
            needWait = true;
            showTagLoading();
            mIsWaitingAllTagsData = true;
        } else {
            // First opening only: the adapter is attached and a one-shot pre-draw listener moves
            // the panel up by its height, returning false to skip the frame drawn before that
            // offset.
            if (mTagLayout.getVisibility() != View.VISIBLE) {
                mTagLayout.setVisibility(View.VISIBLE);
                mTagListGridView.setAdapter(mTagAdapter);
                // start hidden above its slot until the first toggle slides it in
                mTagLayout.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                mTagLayout.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                mTagLayout
                                        .setTranslationY(-mTagLayout.getHeight());
                                mTagLayout.requestLayout();
                                return false;
                            }
                        });
            }
            mTagListGridView.setFastScrollAlwaysVisible(true);
        }
        return needWait;
    }

    /**
     * Replaces the arrow with the loading drawable, which the cast requires to be an
     * AnimationDrawable, and starts it if not running.
     */
    private void showTagLoading() {
        mMoreArrow.setImageDrawable(getActivity().getResources().getDrawable(
                R.drawable.loading_drawable));
        AnimationDrawable loadingAnimation = (AnimationDrawable) mMoreArrow.getDrawable();
        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    /**
     * Stops the spinner and restores the arrow; any exception is swallowed, e.g. when the current
     * image is already the plain arrow and the cast fails.
     */
    private void hideTagLoading() {
        try {
            AnimationDrawable loadingAnimation = (AnimationDrawable) mMoreArrow.getDrawable();
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            mMoreArrow.setImageResource(R.drawable.ic_arrow);
        } catch (Exception e) {
        }
    }

    /**
     * Selects v and deselects every other hot-tag button; choosing anything other than the "more"
     * label also deselects it and closes the panel if open.
     */
    private void highlightSelected(View v) {
        v.setSelected(true);
        for (int i = 0; i < mTagNames.length; i++) {
            if (mTagNames[i] != v) {
                mTagNames[i].setSelected(false);
            }
        }
        if (v != mMoreText) {
            mMoreText.setSelected(false);
            if (mMoreArrow.isSelected()) {
                toggleArrowAnimator();
            }
        }
    }

    private void updateTagTitle(String tag) {
            mTagTitle.setText(tag);
    }

}
