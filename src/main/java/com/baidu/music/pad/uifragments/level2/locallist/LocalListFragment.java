/*
 * Shows the device's local songs in three tabs (songs, artists and albums), with an edit mode for
 * selecting, deleting or adding songs to a playlist. loadLocalMusicList runs a Job on the database
 * pool that reads the song table ordered by title key. It interleaves a header row before each new
 * title letter and groups the songs by artist and by album into job-local collections. In
 * onPostRun those results replace the shared fields, and a message to mWorkHandler is posted.
 * handleMessage then switches the visible tab, the empty view, the edit toolbar or the floating
 * letter. A scan-end broadcast, onLevelResume and onDataLoad each start a fresh load.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.common.view.AlphabetIndexBar;
import com.baidu.music.common.view.AlphabetIndexView;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.scan.ScanController;
import com.baidu.music.pad.scan.ScanReceiver;
import com.baidu.music.pad.uifragments.level1.home.LocalConfirmBox;
import com.baidu.music.pad.uifragments.level3.localdetail.LocalArtistAlbumDetailFragment;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * android 本地列表
 */

@SuppressLint("NewApi")
public class LocalListFragment extends WorkFragment implements AbsListView.OnScrollListener, AlphabetIndexBar.OnAlphabetIndexBar, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = LocalListFragment.class.getSimpleName();

	/**
	 * Message codes posted to mWorkHandler and dispatched in handleMessage. UI changes go through
	 * the handler rather than direct calls, so work triggered from the load job's onPostRun or
	 * from click handlers is applied as a queued message.
	 */
	protected static final int MSG_SHOW_LIST = 0;

	protected static final int MSG_UPDATE_LIST_IN_ALL_SELECT = 1;

	protected static final int MSG_UPDATE_LIST_IN_EDIT = 2;

	protected static final int MSG_UPDATE_LIST_IN_DELETE = 3;

	protected static final int MSG_SHOW_EMPTY = 4;

	private static final int MSG_SHOW_LETTLE = 5;

	private static final int MSG_DISMISS_LETTLE = 6;

	/**
	 * Tab ids kept in mCurrentTab and switched on in showTab. Tab selection is stored as one of
	 * these three values, or -1 before the first successful load.
	 */
	private static final int TAB_MUSIC = 1;

	private static final int TAB_ARTIST = 2;

	private static final int TAB_ALBUM = 3;

	/**
	 * Reacts to the scan start and end broadcasts. The null check on mSecondButton is needed
	 * because the receiver is registered in onCreate, before onViewSetup has looked up the views.
	 * The second button's text is only touched outside edit mode, where that button means "scan".
	 * On scan end the list is reloaded through onLevelResume.
	 */
	private ScanReceiver mScanReceiver = new ScanReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mSecondButton != null) {
				final String action = intent.getAction();
				if ("com.baidu.music.pad.scan_action_start".equals(action)) {
					if (!mInEditMode) {
						mSecondButton.setText(R.string.scan_updating);
					}
				} else if ("com.baidu.music.pad.scan_action_end".equals(action)) {
					if (!mInEditMode) {
						mSecondButton.setText(R.string.local_scan_update);
					}
					onLevelResume();
				}
			}
		}

	};

	private ListView mMusicListView, mArtistListView, mAlbumListView;

	private LocalMusicAdapter mMusicAdapter;

	private LocalAlbumAdapter mAlbumAdapter;

	private LocalArtistAdapter mArtistAdapter;

	/**
	 * True while any of the three lists is not idle. It is set in onScrollStateChanged, and image
	 * fetching is paused for as long as it holds.
	 */
	private boolean mIsScrolling;

	private View mMusicListGroup;

	private View mTabMusic, mTabArtist, mTabAlbum;

	private View mSelectAllGroup;

	private AlphabetIndexBar mIndexBar;

	private TextView mLettle;

	private TextView mTotalDescritpion;

	private LocalAddToPlaylistsWindow mLocalPLWindow;

	private ImageButton mSelectAll;

	/**
	 * mInEditMode decides what the top buttons and row clicks do. mInAllSelected mirrors the
	 * select-all checkbox. Both are saved in onSaveInstanceState and read back in onCreate.
	 */
	private boolean mInEditMode, mInAllSelected;

	private Button mFirstButton, mSecondButton, mThirdButton;

	private ImageView mTopGroupBackground;

	private View mListGroup, mEmptyGroup;

	private TextView mListTitle;

	private Drawable mTopDrawable;

	/**
	 * Set when the fragment is recreated from saved state. showMusicList clears it the first time
	 * it runs, so the saved edit and select-all flags are reapplied at most once.
	 */
	private boolean mRestoreMode;

	private LocalConfirmBox mConfirmboxFragment;

	/**
	 * Songs collected by performDeleteAction that wait for the user's confirmation. They are
	 * cleared on cancel, and after a confirmed delete they are handed to
	 * LocalListController.deleteSelect.
	 */
	List<LocalData> mDeleteItem = new ArrayList<LocalData>();

	/**
	 * Song rows currently checked in edit mode, kept in step with each row's isSelected flag.
	 * checkSelectAll compares its size against the number of song rows.
	 */
	List<LocalData> mSelectItems = new ArrayList<LocalData>();

	/**
	 * Flat rows backing the song list: a TYPE_LIST_INDEX header row for each title letter,
	 * followed by that letter's TYPE_LIST_CONTENT song rows.
	 */
	List<LocalData> mMusicDatas = new ArrayList<LocalData>();

	/**
	 * Row kinds in mMusicDatas. Header rows carry only indexName, and they are skipped by
	 * selection, select-all and delete.
	 */
	protected static final int TYPE_LIST_CONTENT = 0;

	protected static final int TYPE_LIST_INDEX = 1;

	/**
	 * The alphabet index bar is shown only when the songs span at least this many distinct title
	 * letters. With 9 letters it stays hidden; with 10 it is shown.
	 */
	private static final int MAX_QUICK_INDEX_COUNT = 10;

	/**
	 * Distinct title letters in the order first met while reading the rows. There is one header
	 * row per entry, so mMusicDatas.size() - mTags.size() gives the number of songs.
	 */
	List<String> mTags = new ArrayList<String>();

	/**
	 * Letter to the position of its header row in mMusicDatas. For example, rows [A, Apple, Ant,
	 * B, Bee] give A→0 and B→3.
	 */
	Map<String, Integer> mTagPosition = new Hashtable<String, Integer>();

	/**
	 * Letter to its index in mTags. For the same rows, A→0 and B→1.
	 */
	Map<String, Integer> mTagSection = new Hashtable<String, Integer>();

	/**
	 * Letter to the song rows under that letter. doActionOfDelete uses an empty list here to drop
	 * the letter's header row and tag.
	 */
	Map<String, List<LocalData>> mIndexMap = new Hashtable<String, List<LocalData>>();

	/**
	 * Artist name and album name to their songs. The artist and album tab counts are the sizes of
	 * these maps, set in onPostRun.
	 */
	Map<String, List<LocalData>> mArtistMap = new Hashtable<String, List<LocalData>>();

	Map<String, List<LocalData>> mAlbumMap = new Hashtable<String, List<LocalData>>();

	/**
	 * Counts shown in the title description. mMusicTotalCount is lowered by the number of deleted
	 * songs in doActionOfDelete, while the artist and album counts only change on a reload.
	 */
	private int mMusicTotalCount, mArtistTotalCount, mAlbumTotalCount;

	/**
	 * -1 means no tab has been chosen yet. The first load that finds songs then selects the song
	 * tab; later loads keep the current tab and only refresh it.
	 */
	private int mCurrentTab = -1;

	/**
	 * Builds the fragment with a width computed from the local_list_top_width dimension, and it is
	 * initialised before it is returned.
	 */
	public static WorkFragment newInstance() {
		LocalListFragment fragment = new LocalListFragment();
		float computeSize = WindowUtil
				.computeSize(R.dimen.local_list_top_width);
		fragment.setScaledWidth((int) computeSize);
		fragment.initFragment(fragment);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The entry's data extra is cast to a Drawable and later used as the header background in
		// showMusicList. Any non-Drawable extra would fail this cast.
		UIIntentEntry entryIntent = (UIIntentEntry) getArguments().get(
				"argument");
		mTopDrawable = (Drawable) entryIntent.getDataExtra();
		// A non-null bundle means a recreation. The saved edit flags are restored, and
		// mRestoreMode asks showMusicList to reapply them once the list is shown.
		if (savedInstanceState != null) {
			mInEditMode = savedInstanceState.getBoolean("mInEditMode", false);
			mInAllSelected = savedInstanceState.getBoolean("mInAllSelected",
					false);
			log("savedInstanceState mInEditMode = " + mInEditMode);
			log("savedInstanceState mInAllSelected = " + mInAllSelected);
			mRestoreMode = true;
		}
		// Registered here and unregistered in onDestroy, so scan broadcasts are handled for the
		// whole fragment lifetime, including before the views exist.
		mScanReceiver.registerScanReceiver(getActivity());
	}

	@Override
	protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
		// Detail page opened as the next level. The entry is passed in through initData.
		LocalArtistAlbumDetailFragment fragment = LocalArtistAlbumDetailFragment
				.newInstance();
		fragment.initData(entry);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.local_list_layout, container, false);
	}

	@Override
	public void onLevelPause() {
		super.onLevelPause();
	}

	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		mTopGroupBackground = (ImageView) view
				.findViewById(R.id.list_top_background);
		mListGroup = view.findViewById(R.id.local_list_group);
		mEmptyGroup = view.findViewById(R.id.list_empty_group);
		mThirdButton = (Button) view.findViewById(R.id.list_top_btn_third);
		mThirdButton.setOnClickListener(this);
		mListTitle = (TextView) view.findViewById(R.id.list_top_title);
		mTotalDescritpion = (TextView) view.findViewById(R.id.list_top_songcount);
		// tab bar
		mTabMusic = view.findViewById(R.id.local_tab_music);
		mTabArtist = view.findViewById(R.id.local_tab_artist);
		mTabAlbum = view.findViewById(R.id.local_tab_album);
		mTabMusic.setOnClickListener(this);
		mTabArtist.setOnClickListener(this);
		mTabAlbum.setOnClickListener(this);

		// music list
		mMusicListGroup = view.findViewById(R.id.local_list_music_group);
		mMusicListView = (ListView) view.findViewById(R.id.local_list_listview);
		mMusicListView.setOnScrollListener(this);
		mMusicListView.setOnItemClickListener(this);
		mIndexBar = (AlphabetIndexBar) view
				.findViewById(R.id.local_list_indexview);
		mIndexBar.registerCallback(this);
		mFirstButton = (Button) view.findViewById(R.id.list_top_btn_first);
		mFirstButton.setOnClickListener(this);
		mSecondButton = (Button) view.findViewById(R.id.list_top_btn_second);
		mSecondButton.setOnClickListener(this);
		mLettle = (TextView) view.findViewById(R.id.local_list_lettle);
		WindowUtil.resize(mLettle);
		mSelectAllGroup = view.findViewById(R.id.list_select_group);
		mSelectAllGroup.setOnClickListener(this);
		mSelectAll = (ImageButton) view.findViewById(R.id.list_btn_all_select);
		mSelectAll.setOnClickListener(this);

		// artist list
		mArtistListView = (ListView) view.findViewById(R.id.list_listview);
		mArtistListView.setOnItemClickListener(this);
		mArtistListView.setOnScrollListener(this);
		// album list
		mAlbumListView = (ListView) view.findViewById(R.id.local_list_album_listview);
		mAlbumListView.setOnItemClickListener(this);
		mAlbumListView.setOnScrollListener(this);

		// Resizing runs after all views are looked up, so it covers every view in the inflated
		// layout, including the three list views.
		WindowUtil.resizeRecursivelyWithPadding(view);

		// Adapters receive this fragment, and the song adapter's section lookups are used by
		// onScroll and onIndexBarTouch.
		mMusicAdapter = new LocalMusicAdapter(this);
		mMusicListView.setAdapter(mMusicAdapter);
		mArtistAdapter = new LocalArtistAdapter(this);
		mArtistListView.setAdapter(mArtistAdapter);
		mAlbumAdapter = new LocalAlbumAdapter(this);
		mAlbumListView.setAdapter(mAlbumAdapter);

	}

	@Override
	public void onDataLoad(Bundle savedInstanceState) {
		super.onDataLoad(savedInstanceState);
		// The loading view stays up until handleMessage processes MSG_SHOW_LIST or MSG_SHOW_EMPTY,
		// each of which calls hideLoading.
		showLoading();
		loadLocalMusicList();
	}

	private void setCurrentTab(int currentTab) {
		// Edit mode is left on every tab click, even a repeat click on the current tab, which
		// clears all row selections. The view is only refreshed when the tab actually changes.
		setInEditMode(false);
		if (mCurrentTab != currentTab) {
			mCurrentTab = currentTab;
			updateCurrentTab();
		}
	}

	private void updateCurrentTab() {
		// The empty view is shown only when there are no songs.
		if (mMusicTotalCount == 0) {
			mWorkHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
		} else {
			mWorkHandler.sendEmptyMessage(MSG_SHOW_LIST);
		}
	}
	
	/**
	 * Hides the song group and the edit button, shows the album list, and rebuilds the album
	 * adapter's model before notifying it. The count text comes from mAlbumTotalCount as set by
	 * the last load.
	 */
	private void showAlbumList() {
		mTabMusic.setSelected(false);
		mTabArtist.setSelected(false);
		mTabAlbum.setSelected(true);
		mThirdButton.setVisibility(View.GONE);
		mMusicListGroup.setVisibility(View.GONE);
		mArtistListView.setVisibility(View.GONE);
		mAlbumListView.setVisibility(View.VISIBLE);
		if (mAlbumAdapter != null) {
			mAlbumAdapter.updateDataModel();
			LogUtil.e(TAG, "showAlbumList notify");
			mAlbumAdapter.notifyDataSetChanged();
		}
		mListTitle.setText(R.string.local_list_title_album);
		mTotalDescritpion.setText(BaseApplication
				.getAppContext()
				.getResources()
				.getString(
						R.string.local_list_count_description_album,
						new StringBuilder(String.valueOf(mAlbumTotalCount))
								.toString()));
	}

	/**
	 * The same layout switch as showAlbumList, but for the artist list and mArtistTotalCount.
	 */
	private void showArtistList() {
		mTabMusic.setSelected(false);
		mTabArtist.setSelected(true);
		mTabAlbum.setSelected(false);
		mThirdButton.setVisibility(View.GONE);
		mMusicListGroup.setVisibility(View.GONE);
		mArtistListView.setVisibility(View.VISIBLE);
		mAlbumListView.setVisibility(View.GONE);
		if (mArtistAdapter != null) {
			mArtistAdapter.updateDataModel();
			LogUtil.d(TAG, "showArtistList notify");
			mArtistAdapter.notifyDataSetChanged();
		}
		mListTitle.setText(R.string.local_list_title_artist);
		mTotalDescritpion.setText(BaseApplication
				.getAppContext()
				.getResources()
				.getString(
						R.string.local_list_count_description_artist,
						new StringBuilder(String.valueOf(mArtistTotalCount))
								.toString()));
	}

	/**
	 * Shows the song group with the edit button. The index bar is rebuilt from the current mTags,
	 * and the top background is set from the Drawable passed at creation.
	 */
	private void showMusicList() {
		mTabMusic.setSelected(true);
		mTabArtist.setSelected(false);
		mTabAlbum.setSelected(false);
		mThirdButton.setVisibility(View.VISIBLE);
		mMusicListGroup.setVisibility(View.VISIBLE);
		mArtistListView.setVisibility(View.GONE);
		mAlbumListView.setVisibility(View.GONE);
		mListTitle.setText(R.string.local_list_title_music);
		mTotalDescritpion.setText(BaseApplication
				.getAppContext()
				.getResources()
				.getString(
						R.string.local_list_count_description_music,
						new StringBuilder(String.valueOf(mMusicTotalCount))
								.toString()));
		if (mMusicAdapter != null) {
			LogUtil.d(TAG, "showMusicList notify");
			mMusicAdapter.notifyDataSetChanged();
		}
		LogUtil.d(TAG, "showMusicList notify");
		initIndexBar();
		mTotalDescritpion.setText(BaseApplication
				.getAppContext()
				.getResources()
				.getString(
						R.string.local_list_count_description_music,
						new StringBuilder(String.valueOf(mMusicTotalCount))
								.toString()));
		if (mTopDrawable != null) {
			mTopGroupBackground.setImageDrawable(mTopDrawable);
		}
		log("handleMessage mRestoreMode = " + mRestoreMode);
		// mRestoreMode is cleared first so this block runs once. If the flags still say edit mode,
		// it is re-entered, and select-all is replayed through a queued message that runs after
		// the edit message setInEditMode posts.
		if (mRestoreMode) {
			mRestoreMode = false;
			log("handleMessage mInEditMode = " + mInEditMode);
			if (mInEditMode) {
				setInEditMode(true);
				log("handleMessage mInAllSelected = " + mInAllSelected);
				if (mInAllSelected) {
					mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_ALL_SELECT);
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		log("onSaveInstanceState .. mInEditMode = " + mInEditMode);
		log("onSaveInstanceState .. mInAllSelected = " + mInAllSelected);
		// The two keys written here must match the keys read in onCreate.
		outState.putBoolean("mInEditMode", mInEditMode);
		outState.putBoolean("mInAllSelected", mInAllSelected);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The confirm box is finished and released
		// together with the fragment.
		mScanReceiver.unregisterScanReceiver();
		if (mConfirmboxFragment != null) {
			mConfirmboxFragment.finish();
			mConfirmboxFragment = null;
		}
	}

	private void loadLocalMusicList() {
		// The fields below hold the results of one load, so a load in progress never writes the
		// shared collections from the database thread.
		Job job = new Job() {
			List<LocalData> tempMusicDatas;
			List<String> tempTags = new ArrayList<String>();
			Map<String, Integer> tempTagPosition = new Hashtable<String, Integer>();
			Map<String, Integer> tempTagSection = new Hashtable<String, Integer>();
			Map<String, List<LocalData>> tempIndexMap = new Hashtable<String, List<LocalData>>();
			Map<String, List<LocalData>> tempArtistMap = new Hashtable<String, List<LocalData>>();
			Map<String, List<LocalData>> tempAlbumMap = new Hashtable<String, List<LocalData>>();
			int tempMusicTotalCount;

			@Override
			protected void run() {
				obtainLocalMusicListFromDB();
			}

			private void obtainLocalMusicListFromDB() {
				// Without an activity there is no content resolver. tempMusicDatas then stays
				// null, and onPostRun changes nothing.
				if (getActivity() != null) {
					// The tags and maps are built into job-local collections on the database
					// thread. The shared ones and mMusicDatas are only updated in onPostRun.
					tempMusicDatas = new ArrayList<LocalData>();
					ContentResolver contentResolver = getActivity()
							.getContentResolver();
					Uri uri = MusicDB.MusicInfoColumns.getContentUri();

					String[] projection = new String[] {
							"album",
							"artist",
							"title",
							"mediastore_id",
							"_id",
							"title_letter",
							"_data" };

					// 处理歌曲名
					String orderSongase = "UPPER(title_key) ASC ";

					Cursor cursor = contentResolver.query(uri, projection, null,
							null, orderSongase);
					try {
						if (null != cursor) {
							LocalData lastData = null;
							// topIndex starts as an empty string, so the first row's letter starts
							// the first group.
							int count = cursor.getCount();
							List<LocalData> mIndexData = null;
							String topIndex = "";
							if (count != 0) {
								for (int i = 0; i < count; i++) {
									cursor.moveToPosition(i);
									int musicDBId = cursor.getInt(cursor
											.getColumnIndexOrThrow("_id"));
									String mediaSonID = cursor
											.getString(cursor
													.getColumnIndexOrThrow("mediastore_id"));
									String album = cursor
											.getString(cursor
													.getColumnIndexOrThrow("album"));
									String title = cursor
											.getString(cursor
													.getColumnIndexOrThrow("title"));
									String index = cursor
											.getString(cursor
													.getColumnIndexOrThrow("title_letter"));
									String data = cursor
											.getString(cursor
													.getColumnIndexOrThrow("_data"));
									String artist = cursor
											.getString(cursor
													.getColumnIndexOrThrow("artist"));

									// On a new letter, a header row is added and the letter is
									// recorded in mTags, mTagPosition and mTagSection. A new song
									// list is started in tempIndexMap. The previous song row gets
									// hideDiv so no divider is drawn just above the header.
									// Example: Apple and Ant (A), then Bee (B) gives [A, Apple,
									// Ant, B, Bee], where Ant and Bee have hideDiv set.
									if (!topIndex.equals(index)) {
										topIndex = index;
										LocalData dataIndex = new LocalData();
										dataIndex.type = TYPE_LIST_INDEX;
										dataIndex.indexName = index;
										if (lastData != null) {
											lastData.hideDiv = true;
										}
										tempMusicDatas.add(dataIndex);
										tempTags.add(index);
										tempTagPosition.put(index,
												tempMusicDatas.size() - 1);
										tempTagSection.put(index, tempTags.size() - 1);
										mIndexData = new ArrayList<LocalData>();
										tempIndexMap.put(index, mIndexData);
									}

									LocalData localData = new LocalData();
									// songId is left unset when the mediastore id is empty. A
									// non-numeric value would throw in parseLong and end the loop
									// through the catch below.
									if (!TextUtil.isEmpty(mediaSonID)) {
										localData.songId = Long
												.parseLong(mediaSonID);
									}
									localData.dbId = musicDBId;
									localData.albumName = album;
									localData.artistName = artist;
									localData.indexName = index;
									localData.type = TYPE_LIST_CONTENT;
									localData.path = data;
									localData.songName = title;
									lastData = localData;
									// The last song row also hides its divider, since nothing
									// follows it.
									if (i == count - 1) {
										lastData.hideDiv = true;
									}

									tempMusicTotalCount++;

									mIndexData.add(localData);
									tempMusicDatas.add(localData);
								}
							}
						}
						// group songs by artist and by album
						convertAritst();
						convertAlbum();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != cursor) {
							cursor.close();
							cursor = null;
						}
					}
				}
			}

			// Groups song rows by album name, skipping rows whose album name is empty. The
			// contains check keeps a row from being listed twice under the same album.
			private void convertAlbum() {
				for (int i = 0; i < tempMusicDatas.size(); i++) {
					LocalData data = tempMusicDatas.get(i);
					if (!TextUtil.isEmpty(data.albumName)) {
						if (!tempAlbumMap.containsKey(data.albumName)) {
							List<LocalData> dataList = new ArrayList<LocalData>();
							tempAlbumMap.put(data.albumName, dataList);
						}
						List<LocalData> dataList = tempAlbumMap.get(data.albumName);
						if (!dataList.contains(data)) {
							dataList.add(data);
						}
					}
				}

			}

			// Groups song rows by artist name in the same way as convertAlbum, skipping empty
			// artist names.
			private void convertAritst() {
				for (int i = 0; i < tempMusicDatas.size(); i++) {
					LocalData data = tempMusicDatas.get(i);
					if (!TextUtil.isEmpty(data.artistName)) {
						if (!tempArtistMap.containsKey(data.artistName)) {
							List<LocalData> dataList = new ArrayList<LocalData>();
							tempArtistMap.put(data.artistName, dataList);
						}
						List<LocalData> dataList = tempArtistMap
								.get(data.artistName);
						if (!dataList.contains(data)) {
							dataList.add(data);
						}
					}
				}

			}

			@Override
			protected void onPostRun() {
				super.onPostRun();
				// Shared tags, maps, selection and counts are replaced wholesale. When no songs
				// were read, mMusicDatas keeps its previous rows, but the counts and maps drop to
				// zero and the empty view is shown.
				if (tempMusicDatas != null) {
					mTags.clear();
					mTags.addAll(tempTags);
					mIndexMap.clear();
					mIndexMap.putAll(tempIndexMap);
					mArtistMap.clear();
					mArtistMap.putAll(tempArtistMap);
					mAlbumMap.clear();
					mAlbumMap.putAll(tempAlbumMap);
					mTagPosition.clear();
					mTagPosition.putAll(tempTagPosition);
					mTagSection.clear();
					mTagSection.putAll(tempTagSection);
					mSelectItems.clear();
					mMusicTotalCount = tempMusicTotalCount;
					mArtistTotalCount = mArtistMap.size();
					mAlbumTotalCount = mAlbumMap.size();
					if (!tempMusicDatas.isEmpty()) {
						mMusicDatas.clear();
						mMusicDatas.addAll(tempMusicDatas);
						// On the first load a tab is chosen, which also posts the show message.
						// Later loads only re-post the show message for the tab already in use.
						if (mCurrentTab == -1) {
							setCurrentTab(TAB_MUSIC);
						} else {
							updateCurrentTab();
						}
						
					} else {
						mWorkHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
					}
				}
			}
		};

		// The load itself runs on the database pool. Results reach the fragment only through
		// onPostRun.
		DatabaseThreadPool.submit(job);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Shows the list group with the current tab's contents. hideLoading is called here and in
		// MSG_SHOW_EMPTY, so the loading view ends on either outcome.
		case MSG_SHOW_LIST:
			showTab();
			hideLoading();
			break;

		case MSG_UPDATE_LIST_IN_ALL_SELECT:
			performSelectAllAction();
			break;

		case MSG_UPDATE_LIST_IN_EDIT:
			performEditAction();
			break;

		case MSG_UPDATE_LIST_IN_DELETE:
			performDeleteAction();
			break;

		case MSG_SHOW_EMPTY:
			// The count text is refreshed from mMusicTotalCount, and the index bar and edit button
			// are hidden along with the list.
			mTotalDescritpion.setText(BaseApplication
					.getAppContext()
					.getResources()
					.getString(
							R.string.local_list_count_description_music,
							new StringBuilder(String.valueOf(mMusicTotalCount))
									.toString()));
			mEmptyGroup.setVisibility(View.VISIBLE);
			mListGroup.setVisibility(View.GONE);
			mThirdButton.setVisibility(View.GONE);
			mIndexBar.setVisibility(View.GONE);
			hideLoading();
			break;

		// Each new letter cancels any pending dismiss and schedules a new one 1000 ms later. While
		// the user keeps touching the bar the letter stays visible, and it hides one second after
		// the last touch event.
		case MSG_SHOW_LETTLE:
			String currentTag = (String) msg.obj;
			mLettle.setText(currentTag);
			mLettle.setVisibility(View.VISIBLE);
			mWorkHandler.removeMessages(MSG_DISMISS_LETTLE);
			mWorkHandler.sendEmptyMessageDelayed(MSG_DISMISS_LETTLE, 1000);
			break;

		case MSG_DISMISS_LETTLE:
			log("dismiss end...");
			mLettle.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Swaps the empty view for the list group, then fills it by mCurrentTab. With mCurrentTab at
	 * -1 nothing is filled.
	 */
	private void showTab() {
		mEmptyGroup.setVisibility(View.GONE);
		mListGroup.setVisibility(View.VISIBLE);
		switch (mCurrentTab) {
		case TAB_MUSIC:
			showMusicList();
			break;
			
		case TAB_ARTIST:
			showArtistList();
			break;
			
		case TAB_ALBUM:
			showAlbumList();
			break;
		default:
			break;
		}
	}

	private void initIndexBar() {
		if (mTags.size() >= MAX_QUICK_INDEX_COUNT) {
			mIndexBar.initialization(mTags);
			mIndexBar.setVisibility(View.VISIBLE);
		} else {
			mIndexBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects only checked song rows, skipping headers. The confirm box is shown only when at
	 * least one row is checked; otherwise a toast asks for a selection.
	 */
	private void performDeleteAction() {
		if (mInEditMode) {
			mDeleteItem.clear();
			for (int i = 0; i < mMusicDatas.size(); i++) {
				LocalData data = (LocalData) mMusicDatas.get(i);
				if (data.isSelected && data.type == TYPE_LIST_CONTENT) {
					mDeleteItem.add(data);
				}
			}
			if (!mDeleteItem.isEmpty()) {
				showConfirmBox();
				
			} else {
				ToastUtil.showShortToast(R.string.listitem_miss_select);
			}
		}
	}

	private void showLettle(String currentTag) {
		Message msg = mWorkHandler.obtainMessage(MSG_SHOW_LETTLE);
		msg.obj = currentTag;
		mWorkHandler.sendMessage(msg);
	}

	/**
	 * The delete runs only on OK. Cancel discards the collected rows, and the next delete attempt
	 * gathers them again from isSelected.
	 */
	private void showConfirmBox() {
		LocalConfirmBox.show(getFragmentManager(),
				getString(R.string.local_delete_title),
				getString(R.string.local_delete_content),
				new LocalConfirmBox.Callback() {

					@Override
					public void onOkClick() {
						doActionOfDelete();

					}
					@Override
					public void onCancelClick() {
						mDeleteItem.clear();
					}
				});
	}
	
	/**
	 * The first pass removes checked song rows from mMusicDatas and from their letter's list. The
	 * i-- compensates for the shift after a removal, so the next row is not skipped. Header rows
	 * are remembered by letter along the way. The second pass drops the header and tag of each
	 * letter whose list became empty. Example: deleting Bee from [A, Apple, Ant, B, Bee] leaves
	 * [A, Apple, Ant] and tags [A].
	 */
	protected void doActionOfDelete() {
		Map<String, LocalData> indexDataMap = new Hashtable<String, LocalData>();
		for (int i = 0; i < mMusicDatas.size(); i++) {
			final LocalData data = mMusicDatas.get(i);
			List<LocalData> indexMapData = mIndexMap.get(data.indexName);
			if (data.isSelected && data.type == TYPE_LIST_CONTENT) {
				mMusicDatas.remove(data);
				indexMapData.remove(data);
				i--;
			}
			if (data.type == TYPE_LIST_INDEX) {
				indexDataMap.put(data.indexName, data);
			}
		}

		for (Iterator<String> keyIterator = mIndexMap.keySet().iterator(); keyIterator
				.hasNext();) {
			String indexName = keyIterator.next();
			List<LocalData> indexMapData = mIndexMap.get(indexName);
			if (indexMapData.isEmpty()) {
				LocalData indexData = indexDataMap.get(indexName);
				mMusicDatas.remove(indexData);
				mTags.remove(indexName);
			}
		}
		indexDataMap.clear();
		// The count reduction uses mDeleteItem as gathered in performDeleteAction. For example, 3
		// songs with 1 deleted shows 2.
		final int deleteCount = mDeleteItem.size();
		mMusicTotalCount -= deleteCount;
		mTotalDescritpion.setText(BaseApplication
				.getAppContext()
				.getResources()
				.getString(
						R.string.local_list_count_description_music,
						new StringBuilder(String.valueOf(mMusicTotalCount))
								.toString()));
		if (mMusicAdapter != null) {
			LogUtil.e(TAG, "doActionOfDelete notify");
			mMusicAdapter.notifyDataSetChanged();
		}
		initIndexBar();
		if (mMusicDatas.isEmpty()) {
			mWorkHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
		}
		// Leaving edit mode clears isSelected on the remaining rows. mDeleteItem still holds the
		// deleted rows for the call below.
		setInEditMode(false);
		// Storage deletion is handed to LocalListController with the list of deleted rows. The
		// callback converts those rows to Music objects and passes them to
		// Playlist2.checkInvalidate.
		LocalListController.deleteSelect(getActivity(), mDeleteItem, new Runnable() {
			
			@Override
			public void run() {
				final List<Music> musics = new ArrayList<Music>();
				for(LocalData data : mDeleteItem) {
					musics.add(data.convert());
				}
				Playlist2.checkInvalidate(musics);
			}
		});
		
	}

	/**
	 * Applies mInEditMode to the toolbar. In edit mode the three buttons read add-to, delete and
	 * finish; otherwise the second is the scan button and the third is edit. initEditMode runs
	 * first, so each switch starts with nothing selected.
	 */
	private void performEditAction() {
		initEditMode();
		if (mInEditMode) {
			mSelectAllGroup.setVisibility(View.VISIBLE);
			mFirstButton.setVisibility(View.VISIBLE);
			mFirstButton.setText(R.string.common_select_addto);
			mFirstButton.setBackgroundResource(R.drawable.btn_background_grey);
			mSecondButton.setText(R.string.common_select_delete);
			mSecondButton
					.setBackgroundResource(R.drawable.btn_background_orange);
			mThirdButton.setText(R.string.common_select_finish);
			mThirdButton.setBackgroundResource(R.drawable.btn_background_green);
		} else {
			mSelectAllGroup.setVisibility(View.GONE);
			mFirstButton.setVisibility(View.GONE);
			mSecondButton.setText(R.string.local_scan_update);
			mSecondButton.setBackgroundResource(R.drawable.btn_background_grey);
			mThirdButton.setText(R.string.common_select_edit);
			mThirdButton.setBackgroundResource(R.drawable.btn_background_grey);
		}
		if (mMusicAdapter != null) {
			LogUtil.e(TAG, "performEditAction notify");
			mMusicAdapter.notifyDataSetChanged();
		}
	}

	private void initEditMode() {
		if (mSelectItems != null) {
			mSelectItems.clear();
		}
		mInAllSelected = false;
		if (mSelectAll != null) {
			mSelectAll.setSelected(false);
		}
	}

	/**
	 * Sets every song row's check to mInAllSelected, and mSelectItems ends up holding either all
	 * song rows or none. Header rows are never checked.
	 */
	private void performSelectAllAction() {
		mSelectAll.setSelected(mInAllSelected);
		mSelectItems.clear();
		for (int i = 0; i < mMusicDatas.size(); i++) {
			LocalData data = (LocalData) mMusicDatas.get(i);
			if (data.type != TYPE_LIST_INDEX) {
				data.isSelected = mInAllSelected;
				if (mInAllSelected) {
					mSelectItems.add(data);
				}
			}
		}
		if (!mInAllSelected) {
			mSelectItems.clear();
		}
		if (mMusicAdapter != null) {
			LogUtil.d(TAG, "performSelectAllAction notify");
			mMusicAdapter.notifyDataSetChanged();
		}
	}

	private void checkSelectAll() {
		// All songs are checked when the selection size equals the row count minus one header per
		// tag. Example: 5 rows with 2 tags means 3 songs, so 3 selected turns the checkbox on.
		if (mSelectItems.size() == mMusicDatas.size() - mTags.size()) {
			mInAllSelected = true;
			mSelectAll.setSelected(true);
		} else {
			mInAllSelected = false;
			mSelectAll.setSelected(false);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		log("onScrollStateChanged ...... scrollState = " + scrollState);
		// Zero is the idle scroll state, so any other state pauses image fetching until the list
		// settles.
		mIsScrolling = scrollState != 0;
		ImageFetcherUseHelper.onPauseFetcher(mIsScrolling);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		log("onScroll ...... firstVisibleItem = " + firstVisibleItem
				+ " visibleItemCount = " + visibleItemCount
				+ " totalItemCount = " + totalItemCount);
		// The section is looked up for the row after the first visible one. The result is checked
		// against the adapter's section array before it is used, and the matching letter is
		// highlighted on the index bar.
		if (mMusicAdapter != null) {
			int mScrollSelectIndexPos = mMusicAdapter
					.getSectionForPosition(firstVisibleItem + 1);
			if (mScrollSelectIndexPos != -1
					&& mScrollSelectIndexPos < mMusicAdapter.getSections().length) {
				String currentTag = (String) mMusicAdapter.getSections()[mScrollSelectIndexPos];
				if (mIndexBar != null && currentTag != null) {
					log("onScroll tag = " + currentTag);
					mIndexBar.setCurrentItem(currentTag);
				}
			}
		}
	}

	@Override
	public void onIndexBarTouch(AlphabetIndexView indexView, MotionEvent event) {
		log("onIndexBarTouch tag = " + indexView.getTagText());
		String tag = indexView.getTagText();
		log("onIndexBarTouch event action " + event.getAction() + " tag = "
				+ tag);
		switch (event.getAction()) {
		// Down and move only show the floating letter. The list jumps to the letter's section on
		// release, and only if the adapter finds a position for that letter.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showLettle(tag);
			break;

		case MotionEvent.ACTION_UP:
			int position = mMusicAdapter.getPositionForSectionByTag(tag);
			if (position != -1) {
				mMusicListView.setSelection(position);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onIndexChange(AlphabetIndexView indexView) {
		if (mMusicAdapter != null) {
			String tag = indexView.getTagText();
			log("onIndexChange tag = " + tag);
			mIndexBar.setCurrentItem(tag);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_top_btn_third:
			clickEditButton();
			break;

		case R.id.list_top_btn_second:
			clickScaleButton();
			break;

		case R.id.list_top_btn_first:
			clickAddtoButton();
			break;

		case R.id.list_select_group:
		case R.id.list_btn_all_select:
			clickAllSelect();
			break;
			
		case R.id.local_tab_music:
			setCurrentTab(TAB_MUSIC);
			break;
			
		case R.id.local_tab_artist:
			setCurrentTab(TAB_ARTIST);
			break;
			
		case R.id.local_tab_album:
			setCurrentTab(TAB_ALBUM);
			break;

		default:
			break;
		}
	}

	/**
	 * The second button scans outside edit mode. In edit mode it starts the delete flow through a
	 * queued message.
	 */
	private void clickScaleButton() {
		if (!mInEditMode) {
			ScanController.getInstance().scan(true);
		} else {
			mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_DELETE);
		}
	}

	private void clickAddtoButton() {
		// The playlist window is built once, on the first call, with the mSelectItems list. Later
		// calls reuse that window and show it anchored to the first button.
		if(mSelectItems.isEmpty())
		{
			ToastUtil
			.showShortToast(R.string.local_list_select_first);
			return;
		}	

		if (mLocalPLWindow == null) {
			mLocalPLWindow = new LocalAddToPlaylistsWindow(mSelectItems);
		}
		
		mLocalPLWindow.show(getActivity(), mFirstButton, 300, 0);
	}

	
	/**
	 * Only flips the flag. performSelectAllAction, run through the queued message, applies it to
	 * the rows and the checkbox.
	 */
	private void clickAllSelect() {
		if (mInAllSelected) {
			mInAllSelected = false;
		} else {
			mInAllSelected = true;
		}
		mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_ALL_SELECT);
	}

	private void clickEditButton() {
		if (!mInEditMode) {
			setInEditMode(true);
		} else {
			setInEditMode(false);
		}
	}

	/**
	 * Every row, including header rows, gets the new mode and loses its selection.
	 * performEditAction, run through the queued message, then clears mSelectItems and updates the
	 * toolbar to match.
	 */
	private void setInEditMode(boolean b) {
		for (int i = 0; i < mMusicDatas.size(); i++) {
			LocalData data = (LocalData) mMusicDatas.get(i);
			data.isSelected = false;
			if (b) {
				data.inEditMode = true;
			} else {
				data.inEditMode = false;
			}
		}
		mInEditMode = b;
		mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_EDIT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		log("onItemClick .... pos = " + position);
		if (mMusicListView == parent) {
			onMusicItemClick(view, position);
		} else if (mArtistListView == parent) {
			
		}
	}

	private void onMusicItemClick(View view, int position) {
		// Outside edit mode a click plays the row. In edit mode a song row toggles its check,
		// while header rows are ignored.
		if (!mInEditMode) {
			LocalData data = (LocalData) mMusicAdapter.getItem(position);
			playLocalMusic(data);
		} else {
			LocalData data = (LocalData) mMusicAdapter.getItem(position);
			if (data.type != TYPE_LIST_INDEX) {
				if (data.isSelected) {
					data.isSelected = false;
				} else {
					data.isSelected = true;
				}
				// mSelectItems and the select-all state are updated only when the row view has the
				// check view. Without it, only the row's isSelected flag changes.
				View selecter = view.findViewById(R.id.item_content_check);
				if (selecter != null) {
					selecter.setSelected(data.isSelected);
					if (data.isSelected) {
						mSelectItems.add(data);
					} else {
						mSelectItems.remove(data);
					}
					checkSelectAll();
				}
			}

		}
	}

	@Override
	public void onLevelResume() {
		super.onLevelResume();
		// Every resume reloads from the database, which also picks up changes made by a finished
		// scan.
		loadLocalMusicList();
	}

	public void playLocalMusic(final LocalData data) {
		// The lookup by file path runs on the UI load pool. Playback starts only if a Music record
		// was found, and it is started with that record's file path.
		Job job = new Job() {
			Music music;

			@Override
			protected void run() {
				music = LocalListController.obtainMusicFromDBForPlay(getActivity(), data.path);
			}

			@Override
			protected void onPostRun() {
				super.onPostRun();
				if (music != null) {
					AudioPlayHelper.playLocalList(music.mFilePath);
				}
			}
		};

		UiLoadThreadPool.submit(job);
	}

	/**
	 * 播放歌曲
	 * 
	 * @param position
	 * @param datas
	 */
	public void playLocalMusicList(int position, List<LocalData> datas) {
		// Rejects a null or empty list and any position outside 0 to size-1 with a warning,
		// without starting playback.
		if (null == datas || datas.size() == 0 || position >= datas.size()
				|| position < 0) {
			// 此处不应该存在异常，如果存在，应该是代码异常
			LogUtil.w(TAG,
					"playLocalMusicList error because of data is null or other! {position = "
							+ position + "| datas = " + datas + "}");
			return;
		}
		// 构造音乐列表
		MusicList musicList = new MusicList();
		// 设置错误码
		musicList.setErrorCode(50000);
		// Null entries are skipped. The rest are converted to Music objects in list order, and the
		// list is handed to the player with the given position.
		for (int i = 0; i < datas.size(); i++) {
			LocalData localData = datas.get(i);
			// 对数据进行判空
			if (null == localData) {
				continue;
			}
			Music music = localData.convert();
			musicList.addItem(music);
		}
		// 调用服务，播放本地歌取的歌曲列表
		AudioPlayHelper.playMusicList(position, musicList);
	}
}
