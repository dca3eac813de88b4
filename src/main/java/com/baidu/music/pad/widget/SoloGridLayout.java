/*
 * Lays out the views an adapter supplies in a grid with a fixed column count, inside a container
 * inflated from a layout resource. setAdapter, and each later data change, run requestUpdate. That
 * refills the grid through fillChildView and createChild, pads each cell by its place on the grid,
 * attaches the container and tells the listener once views were added, then asks the adapter to
 * update every position. createChild sets the row count before padding any cell, because the edge
 * tests read it. Fills in all instances share one static lock.
 */
package com.baidu.music.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class SoloGridLayout extends RelativeLayout{

	private final String TAG = getClass().getSimpleName();	
	/**
	 * Column count from the first styled attribute; the one-argument constructor keeps 1.
	 */
	private int mGridColumn = 1;
	/**
	 * Recomputed on every fill as the item count divided by the columns, rounded up; the edge
	 * tests in embellishView read it.
	 */
	private int mGridRow = 1;
	/**
	 * Inflated once in init; it becomes this view's only child only after a fill has added views.
	 */
	private View mContainter;
	private SoloGridAdapter mAdapter;
	private boolean mCanceled;
	private float mSideTopSpace;
	private float mSideLeftSpace;
	private float mSideBottomSpace;
	private float mSideRightSpace;
	private float mHorizontalSpace;
	private float mVerticalSpace;
	private OnSoloInflatedListener mListener;
	/**
	 * Item count of the last fill. It starts at 0, so a first fill of zero items does no reset.
	 */
	private int oldItemCount;
	private GridLayout mGridLayout;
	/**
	 * Static, so fills in all instances of this class wait on one another.
	 */
	private static Object mLockObj = new Object();
	/**
	 * Params used when the container is attached: wrap content for the code constructor, or params
	 * built from this view's own XML attributes.
	 */
	private LayoutParams mLayoutParams;
	private float mSideSpace;

	public SoloGridLayout(Context context) {
		super(context);
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		init();
	}
	
	public SoloGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init so the column count is known when the grid is
		// configured.
		initResource(context, attrs);
		mLayoutParams = generateLayoutParams(attrs);
		init();
	}

	public SoloGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResource(context, attrs);
		mLayoutParams = generateLayoutParams(attrs);
		init();
	}
	
	private void initResource(Context context, AttributeSet attrs){
		TypedArray a = null;
		try{
			a = context.obtainStyledAttributes(attrs, R.styleable.SoloGridLayout);
			mGridColumn = a.getInteger(0, 1);
			// Each dimension is scaled by the window ratio of its axis. The side space at index 8
			// defaults to -1, so with a positive ratio an absent attribute fails the positive
			// check below.
			mHorizontalSpace = a.getDimension(2, 0) * WindowUtil.SCALE_RATIO_HORIZONTAL;
			mVerticalSpace = a.getDimension(3, 0) * WindowUtil.SCALE_RATIO_VERTICAL;
			mSideTopSpace = a.getDimension(4, 0) * WindowUtil.SCALE_RATIO_VERTICAL;
			mSideLeftSpace = a.getDimension(5, 0) * WindowUtil.SCALE_RATIO_HORIZONTAL;
			mSideRightSpace = a.getDimension(6, 0) * WindowUtil.SCALE_RATIO_HORIZONTAL;
			mSideBottomSpace = a.getDimension(7, 0) * WindowUtil.SCALE_RATIO_VERTICAL;
			mSideSpace = a.getDimension(8, -1) * WindowUtil.SCALE_RATIO_HORIZONTAL;
			// a positive side space overrides all four side spaces
			if (mSideSpace > 0) {
				mSideTopSpace = mSideSpace;
				mSideLeftSpace = mSideSpace;
				mSideRightSpace = mSideSpace;
				mSideBottomSpace = mSideSpace;
			}
		} finally{
			if (a != null) {
				a.recycle();
			}
		}
		LogUtil.d(TAG, "mGridColumn = " + mGridColumn);
	}

	@SuppressLint("NewApi") 
	private void init() {
		// Inflated without a parent; showContentView attaches it later with mLayoutParams.
		mContainter = LayoutInflater.from(getContext()).inflate(R.layout.solo_gridlayout, null);
		mGridLayout = ((GridLayout) mContainter.findViewById(R.id.solo_gridlayout));
		mGridLayout.setColumnCount(mGridColumn);
		mGridLayout.setBackgroundDrawable(getBackground());
	}

	@SuppressLint("NewApi") 
	public int getGridCount() {
		// Product of the grid's own column and row counts, not of mGridRow.
		return mGridLayout == null ? 0 : mGridLayout.getColumnCount() * mGridLayout.getRowCount();
	}
	
	@SuppressLint("NewApi")
	public int columnCount(){
		return mGridLayout == null ? 0 : mGridLayout.getColumnCount();
	}

	@SuppressLint("NewApi")
	public void setAdapter(SoloGridAdapter adapter) {
		// A null adapter is ignored and the previous one is kept. The observer refills on every
		// data change, and a first fill runs at once.
		if (adapter != null) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				
				@Override
				public void onChanged() {
					super.onChanged();
					requestUpdate();
				}
			});
			requestUpdate();
		}
	}


	@SuppressLint("NewApi")
	private void requestUpdate() {
		// The update state stays true through the refill and the per-position updates below, and
		// is set false only at the end.
		mAdapter.setUpdateState(true);
		LogUtil.d(TAG, "onRun  start fill child ....");
		boolean happendAdd = fillChildView();
		LogUtil.d(TAG, "onRun  fill child end..... happendAdd ? " + happendAdd);
		if (happendAdd) {
			LogUtil.d(TAG, "onPostRun  happendAdd to ui " + happendAdd);
			// The container and listener are handled only when this fill attached new views; when
			// no view was added, only the per-position updates run.
			showContentView();
			// 刷新完成后回调
			if (mListener != null) {
				mListener.onSoloInflated(this);
			}
		}
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				mAdapter.updateView(i);
			}
		}
		mAdapter.setUpdateState(false);
	}
	
	/**
	 * fill cell item
	 * @return whether a child view was added
	 */
	@SuppressLint("NewApi") 
	private boolean fillChildView() {
		int count = 0;
		boolean happendAdd = false;
		if (mAdapter == null || mGridLayout == null) {
			return false;
		}
		// The count is compared with the last fill. On a change the adapter is reset and every
		// grid child removed, so the loop below adds every view again.
		synchronized (mLockObj) {
			count = mAdapter.getCount();
			if (oldItemCount != count) {
				mAdapter.reset();
				if (mGridLayout.getChildCount() > 0) {
					mGridLayout.removeAllViews();
				}
				oldItemCount = count;
			}
			happendAdd = createChild(count);
			
		}
		return happendAdd;
	}

	private boolean createChild(int count) {
		View view = null;
		SoloGridItemHolder holder = null;
		// Rows are the count divided by the columns, rounded up, at least 1: 7 items over 3
		// columns give 3 rows, 6 give 2 and 0 give 1.
		if (count % mGridColumn != 0) {
			mGridRow = count / mGridColumn + 1;
		} else {
			mGridRow = Math.max(count / mGridColumn, 1);
		}
		LogUtil.d(TAG, "count = " + count);
		boolean happendAdd = false;
		for (int i = 0; i < count; i++) {
			// After cancel the loop stops, and the views added so far stay in the grid.
			if (mCanceled) {
				LogUtil.d(TAG, "be canceled!!");
				break;
			}
			// No convertView is passed. A returned view that already has a parent counts as placed
			// and gets neither padding nor a second add, though its holder is still flagged for
			// update.
			view = mAdapter.getView(i, null, mGridLayout);
			holder = (SoloGridItemHolder) view.getTag(R.id.tag_viewholder);
			holder.needUpdate = true;
			if (view != null && view.getParent() == null) {
				happendAdd= true;
				embellishView(i, view);
				mGridLayout.addView(view);
			}
		}
		return happendAdd;
	}
	
	protected void showContentView() {
		removeAllViews();
        if (mContainter != null) {
            addView(mContainter, mLayoutParams);
        }
    }
	
	/**
	 * set space and side
	 * @param i
	 * @param view
	 */
	private void embellishView(int i, View view) {
		// The cast comes before the shift: a space of 15.6 becomes 15 and then 7 per side, so two
		// neighbours together leave about the full space.
		final int spaceHorizontal = (int) mHorizontalSpace >> 1;
		final int spaceVertical = (int) mVerticalSpace >> 1;
		
		WindowUtil.setPadding(view, spaceHorizontal, spaceVertical, spaceHorizontal, spaceVertical);
		
		// Only the first matching branch applies. With 3 columns and 9 items, 0, 2, 8 and 6 are
		// the corners, 1, 5, 7 and 3 are the edges, and 4 keeps only the half spacing. A cell that
		// fits two cases, like index 0 with one column, gets only the first case's sides.
		if (isLeftTopAngle(i)) {
			WindowUtil.setPaddingLeft(view, (int)mSideLeftSpace);
			WindowUtil.setPaddingTop(view, (int)mSideTopSpace);
		} else if(isTopSide(i)){
			WindowUtil.setPaddingTop(view, (int)mSideTopSpace);
		} else if (isRightTopAngle(i)) {
			WindowUtil.setPaddingTop(view, (int)mSideTopSpace);
			WindowUtil.setPaddingRight(view, (int)mSideRightSpace);
		} else if (isRightSide(i)) {
			WindowUtil.setPaddingRight(view, (int)mSideRightSpace);
		} else if (isRightBottomAngle(i)){
			WindowUtil.setPaddingRight(view, (int)mSideRightSpace);
			WindowUtil.setPaddingBottom(view, (int)mSideBottomSpace);
		} else if (isBottomSide(i)) {
			WindowUtil.setPaddingBottom(view, (int)mSideBottomSpace);
		} else if (isLeftBottomAngle(i)) {
			WindowUtil.setPaddingLeft(view, (int)mSideLeftSpace);
			WindowUtil.setPaddingBottom(view, (int)mSideBottomSpace);
		} else if (isLeftSide(i)) {
			WindowUtil.setPaddingLeft(view, (int)mSideLeftSpace);
		} 
	}
	
	/**
	 * judge left side
	 * @param i
	 * @return
	 */
	private boolean isLeftSide(int i) {
		return i % mGridColumn == 0 && !isLeftTopAngle(i) && !isLeftBottomAngle(i);
	}
	
	/**
	 * judge left top angle 
	 * @param i
	 * @return
	 */
	private boolean isLeftTopAngle(int i) {
		return i == 0;
	}
	
	/**
	 * judge top 
	 * @param i
	 * @return
	 */
	private boolean isTopSide(int i) {
		return !isLeftTopAngle(i) && !isRightTopAngle(i) && i < mGridColumn;
	}

	/**
	 * judge right top angle
	 * @param i
	 * @return
	 */
	private boolean isRightTopAngle(int i) {
		return i == (mGridColumn - 1);
	}

	/**
	 * judge right side
	 * @param i
	 * @return
	 */
	private boolean isRightSide(int i) {
		return (i + 1) % mGridColumn == 0 && !isRightTopAngle(i) && !isRightBottomAngle(i);
	}

	/**
	 * judge right bottom angle
	 * @param i
	 * @return
	 */
	private boolean isRightBottomAngle(int i) {
		// The last cell of a full grid; when the last row is short, no item matches.
		return i == (mGridColumn * mGridRow - 1);
	}

	/**
	 * judge bottom side
	 * @param i
	 * @return
	 */
	private boolean isBottomSide(int i) {
		// A cell in the last row that is neither bottom corner.
		return i / mGridColumn + 1 == mGridRow && !isRightBottomAngle(i) && !isLeftBottomAngle(i);
	}
	
	/**
	 * judge left bottom angle
	 * @param i
	 * @return
	 */
	private boolean isLeftBottomAngle(int i) {
		// The first index of the last row.
		return i == (mGridColumn * mGridRow - mGridColumn);
	}
	
	public void setOnInflatedListener (OnSoloInflatedListener l) {
		mListener = l;
	}
	
	public interface OnSoloInflatedListener {
		void onSoloInflated(SoloGridLayout view);
	}		


	public void cancel() {
		// Nothing in this class clears the flag, so every later fill also stops before adding
		// views.
		mCanceled = true;
	}
}
