/*
 * Hosts a per-tab stack of drill-down pages, where each level is a child view backed by a fragment
 * held in a LevelFrame keyed by tab id. nextLevel adds a cell for the next level and sets a flag
 * so that onLayout starts the slide-in animation. previousLevel, a rightward fling, or a touch in
 * the strip left of the top page runs the slide-out, and onAnimationEnd then removes the cell,
 * pops the entry stack and notifies listeners. Tab switches go through a handler that clears the
 * old tab's levels and installs the new tab's zero-level fragment. The static entry stack keeps
 * one UIIntentEntry per level, so resumeTab can replay nextLevel for each saved level.
 */
package com.baidu.music.pad.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.app.BaseActivity;
import com.baidu.music.common.cache.DataCache;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 下钻栈管理器
 */
public class LevelLayout extends ViewGroup implements ValueAnimator.AnimatorUpdateListener,
		Animator.AnimatorListener {

	public static final String TAG = LevelLayout.class.getSimpleName();

	/**
	 * Length in milliseconds of the adjust and slide-out animations and of the slide-in movement;
	 * the slide-in fade uses 200 instead.
	 */
	private static final int DURATION = 500;

	/**
	 * Values of mState: idle, fling detected, finger dragging the top page, and an animator
	 * running.
	 */
	private static final int STATE_IDEL = 0;

	private static final int STATE_FLING = 1;

	private static final int STATE_SCROLLING = 2;

	private static final int STATE_ANIMAL_SWIPE = 3;

	/**
	 * Static, so every LevelLayout instance shares it; onLayout does nothing while it is SCROLLING
	 * or FLING.
	 */
	private static int mState = STATE_IDEL;

	private static int mTouchSlop = 0;

	private static int mMinFlingVelocity;

	private static final boolean DEBUG_MODE = true;

	Rect flipRect = new Rect();

	/**
	 * Horizontal drag collected by onScroll and not yet applied; it is negative for a rightward
	 * drag and performScroll uses it up in touch-slop steps.
	 */
	private static float mScrollerOffset = 0;

	/**
	 * The top page's scrollX at ACTION_DOWN; performScroll stops moving the page once its scrollX
	 * goes above this, so a drag cannot push the page further left than where it started.
	 */
	private static int mSilentLeftScrollX = 0;

	private int mZeroLevelOffset;

	private int mSecondLevelOffset;

	/**
	 * Equals width minus the top page's measured width, and the top page is shifted right by it
	 * through scrollTo(-offset); e.g. width 1280 and page width 800 give 480, so the page spans x
	 * 480..1280 and 0..480 becomes the flip strip.
	 */
	private int mTopLevelOffset;

	private int mTopLevelWidth;

	/**
	 * Current left edge of the top page as a positive x; drags and every animator keep it updated.
	 */
	private int mTopLevelScrollX;

	private LevelFrame mCurrentLevelFrame;

	/**
	 * Set by nextLevel and consumed by the next onLayout, which starts the slide-in only after the
	 * new child has been measured and placed.
	 */
	private boolean mIsAnimationShowInAfterLayouted;

	/**
	 * True while resumeTab replays saved levels; it blocks touch and skips the slide-in, and
	 * onLayout clears it at the first pre-draw.
	 */
	public boolean mIsResumeLeveling;

	/**
	 * 所有的level页面, key为tabId
	 */
	private Map<Integer, LevelFrame> mLevelFrames = new Hashtable<Integer, LevelFrame>();

	/**
	 * False from an animator's start to its end; touch handling, nextLevel and
	 * doAnimationShowOut/doAdjusterAnimation check it.
	 */
	private boolean mAnimationEnd = true;

	private GestureDetector mGestureDetector;

	private MyGestureListener mListener;

	private List<OnLevelChangedListener> mOnLevelChangedListeners;

	private boolean mIsInFlipRect;

	/**
	 * Static and replaced in each instance's init, so tab and resume messages always go to the
	 * most recently created layout.
	 */
	private static Handler mHandler;

	private LevelAdapter mLevelAdapter;

	public static final int MSG_CLICK_TAB = 0;

	public static final int MSG_RESUME_LEVELS = 1;

	/**
	 * Maps fragment class name to level, so performNetwork and performLoading can find the
	 * container to toggle; fragments of the same class share one entry, and the later one
	 * overwrites it.
	 */
	private static Map<String, Integer> mLevelNameMap = new Hashtable<String, Integer>();

	/**
	 * Animator sets for back and forward transitions; onAnimationEnd compares the finished
	 * animator against them to choose what to do.
	 */
	private AnimatorSet mShowOut;

	private AnimatorSet mShowIn;

	public LevelLayout(final Context context) {
		super(context);
		init(getContext());
	}

	public LevelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LevelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(getContext());
	}

	public boolean isInResumeLevel() {
		return mIsResumeLeveling;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		log("TEST MEASURE: levellayout onMeasure",DEBUG_MODE);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		log("onMeasure .. widthSize = " + widthSize);
		// The measured size is the given spec sizes whatever the spec mode is.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));

		final int childCount = getChildCount();
		for (int childViewIdx = 0; childViewIdx < childCount; childViewIdx++) {
			View childView = getChildAt(childViewIdx);
			if (childView.getVisibility() != GONE) {
				mCurrentLevelFrame = getCurrentLevelFrame();

				// The zero-level page is forced to the full width, while other levels are measured
				// UNSPECIFIED so they report their own width, which initOffset turns into
				// mTopLevelOffset.
				if (mCurrentLevelFrame != null
						&& mCurrentLevelFrame.isZeroLevelView(childView)) {
					int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
							widthSize, MeasureSpec.EXACTLY);
					childView.measure(childWidthMeasureSpec, heightMeasureSpec);
					log("zero level width = " + childView.getMeasuredWidth());
				} else {
					int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
							widthSize, MeasureSpec.UNSPECIFIED);
					childView.measure(childWidthMeasureSpec, heightMeasureSpec);
					log("float level width = " + childView.getMeasuredWidth());
				}
			}
		}

		// Must run after the children are measured because it reads the top view's measured width;
		// getWidth() still holds the previous layout's width.
		initOffset();
	}

	private void initOffset() {

		mZeroLevelOffset = 0;
		ViewGroup topView = getLevelViewGroup(getCurrentLevel());
		if (topView != null) {
			mTopLevelWidth = topView.getMeasuredWidth();
			mTopLevelOffset = getWidth() - mTopLevelWidth;
			// The lower pages rest at the zero offset, i.e. at the left edge.
			mSecondLevelOffset = mZeroLevelOffset;

			// While an animation is in progress the top page is tracked as fully off screen;
			// otherwise it is tracked at its resting offset.
			mTopLevelScrollX = getWidth();
			if (mAnimationEnd) {
				mTopLevelScrollX = mTopLevelOffset;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		log("onLayout .. changed = " + changed + " l = " + l + " t = " + t
				+ " r = " + r + " b = " + b +"\nmState = "+mState);
		// Skipped while dragging or flinging so that a relayout does not snap the dragged page
		// back to its resting scroll.
		if (mCurrentLevelFrame == null || mState == STATE_SCROLLING
				|| mState == STATE_FLING) {
			return;
		}

		final int childCount = getChildCount();
		for (int childViewIdx = 0; childViewIdx < childCount; childViewIdx++) {
			View childView = getChildAt(childViewIdx);
			if (childView.getVisibility() != GONE) {

				// Every child gets the full bounds; horizontal placement is done only through
				// scrollTo, where a negative x shifts the content right.
				childView.layout(0, 0, r - l, b - t);
				mCurrentLevelFrame = getCurrentLevelFrame();
				if (mCurrentLevelFrame != null
						&& mCurrentLevelFrame.isZeroLevelView(childView)) {

					log("layout 0 level view");

				} else if (mCurrentLevelFrame != null
						&& mCurrentLevelFrame.isTopLevelView(childView)) {
					// With a slide-in pending, the new top page is parked one full width to the
					// right, off screen, where flyIn starts; during a resume it goes straight to
					// its resting offset.
					if (!mAnimationEnd && !mIsResumeLeveling) {
						childView.scrollTo(-getWidth(), 0);
					} else {
						childView.scrollTo(-mTopLevelOffset, 0);
					}
				} else {
					// Pages that are neither the zero level nor the top level rest at
					// mSecondLevelOffset.
					childView.scrollTo(-mSecondLevelOffset, 0);
				}
			}
		}

		if (mIsAnimationShowInAfterLayouted) {
			mIsAnimationShowInAfterLayouted = false;
			if(!mIsResumeLeveling){
				doAnimationShowIn();
			}else{
				// A resume shows no animation; the flag is cleared at the first pre-draw, so touch
				// stays blocked until the restored layout has been drawn once.
				getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						getViewTreeObserver().removeOnPreDrawListener(this);
						mIsResumeLeveling = false;
						return true;
					}
				});
				
			}
		}
		log("onLayout .. end");
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean flag = super.drawChild(canvas, child, drawingTime);
		// After drawing the page just below the top page (above level 0), it paints a shade over
		// that page that reaches its darkest at the top page's left edge.
		if (mCurrentLevelFrame != null && mCurrentLevelFrame.getCurrentLevel() != 0 // 非Zero级页面
				&& mCurrentLevelFrame.isSecondLevelView(child)) {// 第二级页面
			View focusView = getFocusChildView();
			// The top page's left edge as a positive x; e.g. a scrollX of -480 gives 480, and the
			// gradient then runs from 430 to 480.
			int scrollX = -focusView.getScrollX();
			log("drawchild..... scrollX = " + scrollX);
			if (scrollX >= 0) {

				canvas.save();
				canvas.clipRect(0, 0, child.getWidth(), child.getHeight());

				LinearGradient linearGradient = new LinearGradient(
						scrollX - 50, 0, scrollX, 0, 0x96000000, 0xff000000,
						Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(linearGradient);
				Rect r = new Rect(0, 0, child.getWidth(), child.getHeight());
				canvas.drawRect(r, paint);
				canvas.restore();

			}
		}
		return flag;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Running after every draw makes a drag advance by one step per frame, and the
		// postInvalidate inside asks for the next frame until little offset is left.
		performScroll();
	}

	private void performScroll() {
		if (mState == STATE_SCROLLING) {
			View view = getFocusChildView();
			// 首页不需要再滑回来
			if (view == null || isZeroLevelViewOnTop(view))
				return;

			// Step size is the touch slop; with a slop of 16 and mScrollerOffset -50, the frames
			// leave -34, -18 and then -2, which is not below -15, so the page moves 48px right and
			// -2 is carried forward.
			int offset = mTouchSlop;
			log("performScroll.. mScrollerOffset = " + mScrollerOffset);
			log("performScroll.. mSilentLeftScrollX = " + mSilentLeftScrollX);
			log("performScroll.. offset = " + offset);
			int currentScrollX = view.getScrollX();
			log("performScroll.. before scroll = " + currentScrollX);
			// 释放的时候这个会比较有用
			if (currentScrollX > mSilentLeftScrollX) {
				log("performScroll.. return by  mSilentLeftScrollX = "
						+ mSilentLeftScrollX);
				return;
			}
			if (mScrollerOffset < -(offset - 1)) {
				mScrollerOffset += offset;
				view.scrollBy(-offset, 0);
				log("performScroll.. after scroll = " + view.getScrollX());
				mTopLevelScrollX += offset;
				view.postInvalidate();// 提高动画的流畅度
			} else if (mScrollerOffset > (offset - 1)) {
				mScrollerOffset -= offset;
				view.scrollBy(offset, 0);
				mTopLevelScrollX -= offset;
				view.postInvalidate();// 提高动画的流畅度
			}
		}

	}

	/**
	 * 当前获取焦点的View
	 * 
	 * @return
	 */
	private View getFocusChildView() {
		// Uses the cached mCurrentLevelFrame without refreshing it, and returns the view of the
		// cell at the current level (the top page), or null.
		View view = null;
		if (mCurrentLevelFrame != null) {
			int topLevel = mCurrentLevelFrame.getCurrentLevel();
			LevelFrame.CellLevel secondLevel = mCurrentLevelFrame
					.getInflatedCell(topLevel);
			if (secondLevel != null) {
				view = secondLevel.mView;
			}
		}
		return view;
	}

	/**
	 * 当前获取焦点的View下面一级的View
	 * 
	 * @return
	 */
	private View getSecondChildView() {
		View view = null;
		// Refreshes the cached frame, then returns the view one level below the top page, or null.
		mCurrentLevelFrame = getCurrentLevelFrame();
		if (mCurrentLevelFrame != null) {
			int topLevel = mCurrentLevelFrame.getCurrentLevel();
			LevelFrame.CellLevel secondLevel = mCurrentLevelFrame
					.getInflatedCell(topLevel - 1);
			if (secondLevel != null) {
				view = secondLevel.mView;
			}
		}
		return view;
	}

	private float mLastX = 0;

	private float mStartX = 0;

	private float mStartY = 0;

	public boolean mScrollOntouching;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		log("onInterceptTouchEvent action = " + ev.getAction());
		// At tab level, or with no frame for the current tab, children get every event.
		if (isTabLevel()) {
			return false;
		}
		// 动画未完成之前catch 所有的事件
		if (!mAnimationEnd || mIsResumeLeveling) {
			log("catch by mAnimationEnd is false");
			return true;
		}
		// Any event inside the flip strip, ACTION_DOWN included, triggers a back step;
		// doAnimationShowOut ignores repeats while its set is running.
		if (touchInFlip(ev)) {
			log("catch by flip area");
			previousLevel();
			return true;
		}
		// Feeding the detector here lets onScroll collect drag distance while the children still
		// receive the events.
		mGestureDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		float currentX = ev.getX();
		float currentY = ev.getY();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mStartX = currentX;
			mStartY = currentY;
			// Reset for each gesture; an mLastX of 0 tells onScroll to take its start from the
			// down position.
			mScrollerOffset = 0;
			mLastX = 0;
			View focusedScrollView = getFocusChildView();
			if (focusedScrollView != null) {
				mSilentLeftScrollX = focusedScrollView.getScrollX();
			}
			mState = STATE_IDEL;
			break;
		case MotionEvent.ACTION_MOVE:
			float distanceX = Math.abs(currentX - mStartX);
			float distanceY = Math.abs(currentY - mStartY);

			// Intercepts only a rightward drag beyond the slop whose vertical drift is under twice
			// the slop; with a slop of 16, dx 20 and dy 30 start scrolling, while dy 32 does not.
			if (distanceX > mTouchSlop && currentX > mStartX
					&& distanceY < (mTouchSlop * 2)) {
				mScrollOntouching = true;
				mState = STATE_SCROLLING;
			}
			break;

		}
		log("onInterceptTouchEvent mState = " + mState);

		// Returning true once the state has changed hands the rest of the gesture to onTouchEvent.
		return mState != STATE_IDEL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.a(getClass(), "onTouchEvent", event);
		if (isTabLevel()) {
			return false;
		}
		if (!mAnimationEnd || mIsResumeLeveling) {
			return true;
		}
		// A recognised fling has already started the back step, so the snap-back adjuster is not
		// run.
		if (mGestureDetector.onTouchEvent(event))
			return true;
		final int action = event.getAction();
		log("onTouchEvent .. action = " + action + " mState = " + mState);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_CANCEL:
		// On release or cancel, the top page animates back to its resting offset.
		case MotionEvent.ACTION_UP:
			mScrollOntouching = false;
			doAdjusterAnimation();
			break;
		}

		return super.onTouchEvent(event);
	}

	private boolean touchInFlip(MotionEvent event) {
		// Active only above level 0 or with no frame, when idle and not mid-drag; the strip runs
		// from the left edge to mTopLevelOffset over the full height, which is the area the top
		// page does not cover.
		if ((mCurrentLevelFrame == null || mCurrentLevelFrame
				.getCurrentLevel() != 0) // 除首页外都支持翻页
				&& mAnimationEnd && !mScrollOntouching) {
			flipRect.left = 0;
			flipRect.top = 0;
			flipRect.right = mTopLevelOffset;
			flipRect.bottom = getHeight();
			mIsInFlipRect = flipRect.contains((int) event.getX(),
					(int) event.getY());
			return mIsInFlipRect;
		}
		return false;
	}

	private ValueAnimator mAdjuster;

	/**
	 * 每个页面的宽度不一样，都需要调整 如果停留处偏离了位置就自动回到自己该呆的地方 mTopLevelScrollX 记录当前滑动到某个位置，需要保持下来
	 */
	private void doAdjusterAnimation() {
		LogUtil.d(TAG, "doAdjusterAnimation..");
		View focusView = getFocusChildView();
		// 首页不需要再滑回来
		if (isZeroLevelViewOnTop(focusView) || !mAnimationEnd)
			return;
		int startX = focusView.getScrollX();
		int endX = mTopLevelOffset;
		// Animates the page's left edge back to the resting offset; e.g. after a 120px drag,
		// scrollX -600 gives a run from 600 to 480, and onAnimationUpdate applies
		// scrollTo(-value).
		if (Math.abs(startX) - Math.abs(endX) != 0) {
			LogUtil.d(TAG, "doAdjusterAnimation  xxx..");
			log("onTouchEvent .. startX = " + startX);
			log("onTouchEvent .. endX = " + endX);
			mAdjuster = ValueAnimator.ofInt(-startX, endX).setDuration(DURATION);
			mAdjuster.addUpdateListener(LevelLayout.this);
			mAdjuster.addListener(LevelLayout.this);
			mAdjuster.start();
		}

	}

	/**
	 * 设置adapter
	 * 
	 * @param adapter
	 */
	private void setLevelAdapter(LevelAdapter adapter) {
		// A null adapter is logged but still stored, so later nextLevel calls return early.
		if (adapter == null) {
			Log.w(TAG,
					"The leveladpater is null or the adapter have no layout's ids.");
		}
		mLevelAdapter = adapter;
	}

	private void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// These statics are overwritten by each new instance; long-press is disabled so that
		// holding a finger does not produce a long-press event.
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mListener = new MyGestureListener();
		mGestureDetector = new GestureDetector(context, mListener);
		mGestureDetector.setIsLongpressEnabled(false);
		mOnLevelChangedListeners = new ArrayList<OnLevelChangedListener>();

		mHandler = new HandlerExtension(this);
	}

	/**
	 * 获取某个页面的层级
	 * 
	 * @param tabId
	 * @return
	 */
	public int getLevel(int tabId) {
		LevelFrame levelFrame = mLevelFrames.get(tabId);
		if (levelFrame != null) {
			return levelFrame.getCurrentLevel();
		}
		// An unknown tab counts as level 0.
		return 0;
	}

	/**
	 * 获取当前层级
	 * 
	 * @return
	 */
	public int getCurrentLevel() {
		LevelFrame levelFrame = getCurrentLevelFrame();
		if (levelFrame != null) {
			return levelFrame.getCurrentLevel();
		}
		return 0;
	}

	public int getNextLevel() {
		LevelFrame levelFrame = getCurrentLevelFrame();
		if (levelFrame != null) {
			return levelFrame.getCurrentLevel() + 1;
		}
		// With no frame this gives 0, otherwise the current level plus one.
		return 0;
	}

	public static final int ACTION_NEXT = 0;

	public static final int ACTION_PREVIOUS = 1;

	/**
	 * 向上回退某个界面
	 */
	public void previousLevel() {
		log("previous level");
		
		// Chooses the adapter of the level being returned to: first the top fragment's recorded
		// pre-fragment, otherwise the fragment one level down.
		WorkFragment fragment = (WorkFragment)getCurrentFragment();
		if(fragment!=null){
			fragment = fragment.getPreFragment();
			
			if(fragment!=null){
				
				//获得原先保存的adapter
				setLevelAdapter(fragment.getLevelAdapter());
			}else{
				//也可以根据前级fragment，得到下一级fragment的信息
				fragment = (WorkFragment)getPrevFragment();
				if(fragment!=null){
					//获得原先保存的adapter
					setLevelAdapter(fragment.getLevelAdapter());
				}
			}
		}
		
		doAnimationShowOut();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void doAnimationShowOut() {
		mCurrentLevelFrame = getCurrentLevelFrame();
		if (mCurrentLevelFrame != null) {
			final View focusView = getFocusChildView();
			final View secondView = getSecondChildView();
			// Only the zero-level page is shown, so there is nothing to pop.
			if (isZeroLevelViewOnTop(focusView)) {
				mState = STATE_IDEL;
				return;
			}
			// A call made while the back animation is running is ignored.
			if (mShowOut != null && mShowOut.isRunning()) {
				return; // 防止
			}
			// The fragment below is made visible before the top page slides away.
			mCurrentLevelFrame.showVisibleFragment();
			mShowOut = new AnimatorSet();
			int endx = mTopLevelOffset;
			// A zero-level page underneath stays put; any other lower page is animated from
			// -mSecondLevelOffset to -mTopLevelOffset, e.g. 0 to -480, taking the top slot.
			if (mCurrentLevelFrame.isZeroLevelView(secondView)) {
				endx = 0;
			}
			ValueAnimator secondAjust = ValueAnimator.ofInt(-mSecondLevelOffset, -endx)
					.setDuration(DURATION);
			secondAjust.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int scrollx = (Integer) animation.getAnimatedValue();
					log("previous level scrollx = " + scrollx);
					secondView.scrollTo(scrollx, 0);
				}
			});
			// Moves the top page from where it is to one full width right, fully off screen, while
			// mTopLevelScrollX follows it.
			ValueAnimator flyOut = ValueAnimator.ofInt(focusView.getScrollX(), -getWidth())
					.setDuration(DURATION);
			log("previous level  startX = " + -focusView.getScrollX());
			flyOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int scrollx = (Integer) animation.getAnimatedValue();
					log("previous level scrollx = " + scrollx);
					focusView.scrollTo(scrollx, 0);
					mTopLevelScrollX = -scrollx;
				}
			});
			ValueAnimator alpha = ValueAnimator.ofFloat(1, 0).setDuration(DURATION);
			alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float alpha = (Float) animation.getAnimatedValue();
					focusView.setAlpha(alpha);
					invalidate();
				}
			});
			if (mCurrentLevelFrame.isZeroLevelView(secondView)) {
				mShowOut.playTogether(flyOut, alpha);
			} else {
				mShowOut.playTogether(secondAjust, flyOut, alpha);
			}
			// onAnimationEnd recognises mShowOut and removes the top cell only after the slide
			// finishes.
			mShowOut.addListener(this);
			mShowOut.start();
		}
	}

	/**
	 * Entry必须传值过来
	 */
	public void nextLevel(UIIntentEntry entry) {
		// Ignored at the maximum depth, during an animation, or when the entry is null.
		if (isMaxChildLevel() || !mAnimationEnd || entry == null) {
			log("nextlevel isMaxChildLevel ? " + isMaxChildLevel()
					+ " mAnimationEnd ? " + mAnimationEnd + " entry is null ? "
					+ entry);
			return;
		}

		int nextLevel = getNextLevel();
		LevelFrame levelFrame = getCurrentLevelFrame();
		if (levelFrame == null) {
			levelFrame = new LevelFrame(this);
		}
		if (mLevelAdapter == null) {
			log("mLevelAdapter = null!!!");
			return;
		}
		UserFragment fragment = mLevelAdapter.getNextLevelFragment(entry);
		if (fragment == null) {
			log("fragment = null!!!");
			return;
		}
		
		// The new fragment's own adapter becomes current, so the next drill-down from that page
		// uses it.
		LevelAdapter levelAdapter = ((WorkFragment)fragment).getLevelAdapter();
		setLevelAdapter(levelAdapter);
		
		levelFrame.addCell(nextLevel, fragment);
		mLevelNameMap.put(fragment.getClass().getName(), nextLevel);
		// Pauses the fragment that getPrevFragment returns after the new cell has been added.
		UserFragment prevFragment = getPrevFragment();
		if (prevFragment != null) {
			((WorkFragment) prevFragment).onLevelPause();
		}
		// Recorded so that resumeTab can replay it; an entry already on the stack is not pushed
		// again.
		addEntryStack(entry);
		mIsAnimationShowInAfterLayouted = true; // 在onlayout中进行动画开启
	}

	/**
	 * Looks up the frame of the tab adapter's current tab; the result is null when there is no tab
	 * adapter or no frame for that tab.
	 */
	private LevelFrame getCurrentLevelFrame() {
		LevelFrame levelFrame = null;
		if (mTabAdapter != null) {
			int tabId = mTabAdapter.getCurrentTab();
			levelFrame = mLevelFrames.get(tabId);
		}
		return levelFrame;
	}

	private void doAnimationShowIn() {

		log("doAnimationShowIn...");
		mCurrentLevelFrame = getCurrentLevelFrame();
		if (mCurrentLevelFrame != null) {

			final View focusView = getFocusChildView();
			final View secondView = getSecondChildView();
			if (mShowIn != null && mShowIn.isRunning()) {
				return; // 防止
			}
			mCurrentLevelFrame = getCurrentLevelFrame();
			if (mCurrentLevelFrame != null) {
				mShowIn = new AnimatorSet();
				// Mirror of the back animation: a non-zero lower page slides from -mTopLevelOffset
				// to the left edge while the new page flies in from off screen to its resting
				// offset.
				int startX = mTopLevelOffset;
				if (mCurrentLevelFrame.isZeroLevelView(secondView)) {
					startX = 0;
				}
				ValueAnimator secondAjust = ValueAnimator.ofInt(-startX,
						-mSecondLevelOffset).setDuration(DURATION);
				secondAjust.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int scrollx = (Integer) animation.getAnimatedValue();
						log("next level secondAjust scrollx = " + scrollx);
						if (secondView != null)
							secondView.scrollTo(scrollx, 0);
					}
				});
				ValueAnimator flyIn = ValueAnimator.ofInt(-getWidth(),
						-mTopLevelOffset).setDuration(DURATION);
				flyIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int scrollx = (Integer) animation.getAnimatedValue();
						log("next level .. focusView scrollx = " + scrollx);
						log("next level .. alpha = " + focusView.getAlpha());
						focusView.scrollTo(scrollx, 0);
						mTopLevelScrollX = -scrollx;
					}
				});
				// The 200ms fade makes the page opaque early in the 500ms slide; the set ends when
				// its longest animator finishes.
				ValueAnimator alpha = ValueAnimator.ofFloat(0, 1).setDuration(
						200);
				alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float alpha = (Float) animation.getAnimatedValue();
						focusView.setAlpha(alpha);
						invalidate();

					}
				});
				if (mCurrentLevelFrame.isZeroLevelView(secondView)) {
					mShowIn.playTogether(flyIn, alpha);
				} else {
					mShowIn.playTogether(secondAjust, flyIn, alpha);
				}
				mShowIn.addListener(this);
				mShowIn.start();
			}
		}
	}

	/**
	 * 是否是最大的级数了
	 * 
	 * @return
	 */
	private boolean isMaxChildLevel() {
		// Levels run from 0 to 3; at level 3 the next level would be 4, so nextLevel refuses it.
		return getCurrentLevel() + 1 >= 4;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Only the adjuster registers this update listener; an older adjuster that has been
		// replaced fails the check and only invalidates.
		if (mAdjuster == animation) {
			View focusView = getFocusChildView();
			int translateX = (Integer) mAdjuster.getAnimatedValue();
			log("onAnimationUpdate mAdjuster translateX = " + translateX);
			focusView.scrollTo(-translateX, 0);
			mTopLevelScrollX = translateX;
		}
		invalidate();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Runs for the adjuster and for both transition sets, blocking touch and nextLevel until
		// the end.
		mState = STATE_ANIMAL_SWIPE;
		mAnimationEnd = false;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The order matters: the departing level's loading view is hidden and the fragment below
		// is resumed while getCurrentLevel still refers to the departing level, and listeners are
		// told the level only after the cell and entry have been removed.
		if (mShowOut == animation) {
			hideLoadingView(getCurrentLevel());
			UserFragment fragment = getCurrentFragment();
			if (fragment != null) {
				
				//如果在WorkFragment中设置了PreFragment那么通知上一级一声
				UserFragment preFragment = ((WorkFragment)fragment).getPreFragment();
				if(preFragment!=null){
					((WorkFragment)preFragment).onLevelResume();
				}else{
					//也可以根据前级fragment,得知下一级fragment的信息
					preFragment = getPrevFragment();
					if(preFragment != null)
						((WorkFragment)preFragment).onLevelResume();
				}
			}
			log("onAnimationEnd getCurrentLevel : " + getCurrentLevel());
			mCurrentLevelFrame = getCurrentLevelFrame();
			releaseCaches();
			if (mCurrentLevelFrame != null) {
				mCurrentLevelFrame.removeCell(getCurrentLevel(), this);
			}
			popEntryStack();
			
			for (int i = 0; i < mOnLevelChangedListeners.size(); i++) {
				mOnLevelChangedListeners.get(i).onChangedLevel(
						getCurrentLevel(), ACTION_PREVIOUS);
			}
		} else if (mShowIn == animation) {
			for (int i = 0; i < mOnLevelChangedListeners.size(); i++) {
				mOnLevelChangedListeners.get(i).onChangedLevel(
						getCurrentLevel(), ACTION_NEXT);
			}
			if (mCurrentLevelFrame != null) {
				mCurrentLevelFrame.showFragment((BaseActivity) getContext());
				mCurrentLevelFrame.hideInvisibleFragment();
			}
		}

		// Also reached when the adjuster ends, returning to idle.
		mAnimationEnd = true;
		mState = STATE_IDEL;
	}

	private void releaseCaches() {
		ImageFetcherUseHelper.onClearMemoryCache();
		DataCache.getInstance(BaseApplication.getAppContext())
				.clearMemoryCache();
		UiLoadThreadPool.clear();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		mState = STATE_IDEL;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		mState = STATE_ANIMAL_SWIPE;
	}

	public boolean isZeroLevelViewOnTop(View view) {
		// True when there is no frame, or when the view is both the zero level and the top level,
		// meaning it is the only page on the stack.
		return (mCurrentLevelFrame == null)
				|| (mCurrentLevelFrame.isZeroLevelView(view) && mCurrentLevelFrame
						.isTopLevelView(view));
	}

	public interface OnLevelChangedListener {

		/**
		 * 
		 * 当发生级目录切换的时候回调 level 当前所在级 type 类型
		 */
		void onChangedLevel(int level, int type);
	}

	/**
	 * 添加级目录切换回调
	 * 
	 * @param levelChangedListener
	 */
	public void addLevelChangedListener(
			OnLevelChangedListener levelChangedListener) {
		mOnLevelChangedListeners.add(levelChangedListener);
	}

	/**
	 * 移除级目录切换回调
	 * 
	 * @param levelChangedListener
	 */
	public void removeLevelChangedListener(
			OnLevelChangedListener levelChangedListener) {
		mOnLevelChangedListeners.remove(levelChangedListener);
	}

	/**
	 * 清除前一个tab的各级页面
	 * 
	 * @param preTab
	 */
	private void clearAboveLevels(int preTab) {
		LevelFrame preLevelFrame = mLevelFrames.get(preTab);
		if (preLevelFrame == null || preLevelFrame.isTabLevel()) {
			return;
		}
		int preLevel = getLevel(preTab);
		// Removes levels 0 through preLevel in ascending order, popping one entry and notifying
		// listeners for each; e.g. preLevel 2 removes cells 0, 1 and 2 and pops three entries.
		for (int level = 0; level <= preLevel; level++) {
			preLevelFrame.removeCell(level, this);
			popEntryStack();
			for (int i = 0; i < mOnLevelChangedListeners.size(); i++) {
				mOnLevelChangedListeners.get(i).onChangedLevel(level,
						ACTION_PREVIOUS);
			}
		}
		// Stops any snap-back still running on the old tab's page.
		if (mAdjuster != null && mAdjuster.isRunning()) {
			mAdjuster.cancel();
		}
		mState = STATE_IDEL;
	}

	private int findLevelByFragmentName(String name) {
		if (mLevelNameMap.containsKey(name)) {
			return mLevelNameMap.get(name);
		}

		// -1 marks a class with no recorded level, and callers then do nothing.
		return -1;
	}

	/**
	 * UserFragment进行到底网络回调了
	 */
	public void performNetwork(UserFragment fragment, boolean connected) {
		int level = findLevelByFragmentName(fragment.getClass().getName());
		if (level != -1) {
			if (connected) {
				removeNetworkFailView(level);
			} else {
				addNetworkFailView(level);
			}
		}
	}

	/**
	 * UserFragment进行到底loading数据回调了
	 */
	public void performLoading(UserFragment fragment, boolean isloading) {
		int level = findLevelByFragmentName(fragment.getClass().getName());
		if (level != -1) {
			if (isloading) {
				showLoadingView(level);
			} else {
				hideLoadingView(level);
			}
		}
	}

	private void addNetworkFailView(int level) {
		LevelContainerView group = getLevelViewGroup(level);
		if (group != null) {
			group.toggleNetwork(true);
		}
	}

	private void removeNetworkFailView(int level) {
		LevelContainerView group = getLevelViewGroup(level);
		if (group != null) {
			group.toggleNetwork(false);
		}
	}

	private void showLoadingView(int level) {
		LevelContainerView group = getLevelViewGroup(level);
		if (group != null) {
			group.toggleLoading(true);
		}
	}

	private void hideLoadingView(int level) {
		LevelContainerView group = getLevelViewGroup(level);
		if (group != null) {
			group.toggleLoading(false);
		}
	}

	private LevelContainerView getLevelViewGroup(int level) {
		LevelContainerView viewGroup = null;
		mCurrentLevelFrame = getCurrentLevelFrame();
		if (mCurrentLevelFrame != null) {
			LevelFrame.CellLevel cellLevel = mCurrentLevelFrame.getInflatedCell(level);
			if (cellLevel != null) {
				// Assumes every cell view of the current tab is a LevelContainerView.
				viewGroup = (LevelContainerView) cellLevel.mView;
			}
		}
		return viewGroup;
	}

	private static final class HandlerExtension extends Handler {
		int offset = (int) ((float) mTouchSlop / 4f);

		private LevelLayout layout;

		public HandlerExtension(LevelLayout layout) {
			// Bound to the main looper so tab changes and resumes run on the UI thread whatever
			// thread posts them.
			super(Looper.getMainLooper());
			this.layout = layout;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLICK_TAB:
				layout.internelShowTab(msg.arg1);
				break;
			case MSG_RESUME_LEVELS:
				layout.preformResumeLevel();
				break;
			default:
				break;
			}
		}
	}

	static void log(String message) {
		log(message, DEBUG_MODE);
	}

	/**
	 * The parameter shadows the constant, so callers can switch off a single message.
	 */
	static void log(String message, boolean DEBUG_MODE) {
		if (DEBUG_MODE) {
			LogUtil.i(TAG, "[levellayout] " + message);
		}
	}

	/**
	 * 最上层的Fragment
	 * 
	 * @return
	 */
	protected UserFragment getCurrentFragment() {
		mCurrentLevelFrame = getCurrentLevelFrame();
		if (mCurrentLevelFrame != null) {
			// The fragment at the current level of the current tab, or null.
			LevelFrame.CellLevel level = mCurrentLevelFrame
					.getInflatedCell(getCurrentLevel());
			if (level != null) {
				return level.mFragment;
			}
		}
		return null;
	}

	/**
	 * 上一level的Fragment
	 * 
	 * @return
	 */
	protected UserFragment getPrevFragment() {
		mCurrentLevelFrame = getCurrentLevelFrame();
		if (mCurrentLevelFrame != null) {
			LevelFrame.CellLevel level = mCurrentLevelFrame
					.getInflatedCell(getCurrentLevel() - 1);
			if (level != null) {
				return level.mFragment;
			}
		}
		return null;
	}

	// TAB 处理

	private TabAdapter mTabAdapter;

	public void setTabAdapter(TabAdapter tabAdapter) {
		// A null adapter is ignored and the previous one is kept.
		if (tabAdapter == null) {
			LogUtil.e(TAG, "The tabAdapter is null!");
		} else {
			mTabAdapter = tabAdapter;
		}
	}

	@SuppressLint("NewApi")
	public void showTab(int tabId) {
		// Debounces tab clicks: a pending tab message is dropped and the new one waits 300ms, so
		// only the last of several quick clicks is applied.
		mHandler.removeMessages(MSG_CLICK_TAB);
		Message msg = mHandler.obtainMessage(MSG_CLICK_TAB);
		msg.arg1 = tabId;
		mHandler.sendMessageDelayed(msg,300);
	}

	private void internelShowTab(int tabId) {
		if (mTabAdapter != null) {
			// The old tab is read before switching, because clearAboveLevels needs it; when
			// isNeedUpdate is false, only the current tab changes.
			int preTab = mTabAdapter.getCurrentTab();
			mTabAdapter.setCurrentTab(tabId);
			if (mTabAdapter.isNeedUpdate()) {
				UserFragment preFragment = mTabAdapter.getCurrentFragment();
				if (preFragment != null) {
					preFragment.onRemove();
				}
				UserFragment currentFragment = mTabAdapter
						.getTabFragment(tabId);
				if (currentFragment != null) {
					LevelAdapter levelAdapter = ((WorkFragment)currentFragment).getLevelAdapter();
					setLevelAdapter(levelAdapter);
					//回到对应的zero级
					clearAboveLevels(preTab);

					// Each tab keeps its LevelFrame in mLevelFrames, so the frame is created on
					// the first visit and reused later.
					if (!mLevelFrames.containsKey(tabId)) {
						mCurrentLevelFrame = new LevelFrame(this);
						mLevelFrames.put(tabId, mCurrentLevelFrame);
					} else {
						// 加载缓存
						mCurrentLevelFrame = mLevelFrames.get(tabId);
					}
					// 先移除掉原来的View，然后再重新重置mCurrentLevelFrame
					clearPreviousTab();
					mCurrentLevelFrame.addCell(0, currentFragment);
					mLevelNameMap.clear();
					mLevelNameMap
							.put(currentFragment.getClass().getName(), 0);
					// Pushes an entry for level 0 so that a stack index matches the level that
					// entry restores.
					addEntryStack(new UIIntentEntry());//Zero级UIentry为null，强制增加一个，跟随0级
					postInvalidate();
				}
			}
		}
	}

	private void clearLevelViews() {
		// 从后往前移除，避免下标移动漏掉子View
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View childView = getChildAt(i);
			removeView(childView);
		}
	}

	private void clearPreviousTab() {
		clearLevelViews();
		releaseCaches();
	}

	/**
	 * Treats a missing frame as tab level.
	 */
	public boolean isTabLevel() {
		LevelFrame levelFrame = getCurrentLevelFrame();
		return levelFrame == null ? true : levelFrame.isTabLevel();
	}

	public void resumeTab(int tabId) {
		// 判断是否还原
		if (getEntryStackCount() > 1) {
			mIsResumeLeveling = true;
		}
		internelShowTab(tabId);
		// Queued so the replay runs in a later main-loop pass, after internelShowTab has finished.
		mHandler.sendEmptyMessage(MSG_RESUME_LEVELS);
	}

	/**
	 * 之前各级未关闭则应该恢复
	 */

	private void preformResumeLevel() {
		hideLoadingView(getCurrentLevel());
		// Replays the stored entry whose index equals the next level; e.g. with 3 entries at level
		// 0 it replays entries 1 and 2, then stops at 3; the break ends the loop when nextLevel
		// refuses and the level does not advance.
		while (getNextLevel() < getEntryStackCount()) {
			int level = getNextLevel();
			nextLevel(getEntryStack(level));
			if (getNextLevel() == level) {
				break;
			}
			hideLoadingView(getCurrentLevel());
		}
		preformLevelUpdate();
	}

	/**
	 * 恢复或者resumeTab的时候
	 */
	private void preformLevelUpdate() {
		mCurrentLevelFrame = getCurrentLevelFrame();
		if (mCurrentLevelFrame != null) {
			mCurrentLevelFrame.hideInvisibleFragment();
		}
	}

	/**
	 * Static, so the saved path is shared by all instances and stays as long as the class is
	 * loaded, which resumeTab relies on.
	 */
	private static Stack<UIIntentEntry> mEntryStack = new Stack<UIIntentEntry>();

	private void addEntryStack(UIIntentEntry entry) {
		if (entry == null) {
			return;
		}
		// Entries already on the stack are skipped, so replaying saved levels does not grow it.
		if (mEntryStack.contains(entry)) {
			return;
		}
		mEntryStack.push(entry);
	}

	private UIIntentEntry popEntryStack() {
		if (!mEntryStack.isEmpty()) {
			return mEntryStack.pop();
		}
		return null;
	}

	private UIIntentEntry getEntryStack(int level) {
		if (!mEntryStack.isEmpty()) {
			// The caller must pass a level below the stack size, or Stack.get throws.
			return mEntryStack.get(level);
		}
		return null;
	}

	private int getEntryStackCount() {
		return mEntryStack.size();
	}

	public void showAll() {
		// Looks up the frame only when no frame is cached.
		if (mCurrentLevelFrame == null) {
			mCurrentLevelFrame = getCurrentLevelFrame();
		}
		if (mCurrentLevelFrame != null) {
			mCurrentLevelFrame.showAll();
		}
		setVisibility(View.VISIBLE);
	}

	public void hideAll() {
		if (mCurrentLevelFrame == null) {
			mCurrentLevelFrame = getCurrentLevelFrame();
		}
		if (mCurrentLevelFrame != null) {
			mCurrentLevelFrame.hideAll();
		}
		// GONE also removes the layout from measure and layout passes.
		setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.k(getClass(), "onKeyDown", keyCode, event);
		UserFragment fragment = getCurrentFragment();
		if (fragment != null) {
			// The top fragment's answer is returned as is; the default handling runs only when
			// there is no fragment.
			return fragment.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			log("onDown .. ");
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			log("onScroll .. ");
			if (e1 == null || e2 == null) {
				return false;
			}
			// mLastX is reset to 0 on ACTION_DOWN, so the first scroll of a gesture starts from
			// the down position.
			if (mLastX == 0) {
				mLastX = e1.getX();
			}
			View focusView = getFocusChildView();
			if (focusView != null && !isZeroLevelViewOnTop(focusView)
					&& e2.getX() > e1.getX()
					&& Math.abs(e2.getY() - e1.getY()) < mTouchSlop) {
				// With the last x at 100 and the new x at 130 this adds -30, a rightward move that
				// performScroll turns into shifting the page right.
				mScrollerOffset += (mLastX - e2.getX());
				mLastX = e2.getX();
				// Distance collects even before interception, but frames are requested only once
				// scrolling has begun.
				if (mState == STATE_SCROLLING) {
					log("onScroll .. update scroll");
					LevelLayout.this.postInvalidate();
				}
			}
			// Returning false leaves the event unconsumed, so onTouchEvent still sees the release
			// and can snap back.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			log("onFling .. ");
			if (e1 == null || e2 == null) {
				log("e1 or e2  is null ");
				return false;
			}
			// A rightward fling with under 50px vertical drift, under 1000 px/s vertical speed and
			// a horizontal speed above the minimum fling velocity goes back one level; FLING keeps
			// onLayout idle until the animation starts.
			if (e2.getX() > e1.getX() && Math.abs(e2.getY() - e1.getY()) < 50
					&& Math.abs(velocityY) < 1000
					&& velocityX > mMinFlingVelocity) {
				mState = STATE_FLING;
				mScrollOntouching = false;
				previousLevel();
				return true;
			}
			return false;
		}

	}
}
