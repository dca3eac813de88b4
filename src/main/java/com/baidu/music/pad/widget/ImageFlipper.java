/*
 * Shows a horizontal pager built from three recycled cells (left, middle, right), where the middle
 * cell is the visible page. Each touch event goes to the velocity tracker and to the gesture
 * detector, which is created with this view as its listener; then onTouchEvent drags all cells on
 * MOVE and, on UP, either flips or snaps back, based on displacement, velocity and the
 * blocked-direction mask set by updateFlipState. A flip rotates the three cell references, asks
 * the adapter to refill the cell that wrapped around, and reports the adapter's index to the
 * listener. postDelayed schedules run(), which advances one page after five seconds; removePost
 * cancels it.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.music.common.helper.GestureHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class ImageFlipper extends RelativeLayout implements
		GestureDetector.OnGestureListener, Runnable {
	private static final String TAG = "ImageFlipper";

	/**
	 * In pixels per second, because the velocity is computed over 1000 ms. A release faster than
	 * this flips the page even when the drag is shorter than mTouchSlop.
	 */
	private static final int SNAP_VELOCITY = 1400;
	/**
	 * 默认无禁止左滑右滑
	 */
	private static final int FLIP_STATE_FREE = 0;
	/**
	 * 禁止左滑
	 */
	private static final int FLIP_STATE_BLOCK_LEFT = 1;
	/**
	 * 禁止右滑
	 */
	private static final int FLIP_STATE_BLOCK_RIGHT = 2;
	/**
	 * 左滑右滑都禁止
	 */
	private static final int FLIP_STATE_BLOCK_BOTH = 3;

	/**
	 * the current blocked flip directions
	 */
	private int mFlipState = FLIP_STATE_FREE;
	/**
	 * 手势检测
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Obtained once in init() and given every touch event, so each UP reads the velocity of the
	 * gesture that just ended.
	 */
	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity;
	/**
	 * Five times the system slop. If the system slop is 8, a release must travel more than 40 px,
	 * or move faster than SNAP_VELOCITY, to flip.
	 */
	private int mTouchSlop;
	/**
	 * The last x seen, so that each MOVE scrolls the cells by the change since the previous event
	 * rather than since the touch-down.
	 */
	private int mLastMovePosition;
	private int mBeginningPosition;
	/**
	 * Holds the per-event delta during MOVE and the total distance from mBeginningPosition on UP.
	 */
	private int mXDiff;

	/**
	 * The three fields swap their cells on every flip, so a slot name always means the current
	 * role, not a fixed view.
	 */
	private ImageFlipperCell mCellLeft;
	private ImageFlipperCell mCellMiddle;
	private ImageFlipperCell mCellRight;
	private static final int FLIP_DIRECTION_HORIZONTAL = 0;
	private static final int FLIP_DIRECTION_VERTICAL = 1;
	private static final int FLIP_DIRECTION_UNKNOW = -1;
	/**
	 * Cleared on DOWN and UP; set by the first onScroll or onFling of a gesture, so the first
	 * measured movement fixes the direction for the rest of it.
	 */
	private boolean mDirectionCaculated = false;
	private int mDirection = FLIP_DIRECTION_UNKNOW;
	/**
	 * Only init(boolean, Rect) sets this; while it is false, every drag counts as horizontal.
	 */
	private boolean mNeedCaculateDirection = false;
	/**
	 * mCurrentRect is a copy of mRect whose right and bottom are moved to the touch-down point.
	 * Rect.contains then holds only if the down point is not right of or below mRect: with mRect
	 * (0,0,800,400), a down at (300,200) passes and a down at (300,450) fails.
	 */
	private Rect mRect = null;
	private Rect mCurrentRect = null;
	/**
	 * Set by onFling and consumed at the end of onTouchEvent, so that a fling makes the event
	 * count as handled.
	 */
	private boolean mFling = false;
	private ImageFlipAdapter mFlipAdapter;
	private IFlipperListener mFlipListener;
	private IFlipperOnClickListener mOnClickListener;
	// 自动循环
	private static final int DELAY_MILLIS = 5000;

	public ImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageFlipper(Context context) {
		super(context);
		init();
	}

	/**
	 * Turns on direction locking and the touch-down area check. It copies rect, so later changes
	 * to the caller's Rect move mRect but not mCurrentRect's left and top.
	 */
	public void init(boolean caculateDir, Rect rect) {
		LogUtil.d(TAG, "context : " + getContext());
		mRect = rect;
		mCurrentRect = new Rect(mRect);
		mNeedCaculateDirection = caculateDir;
	}

	public void init() {
		// the velocityTracker
		mVelocityTracker = VelocityTracker.obtain();
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// A larger slop than the system's, so short drags snap back unless they are fast.
		mTouchSlop = 5 * (configuration.getScaledTouchSlop());
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		LayoutInflater inflater = LayoutInflater.from(getContext());

		// init the cells
		mCellLeft = (ImageFlipperCell) inflater.inflate(
				R.layout.image_flipper_cell_layout, null);
		mCellMiddle = (ImageFlipperCell) inflater.inflate(
				R.layout.image_flipper_cell_layout, null);
		mCellRight = (ImageFlipperCell) inflater.inflate(
				R.layout.image_flipper_cell_layout, null);

		// init the default bmp of the cells
		try {
			Resources res = getResources();
			Drawable d = res.getDrawable(R.drawable.default_bg_big);

			mCellLeft.setImageView(d);
			mCellMiddle.setImageView(d);
			mCellRight.setImageView(d);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		mCellLeft.TAG = "ImageFlipperCellA";
		mCellMiddle.TAG = "ImageFlipperCellB";
		mCellRight.TAG = "ImageFlipperCellC";

		// set the position of each cell
		int mCellWidth = (int) WindowUtil
				.computeSize(R.dimen.combo_gallery_flipper_width);
		setCellWidth(mCellWidth);
		mCellLeft.setPostion(ImageFlipperCell.POSITION_LEFT);
		mCellMiddle.setPostion(ImageFlipperCell.POSITION_MIDDLE);
		mCellRight.setPostion(ImageFlipperCell.POSITION_RIGHT);

		addView(mCellLeft);
		addView(mCellMiddle);
		addView(mCellRight);

		// register gesture detector
		mGestureDetector = GestureHelper.createGestureDetector(this);
	}

	/**
	 * Always reports index 0 to the listener, whatever index the new adapter holds.
	 */
	public void setAdapter(ImageFlipAdapter adapter) {
		mFlipAdapter = adapter;
		if (mFlipListener != null) {
			mFlipListener.onUpdateFlip(0);
		}
	}

	public void setCellWidth(int width) {
		mCellLeft.setCellWidth(width);
		mCellRight.setCellWidth(width);
		mCellMiddle.setCellWidth(width);
	}

	public void setListener(IFlipperListener listener) {
		mFlipListener = listener;
	}

	public void setOnFlipperClickListener(IFlipperOnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		LogUtil.a(getClass(), "onTouchEvent", ev);
		boolean flag = false;
		int action = ev.getAction();

		int x = (int) ev.getX();

		mVelocityTracker.addMovement(ev);

		// The detector runs before the switch, so onScroll or onFling can fix the direction in
		// time for this same MOVE or UP to test it.
		mGestureDetector.onTouchEvent(ev);
		LogUtil.d(TAG, "onTouchEvent action : " + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mFling = false;
			mBeginningPosition = (int) ev.getX();
			mLastMovePosition = mBeginningPosition;
			mDirectionCaculated = false;
			mDirection = FLIP_DIRECTION_UNKNOW;
			// Stores the touch-down point as the right-bottom corner that is later tested against
			// mRect.
			if (mRect != null && mCurrentRect != null) {
				mCurrentRect.right = (int) ev.getX();
				mCurrentRect.bottom = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE: {
			final VelocityTracker velocityTracker = mVelocityTracker;
			// The velocity is in px/s and capped at the system's maximum fling velocity.
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();

			x = (int) ev.getX();
			mXDiff = x - mBeginningPosition;
			// The release is acted on only for horizontal gestures, or when no direction check is
			// needed, and only if the touch began inside mRect when a rect is set.
			if ((!mNeedCaculateDirection
					|| (mNeedCaculateDirection && mDirectionCaculated && mDirection == FLIP_DIRECTION_HORIZONTAL))
					&& (mRect == null || mRect.contains(mCurrentRect))) {
				if (mXDiff > 0) {
					// flip to previous item
					if (mXDiff <= mTouchSlop && velocityX <= SNAP_VELOCITY
							|| (mFlipState & FLIP_STATE_BLOCK_RIGHT) != 0) {
						backToCurrentPosition();
					} else {
						flipRight();
					}
				} else if (mXDiff < 0) {
					if (mXDiff >= -mTouchSlop && velocityX >= -SNAP_VELOCITY
							|| (mFlipState & FLIP_STATE_BLOCK_LEFT) != 0) {
						backToCurrentPosition();
					} else {
						// flip to next item
						flipLeft();
					}
				}
			}
			// Moves mCurrentRect beyond mRect, so the containment test fails until the next DOWN
			// sets the point again.
			if (mRect != null && mCurrentRect != null) {
				mCurrentRect.right = mRect.right + 1;
				mCurrentRect.bottom = mRect.bottom + 1;
			}
			mDirectionCaculated = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// The incremental delta keeps all cells moving with the finger, with no running total.
			int diff = x - mLastMovePosition;
			mXDiff = diff;
			mLastMovePosition = x;
			if (!mNeedCaculateDirection
					|| (mNeedCaculateDirection && mDirectionCaculated && mDirection == FLIP_DIRECTION_HORIZONTAL)) {
				// A drag that began outside mRect is pulled back instead of being followed.
				if (mRect != null && !mRect.contains(mCurrentRect)) {
					backToCurrentPosition();
					break;
				}
				flip(diff);
			}
		}
			break;
		default:
			break;
		}

		// Returning false for a vertical gesture leaves it unhandled here; horizontal drags and
		// flings are reported as handled.
		if (mNeedCaculateDirection && mDirection == FLIP_DIRECTION_VERTICAL) {
			flag = false;
		} else {
			if (mFling) {
				flag = true;
				mFling = false;
			} else {
				if (!mNeedCaculateDirection
						|| (mNeedCaculateDirection && mDirectionCaculated && mDirection == FLIP_DIRECTION_HORIZONTAL)) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * The cells rotate, so this returns the image of whichever cell holds the right slot at the
	 * moment.
	 */
	public ImageView getNextImageView() {
		return (ImageView) mCellRight.findViewById(R.id.image_fliper_cell_img);
	}

	public ImageView getPrevImageView() {
		return (ImageView) mCellLeft.findViewById(R.id.image_fliper_cell_img);
	}

	public ImageView getMiddleImageView() {
		return (ImageView) mCellMiddle
				.findViewById(R.id.image_fliper_cell_img);
	}

	public void flip(int diff) {
		mCellLeft.flip(diff);
		mCellMiddle.flip(diff);
		mCellRight.flip(diff);
	}

	/**
	 * Each cell first animates to its new slot; then the references rotate, so the old left cell
	 * becomes the right one. The rotation must come before updateRightCell so that the adapter
	 * refills the wrapped cell rather than a visible one.
	 */
	public void flipLeft() {
		mCellLeft.flipLeft();
		mCellMiddle.flipLeft();
		mCellRight.flipLeft();

		ImageFlipperCell tmp = mCellLeft;
		mCellLeft = mCellMiddle;
		mCellMiddle = mCellRight;
		mCellRight = tmp;

		if (mFlipAdapter != null) {
			mFlipAdapter.updateRightCell(this);
		}

		if (mFlipListener != null) {
			mFlipListener.onUpdateFlip(getCurrentIndex());
		}
	}

	/**
	 * Mirror of flipLeft: the old right cell wraps to the left slot, and the adapter refills it
	 * through updateLeftCell.
	 */
	public void flipRight() {
		mCellLeft.flipRight();
		mCellMiddle.flipRight();
		mCellRight.flipRight();

		ImageFlipperCell tmp = mCellRight;
		mCellRight = mCellMiddle;
		mCellMiddle = mCellLeft;
		mCellLeft = tmp;
		if (mFlipAdapter != null) {
			mFlipAdapter.updateLeftCell(this);
		}

		if (mFlipListener != null) {
			mFlipListener.onUpdateFlip(getCurrentIndex());
		}
	}

	public void backToCurrentPosition() {
		mCellLeft.backToCurrentPosition();
		mCellMiddle.backToCurrentPosition();
		mCellRight.backToCurrentPosition();
	}

	/**
	 * The id is stored as the view tag so that getImageView can find the cell later with
	 * findViewWithTag.
	 */
	public void setPrevImageId(String id) {
		mCellLeft.setTag(id);
	}

	public void setMiddleImageId(String picId) {
		mCellMiddle.setTag(picId);
	}

	public void setNextImageId(String id) {
		mCellRight.setTag(id);
	}

	public ImageView getImageView(String picId) {
		ImageView retView = null;
		// findViewWithTag returns the first match in the tree, so if two cells carry the same id,
		// only one of them is found.
		ImageFlipperCell cell = (ImageFlipperCell) findViewWithTag(picId);
		if (cell == null) {
			LogUtil.d("updateImage", "cell is null");
		} else {
			LogUtil.d(TAG, "updateImage picId : " + picId);
			retView = (ImageView) cell.findViewById(R.id.image_fliper_cell_img);
		}
		return retView;
	}

	/**
	 * Sets the mask from the position. With maxIdx 5: index 0 blocks right, index 4 blocks left,
	 * index 2 is free. maxIdx 1, a negative index or a non-positive maxIdx blocks both, and
	 * BLOCK_BOTH has both bits set, so both tests in onTouchEvent hit.
	 */
	public void updateFlipState(int index, int maxIdx) {
		if (index < 0 || maxIdx <= 0) {
			mFlipState = FLIP_STATE_BLOCK_BOTH;
		} else if (maxIdx == 1) {
			mFlipState = FLIP_STATE_BLOCK_BOTH;
		} else if (index == 0) {
			mFlipState = FLIP_STATE_BLOCK_RIGHT;
		} else if (index >= maxIdx - 1) {
			mFlipState = FLIP_STATE_BLOCK_LEFT;
		} else {
			mFlipState = FLIP_STATE_FREE;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * The listener is called with a null item when no adapter is set.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mOnClickListener != null) {
			IFlipperItem item = (mFlipAdapter == null) ? null : mFlipAdapter
					.getCurrentItem();
			mOnClickListener.onClick(item);
		}
		return false;
	}

	/**
	 * A movement counts as vertical only when y is strictly greater, so equal values count as
	 * horizontal.
	 */
	private void caculateDirection(final int x, final int y) {
		mDirection = (x < y) ? FLIP_DIRECTION_VERTICAL
				: FLIP_DIRECTION_HORIZONTAL;
		mDirectionCaculated = true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Absolute distances, so leftward and upward scrolls compare by size alone.
		int x = (int) Math.abs(distanceX);
		int y = (int) Math.abs(distanceY);
		if (!mDirectionCaculated) {
			caculateDirection(x, y);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			float velocityX, float velocityY) {
		mFling = true;
		if (!mDirectionCaculated) {
			caculateDirection((int)velocityX, (int)velocityY);
		}
		return false;
	}

	public static interface IFlipperListener {
		public void onUpdateFlip(int curIndex);
	}

	public static interface IFlipperOnClickListener {
		public void onClick(IFlipperItem item);
	}

	public static interface IFlipperItem {
		/**
		 * @return String,内容的Id
		 */
		public String getId();

		/**
		 * @return String,内容的标题
		 */
		public String getTitle();

		/**
		 * @return String,内容的缩略图
		 */
		public String getThumbUri();

		/**
		 * @return String，内容的图像地址, 可能为空
		 */
		public String getImageUri();

		/**
		 * @return String, 内容的标记图标
		 */
		public String getCode();

		/**
		 * @return int, 内容的类型
		 */
		public int getType();
	}

	/**
	 * Falls back to 0 when no adapter is attached.
	 */
	public int getCurrentIndex() {
		return mFlipAdapter == null ? 0 : mFlipAdapter.getCurrentIndex();
	}

	/**
	 * Moves one page at a time, so each step refills a cell and notifies the listener. For
	 * example, going from 2 to 5 runs flipLeft three times.
	 */
	public void flipTo(int index) {
		if (index != getCurrentIndex()) {
			int currentIndex = getCurrentIndex();
			int dir = index - currentIndex;
			int count = Math.abs(dir);
			for (int i = count; i > 0; i--) {
				if (dir > 0) {
					flipLeft();
				}
				if (dir < 0) {
					flipRight();
				}
			}
		}
	}

	public void onDestroy() {
	}

	public void lock() {
		removePost();
	}

	public void unlock() {
		postDelayed();
	}

	/**
	 * Removing the pending callback first means at most one auto-flip is queued. When the view is
	 * not attached there is no handler, and nothing is scheduled.
	 */
	public void postDelayed() {
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(this);
			handler.postDelayed(this, DELAY_MILLIS);
		}
	}

	public void removePost() {
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	/**
	 * Flips only once and does not reschedule itself; another postDelayed call is needed to keep
	 * cycling.
	 */
	@Override
	public void run() {
		flipLeft();
	}

}
