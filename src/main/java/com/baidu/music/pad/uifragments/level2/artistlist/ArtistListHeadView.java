/*
 * Builds a header grid of artist avatars and names, loading its layout on a worker pool and
 * attaching it to a parent once the grid reports it is inflated. The constructor queues the layout
 * job, updateWithData fills a shared list that the adapter reads, and inflate records the parent.
 * When the grid calls onSoloInflated, the items are rendered, the container is added to the parent
 * and the registered callback is told. Tapping an avatar passes the artist id stored in its tag to
 * the fragment's redirect.
 */
package com.baidu.music.pad.uifragments.level2.artistlist;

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
import com.baidu.music.pad.base.view.InflateView;
import com.baidu.music.pad.widget.SoloGridAdapter;
import com.baidu.music.pad.widget.SoloGridItemHolder;
import com.baidu.music.pad.widget.SoloGridLayout;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;

public class ArtistListHeadView implements InflateView,InflateView.Callback, SoloGridLayout.OnSoloInflatedListener {

	/**
	 * Stays null until the queued layout job has run, so getView can return null before then.
	 */
	private View mContainer;
	private SoloGridLayout mGridLayout;
	private ViewGroup mParent;
	/**
	 * Set once the grid reports inflation, and decides whether inflate only refreshes the adapter
	 * or finishes at once.
	 */
	private boolean mIsInflated;
	private InflateView.Callback mCallback;
	/**
	 * One parameter object is shared by every item holder, and its mark key is overwritten before
	 * each image load.
	 */
	private ImageFetcherParams mParams = new ImageFetcherParams.Builder().build();
	private ArtistListFragment mArtistListFragment;
	private Context mContext;

	private HeadViewAdapter mAdapter;
	private List<ArtistListFragment.DataListHead> mDataListHeads;

	public ArtistListHeadView(Context mContext, ArtistListFragment fragment) {
		this.mArtistListFragment = fragment;
		this.mContext = mContext;
		mAdapter = new HeadViewAdapter();
		mDataListHeads = new ArrayList<ArtistListFragment.DataListHead>();
		createHeadView();
	}

	/**
	 * Inflation runs as a job on UiLoadThreadPool, so the grid, its listener and its adapter are
	 * wired only when that job runs, not when the constructor returns.
	 */
	private void createHeadView() {
		Job mJob = new Job() {
			@Override
			protected void run() {
				mContainer = LayoutInflater.from(mContext).inflate(
						R.layout.singer_list_head_layout, null);
				mGridLayout = (SoloGridLayout) mContainer
						.findViewById(R.id.singer_list_head_gridlayout);
				mGridLayout.setOnInflatedListener(ArtistListHeadView.this);
				mGridLayout.setAdapter(mAdapter);
			}
		};
		UiLoadThreadPool.submit(mJob);
	}

	public void updateWithData(List<ArtistListFragment.DataListHead> dataListHeads) {
		if (dataListHeads != null) {
			int columns = mContext.getResources().getInteger(R.integer.singer_list_head_columns);
			// Keeps at most two rows: with 5 columns and 12 heads, dataSize is 10 and only the
			// first 10 are copied. A null list leaves the current heads as they are.
			int dataSize = dataListHeads.size() > columns * 2 ? columns * 2 : dataListHeads.size();
			// Clearing first means each call replaces the heads rather than appending to them, so
			// repeated updates never duplicate entries.
			mDataListHeads.clear();
			for (int i = 0; i < dataSize; i++) {
				mDataListHeads.add(dataListHeads.get(i));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void inflate(ViewGroup root) {
		mParent = root;
		// Only notifies while the grid has not yet reported inflation. After that, this call
		// attaches the container to the parent and reports the finish.
		if (!mIsInflated) {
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
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	@Override
	public void onSoloInflated(SoloGridLayout gridLayout) {
		mIsInflated = true;
		// Items are rendered before the finish is reported, so the callback sees a filled grid.
		mAdapter.renderToView();
		onInflatedFinish(this);
	}

	@Override
	public void onInflatedFinish(InflateView view) {
		View container = getView();
		// A container that already has a parent is not added again, since Android throws when a
		// view attached elsewhere is added. A null parent or a container that the layout job has
		// not yet created also skips the add, but the callback is still told.
		if (mParent != null && container != null && container.getParent() == null) {
			mParent.addView(container);
		}
		if (mCallback != null) {
			mCallback.onInflatedFinish(view);
		}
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

        @Override
        public View create(int position) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.singer_list_head_item_layout, null);
            headAvator = (ImageView) convertView.findViewById(R.id.singer_list_head_item_avator);
            headName = (TextView) convertView.findViewById(R.id.singer_list_head_item_name);
            WindowUtil.resizeWithPadding(headAvator);
            WindowUtil.resizeWithPadding(headName);
            WindowUtil.resizeWithPadding(convertView);
            return convertView;
        }

        @Override
        public void update(int position) {
            // Positions at or past the list size are ignored and leave the holder's views
            // unchanged.
            if (mDataListHeads != null && mDataListHeads.size() > position) {
                ArtistListFragment.DataListHead dataListHead = mAdapter.getItem(position);
                if (dataListHead == null) {
                    return;
                }
                headName.setText(dataListHead.name);
                headAvator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                headAvator.setOnClickListener(this);
                // The artist id stored as the tag is what onClick later reads back as a String.
                headAvator.setTag(dataListHead.artistId);
                // The name is set as the mark key on the shared params just before the load that
                // uses it.
                mParams.setMarkKey(1, dataListHead.name);
                ImageFetcherUseHelper.loadImage(dataListHead.avatorUrl, headAvator, mParams);
            }
        }

        @Override
        public void onClick(View v) {
            String artistId = (String)v.getTag();
            mArtistListFragment.redirect(artistId);
        }
    }
}
