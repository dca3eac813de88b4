/*
 * Shows an artist plaza: a header built from DataListHead entries above an alphabetically indexed
 * ArtistListAdapter list, next to an AlphabetIndexBar. onDataLoad asks ArtistController for the
 * data, and its listener fills the header, the index bar and the adapter. The adapter's "show"
 * callback posts MSG_UPDATE_ADAPTER, which attaches the adapter and later hides the loading view.
 * Touching the bar shows a letter overlay and jumps the list to a section, while scrolling keeps
 * the bar's highlighted tag in step with the list. onDestroyView releases the adapter, and
 * onViewSetup makes a new one when needed.
 */
package com.baidu.music.pad.uifragments.level2.artistlist;

import android.app.Activity;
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
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistIndex;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.common.view.AlphabetIndexBar;
import com.baidu.music.common.view.AlphabetIndexView;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.InflateView;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.uifragments.level1.artist.ArtistController;
import com.baidu.music.pad.uifragments.level3.artistdetail.ArtistDetailFragment;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.List;
import java.util.Map;

/**
 * 歌手列表界面实现
 * 
 * 
 */
public class ArtistListFragment extends WorkFragment implements AlphabetIndexBar.OnAlphabetIndexBar,
		AbsListView.OnScrollListener, View.OnClickListener, InflateView.Callback, LayoutAdapterCallback {
	
	/**
	 * Argument keys read in onAttach: the title shown above the list, and the plaza index passed
	 * to fetchArtistPlaza.
	 */
	public static final String PARAM_TITLE = "param_title";
	
	public static final String PARAM_PLAZA_INDEX = "param_plaza_index";
	
    private static final String TAG = ArtistListFragment.class.getSimpleName();
	/**
	 * Message codes dispatched by handleMessage on mWorkHandler.
	 */
	private static final int MSG_UPDATE_ADAPTER = 1040;
	private static final int MSG_SHOW_LETTLE = 1041;
	private static final int MSG_DISMISS_LETTLE = 1042;
	private static final int MSG_DISMISS_LOADING = 1043;
	
	Activity mActivity;
	private ArtistListAdapter mListAdapter;
	private AlphabetIndexBar mAlphabetIndexBar;
	private String mTitleName;
	private ListView mListView;
	private ArtistController mController;
	private int mSingerPlazaIndex;
	private boolean mIsScrolling;
	/**
	 * Set while a finger is on the index bar and cleared when the list itself starts scrolling;
	 * while it is set, onScroll keeps the bar on the section it jumped to.
	 */
	private boolean mIndexBarTouched;
	/**
	 * Last result of getPositionForSection, or -1 when the tag had no index row.
	 */
	private int mIndexBarSectionPostion;
	private TextView mTitle;
	private TextView mLettle;
	private ArtistListHeadView mArtistListHeadView;
	/**
	 * Adapter position whose tag the index bar highlights; onScroll updates it.
	 */
	private int mScrollSelectIndexPos;

	/**
	 * The width is the list width plus the index bar width, both scaled from dimension resources.
	 */
	public static ArtistListFragment newInstance() {
		ArtistListFragment singerListFragment = new ArtistListFragment();
		final int width = (int) (WindowUtil.computeSize(R.dimen.singer_list_width) + WindowUtil.computeSize(R.dimen.singer_list_indexview_width));
		singerListFragment.setScaledWidth(width);
		singerListFragment.initFragment(singerListFragment);
		return singerListFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("test", "test artistist fragment");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;

		mTitleName = getArguments().getString(PARAM_TITLE);
		mSingerPlazaIndex = getArguments().getInt(PARAM_PLAZA_INDEX);
		// Creating the adapter here means it exists before any data arrives; onViewSetup replaces
		// it after onDestroyView has released it.
		mListAdapter = new ArtistListAdapter(this);
		mListAdapter.setCallback(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			log("saved state string = " + savedInstanceState.getString("test"));
		}

		mArtistListHeadView = new ArtistListHeadView(getActivity(), this);
		mArtistListHeadView.setCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.singer_list_layout, container, false);

		return view;
	}

	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);

		if (mListAdapter == null) {
			mListAdapter = new ArtistListAdapter(this);
			mListAdapter.setCallback(this);
		}
		setUpLayout(view);
	};

	@Override
	public void onDataLoad(Bundle savedInstanceState) {
		super.onDataLoad(savedInstanceState);

		loadContentDatas();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mListAdapter != null) {
			mListAdapter.release();
			mListAdapter = null;
		}
	}

	@Override
	protected void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Reached both from the adapter callback and from a scroll becoming idle. setAdapter runs
		// only the first time, but each arrival schedules the loading view to hide.
		case MSG_UPDATE_ADAPTER:
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(mListAdapter);
			}
			// hide the loading view shortly after the adapter is set
			mWorkHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 500);
			break;
		case MSG_SHOW_LETTLE:
			final String currentTag = (String) msg.obj;
			mLettle.setText(currentTag);
			mLettle.setVisibility(View.VISIBLE);
			mWorkHandler.removeMessages(MSG_DISMISS_LETTLE);
			// Removing the pending dismissal first restarts the one-second timer on every touch,
			// so the letter stays up while the finger moves.
			mWorkHandler.sendEmptyMessageDelayed(MSG_DISMISS_LETTLE, 1000);
			break;
		case MSG_DISMISS_LETTLE:
			log("dismiss end...");
			if (mLettle != null) {
				mLettle.setVisibility(View.INVISIBLE);
			}
			break;
		case MSG_DISMISS_LOADING:
			// Skipped while the fragment is being removed, so hideLoading does not run on a
			// fragment on its way out.
			if (!isRemoving()) {
				hideLoading();
			}
			break;
		default:
			break;
		}
	};

	@Override
	protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
		return ArtistDetailFragment.newInstance();
	}

	@Override
	protected BaseController createController() {
		if (mController == null) {
			mController = new ArtistController();
		}
		mController.setControllerListener(artistListener);
		return mController;
	}

	private ArtistController.ArtistListener artistListener = new ArtistController.ArtistListener() {

		@Override
		public void onGetArtistPlazaData(List<DataListHead> headList, List<DataListItem> allItemList,
				Map<Integer, DataListItem> indexList, List<String> indexTags) {
			
			// If any part is missing, the request counts as failed: loading is hidden and the
			// network failure view is shown instead of a partial list.
			if(headList == null || allItemList == null || indexList == null || indexTags == null){
				hideLoading();
				showNetworkFail();
				return;
			}
			
			if (headList != null) {
				mArtistListHeadView.updateWithData(headList);
				// The header goes in here, ahead of setAdapter, which runs in MSG_UPDATE_ADAPTER
				// after the adapter's rows are built or on a later scroll idle.
				mListView.addHeaderView(mArtistListHeadView.getView());
			}
			if (indexTags != null) {
				mAlphabetIndexBar.initialization(indexTags);
			}
			if (allItemList != null) {
				mListAdapter.loadFirstViews(allItemList, indexList, indexTags);
			}
			
		}

		@Override
		public void onGetArtistHeads(int pageNo, ArtistList artistList, int pageCount) {
			
		}

		@Override
		public void onGetArtist(Artist artist) {

		}

		@Override
		public void onGetArtistMusicList(MusicList musicList) {

		}

		@Override
		public void onGetArtistAlbumList(AlbumList albumList) {

		}
	};

	/**
	 * Data for one header entry, handed over through updateWithData.
	 */
	public static class DataListHead {
		public String artistId;
		public String uuid;
		public String avatorUrl;
		public String name;
	}

	/**
	 * One list row: type 0 marks an index row showing indexName, and any other type is a row of
	 * artist names from contentNames.
	 */
	public static class DataListItem {
		public String indexName;
		public List<ArtistIndex> contentNames;
		public int type;
	}

	

	private void loadContentDatas() {
		mController.fetchArtistPlaza(mSingerPlazaIndex);
	}

	private void setUpLayout(View view) {
		WindowUtil.resizeRecursively(view);
		
		mTitle = (TextView) view.findViewById(R.id.singer_list_title);
		mTitle.setText(mTitleName);
		mLettle = (TextView) view.findViewById(R.id.singer_list_lettle); //显示索引
		mListView = (ListView) view.findViewById(R.id.singer_list_listview);
		mListView.setOnScrollListener(this);

		mAlphabetIndexBar = (AlphabetIndexBar) view.findViewById(R.id.singer_list_indexview);
		mAlphabetIndexBar.registerCallback(this);
	}

	@Override
	public void onIndexBarTouch(AlphabetIndexView indexBar, MotionEvent event) {
		final String tag = indexBar.getTagText();
		log("onIndexBarTouch event action " + event.getAction() + " tag = " + tag);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mIndexBarTouched = true;
			showLettle(tag);
			break;
		case MotionEvent.ACTION_UP:
			// use section method
			changeListSection("onIndexBarTouch ACTION_UP", tag);
			break;
		default:
			break;
		}
	}

	@Override
	public void onIndexChange(AlphabetIndexView indexBar) {
		final String tag = indexBar.getTagText();
		log("onIndexChange tag = " + tag);
		mAlphabetIndexBar.setCurrentItem(tag);
	}

	/**
	 * 使用section方法来显示列表内容
	 * @param method
	 * @param tag
	 */
	private void changeListSection(String method, String tag) {
		log(method + " tag " + tag);
		final int section = mListAdapter.getSectionByTag(tag);
		log(method + " section " + section);
		mIndexBarSectionPostion = mListAdapter.getPositionForSection(section);
		log(method + " pos " + mIndexBarSectionPostion);
		if (mIndexBarSectionPostion == 0) {
			mListView.setSelection(0);
		} else if (mIndexBarSectionPostion != -1) {
			mListView.setSelection(mIndexBarSectionPostion);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The update message is posted only when scrolling stops, delayed 200 ms and replacing any
		// pending one. Any other state, or a released adapter, clears mIndexBarTouched.
		mIsScrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		log("scrollState = " + scrollState);
		if (!mIsScrolling && mListAdapter != null) {
			mWorkHandler.removeMessages(MSG_UPDATE_ADAPTER);
			mWorkHandler.sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, 200);
		} else {
			mIndexBarTouched = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListAdapter != null && mListAdapter.getCount() != 0)
			if (mListAdapter.getItem(firstVisibleItem) != null && mListAdapter.getItem(firstVisibleItem).type == 0
					&& firstVisibleItem > 0) {
				mScrollSelectIndexPos = firstVisibleItem - 1;
			}

		if (mIndexBarTouched && mIndexBarSectionPostion != -1) {
			mScrollSelectIndexPos = mIndexBarSectionPostion;
		}
		log("mIndexBarTouched = " + mIndexBarTouched);
		log("firstVisibleItem = " + firstVisibleItem);
		log("selectTagPos = " + mScrollSelectIndexPos);

		final String currentTag = mListAdapter != null ? mListAdapter.getTagByPostion(mScrollSelectIndexPos) : null;
		if (mAlphabetIndexBar != null && currentTag != null) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mAlphabetIndexBar.setCurrentItem(currentTag);
				}
			});
		}
	}

	private void showLettle(String tag) {
		Message msg = mWorkHandler.obtainMessage(MSG_SHOW_LETTLE);
		msg.obj = tag;
		mWorkHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		
		// The tag holds the artist id that the adapter's cell click listener stored on the table
		// view.
		final String id = (String) v.getTag();
		
		redirect(id);
	}
	
	/**
	 * The artist id becomes the entry's data key, and nextLevel receives the entry;
	 * onCreateNextFragment supplies an ArtistDetailFragment.
	 */
	public void redirect(String id){
		final UIIntentEntry intentEntry = new UIIntentEntry();
        intentEntry.setDataType(1);
        intentEntry.setDataKey(id);

        LogUtil.d(TAG, "redirect id : "+id);
        
        nextLevel(intentEntry);
	}

	@Override
	public void onInflatedFinish(InflateView inflateView) {

	}

	@Override
	public void onCallback(Object... result) {
		mWorkHandler.sendEmptyMessage(MSG_UPDATE_ADAPTER);
	}
}
