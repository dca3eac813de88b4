/*
 * Shows a list of artists grouped by index tags, with a grid header of featured artists and an
 * alphabet side bar for jumping between sections. On data load it asks its ArtistController for
 * the plaza whose index came in the fragment arguments. The controller's listener returns header
 * entries, list rows, a row-by-index map and a tag list, which feed the head view, the list
 * adapter and the index bar. Attaching the adapter, showing the floating tag letter and hiding the
 * loading view are driven by messages on mWorkHandler. Taps on an artist, from the header grid or
 * any clicked view tagged with an id, open a detail fragment through redirect.
 */
package com.baidu.music.pad.online.artist;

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
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.List;
import java.util.Map;

public class ArtistListFragment extends WorkFragment implements
		AlphabetIndexBar.OnAlphabetIndexBar, AbsListView.OnScrollListener, View.OnClickListener,
		InflateView.Callback, LayoutAdapterCallback {

	private final static String TAG = ArtistListFragment.class.getSimpleName();

	Activity mActivity;
	/**
	 * Argument keys read in onAttach; both must be set in the fragment arguments before attach,
	 * since getArguments() is read there without a null check.
	 */
	public static final String PARAM_PLAZA_INDEX = "param_plaza_index";
	public static final String PARAM_TITLE = "param_title";

	private TextView mTitle;
	/**
	 * Floating label showing the tag under the finger on the index bar; MSG_SHOW_LETTLE shows it
	 * and MSG_DISMISS_LETTLE hides it one second later.
	 */
	private TextView mLettle;
	private ListView mListView;
	private ArtistListHeadView mArtistListHeadView;
	private AlphabetIndexBar mAlphabetIndexBar;
	private ArtistListAdapter mListAdapter;

	/**
	 * True while the finger is on the index bar and cleared once the list starts scrolling; while
	 * true, onScroll highlights the section picked on the bar instead of the one derived from the
	 * first visible row.
	 */
	private boolean mIndexBarTouched;
	/**
	 * Adapter position of the section last picked on the bar, or -1 when the tag maps to no row.
	 */
	private int mIndexBarSectionPostion;
	/**
	 * Position handed to getTagByPostion to choose which bar item is highlighted.
	 */
	private int mScrollSelectIndexPos;
	private boolean mIsScrolling;

	private ArtistController mController;

	private static final int MSG_UPDATE_ADAPTER = 1040;
	private static final int MSG_SHOW_LETTLE = 1041;
	private static final int MSG_DISMISS_LETTLE = 1042;
	private static final int MSG_DISMISS_LOADING = 1043;

	private String mTitleName;
	private int mSingerPlazaIndex;
	
	private ArtistController.ArtistListener artistListener = new ArtistController.ArtistListener() {

		@Override
		public void onGetArtistPlazaData(List<DataListHead> listHead,
				List<DataListItem> listItem, Map<Integer, DataListItem> mapIndex,
				List<String> tagList) {
			
			// Any missing part counts as a failed load: the loading view is hidden, a network
			// failure is shown and nothing is added to the views.
			if(listHead == null
					|| listItem == null
					|| mapIndex == null
					|| tagList == null) {
				hideLoading();
				showNetworkFail();
				return;
			}
			
			if (listHead != null) {
				mArtistListHeadView.updateWithData(listHead);
				// On older platform versions ListView needs headers added before setAdapter, and
				// this list gets its adapter only in the MSG_UPDATE_ADAPTER handler.
				mListView.addHeaderView(mArtistListHeadView.getView());
			}

			if (listItem != null) {
				mListAdapter.loadFirstViews(listItem, mapIndex, tagList);
			}

			if (tagList != null) {
				mAlphabetIndexBar.initialization(tagList);
			}
		}

		// The remaining listener callbacks are not used by this screen and do nothing.
		@Override
		public void onGetArtistHeads(int plazaIndex, ArtistList detailItem,
				int webResult) {
		}

    	@Override
        public void onGetArtist(Artist artist) {
        }
		
    	@Override
        public void onGetArtistMusicList( MusicList musicList, boolean local) {
        	
        }
		
		@Override
        public void onGetArtistAlbumList( AlbumList albumList, boolean local) {
			
        }

	};

	/**
	 * 代码控制需要重写newInstance和onCreateNextFragment
	 */
	public static ArtistListFragment newInstance() {
		ArtistListFragment singerListFragment = new ArtistListFragment();
		//设置宽度：列表宽度 + 侧边栏宽度
		int scaledWidth = (int) (WindowUtil.computeSize(
						R.dimen.singer_list_width) + WindowUtil
						.computeSize(R.dimen.singer_list_indexview_width));

		singerListFragment.setScaledWidth(scaledWidth);
		singerListFragment.initFragment(singerListFragment);
		return singerListFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes a fixed marker string that onCreate only logs when state is restored.
		outState.putString("test", "test artistist fragment");
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mTitleName = getArguments().getString(PARAM_TITLE);
		mSingerPlazaIndex = getArguments().getInt(PARAM_PLAZA_INDEX);

		// setUpLayout creates the adapter again if it is null, because onDestroyView releases and
		// nulls it; a re-created view then gets a fresh adapter.
		mListAdapter = new ArtistListAdapter(this);
		mListAdapter.setCallback(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String pString = savedInstanceState.getString("test");
			log("saved state string = " + pString);
		}
		// The head view's constructor starts inflating its layout on a thread pool, so its getView
		// may return null until that job has run.
		mArtistListHeadView = new ArtistListHeadView(getActivity(), this);
		mArtistListHeadView.setCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.singer_list_layout, container, false);
	}

	@Override
	public void onViewSetup(View workFragmentView) {
		super.onViewSetup(workFragmentView);
		setUpLayout(workFragmentView);
	}

	@Override
	public void onDataLoad() {
		super.onDataLoad();
		// The loading view stays up until the listener reports failure or MSG_DISMISS_LOADING
		// arrives.
		showLoading();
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
	protected void handleMessage(Message pMsg) {
		super.handleMessage(pMsg);
		switch (pMsg.what) {
		// The adapter is attached only on the first of these messages; each one also schedules
		// hiding the loading view 500 ms later.
		case MSG_UPDATE_ADAPTER:
			if (mListView.getAdapter() == null)
				mListView.setAdapter(mListAdapter);
			mWorkHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 500);
			break;
		case MSG_SHOW_LETTLE:
			String currentTag = (String) pMsg.obj;
			mLettle.setText(currentTag);
			mLettle.setVisibility(View.VISIBLE);

			// Dropping the pending dismissal restarts the one-second timer, so the label stays
			// while the finger keeps moving; touches at 0 ms and 800 ms hide it at 1800 ms.
			mWorkHandler.removeMessages(MSG_DISMISS_LETTLE);
			mWorkHandler.sendEmptyMessageDelayed(MSG_DISMISS_LETTLE, 1000);
			break;

		case MSG_DISMISS_LETTLE:
			log("dismiss end...");
			mLettle.setVisibility(View.INVISIBLE);
			break;

		case MSG_DISMISS_LOADING:
			hideLoading();
			break;

		default:
			break;
		}
	}

	@Override
	protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
		return ArtistDetailFragment.newInstance();
	}

	@Override
	protected BaseController createController() {
		// One controller is reused across calls, but its listener is set again on each call.
		if (mController == null) {
			mController = new ArtistController();
		}
		mController.setControllerListener(artistListener);
		return mController;
	}

	private void loadContentDatas() {
		// mController is set only in createController, so this depends on that having run first.
		mController.fetchArtistPlaza(mSingerPlazaIndex);
	}

	private void setUpLayout(View view) {
		mTitle = (TextView) view.findViewById(R.id.singer_list_title);
		WindowUtil.resize(mTitle);
		mTitle.setText(mTitleName);
		/* 提示 */
		mLettle = (TextView) view.findViewById(R.id.singer_list_lettle);
		WindowUtil.resize(mLettle);
		/* 表演者列表 */
		mListView = (ListView) view.findViewById(R.id.singer_list_listview);
		if (mListAdapter == null) {
			mListAdapter = new ArtistListAdapter(this);
			mListAdapter.setCallback(this);
		}
		mListView.setOnScrollListener(this);
		/* 侧边栏 */
		mAlphabetIndexBar = (AlphabetIndexBar) view
				.findViewById(R.id.singer_list_indexview);
		resizeView(mAlphabetIndexBar);
		mAlphabetIndexBar.registerCallback(this);
	}

	@Override
	public void onIndexBarTouch(AlphabetIndexView indexView, MotionEvent event) {
		final String tag = indexView.getTagText();
		log("onIndexBarTouch event action " + event.getAction() + " tag = "
				+ tag);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mIndexBarTouched = true;
			showLettle(tag);
			break;
		case MotionEvent.ACTION_UP:
			changeListSection("onIndexBarTouch ACTION_UP", tag);
			break;
		}
	}

	@Override
	public void onIndexChange(AlphabetIndexView indexView) {
		final String tag = indexView.getTagText();
		log("onIndexChange tag = " + tag);
		mAlphabetIndexBar.setCurrentItem(tag);
	}

	/**
	 * Maps tag to section and section to adapter position; if a tag is section 3 and that section
	 * starts at row 12, row 12 is selected, while -1 leaves the list where it is.
	 */
	private void changeListSection(final String method, final String tag) {
		log(method + " tag " + tag);
		int section = mListAdapter.getSectionByTag(tag);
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
		// On becoming idle a pending MSG_UPDATE_ADAPTER is replaced by a new one 200 ms later, so
		// quick stop-start cycles send one update; otherwise the touched flag is cleared so the
		// highlight follows the list again.
		mIsScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		log("scrollState = " + scrollState);
		if (!mIsScrolling && mListAdapter != null) {
			mWorkHandler.removeMessages(MSG_UPDATE_ADAPTER);
			mWorkHandler.sendEmptyMessageDelayed(MSG_UPDATE_ADAPTER, 200);
		} else {
			mIndexBarTouched = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// When the first visible row has type 0 and is not row 0, the highlight position becomes
		// the row before it, so firstVisibleItem 5 gives 4; otherwise the previous value is kept.
		if (mListAdapter != null 
				&& mListAdapter.getCount() != 0
				&& mListAdapter.getItem(firstVisibleItem) != null
				&& mListAdapter.getItem(firstVisibleItem).type == 0
				&& firstVisibleItem > 0) {
			mScrollSelectIndexPos = firstVisibleItem - 1;
		}

		// While the bar is touched, the section picked on the bar overrides the scroll-derived
		// position.
		if (mIndexBarTouched && mIndexBarSectionPostion != -1) {
			mScrollSelectIndexPos = mIndexBarSectionPostion;
		}
		log("mIndexBarTouched = " + mIndexBarTouched);
		log("firstVisibleItem = " + firstVisibleItem);
		log("selectTagPos = " + mScrollSelectIndexPos);
		String currentTag = mListAdapter.getTagByPostion(mScrollSelectIndexPos);
		// A null tag leaves the current bar highlight unchanged.
		if (mAlphabetIndexBar != null && currentTag != null) {
			mAlphabetIndexBar.setCurrentItem(currentTag);
		}
	}

	private void showLettle(String tag) {
		// The label is updated through the handler so its text and hide timer are managed in one
		// place.
		Message pMsg = mWorkHandler.obtainMessage(MSG_SHOW_LETTLE);
		pMsg.obj = tag;
		mWorkHandler.sendMessage(pMsg);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be the artist id as a String, otherwise the cast fails.
		String id = (String) v.getTag();
		redirect(id);
	}

	public void redirect(String id) {
		UIIntentEntry entry = new UIIntentEntry();
		// onCreateNextFragment supplies ArtistDetailFragment as the next level for this entry,
		// keyed by the artist id.
		entry.setDataType(1);
		entry.setDataKey(id);
		LogUtil.d(TAG, "redirect id : " + id);
		nextLevel(entry);
	}

	/**
	 * One featured artist in the header grid, with its id used for redirect and its image address
	 * passed to the image loader.
	 */
	static class DataListHead {
		/*ID*/
		String artistId;
		/*名称*/
		String name;
		/*图片UUID*/
		String uuid;
		/*图片地址*/
		String avatorUrl;
	}

	/**
	 * One list row; onScroll treats rows of type 0 specially, and contentNames holds the artists
	 * shown in that row.
	 */
	static class DataListItem {
		int type;
		String indexName;
		List<ArtistIndex> contentNames;
	}

	@Override
	public void onInflatedFinish(InflateView view) {
		
	}

	@Override
	public void onCallback(Object... args) {
		// Called by the list adapter through LayoutAdapterCallback; its arguments are ignored and
		// it only asks the handler to attach the adapter.
		mWorkHandler.sendEmptyMessage(MSG_UPDATE_ADAPTER);
	}
}
