/*
 * Shows one artist's detail page: a header with the artist's info and two tabs, above one ListView
 * that switches between a song adapter and an album adapter. init takes the artist id from the
 * "argument" entry in the fragment arguments, then asks ArtistController for the artist and for
 * both lists, one to be shown and the other fetched without being shown. The controller answers
 * through onGetArtist, onGetArtistMusicList and onGetArtistAlbumList, which keep the results in
 * fields so tab clicks and view recreation can reuse them without fetching again. The album
 * adapter gets this fragment as its intent listener, so its redirects reach nextLevel and
 * onCreateNextFragment.
 */
package com.baidu.music.pad.online.artist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.online.album.AlbumDetailFragment;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.List;
import java.util.Map;

public class ArtistDetailFragment extends WorkFragment implements View.OnTouchListener,
        ArtistController.ArtistListener, View.OnClickListener, OnUIIntentListener,
        LayoutAdapterCallback {
    private static final String TAG = ArtistDetailFragment.class.getSimpleName();

    private ListView mListView;

    private ArtistDetailHeaderView mHeader;

    private ArtistController mArtistController;

    private ArtistMusicListAdapter mMusicListAdapter;

    private ArtistAlbumListAdapter mAlbumListAdapter;

    private TextView mTxtEmpty;

    /**
     * Last artist delivered by the controller; kept with mMusicList and mAlbumList across view
     * recreation so the load methods can reuse them while the id still matches mArtistId.
     */
    private Artist mArtist;

    /**
     * Id taken from the argument entry's data key in init; every controller request in this class
     * uses it.
     */
    private String mArtistId;

    private MusicList mMusicList;

    private AlbumList mAlbumList;

    /**
     * Which tab init opens on; written in onDestroyView from the header's tab state, and false
     * before the first view is destroyed.
     */
    private boolean isAlbumShown = false;

    public static ArtistDetailFragment newInstance() {
        ArtistDetailFragment singerTwoLevelFragment = new ArtistDetailFragment();
        singerTwoLevelFragment.setWidth(R.dimen.common_list_width);
        singerTwoLevelFragment.initFragment(singerTwoLevelFragment);
        return singerTwoLevelFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.artist_detail_list_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up and the header built before init, because the reuse paths and the
        // callbacks write to mListView, mTxtEmpty and mHeader.
        mListView = (ListView) view.findViewById(R.id.artist_detail_list_music_list);
        mTxtEmpty = (TextView) view.findViewById(R.id.artist_detail_list_header_txt_empty);
        mHeader = new ArtistDetailHeaderView(getActivity(), view);
        WindowUtil.resizeRecursively(view);

        // Returning true from onTouch consumes every touch that reaches the root view.
        view.setOnTouchListener(this);
        init();
        setEmptyViewHeight();
    }

    /**
     * Builds the album page for a redirected entry; from_artist is always set, and
     * do_not_clear_type is added only when this page was itself opened with from_album in its
     * arguments.
     */
    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        WorkFragment fragment = AlbumDetailFragment.newInstance();
        Bundle args = new Bundle();
        args.putBoolean("from_artist", true);
        if (isFromAlbum()) {
            args.putBoolean("do_not_clear_type", true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments gives false rather than an error.
     */
    private boolean isFromAlbum() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        return args.getBoolean("from_album");
    }

    /**
     * Without arguments or without the "argument" entry nothing loads and the page stays as
     * inflated. Both lists are always requested, so the hidden tab's data is already held when the
     * user switches; isAlbumShown picks which one is shown, for example false loads songs with
     * show true and albums with show false.
     */
    private void init() {
        Bundle args = getArguments();
        LogUtil.d(TAG, "init args : " + args);
        if (args == null) {
            return;
        }

        UIIntentEntry entry = args.getParcelable("argument");
        if (entry != null) {
            String id = entry.getDataKey();
            this.mArtistId = id;

            loadArtist();
            if (!isAlbumShown) {
                loadMusicList(true);
                loadAlbumList(false);
            } else {
                loadMusicList(false);
                loadAlbumList(true);
            }
        }
    }

    /**
     * Reuses the held artist only if it is available and its non-empty id equals mArtistId;
     * otherwise the controller fetches it and the result arrives in onGetArtist.
     */
    private void loadArtist() {
        if (BaseObject.isAvailable(mArtist) && !TextUtil.isEmpty(mArtist.mId)
                && mArtist.mId.equals(mArtistId)) {
            setArtistHeaderAdapter();
        } else {
            mArtistController.loadArtist(mArtistId);
        }
    }

    /**
     * The reuse test checks the held artist's id and that a list is held. On a match the held list
     * is used as is and nothing is fetched; with show false, nothing happens.
     */
    private void loadMusicList(boolean show) {
        if (BaseObject.isAvailable(mArtist) && !TextUtil.isEmpty(mArtist.mId)
                && mArtist.mId.equals(mArtistId) && BaseObject.isAvailable(mMusicList)) {
            if (show) {
                setArtistMusicAdapter();
            }
        } else {
            mArtistController.loadArtistMusicList(mArtistId, show);
        }
    }

    /**
     * Mirrors loadMusicList against mAlbumList; a miss passes show to the controller, which hands
     * it back in onGetArtistAlbumList.
     */
    private void loadAlbumList(boolean show) {
        if (BaseObject.isAvailable(mArtist) && !TextUtil.isEmpty(mArtist.mId)
                && mArtist.mId.equals(mArtistId) && BaseObject.isAvailable(mAlbumList)) {
            if (show) {
                setArtistAlbumAdapter();
            }
        } else {
            mArtistController.loadArtistAlbumList(mArtistId, show);
        }
    }

    /**
     * Fills the header and routes its tab clicks to this fragment's onClick.
     */
    private void setArtistHeaderAdapter() {
        mHeader.setArtist(mArtist);
        mHeader.setOnTabClickListener(this);
    }

    /**
     * The adapter is built once from the list held at that moment and reused after that; it is
     * also handed to the header, whose play button reads its list. The empty tip ends up shown
     * when mMusicList is unavailable or has no items, and hidden otherwise.
     */
    private void setArtistMusicAdapter() {
        onDataLoadSuccess();
        hideEmptyTip();

        if (mMusicListAdapter == null) {
            mMusicListAdapter = new ArtistMusicListAdapter(mMusicList);
        }
        mListView.setAdapter(mMusicListAdapter);
        mHeader.setMusicAdapter(mMusicListAdapter);

        if (BaseObject.isAvailable(mMusicList) && !CollectionUtil.isEmpty(mMusicList.mItems)) {
            hideEmptyTip();
        } else {
            showMusicEmptyTip();
        }
    }

    /**
     * The first call only builds the adapter, passing this fragment as its layout callback, and
     * does not attach it to the list; attaching happens in showAlbumView, reached from later calls
     * or from onCallback.
     */
    private void setArtistAlbumAdapter() {
        if (mAlbumListAdapter == null) {
            mAlbumListAdapter = new ArtistAlbumListAdapter(mAlbumList, this);
            mAlbumListAdapter.setOnUIIntentListener(this);
        } else {
            showAlbumView();
        }
    }

    /**
     * The tip follows the adapter's row count, so zero rows shows the album empty text; then the
     * list switches to the album adapter.
     */
    private void showAlbumView() {
        if (mAlbumListAdapter.getRowCount() == 0) {
            showAlbumEmptyTip();
        } else {
            hideEmptyTip();
        }
        mListView.setAdapter(mAlbumListAdapter);
    }

    private void hideContent() {
        mListView.setVisibility(View.GONE);
    }

    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the controller once and registers this fragment as its listener on each call; init
     * and the load methods depend on mArtistController having been set here.
     */
    @Override
    protected BaseController createController() {
        if (mArtistController == null) {
            mArtistController = new ArtistController();
        }
        mArtistController.setControllerListener(this);
        return mArtistController;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // back to up layer
        previousLevel();
        return true;
    }

    /**
     * Shared by both list paths: clears the loading and network-failure states and makes the list
     * visible.
     */
    private void onDataLoadSuccess() {
        LogUtil.d(TAG, "onDataLoadSuccess");
        hideLoading();
        hideNetworkFail();
        showContent();
    }

    /**
     * Used only when the artist is unavailable, or when a list is unavailable while the device is
     * offline.
     */
    private void onDataLoadFail() {
        hideLoading();
        showNetworkFail();
        hideContent();
    }

    /**
     * Sizes the empty tip to fill the window below the header and tab bar; a 1200 px window with a
     * 300 px header and 60 px tabs gives a tip 840 px tall.
     */
    private void setEmptyViewHeight() {
        int height = WindowUtil.getWindowHeight();

        int headerHeight = (int) WindowUtil.getHorizontalScaledDimen(R.dimen.artist_list_header_height);
        int tabHeight = (int) WindowUtil.getHorizontalScaledDimen(R.dimen.artist_list_tab_height);
        height = height - headerHeight - tabHeight;

        mTxtEmpty.setHeight(height);
    }

    public void showMusicEmptyTip() {
        mTxtEmpty.setText(R.string.artist_music_empty);
        mTxtEmpty.setVisibility(View.VISIBLE);
    }

    public void showAlbumEmptyTip() {
        mTxtEmpty.setText(R.string.artist_album_empty);
        mTxtEmpty.setVisibility(View.VISIBLE);
    }

    public void showEmptyTip(int stringResId) {
        mTxtEmpty.setText(stringResId);
        mTxtEmpty.setVisibility(View.VISIBLE);
    }

    public void hideEmptyTip() {
        mTxtEmpty.setVisibility(View.GONE);
    }

    /**
     * Tab clicks arrive here from the header after it has flipped the tabs' activated state; the
     * load is posted as a Runnable instead of running inside the click, with show true so a held
     * list is displayed or a fetched one is displayed on arrival.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.artist_detail_list_header_tab_music:
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMusicList(true);
                    }
                });
                break;
            case R.id.artist_detail_list_header_tab_album:
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAlbumList(true);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * An unavailable artist switches to the failure state whatever the network; an available one
     * is kept and drawn into the header.
     */
    @Override
    public void onGetArtist(Artist artist) {
        LogUtil.d(TAG, "onGetArtist : " + artist);
        if (!BaseObject.isAvailable(artist)) {
            onDataLoadFail();
        } else {
            mArtist = artist;
            setArtistHeaderAdapter();
        }
    }

    /**
     * An unavailable list shows the song empty tip when connected, or the failure state when
     * offline, whatever show is. An available list is always kept but only displayed when show is
     * true, so a fetch for the hidden tab changes nothing on screen.
     */
    @Override
    public void onGetArtistMusicList(MusicList musicList, boolean show) {
        LogUtil.d(TAG, "onGetArtistMusicList : " + musicList);
        if (!BaseObject.isAvailable(musicList)) {
            if (NetworkUtil.isNetworkConnected()) {
                showMusicEmptyTip();
            } else {
                onDataLoadFail();
            }
        } else {
            mMusicList = musicList;
            if (show) {
                onDataLoadSuccess();
                setArtistMusicAdapter();
            }
        }
    }

    /**
     * Same rules as onGetArtistMusicList, applied to albums and the album empty tip.
     */
    @Override
    public void onGetArtistAlbumList(AlbumList albumList, boolean show) {
        LogUtil.d(TAG, "onGetArtistAlbumList : " + albumList);
        if (!BaseObject.isAvailable(albumList)) {
            if (NetworkUtil.isNetworkConnected()) {
                showAlbumEmptyTip();
            } else {
                onDataLoadFail();
            }
        } else {
            mAlbumList = albumList;
            if (show) {
                onDataLoadSuccess();
                setArtistAlbumAdapter();
            }
        }
    }

    @Override
    public void onGetArtistPlazaData(List<ArtistListFragment.DataListHead> headList,
            List<ArtistListFragment.DataListItem> allItemList,
            Map<Integer, ArtistListFragment.DataListItem> indexList,
            List<String> tags) {
    }

    @Override
    public void onGetArtistHeads(int position, ArtistList items, int length) {
    }

    /**
     * Only data type 2 is handled, passing the entry's key to AudioPlayHelper.playAlbum; other
     * types are ignored.
     */
    @Override
    public void onIntentPlay(UIIntentEntry entry) {
        int type = entry.getDataType();
        String key = entry.getDataKey();
        switch (type) {
            case 2:
                AudioPlayHelper.playAlbum(key);
                break;

            default:
                break;
        }
    }

    @Override
    public void onIntentRedirect(UIIntentEntry entry) {
        nextLevel(entry);
    }

    /**
     * Reads the header's tab before super tears the view down, so the next init opens the list of
     * the same tab.
     */
    @Override
    public void onDestroyView() {
        isAlbumShown = this.mHeader.isAlbumShown();
        super.onDestroyView();
    }

    /**
     * Does nothing once the fragment is removed; otherwise it shows the content and attaches the
     * album adapter through showAlbumView.
     */
    @Override
    public void onCallback(Object... args) {
        LogUtil.d(TAG, "onCallback render ui isRemoved() : " + isRemoved() + " fragment : " + this);
        if (!isRemoved()) {
            LogUtil.d(TAG, "onCallback render ui xxxx..");
            onDataLoadSuccess();
            showAlbumView();
        }
    }

}
