/*
 * Shows one artist: a header, plus a ListView whose adapter the header tabs switch between the
 * artist's songs and albums. onDataLoad asks ArtistController for the artist. onGetArtist stores
 * it and posts MSG_UPDATE_HEADER, whose handler fills the header and then requests the first song
 * page and the album list. Results are appended to lists the adapters hold, and mAlbumShown
 * decides which result drives the empty tip, the network-fail screen or the content. Scrolling to
 * the end of the song list requests the next page, and each scroll-state change schedules a
 * debounced adapter refresh through mWorkHandler.
 */
package com.baidu.music.pad.uifragments.level3.artistdetail;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.uifragments.level1.artist.ArtistController;
import com.baidu.music.pad.uifragments.level2.artistlist.ArtistListFragment;
import com.baidu.music.pad.uifragments.level3.albumdetail.AlbumDetailFragment;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 艺术家详细
 */
public class ArtistDetailFragment extends WorkFragment implements View.OnTouchListener, ArtistController.ArtistListener, View.OnClickListener, OnUIIntentListener, LayoutAdapterCallback {
	private static final String TAG = ArtistDetailFragment.class.getSimpleName();

	// 通知更新Adapter
	private static final int MSG_UPDATE_ADAPTER = 1;

	/** 艺术家信息已加载 */
	private static final int MSG_UPDATE_HEADER = 2;
	
	private ListView mListView;
    private ArtistDetailHeaderView mHeader;
    
    private ArtistMusicListAdapter mMusicListAdapter;
    private ArtistAlbumListAdapter mAlbumListAdapter;
    
    /**
     * True from the moment a scroll starts until it goes idle; it blocks paging and adapter
     * refreshes in the meantime.
     */
    private boolean mIsScrolling = false;

	private ArtistController mArtistController;
	
	private String mArtistId;
	
	/**
	 * Debounce delay for MSG_UPDATE_ADAPTER, so several scroll stops in quick succession cause one
	 * refresh.
	 */
	private static final long DELAY_MILLIS = 200;

	/**
	 * Both lists are handed to the adapters by reference, so appended results show up after a
	 * notifyDataSetChanged.
	 */
	private List<Music> mMusicList;
	private List<Album> mAlbumList;
	private Artist mArtist;
	
	/**
	 * List size at the moment the last song page was requested; loadMusicList compares it with the
	 * current size.
	 */
	private int mCurrentOffset;
	
	/**
	 * Header tab state saved in onDestroyView; it is false on first creation, so song results
	 * drive the first display.
	 */
	private boolean mAlbumShown;
	
	/** 分页加载是否有更多 */
	private boolean hasNextPage;

	private TextView mTxtEmpty;

    public static ArtistDetailFragment newInstance() {
        ArtistDetailFragment singerTwoLevelFragment = new ArtistDetailFragment();
        singerTwoLevelFragment.setWidth(R.dimen.common_list_width);
        singerTwoLevelFragment.initFragment(singerTwoLevelFragment);
        return singerTwoLevelFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The id from the intent entry is replaced by the saved one when the fragment is restored.
        UIIntentEntry entry = getUIIntentEntry();
        if(entry != null) {
            mArtistId = entry.getDataKey();
        }
		if (savedInstanceState != null) {
			mArtistId = savedInstanceState.getString("artist_id");
		}

		mMusicList = new ArrayList<Music>();
		mAlbumList = new ArrayList<Album>();
		
		// Created while mAlbumList is still empty; its constructor submits the row-building job
		// right away.
		mAlbumListAdapter = new ArtistAlbumListAdapter(mAlbumList, this);
		mMusicListAdapter = new ArtistMusicListAdapter(getActivity(), mMusicList);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.artist_detail_list_layout, null);
		return view;
	}
	
	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		mListView = ((ListView) view.findViewById(R.id.artist_detail_list_music_list));
		mTxtEmpty = (TextView)view.findViewById(R.id.artist_detail_list_header_txt_empty);

		mHeader = new ArtistDetailHeaderView(getActivity(), view);

		WindowUtil.resizeRecursively(view);

		// onTouch always returns true, so touches that reach the root view are consumed there.
		view.setOnTouchListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image fetching is paused while scrolling, and every state change, including the
				// return to idle, calls updateAdapter.
				mIsScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				ImageFetcherUseHelper.onPauseFetcher(mIsScrolling);
				updateAdapter();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				LogUtil.i(ArtistDetailFragment.class.getName(), "onScroll...... " + "firstVisibleItem = " + firstVisibleItem
						 + " visibleItemCount = " + visibleItemCount
						+ " totalItemCount = " + totalItemCount
						+ " mIsScrolling = " + mIsScrolling);

				// 判断是否滚到最后一行，如果是就加载下一页
				if (!mIsScrolling && visibleItemCount != 0
						&& (visibleItemCount + firstVisibleItem >= totalItemCount)) {

					if (mMusicListAdapter == mListView.getAdapter()) {
						loadMusicList();
					}
				}

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("artist_id", mArtistId);
	}

	/**
	 * Refreshes only while idle and only once an adapter is installed; removing the pending
	 * message first restarts the 200 ms wait.
	 */
	private void updateAdapter() {
		if (!mIsScrolling) {
			if (mListView.getAdapter() == null) {
				return;
			}

			LogUtil.d("updateAdapter.....");
			mWorkHandler.removeMessages(MSG_UPDATE_ADAPTER);
			mWorkHandler.sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, DELAY_MILLIS);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_UPDATE_ADAPTER:
			// Refreshes whichever of the two adapters the list currently holds.
			if (mMusicListAdapter != null && mMusicListAdapter == mListView.getAdapter()) {
				mMusicListAdapter.notifyDataSetChanged();
			} else if(mAlbumListAdapter != null && mAlbumListAdapter == mListView.getAdapter()) {
				mAlbumListAdapter.notifyDataSetChanged();
			}
			break;
			
		case MSG_UPDATE_HEADER:
				// Runs after onGetArtist has set mArtist and mArtistId from the server result,
				// which both requests below use.
				setArtistHeaderAdapter();
				loadMusicList();
				loadAlbumList();
			break;

		}
	}
	
	@Override
	public void onDataLoad(Bundle savedInstanceState) {
		super.onDataLoad(savedInstanceState);
		loadArtist();
	}
	
	@Override
	protected WorkFragment onCreateNextFragment(UIIntentEntry intent) {
		// Always opens an album detail marked as coming from an artist. It also passes
		// do_not_clear_type when this fragment was itself opened with from_album.
		final WorkFragment workFragment = AlbumDetailFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putBoolean("from_artist", true);
        if(isFromAlbum()) {
            bundle.putBoolean("do_not_clear_type", true);
        }
		workFragment.setArguments(bundle);
		return workFragment;
	}

    private boolean isFromAlbum() {
        Bundle args = getArguments();
        return args == null ? false : args.getBoolean("from_album");
    }
	
	private void loadArtist() {
		mArtistController.loadArtist(mArtistId);
	}
	
	private void loadMusicList() {
		// The first call, or any call while the list is empty, requests offset 0. After that, a
		// request goes out only if the list has grown since the last one and the server reported
		// more pages. For example, once a 20-item page arrives, the size 20 differs from offset 0,
		// so offset 20 is requested. Until that page arrives the size equals the offset, so
		// repeated scroll events send no duplicate request; a page with no items stops paging.
		if(mMusicList.isEmpty() || (mMusicList.size() != mCurrentOffset && hasNextPage)) {
			// mCurrentOffset holds the offset of the last requested page.
			mCurrentOffset = mMusicList.size();
			mArtistController.loadArtistMusicList(mArtistId, mCurrentOffset);
		}
	}
	
	private void loadAlbumList() {
		// The album list has no paging; it is requested once per header update.
		if (!TextUtil.isEmpty(mArtistId)) {
			mArtistController.loadArtistAlbumList(mArtistId);
		}
	}
	
	private void setArtistHeaderAdapter() {
		mHeader.setArtist(mArtist);
		mHeader.setOnTabClickListener(this);
	}

	private void setArtistMusicAdapter() {

		hideEmptyTip();
		// Calls setAdapter only when switching, so the list keeps its state while already showing
		// songs.
		if (mMusicListAdapter != mListView.getAdapter()) {
			mListView.setAdapter(mMusicListAdapter);
		}
		mMusicListAdapter.notifyDataSetChanged();

		mHeader.setMusicAdapter(mMusicListAdapter);

		if (CollectionUtil.isEmpty(mMusicList)) {
			showMusicEmptyTip();
		} else {
			hideEmptyTip();
		}
	}

	private void setArtistAlbumAdapter() {
		if (mAlbumListAdapter != mListView.getAdapter()) {
			mListView.setAdapter(mAlbumListAdapter);
			// The album cells' listener is attached only when the album adapter is first
			// installed.
			mAlbumListAdapter.setOnUIIntentListener(this);
		}
		mAlbumListAdapter.notifyDataSetChanged();

        // Zero rows means the album list is null or empty.
        if(mAlbumListAdapter.getRowCount() == 0) {
            showAlbumEmptyTip();
        } else {
            hideEmptyTip();
        }
	}

	private void hideContent() {
		mListView.setVisibility(View.GONE);
	}

	private void showContent() {
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected BaseController createController() {
		// One controller is kept for the fragment's life, and this fragment is re-registered as
		// its listener on every call.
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
		previousLevel();
		return true;
	}

	private void onDataLoadSuccess() {
		LogUtil.d(TAG, "onDataLoadSuccess");
		hideLoading();
		hideNetworkFail();
		showContent();
	}
	
    private void onDataLoadFail() {
        hideLoading();
        showNetworkFail();
        hideContent();
    }
	
	public void showMusicEmptyTip() {
		mTxtEmpty.setText(R.string.artist_music_empty);
		mTxtEmpty.setVisibility(View.VISIBLE);
	}

	public void showAlbumEmptyTip() {
		mTxtEmpty.setText(R.string.artist_album_empty);
		mTxtEmpty.setVisibility(View.VISIBLE);
	}

	public void hideEmptyTip() {
		mTxtEmpty.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.artist_detail_list_header_tab_music:
			// Tab switches are posted through UiThreadHandler rather than run inside the click.
			UiThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setArtistMusicAdapter();
				}
			});
			break;
			
		case R.id.artist_detail_list_header_tab_album:
			UiThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setArtistAlbumAdapter();
				}
			});
			break;
			
		}
	}
	
	@Override
	public void onGetArtist(Artist result) {
		LogUtil.d(TAG, "onGetArtist : " + result);
		// An unusable artist shows the network-fail screen. Otherwise the id is replaced by the
		// server's, and the header and list loads go through mWorkHandler.
		if(!BaseObject.isAvailable(result)) {
			onDataLoadFail();
		} else {
            mArtist = result;
            mArtistId = result.mId;
            mWorkHandler.sendEmptyMessage(MSG_UPDATE_HEADER);
		}
	}

	@Override
	public void onGetArtistMusicList(MusicList result) {
		LogUtil.d(TAG, "onGetArtistMusicList : " + result);
		if (BaseObject.isAvailable(result)) {
			// Pages accumulate in mMusicList, and hasNextPage comes from the latest page only.
			mMusicList.addAll(result.getItems());
			hasNextPage = result.isFlippable();
		}

		// 切换至专辑时，不要重复显示无数据
		if (!mAlbumShown) {
			if (!BaseObject.isAvailable(result)) {
				if(NetworkUtil.isNetworkConnected()) {
					showMusicEmptyTip();
				} else {
					onDataLoadFail();
				}
			} else {
				// The success path shows the content and installs or refreshes the song adapter
				// through UiThreadHandler.
				UiThreadHandler.post(new Runnable() {
					
					@Override
					public void run() {
						onDataLoadSuccess();
						setArtistMusicAdapter();
					}
				});
				
			}

		}
	}
	
	@Override
	public void onGetArtistAlbumList(AlbumList result) {
		LogUtil.d(TAG, "onGetArtistAlbumList : " + result);
		if (BaseObject.isAvailable(result)) {
			// Album results are appended, and the display reacts only when the album tab was
			// showing.
			mAlbumList.addAll(result.getItems());
		}
		
		// 切换至单曲时，不要重复显示无数据
		if (mAlbumShown) {
			if (!BaseObject.isAvailable(result)) {
				if(NetworkUtil.isNetworkConnected()) {
					showAlbumEmptyTip();
				} else {
					onDataLoadFail();
				}
			} else {
				UiThreadHandler.post(new Runnable() {
					
					@Override
					public void run() {
						onDataLoadSuccess();
						setArtistAlbumAdapter();
					}
				});
			}
		}
	}

	@Override
	public void onGetArtistHeads(int requestType, ArtistList result,
			int position) {
	}

	@Override
	public void onGetArtistPlazaData(List<ArtistListFragment.DataListHead> headList,
			List<ArtistListFragment.DataListItem> allItemList,
			Map<Integer, ArtistListFragment.DataListItem> indexList, List<String> indexs) {
	}

	@Override
	public void onIntentPlay(UIIntentEntry entry) {
		// Only data type 2 is handled, playing the album whose id is the key; other types are
		// ignored.
		int dataType = entry.getDataType();
		String key = entry.getDataKey();

		switch(dataType) {
            case 2 :
                AudioPlayHelper.playAlbum(key);
                break;
            default:
                break;
        }
	}


	@Override
	public void onIntentRedirect(UIIntentEntry entry) {
		// Album cell taps arrive here and are passed on unchanged to nextLevel.
		nextLevel(entry);
	}
	
	@Override
	public void onDestroyView() {
		// Captured before the view is torn down, because the header goes away with it and the
		// result callbacks read this flag later.
		mAlbumShown = mHeader.isAlbumShown();
		super.onDestroyView();
	}

	@Override
	public void onCallback(Object... obj) {
		LogUtil.d(TAG, "onCallback render ui isRemoved() : " + isRemoved() + " fragment : "+ this);
		if(!isRemoved()){
			LogUtil.d(TAG, "onCallback render ui xxxx..");
		}
	}
}
