/*
 * Shows a grid of artist categories, where each cell has a title from a string array and three
 * artist head images. onDataLoad shows the loading view, resets a counter and asks the controller
 * for the head lists. Each onGetArtistHeads callback stores its list by grid position, and the
 * adapter is refreshed once the count of successful callbacks equals the total the controller
 * reports. When the grid reports that it has inflated, the adapter renders and the content
 * replaces the loading view. Clicking a cell opens an ArtistListFragment for that category.
 * createController must run before onDataLoad, because that is the only place mController is
 * assigned.
 */
package com.baidu.music.pad.online.artist;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.view.SoloGridAdapter;
import com.baidu.music.pad.view.SoloGridItemHolder;
import com.baidu.music.pad.view.SoloGridLayout;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Of the controller callbacks it implements, only onGetArtistHeads acts; the others have empty
 * bodies.
 */
public class ArtistFragment extends WorkFragment implements SoloGridLayout.OnSoloInflatedListener, ArtistController.ArtistListener {
    protected static final String TAG = ArtistFragment.class.getSimpleName();

	/**
	 * Creates the fragment and passes it to initFragment before returning it.
	 */
	public static ArtistFragment newInstance() {
		ArtistFragment f = new ArtistFragment();
		f.initFragment(f);
		return f;
	}

	private ArtistController mController;

    /**
     * Position of the last clicked cell, written by ViewHolder.onClick.
     */
    private int mClickPosition;// 列表项点击位置

	private GridViewAdapter mAdapter;

	private SoloGridLayout mGridLayout;
	/**
	 * Number of successful onGetArtistHeads callbacks since the last onDataLoad, compared with the
	 * controller's total to tell when every category has arrived.
	 */
	private int mGetArtistHeadCount;
	/**
	 * Category titles indexed by grid position; loaded in onCreate, and read by ViewHolder.update
	 * and onClick.
	 */
	private String[] mItemNames;
	/**
	 * Grid position to artist list, sized to the number of titles; the adapter's count is this
	 * map's size, so only received positions become cells.
	 */
	private Map<Integer, ArtistList> mAllItems;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this string back and logs it when the state is restored.
		outState.putString("test", "I Love You");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String test = savedInstanceState.getString("test");
			log("saved test string = " + test);
		}
		mItemNames = getResources().getStringArray(R.array.singer_item_names);
		mAllItems = new Hashtable<Integer, ArtistList>(mItemNames.length);
	}

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
		// The next level is an ArtistListFragment whose arguments are the entry's bundle, built in
		// ViewHolder.onClick.
		WorkFragment f = ArtistListFragment.newInstance();
		f.setArguments(entry.getDataBundle());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.singer_gridlayout, container, false);
		return view;
	}

	@Override
	public void onViewSetup(View view) {
		super.onViewSetup(view);
		initGridView(view);
	}

	@Override
	public void onDataLoad() {
		super.onDataLoad();
		log(" onDataLoad");
		showLoading();
		// Resetting here makes a reload count from zero; otherwise counts from an earlier load
		// would carry over and the equality test in onGetArtistHeads would not be met.
		mGetArtistHeadCount = 0;
		mController.loadSingerHeads();
	}

	@Override
	protected BaseController createController() {
		// The controller is reused across calls, but this fragment is registered as its listener
		// every time.
		if (mController == null) {
			mController = new ArtistController();
		}
		log(" createController");
		mController.setControllerListener(this);
		return mController;
	}

	private void initGridView(View view) {
		mGridLayout = (SoloGridLayout) view.findViewById(R.id.singer_gridlayout);
		mAdapter = new GridViewAdapter();
		mGridLayout.setAdapter(mAdapter);
		mGridLayout.setOnInflatedListener(this);
	}

	@Override
	public void onSoloInflated(SoloGridLayout soloGridLayout) {
		// Once the grid has inflated, the adapter renders its holders, and the loading and failure
		// views give way to the grid.
		mAdapter.renderToView();
		onDataLoadSuccess();
	}

	@Override
	public void onGetArtistHeads(int position, ArtistList artists, int getArtistCount) {
		log(" onGetArtistHeads");
		// One unavailable list switches the screen to the network-failure view; lists stored
		// earlier stay in mAllItems.
		if (!BaseObject.isAvailable(artists)) {
			onDataLoadFail();
			return;
		}
		LogUtil.d(TAG, "onSingerHeads || position = " + position);
		LogUtil.d(TAG, "onSingerHeads || mGetArtistHeadCount = " + mGetArtistHeadCount);
		LogUtil.d(TAG, "onSingerHeads || length = " + getArtistCount);
		// The count rises once per callback, so a repeated position replaces the earlier list in
		// mAllItems but still counts toward the total.
		mGetArtistHeadCount++;

		mAllItems.put(position, artists);

		// The refresh happens only on the last expected callback: with getArtistCount 4, the
		// fourth successful callback calls notifyDataSetChanged.
		if (mGetArtistHeadCount == getArtistCount) {
			log("start to add all");

			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetArtistPlazaData(List<ArtistListFragment.DataListHead> allHeadList, List<ArtistListFragment.DataListItem> allItemList, Map<Integer, ArtistListFragment.DataListItem> indexList, List<String> tags) {
	}
	
	@Override
	public void onGetArtist(Artist artist) {
	}
	
	@Override
	public void onGetArtistMusicList(MusicList musicList, boolean bSearch) {
	}
	
	@Override
	public void onGetArtistAlbumList(AlbumList albumList, boolean bSearch) {
	}
	

	private void hideContent() {
		mGridLayout.setVisibility(View.GONE);
	}

	private void showContent() {
		mGridLayout.setVisibility(View.VISIBLE);
	}

	private void onDataLoadSuccess() {
		LogUtil.d(TAG, "onDataLoadSuccess");
		hideLoading();
		hideNetworkFail();
		showContent();
	}

	private void onDataLoadFail() {
		LogUtil.d(TAG, "onDataLoadFail");
		hideLoading();
		showNetworkFail();
		hideContent();
	}

	/**
	 * Reads the fragment's mAllItems directly, so getItem returns null for a position whose list
	 * has not arrived.
	 */
	private class GridViewAdapter extends SoloGridAdapter {

		@Override
		public int getCount() {
			return mAllItems.size();
		}

		@Override
		public ArtistList getItem(int position) {
			return mAllItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item has id 0.
			return 0;
		}

		/**
		 * 创建GRID 项，但是界面还没有添加上
		 */
		@Override
		public SoloGridItemHolder createGridItemHolder() {
			return new ViewHolder(ArtistFragment.this);
		}

	}

	/**
	 * Builds one grid cell and fills it in; the static params are built on the first construction
	 * and shared by every holder.
	 */
	static class ViewHolder extends SoloGridItemHolder implements View.OnClickListener {

		/**
		 * Shared by all holders; update changes its mark key before each image load, so each
		 * setting applies to the loadImage call that follows it.
		 */
		private static ImageFetcherParams params = null;
		private ArtistFragment mFragment;

		ImageView headOne;
		ImageView headTwo;
		ImageView headThree;
		TextView itemName;

		public ViewHolder(ArtistFragment f) {
			mFragment = f;
			if (params == null) {
				params = new ImageFetcherParams.Builder().setLoadingScaleType(ImageView.ScaleType.CENTER_INSIDE).setLoadedScaleType(ImageView.ScaleType.FIT_XY)
						.setLoadingBitmap(R.drawable.default_bg_middle).build();
			}
		}

		@Override
		public View create(int position) {
			// Inflates with the application context, not the fragment's activity.
			Context context = BaseApplication.getAppContext();
			View convertView = LayoutInflater.from(context).inflate(R.layout.singer_gridview_item_layout, null);
			// The holder is the cell's click listener; onClick expects the clicked view's
			// R.id.tag_viewholder tag to hold a ViewHolder.
			convertView.setOnClickListener(this);
			headOne = (ImageView) convertView.findViewById(R.id.singer_head_one);
			headTwo = (ImageView) convertView.findViewById(R.id.singer_head_two);
			headThree = (ImageView) convertView.findViewById(R.id.singer_head_three);

			itemName = (TextView) convertView.findViewById(R.id.singer_item_name);

			// resize
			WindowUtil.resizeWithPadding(headOne);
			WindowUtil.resizeWithPadding(headTwo);
			WindowUtil.resizeWithPadding(headThree);
			WindowUtil.resizeWithPadding(itemName);
			WindowUtil.resizeWithPadding(convertView);
			return convertView;
		}

		@Override
		public void update(int position) {
			// 设置标题
			if (position < mFragment.mItemNames.length) {
				itemName.setText(mFragment.mItemNames[position]);
			}
			// Null until that position's list has arrived, in which case the images are left as
			// they are.
			ArtistList artistList = mFragment.mAdapter.getItem(position);
			if (artistList != null) {
				List<Artist> singers = artistList.getItems();
				// Images load only when at least three artists are present; the first uses the big
				// avatar and the other two the middle one, and a shorter list leaves all three
				// untouched.
				if (singers.size() >= 3) {
					// Mark key 1 is set to the artist name right before each load, because the
					// params object is shared.
					params.setMarkKey(1, singers.get(0).mName);
					ImageFetcherUseHelper.loadImage(singers.get(0).mAvatarBig, headOne, params);

					params.setMarkKey(1, singers.get(1).mName);
					ImageFetcherUseHelper.loadImage(singers.get(1).mAvatarMiddle, headTwo, params);

					params.setMarkKey(1, singers.get(2).mName);
					ImageFetcherUseHelper.loadImage(singers.get(2).mAvatarMiddle, headThree, params);
				}
			}
		}

		@Override
		public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_viewholder);
            // The position is stored in the fragment and also used locally for the title and the
            // index.
            int clickPosition = mFragment.mClickPosition = holder.position;
			UIIntentEntry entry = new UIIntentEntry();
			entry.setDataType(1);// 传递艺人列表类型
			Bundle bundle = new Bundle();
			// The bundle carries the category's title and its grid position, as param_title and
			// param_plaza_index.
			bundle.putString("param_title", mFragment.mItemNames[clickPosition]);
			bundle.putInt("param_plaza_index", clickPosition);
			entry.setDataBundle(bundle);
            mFragment.nextLevel(entry);
        }
	}
}
