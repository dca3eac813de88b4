/*
 * Builds the header grid of featured artists shown above the artist list. The constructor inflates
 * the layout in a Job on UiLoadThreadPool and wires the SoloGridLayout to a HeadViewAdapter, whose
 * holders read the shared mDataListHeads list; updateWithData refills that list and notifies the
 * adapter. When the grid reports onSoloInflated, items are rendered and the container is added to
 * the parent given to inflate, then the registered callback is told. An avatar click passes the
 * artist id to the fragment's redirect.
 */
package com.baidu.music.pad.online.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.view.SoloGridAdapter;
import com.baidu.music.pad.view.SoloGridItemHolder;
import com.baidu.music.pad.view.SoloGridLayout;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;

public class ArtistListHeadView implements InflateView, InflateView.Callback, SoloGridLayout.OnSoloInflatedListener {

	private ArtistListFragment mArtistListFragment;
	
	private List<ArtistListFragment.DataListHead>  mDataListHeads;
	
	private Context mContext;
	
	private View mContainer;
	
	private ViewGroup mParent;
	
	private boolean mIsInflated;
	
	private InflateView.Callback mCallback;
	
	private SoloGridLayout mGridLayout;
	
	private HeadViewAdapter mAdapter;
	
	/**
	 * One params object is shared by all holders; update sets its mark key right before each
	 * loadImage call.
	 */
	private ImageFetcherParams mParams = new ImageFetcherParams.Builder()
	.build();
	
	public ArtistListHeadView(final Context context, final ArtistListFragment artistListFragment) {
		mArtistListFragment = artistListFragment;
		mContext = context;
		mAdapter = new HeadViewAdapter();
		mDataListHeads = new ArrayList<ArtistListFragment.DataListHead>();
		createHeadView();
	}

	private void createHeadView() {
		Job loadTask = new Job() {

			@Override
			protected void run() {
				// Runs inside the pool job, so mContainer and mGridLayout stay null, and getView
				// returns null, until the job has run.
				mContainer = LayoutInflater.from(mContext).inflate(
						R.layout.singer_list_head_layout, null);
				mGridLayout = (SoloGridLayout) mContainer.findViewById(R.id.singer_list_head_gridlayout);
				mGridLayout.setOnInflatedListener(ArtistListHeadView.this);
				mGridLayout.setAdapter(mAdapter);
			}
		};
		UiLoadThreadPool.submit(loadTask);
	}
	
	public void updateWithData(List<ArtistListFragment.DataListHead> dataHeads) {
		if (dataHeads == null) {
			return;
		}
		
		int column = mContext.getResources().getInteger(R.integer.singer_list_head_columns);
		// Caps the header at two rows: with 4 columns and 11 entries 8 are shown, with 5 entries
		// all 5 are.
		int count = dataHeads.size() > column * 2 ? column * 2 : dataHeads.size();
		// Cleared before copying, so repeated calls replace the entries rather than append.
		mDataListHeads.clear();
		for (int index = 0; index < count; index++) {
			mDataListHeads.add(dataHeads.get(index));
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private class HeadViewAdapter extends SoloGridAdapter {

		@Override
		public int getCount() {
			return mDataListHeads != null ? mDataListHeads.size() : 0;
		}

		@Override
		public ArtistListFragment.DataListHead getItem(int position) {
			return mDataListHeads != null ? mDataListHeads.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public SoloGridItemHolder createGridItemHolder() {
			return new HeadViewHolder();
		}
	}
	
	private class HeadViewHolder extends SoloGridItemHolder implements View.OnClickListener {
		
		ImageView headAvator;
		TextView headName;

		public HeadViewHolder() {
		}

		@Override
		public View create(int position) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.singer_list_head_item_layout, null);
			headAvator = (ImageView) view.findViewById(R.id.singer_list_head_item_avator);
			headName = (TextView) view.findViewById(R.id.singer_list_head_item_name);
			WindowUtil.resizeWithPadding(headAvator);
			WindowUtil.resizeWithPadding(headName);
			WindowUtil.resizeWithPadding(view);
			return view;
		}

		@Override
		public void update(int position) {
			// Skips positions past the current list, as after updateWithData has shortened it.
			if (mDataListHeads == null
					|| mDataListHeads.size() <= position) {
				return;
			}
			
			ArtistListFragment.DataListHead dataHead = mAdapter.getItem(position);
			if (dataHead != null) {
				headName.setText(dataHead.name);
				headAvator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				headAvator.setOnClickListener(this);
				// The artist id is stored as the view tag so onClick can read it back.
				headAvator.setTag(dataHead.artistId);
				mParams.setMarkKey(1, dataHead.name);
				ImageFetcherUseHelper.loadImage(dataHead.avatorUrl, headAvator, mParams);
			}
		}

		@Override
		public void onClick(View v) {
			String artistId = (String) v.getTag();
			mArtistListFragment.redirect(artistId);
		}
	}

	@Override
	public void inflate(ViewGroup rootView) {
		mParent = rootView;
		// Before the grid has reported inflation only the adapter is notified and attaching waits
		// for onSoloInflated; afterwards the view is attached right away.
		if (!mIsInflated){
			mAdapter.notifyDataSetChanged();
		} else {
			onInflatedFinish(this);
		}
	}

	@Override
	public View getView() {
		return mContainer;
	}

	@Override
	public void setCallback(InflateView.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void onSoloInflated(SoloGridLayout gridLayout) {
		// Marks the grid ready so later inflate calls attach the view directly.
		mIsInflated = true;
		mAdapter.renderToView();
		onInflatedFinish(this);
	}

	@Override
	public void onInflatedFinish(InflateView inflateView) {
		View inflatedView = getView();
		// The getParent check stops the view being added twice, since both inflate and
		// onSoloInflated can reach here.
		if(mParent != null 
				&& inflatedView != null
				&& inflatedView.getParent() == null) {
			mParent.addView(inflatedView);
		}
		if (mCallback != null) {
			mCallback.onInflatedFinish(inflateView);
		}
	}
	
}
