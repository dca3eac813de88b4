/*
 * Hosts a stack of fragment "levels" for each tab as child views, and slides levels in and out
 * over one another. Level 0 fills the whole width. Higher levels are measured at their own width
 * and scrolled so they sit against the right edge, leaving a strip on the left. nextLevel adds a
 * cell and sets a flag, and the next onLayout starts the show-in animation; previousLevel starts
 * the show-out animation, and the cell is removed only when it ends. Touch input (a rightward
 * drag, a fling or a tap in the strip) goes back a level. Tab switches and resumes run through a
 * main-looper Handler, and a static UIIntentEntry stack is replayed on resume.
 */
package com.baidu.music.pad.view;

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

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.app.BaseActivity;
import com.baidu.music.common.cache.DataCache;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 多层级的ViewGroup
 **/
public class LevelLayout extends ViewGroup implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    public static final String TAG = LevelLayout.class.getSimpleName();
    /**
     * Length in milliseconds of the show-out, show-in slide and adjuster animations; the show-in
     * fade uses 200 ms instead.
     */
    private static final int DURATION = 500;
    /**
     * log prints only when both this flag and its dodebug argument are true, so the one-argument
     * log never prints.
     */
    private static final boolean DEBUG_MODE = true;
    /**
     * 插入到主界面
     */
    public static final int MSG_CLICK_TAB = 0;
    /**
     * 刷新tab界面
     */
    public static final int MSG_RESUME_TAB = 1;
    /**
     * 刷新二级界面
     */
    public static final int MSG_RESUME_LEVELS = 2;
    /**
     * 滑动事件消息
     */
    public static final int MSG_SCROLL_OFFSET = 3;

    /**
     * Tags that findViewWithTag looks up inside a level's view group to find its LoadingView and
     * NetworkFailView.
     */
    public static final String TAG_LOADING = "loading";
    public static final String TAG_NETWORK_FAIL = "network_fail";

    /**
     * Static, so every init() replaces it; showTab and resumeTab post to the handler bound to the
     * most recently initialized layout.
     */
    private static Handler mHandler;

    /**
     * Passed as the action argument to OnLevelChangedListener.onChangedLevel.
     */
    public static final int ACTION_NEXT = 0;
    public static final int ACTION_PREVIOUS = 1;

    /**
     * 空闲中
     */
    private static final int STATE_IDEL = 0x0;
    /**
     * down up 之间的快速滑动
     */
    private static final int STATE_FLING = 0x1;
    /**
     * 介于down和up之间的非快速滑动（认为是滚动）
     */
    private static final int STATE_SCROLLING = 0x2;
    /**
     * 动画状态不允许任何手势动作
     */
    private static final int STATE_ANIMAL_SWIPE = 0x3;

    /**
     * These gesture fields are static and so shared by all instances. mScrollerOffset holds drag
     * distance that performScroll has not yet applied, and mSilentLeftScrollX is the focus view's
     * scrollX at ACTION_DOWN.
     */
    private static int mMinFlingVelocity;
    private static int mTouchSlop;
    private static float mScrollerOffset;
    private static int mSilentLeftScrollX;
    private static int mState = STATE_IDEL;

    /**
     * One LevelFrame per tab id, created on first show of that tab. Hashtable rejects null keys
     * and values.
     */
    private Map<Integer, LevelFrame> mLevelFrames = new Hashtable<Integer, LevelFrame>();

    /**
     * Maps a fragment class name to its level so performNetwork and performLoading can find the
     * level's views. It is cleared on every tab show, and two levels using the same class share
     * one entry, with the later one winning.
     */
    private static Map<String, Integer> mLevelNameMap = new Hashtable<String, Integer>();

    /**
     * Measured width of the top level's view, read in initOffset after measuring.
     */
    private int mTopLevelWidth;
    private int mZeroLevelOffset;
    private int mSecondLevelOffset;
    /**
     * Left gap before the top level (layout width minus mTopLevelWidth); the top view is scrolled
     * to its negative, and it is also the right edge of the flip area.
     */
    private int mTopLevelOffset;
    /**
     * X of the top level's left edge on screen; drawChild ends the shadow gradient here, so every
     * animation that moves the top view updates it.
     */
    private int mTopLevelScrollX;
    
    /**
     * True from resumeTab until preformResumeLevel finishes. Meanwhile touch is swallowed and
     * onLayout skips the show-in animation.
     */
    private boolean mIsResumeLeveling;

    private TabAdapter mTabAdapter;
    private LevelAdapter mLevelAdapter;
    /**
     * Recreated on each run. onAnimationEnd tells them apart by identity to decide whether a level
     * was removed or added.
     */
    private AnimatorSet mShowIn, mShowOut;
    /**
     * Settles the top view back to mTopLevelOffset after a drag. Its updates are handled in
     * onAnimationUpdate.
     */
    private ValueAnimator mAdjuster;
    private GestureDetector mGestureDetector;
    private MyGestureListener mListener;
    private LevelFrame mCurrentLevelFrame;

    /**
     * Cleared in onAnimationStart and set again in onAnimationEnd. While false, touch is swallowed
     * and nextLevel refuses.
     */
    private boolean mAnimationEnd = true;
    /**
     * Set by nextLevel and consumed by the next onLayout, which then starts doAnimationShowIn once
     * the new view is laid out.
     */
    private boolean mIsAnimationShowInAfterLayouted;
    private List<OnLevelChangedListener> mOnLevelChangedListeners;
    /**
     * mLastX of 0 means "not yet set": onScroll fills it from the first event, and ACTION_DOWN
     * resets it.
     */
    private float mLastX = 0, mStartX = 0, mStartY = 0;
    /**
     * True while a rightward drag is in progress. touchInFlip ignores taps while it is set.
     */
    public boolean mScrollOntouching;

    /**
     * Static, shared by all instances. Index i holds the entry that opened level i; index 0 is a
     * placeholder UIIntentEntry pushed when a tab is shown.
     */
    private static Stack<UIIntentEntry> mEntryStack = new Stack<UIIntentEntry>();

    public interface OnLevelChangedListener {
        void onChangedLevel(int level, int action);
    }

    public LevelLayout(Context context) {
        super(context);
        // init reads ViewConfiguration from the context already stored by super.
        init(getContext());
    }

    public LevelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getContext());
    }

    public LevelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout takes the spec sizes whatever their mode. Level 0 is forced to the full width,
     * while other levels get UNSPECIFIED so their measured width is their own wanted width, which
     * initOffset uses as mTopLevelWidth. mCurrentLevelFrame is refreshed here as a side effect.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        log("TEST MEASURE: levellayout onMeasure", true);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        log("onMeasure .. widthSize = " + widthSize);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                mCurrentLevelFrame = getCurrentLevelFrame();
                if (mCurrentLevelFrame != null
                        && mCurrentLevelFrame.isZeroLevelView(child)) {
                    int mWidthSpec = MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.EXACTLY);
                    child.measure(mWidthSpec, heightMeasureSpec);
                    log("zero level width = " + child.getMeasuredWidth());
                } else {
                    int mWidthSpec = MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.UNSPECIFIED);
                    child.measure(mWidthSpec, heightMeasureSpec);
                    log("float level width = " + child.getMeasuredWidth());
                }
            }
        }
        // Must run after the children are measured, because it reads the top view's measured
        // width.
        initOffset();
    }

    /**
     * getWidth() is the size from the previous layout, so the offsets lag one pass behind a size
     * change. Example: width 1280 and top level 800 give mTopLevelOffset 480. mTopLevelScrollX is
     * left at 1280 (off-screen right) while an animation runs, and set to 480 otherwise.
     * mSecondLevelOffset always equals mZeroLevelOffset, which is 0.
     */
    private void initOffset() {
        mZeroLevelOffset = 0;
        ViewGroup topView = getLevelViewGroup(getCurrentLevel());
        if (topView != null) {
            mTopLevelWidth = topView.getMeasuredWidth();
            mTopLevelOffset = getWidth() - mTopLevelWidth;
            mSecondLevelOffset = mZeroLevelOffset;
            mTopLevelScrollX = getWidth();
            if (mAnimationEnd)
                mTopLevelScrollX = mTopLevelOffset;

            log("initOffset .. visiable count = "
                    + (mCurrentLevelFrame != null ? mCurrentLevelFrame
                            .getVisiableCellCount() : 0));

            log("initOffset .. mZeroLevelOffset = " + mZeroLevelOffset);
            log("initOffset .. mSecondLevelOffset = " + mSecondLevelOffset);
            log("initOffset .. mTopLevelWidth = " + mTopLevelWidth);
            log("initOffset .. mTopLevelOffset = " + mTopLevelOffset);
        }
    }

    /**
     * Every child is laid out at full size, and its horizontal place is set by scrollTo with a
     * negative x. Layout is skipped while a drag or fling is in progress, so it cannot snap back
     * the scroll positions the gesture is changing. It is also skipped when mCurrentLevelFrame is
     * still null.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        log("onLayout .. changed = " + changed + " l = " + l + " t = " + t
                + " r = " + r + " b = " + b);
        log("onLayout .. mState = " + mState);
        if (mCurrentLevelFrame == null || mState == STATE_SCROLLING
                || mState == STATE_FLING)
            return;
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, r, b);
                mCurrentLevelFrame = getCurrentLevelFrame();
                // When only level 0 exists, it is both zero and top, and this first branch wins,
                // so it is never scrolled.
                if (mCurrentLevelFrame != null
                        && mCurrentLevelFrame.isZeroLevelView(child)) {
                    log("layout 0 level view");
                } else if (mCurrentLevelFrame != null
                        && mCurrentLevelFrame.isTopLevelView(child)) {
                    // With an animation pending, the new top view is parked at -getWidth(), fully
                    // off to the right, which is where doAnimationShowIn starts it; during a
                    // resume it goes straight to its resting offset.
                    if (mAnimationEnd || mIsResumeLeveling) {
                        child.scrollTo(-mTopLevelOffset, 0);
                    } else {
                        child.scrollTo(-getWidth(), 0);
                    }
                } else {
                    // Every level between 0 and the top rests at mSecondLevelOffset, that is 0.
                    child.scrollTo(-mSecondLevelOffset, 0);
                }
            }
        }
        // The flag is consumed once. During a resume no show-in runs, so replayed levels appear at
        // once and mAnimationEnd stays true for the next nextLevel call.
        if (mIsAnimationShowInAfterLayouted) {
            mIsAnimationShowInAfterLayouted = false;
            if(!mIsResumeLeveling)
            	this.doAnimationShowIn();
        }
        log("onLayout .. end");
    }

    /**
     * Above level 0, the level just below the top is shaded after it is drawn. The gradient runs
     * over the 50 px ending at mTopLevelScrollX, from semi-transparent to opaque black. CLAMP
     * extends the semi-transparent end over everything to the left. Example: with mTopLevelScrollX
     * 480, the ramp spans x 430 to 480.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean moreInvalidate = super.drawChild(canvas, child, drawingTime);

        if (mCurrentLevelFrame != null
                && mCurrentLevelFrame.getCurrentLevel() != 0
                && mCurrentLevelFrame.isSecondLevelView(child)) {
            canvas.save();
            canvas.clipRect(0, 0, child.getWidth(), child.getHeight());
            LinearGradient lg = new LinearGradient(mTopLevelScrollX - 50, 0,
                    mTopLevelScrollX, 0, 0x96000000, 0xff000000,
                    Shader.TileMode.CLAMP);
            log("mTopLevelScrollX = " + mTopLevelScrollX);
            Paint rectBorder = new Paint();
            rectBorder.setAntiAlias(true);
            rectBorder.setShader(lg);
            canvas.drawRect(new Rect(0, 0, child.getWidth(), child.getHeight()),
                    rectBorder);
            canvas.restore();
        }

        return moreInvalidate;
    }

    /**
     * Returns the view of the cell at the frame's current level, or null. It uses the cached
     * mCurrentLevelFrame without refreshing it.
     */
    private View getFocusChildView() {
        View focusView = null;
        if (mCurrentLevelFrame != null) {
            int currentLevel = mCurrentLevelFrame.getCurrentLevel();
            LevelFrame.CellLevel cl = mCurrentLevelFrame.getInflatedCell(currentLevel);
            if (cl != null)
                focusView = cl.mView;
        }
        return focusView;
    }

    /**
     * Returns the view one level below the current one; it refreshes mCurrentLevelFrame first.
     */
    private View getSecondChildView() {
        View secondView = null;
        mCurrentLevelFrame = getCurrentLevelFrame();
        if (mCurrentLevelFrame != null) {
            int currentLevel = mCurrentLevelFrame.getCurrentLevel();
            LevelFrame.CellLevel cl = mCurrentLevelFrame.getInflatedCell(currentLevel - 1);
            if (cl != null)
                secondView = cl.mView;
        }
        return secondView;
    }

    /**
     * Checks run in order. At tab level nothing is intercepted, and during an animation or resume
     * every event is swallowed. A touch inside the flip strip goes back at once, even on
     * ACTION_DOWN. Otherwise the detector sees the event, and interception starts once mState
     * leaves idle, through a rightward drag here or a fling in the listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean ret = false;
        log("onInterceptTouchEvent action = " + ev.getAction());
        if(isTabLevel())
        	return ret;
        if(!mAnimationEnd || mIsResumeLeveling) {
        	log("catch by mAnimationEnd is false");
        	ret = true;
        } else if(this.touchInFlip(ev)) {
        	log("catch by flip area");
        	this.previousLevel();
        	ret = true;
        } else {
        	mGestureDetector.onTouchEvent(ev);
            final int action = ev.getAction();
            final float x = ev.getX();
            final float y = ev.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mStartX = x;
                    mStartY = y;
                    // A new gesture starts with no pending scroll distance and no last x.
                    mScrollerOffset = 0;
                    mLastX = 0;
                    View currentView = getFocusChildView();
                    // performScroll only moves the view while its scrollX is at or below this
                    // starting value.
                    if (currentView != null)
                        mSilentLeftScrollX = currentView.getScrollX();
                    mState = STATE_IDEL;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float xDiff = Math.abs(x - mStartX);
                    final float yDiff = Math.abs(y - mStartY);
                    // Example with slop 16: a move 20 px right and 10 px vertical counts as
                    // scrolling; a leftward move or 32 px or more of vertical drift does not.
                    if (xDiff > mTouchSlop && x > mStartX && yDiff < mTouchSlop*2) {
                    	mScrollOntouching = true;
                        mState = STATE_SCROLLING;
                    }
                }
            }
            log("onInterceptTouchEvent mState = " + mState);
            if (mState != STATE_IDEL)
                ret = true;
        }
        return ret;
    }

    /**
     * After interception the detector is fed here too. A fling it consumes ends the handling.
     * Otherwise ACTION_UP or ACTION_CANCEL ends the drag and starts the adjuster to settle the top
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	LogUtil.a(this.getClass(), "onTouchEvent", event);
        boolean ret = false;
        if(isTabLevel())
        	return ret;
        if(!mAnimationEnd || mIsResumeLeveling)
        	return true;
    	if (mGestureDetector.onTouchEvent(event)) {
            ret = true;
        } else {
            final int action = event.getAction();
            log("onTouchEvent .. action = " + action);
            log("onTouchEvent .. mState = " + mState);
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                	mScrollOntouching = false;
                	doAdjusterAnimation();
                    break;
                }
            }
            ret = super.onTouchEvent(event);
        }
        return ret;
    }
    
    /**
     * Reused for every event rather than allocated per touch.
     */
    Rect flipRect = new Rect();
    private boolean mIsInFlipRect;
    /**
     * Active only above level 0 (or with no frame), with no animation running and no drag in
     * progress. The area is the strip from x 0 to mTopLevelOffset over the full height, left of
     * the top level; with offset 480, a touch at x 200 returns true.
     */
    private boolean touchInFlip(MotionEvent event) {
    	boolean ret = false;
    	if ((mCurrentLevelFrame == null || mCurrentLevelFrame.getCurrentLevel() != 0) && mAnimationEnd && !mScrollOntouching) {
    		flipRect.left = 0;
        	flipRect.top = 0;
        	flipRect.right = mTopLevelOffset;
        	flipRect.bottom = getHeight();
        	mIsInFlipRect = flipRect.contains((int)event.getX(),(int)event.getY());
    		ret = mIsInFlipRect;
    	}
    	return ret;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Animates the top view from its current scrollX back to -mTopLevelOffset. The animator counts
     * in positive values, and onAnimationUpdate applies scrollTo(-value). Example: a drag leaves
     * scrollX at -600 with offset 480, so the value runs 600 to 480. Nothing runs if the view is
     * already in place or only level 0 is shown.
     */
    private void doAdjusterAnimation() {
        LogUtil.d(TAG, "doAdjusterAnimation..");
        View topView = getFocusChildView();
        if (!isZeroLevelViewOnTop(topView) && mAnimationEnd) {
            int startX = topView.getScrollX();
            int endX = mTopLevelOffset;
            if (Math.abs(startX) - Math.abs(endX) != 0) {
                LogUtil.d(TAG, "doAdjusterAnimation  xxx..");
                log("onTouchEvent .. startX = " + startX);
                log("onTouchEvent .. endX = " + endX);
                mAdjuster = ValueAnimator.ofInt(-startX, endX)
                        .setDuration(DURATION);
                mAdjuster.addUpdateListener(this);
                mAdjuster.addListener(this);
                mAdjuster.start();
            }
        }
    }

    /**
     * A null adapter is stored after the warning; nextLevel then returns early until a non-null
     * one is set.
     */
    private void setLevelAdapter(LevelAdapter adapter) {
        if (adapter == null) {
            Log.w(TAG,
                    "The leveladpater is null or the adapter have no layout's ids.");
        }
        mLevelAdapter = adapter;
    }

    /**
     * Touch slop and fling velocity are static, so the last initialized instance sets them for
     * all.
     */
    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mListener = new MyGestureListener();
        mGestureDetector = new GestureDetector(context, mListener);
        mOnLevelChangedListeners = new ArrayList<LevelLayout.OnLevelChangedListener>();
        mHandler = new HandlerExtension(this);
    }
    
    /**
     * Bound to the main looper, so messages run on the UI thread whatever thread posts them.
     * offset is the step performScroll moves per message: a quarter of the touch slop, truncated,
     * so slop 16 gives 4 px.
     */
    private static final class HandlerExtension extends Handler {
    	private LevelLayout layout;
    	int offset;
    	public HandlerExtension(LevelLayout layout) {
    		super(Looper.getMainLooper());
    		this.layout = layout;
    		this.offset = (int) (mTouchSlop/4.0f);	
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case LevelLayout.MSG_CLICK_TAB :
    				layout.internelShowTab(msg.arg1);
    				break;
    			case LevelLayout.MSG_RESUME_TAB :
    				layout.internelShowTab(msg.arg1);
    				// A resume first shows the tab, then replays the saved levels 1000 ms later.
    				this.sendEmptyMessageDelayed(LevelLayout.MSG_RESUME_LEVELS, 1000);
    				break;
    			case LevelLayout.MSG_RESUME_LEVELS :
    				layout.preformResumeLevel();
    				break;
    			case LevelLayout.MSG_SCROLL_OFFSET :
    				performScroll(msg);
    				break;
    		}
    	}
    	/**
    	 * Drains mScrollerOffset toward zero in steps of offset, moving the view by offset per
    	 * step and posting the next step as a new message. Example with offset 4 and a pending
    	 * -10: the steps leave -6 and then -2, and it stops because -2 is above -3. A negative
    	 * pending value (finger moving right) scrolls the view right and raises mTopLevelScrollX
    	 * to match.
    	 */
    	private void performScroll(Message msg) {
            if (mState == LevelLayout.STATE_SCROLLING) {
                log("mScrollerOffset = " + mScrollerOffset);
                log("mSilentLeftScrollX = " + mSilentLeftScrollX);
                log("offset = " + offset);
                View currentView = (View) msg.obj;
                int currentScrollX = currentView.getScrollX();
                log("currentScrollX = " + currentScrollX);
                if (currentScrollX <= mSilentLeftScrollX) {
                    if (mScrollerOffset < -(offset - 1)) {
                        mScrollerOffset += offset;
                        currentView.scrollBy(-offset, 0);
                        layout.mTopLevelScrollX += offset;
                        
                        currentView.postInvalidate();
                        // A fresh copy is sent because the looper recycles the message being
                        // handled once dispatch returns.
                        Message nextMsg = obtainMessage();
                        nextMsg.copyFrom(msg);
                        sendMessage(nextMsg);
                    } else if (mScrollerOffset > (offset - 1)) {
                        mScrollerOffset -= offset;
                        layout.mTopLevelScrollX -= offset;
                        currentView.scrollBy(offset, 0);
                        currentView.postInvalidate();
                        Message nextMsg = obtainMessage();
                        nextMsg.copyFrom(msg);
                        sendMessage(nextMsg);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when the tab has no frame.
     */
    public int getLevel(int tabId) {
        LevelFrame levelFrame = mLevelFrames.get(tabId);
        return levelFrame != null ? levelFrame.getCurrentLevel() : 0;
    }

    public int getCurrentLevel() {
        LevelFrame levelFrame = getCurrentLevelFrame();
        return levelFrame != null ? levelFrame.getCurrentLevel() : 0;
    }

    /**
     * Returns 0, not 1, with no frame; nextLevel then creates a frame and adds the cell at level
     * 0.
     */
    public int getNextLevel() {
        LevelFrame levelFrame = getCurrentLevelFrame();
        return levelFrame != null ? levelFrame.getCurrentLevel() + 1 : 0;
    }

    /**
     * Switches to the adapter of the fragment below before animating out, so a later nextLevel
     * uses that level's adapter. It prefers the top fragment's own getPreFragment and falls back
     * to the fragment one level down in the frame.
     */
    public void previousLevel() {
        log("previous level");
        WorkFragment wf = (WorkFragment) getCurrentFragment();
        if (wf != null) {
            WorkFragment preWorkFragment = wf.getPreFragment();
            if (preWorkFragment != null) {
                setLevelAdapter(preWorkFragment.getLevelAdapter());
            } else {
                WorkFragment pf = (WorkFragment) getPrevFragment();
                if (pf != null) {
                    setLevelAdapter(pf.getLevelAdapter());
                }
            }
        }
        this.doAnimationShowOut();
    }

    /**
     * Does nothing when only level 0 is shown, and does not restart an animation already running.
     * The top view slides from its current scrollX to -getWidth() and fades from 1 to 0, while the
     * level below moves from its resting place into the top slot. Example: width 1280 and offset
     * 480 give a top running -480 to -1280 and a second running 0 to -480. The cell is removed
     * only in onAnimationEnd.
     */
    @TargetApi(11)
    private void doAnimationShowOut() {
        mCurrentLevelFrame = getCurrentLevelFrame();
        if (mCurrentLevelFrame == null)
            return;
        final View focusView = getFocusChildView();
        final View secondView = getSecondChildView();
        if (isZeroLevelViewOnTop(focusView)) {
            mState = STATE_IDEL;
            return;
        }
        if (mShowOut == null || !mShowOut.isRunning()) {
            mCurrentLevelFrame.showVisibleFragment();

            mShowOut = new AnimatorSet();
            int endx = mTopLevelOffset;
            // Level 0 always fills the width, so it is not shifted and its slide is left out of
            // the set.
            if (mCurrentLevelFrame.isZeroLevelView(secondView)) {
                endx = 0;
            }
            ValueAnimator secondAjust = ValueAnimator.ofInt(-mSecondLevelOffset,
                    -endx).setDuration(DURATION);
            secondAjust.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translateX = (Integer) animation.getAnimatedValue();
                    log("previous level scrollx = " + translateX);
                    secondView.scrollTo(translateX, 0);
                }
            });

            ValueAnimator flyOut = ValueAnimator.ofInt(focusView.getScrollX(), -getWidth()).setDuration(DURATION);
            log("previous level  startX = " + -focusView.getScrollX());
            flyOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translateX = (Integer) animation.getAnimatedValue();
                    log("previous level scrollx = " + translateX);
                    focusView.scrollTo(translateX, 0);
                    // Keeps the shadow edge in drawChild on the moving left edge of the top view.
                    mTopLevelScrollX = -translateX;
                }
            });

            ValueAnimator alpha = ValueAnimator.ofFloat(1, 0)
                    .setDuration(DURATION);
            alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    focusView.setAlpha((Float) animation.getAnimatedValue());
                    invalidate();
                }
            });

            if (mCurrentLevelFrame.isZeroLevelView(secondView)) {
                mShowOut.playTogether(flyOut, alpha);
            } else {
                mShowOut.playTogether(secondAjust, flyOut, alpha);
            }

            mShowOut.addListener(this);
            mShowOut.start();
        }
    }

    /**
     * Refuses at the maximum level, during an animation, with a null entry, or when the adapter or
     * fragment is missing. The steps run in order: the current adapter builds the fragment for the
     * entry, its own adapter becomes current, the cell and name entry are added, the fragment
     * below is paused, and the entry is pushed. The flag then defers the show-in to the next
     * layout.
     */
    public void nextLevel(UIIntentEntry entry) {
        if (isMaxChildLevel() || !mAnimationEnd || entry == null) {
            log("nextlevel isMaxChildLevel ? " + isMaxChildLevel()
                    + " mAnimationEnd ? " + mAnimationEnd
                    + " entry is null ? " + entry);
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
        // The new fragment's adapter serves the next nextLevel call made from this level.
        LevelAdapter nextLeveAdapter = ((WorkFragment) fragment)
                .getLevelAdapter();
        
        
        setLevelAdapter(nextLeveAdapter);
        levelFrame.addCell(nextLevel, fragment);
        mLevelNameMap.put(fragment.getClass().getName(), nextLevel);
        
        WorkFragment preFragment = (WorkFragment) getPrevFragment();
        if(preFragment != null) {
        	preFragment.onLevelPause();
        }

        this.addEntryStack(entry);

        mIsAnimationShowInAfterLayouted = true;
        invalidate();
    }

    /**
     * Returns null when no tab adapter is set or the current tab has no frame yet.
     */
    private LevelFrame getCurrentLevelFrame() {
        LevelFrame levelFrame = null;
        if (mTabAdapter != null) {
            int tabId = mTabAdapter.getCurrentTab();
            levelFrame = mLevelFrames.get(tabId);
        }
        return levelFrame;
    }

    /**
     * Mirrors doAnimationShowOut. The top view slides from -getWidth() to -mTopLevelOffset while
     * fading in over 200 ms, and the level below moves from the top slot back to its resting
     * place. Example: width 1280 and offset 480 give a top running -1280 to -480 and a second
     * running -480 to 0. Level 0 again gets no slide.
     */
    private void doAnimationShowIn() {
        mCurrentLevelFrame = getCurrentLevelFrame();
        if (mCurrentLevelFrame == null)
            return;
        final View focusView = getFocusChildView();
        final View secondView = getSecondChildView();
        if (mShowIn == null || !mShowIn.isRunning()) {
            mCurrentLevelFrame = getCurrentLevelFrame();
            if (mCurrentLevelFrame == null)
                return;
            mShowIn = new AnimatorSet();
            int startX = mTopLevelOffset;
            if (mCurrentLevelFrame.isZeroLevelView(secondView)) {
                startX = 0;
            }
            ValueAnimator secondAjust = ValueAnimator.ofInt(-startX,
                    -mSecondLevelOffset).setDuration(DURATION);
            log("next level secondView = " + secondView);
            log("next level secondView startX = " + startX);
            log("next level secondView scrollx = "
                    + (secondView != null ? secondView.getScrollX() : 0));
            secondAjust.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translateX = (Integer) animation.getAnimatedValue();
                    log("next level secondAjust scrollx = " + translateX);
                    if(secondView != null)
                    	secondView.scrollTo(translateX, 0);
                }
            });

            ValueAnimator flyIn = ValueAnimator.ofInt(-getWidth(),
                    -mTopLevelOffset).setDuration(DURATION);
            log("next level .. focusView = " + focusView);
            log("next level .. focusView.getScrollX = "
                    + focusView.getScrollX());
            flyIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translateX = (Integer) animation.getAnimatedValue();
                    log("next level .. focusView scrollx = " + translateX);
                    log("next level .. alpha = " + focusView.getAlpha());
                    focusView.scrollTo(translateX, 0);
                    mTopLevelScrollX = -translateX;
                }
            });

            ValueAnimator alpha = ValueAnimator.ofFloat(0, 1).setDuration(200);
            alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    focusView.setAlpha((Float) animation.getAnimatedValue());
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

    /**
     * Levels 0 to 3 are allowed, so this is true once the current level is 3 or more.
     */
    private boolean isMaxChildLevel() {
        int nextLevel = getCurrentLevel() + 1;
        return (nextLevel >= 4);
    }

    /**
     * Only mAdjuster sends updates here, since the AnimatorSets register this solely as a
     * lifecycle listener. The value is negated for scrollTo and stored as the top's left edge.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mAdjuster == animation) {
            View focusView = getFocusChildView();
            int translateX = (Integer) mAdjuster.getAnimatedValue();
            log("onAnimationUpdate mAdjuster translateX = " + translateX);
            focusView.scrollTo(-translateX, 0);
            mTopLevelScrollX = translateX;
        }
        invalidate();
    }

    /**
     * Runs for the adjuster and for both AnimatorSets, locking touch and nextLevel until they end.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        mState = STATE_ANIMAL_SWIPE;
        mAnimationEnd = false;
    }

    /**
     * After show-out, the steps run in order: hide the loading view, resume the fragment below,
     * free memory caches, remove the top cell, pop its entry and notify listeners with the level
     * as read after removal. After show-in, listeners are notified before the new fragment is
     * shown and hidden ones are hidden. Every end unlocks touch.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (mShowOut == animation) {
        	this.hideLoadingView(getCurrentLevel());
        	WorkFragment wf = (WorkFragment) getCurrentFragment();
            if (wf != null) {
                WorkFragment preWorkFragment = wf.getPreFragment();
                if (preWorkFragment != null) {
                    preWorkFragment.onLevelResume();
                } else {
                    WorkFragment pf = (WorkFragment) getPrevFragment();
                    if (pf != null) {
                        pf.onLevelResume();
                    }
                }
            }
            log("onAnimationEnd getCurrentLevel : " + getCurrentLevel());
            mCurrentLevelFrame = getCurrentLevelFrame();
            this.releaseCaches();
            if (mCurrentLevelFrame != null) {
                mCurrentLevelFrame.removeCell(getCurrentLevel(), this);
            }
            this.popEntryStack();
            for (int i = 0; i < mOnLevelChangedListeners.size(); i++) {
                mOnLevelChangedListeners.get(i).onChangedLevel(getCurrentLevel(), LevelLayout.ACTION_PREVIOUS);
            }
        } else if (mShowIn == animation) {
            for (int i = 0; i < mOnLevelChangedListeners.size(); i++) {
                mOnLevelChangedListeners.get(i).onChangedLevel(getCurrentLevel(), LevelLayout.ACTION_NEXT);
            }
            if (mCurrentLevelFrame != null) {
                mCurrentLevelFrame.showFragment((BaseActivity) getContext());
                mCurrentLevelFrame.hideInvisibleFragment();
            }
        }
        mAnimationEnd = true;
        mState = STATE_IDEL;
    }
    
    /**
     * Clears the image memory cache, the data memory cache and the UI load thread pool. It runs
     * when a level is removed and when a tab is switched.
     */
    private void releaseCaches() {
    	ImageFetcherUseHelper.onClearMemoryCache();
    	DataCache.getInstance(BaseApplication.getAppContext()).clearMemoryCache();
    	UiLoadThreadPool.clear();
    }

    /**
     * Only the state is reset here. A cancelled Animator also calls onAnimationEnd, which then
     * sets mAnimationEnd.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        mState = STATE_IDEL;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        mState = STATE_ANIMAL_SWIPE;
    }

    /**
     * && binds tighter than ||, so this is true with no frame, or when the view is both the zero
     * level and the top, that is when only level 0 is shown.
     */
    public boolean isZeroLevelViewOnTop(View topView) {
        return mCurrentLevelFrame == null
                || mCurrentLevelFrame.isZeroLevelView(topView)
                && mCurrentLevelFrame.isTopLevelView(topView);
    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice.
     */
    public void addLevelChangedListener(OnLevelChangedListener lcl) {
        mOnLevelChangedListeners.add(lcl);
    }

    public void removeLevelChangedListener(OnLevelChangedListener lcl) {
        mOnLevelChangedListeners.remove(lcl);
    }

    /**
     * Tears down the tab being left, removing cells 0 through its current level in ascending
     * order. Each removal pops one entry and notifies listeners with that level and
     * ACTION_PREVIOUS. Example: at level 2 it removes 0, 1 and 2 and pops three entries. A frame
     * that is absent or at tab level is left alone.
     */
    private void clearAboveLevels(int preTab) {
        LevelFrame lf = mLevelFrames.get(preTab);
        if (lf != null && !lf.isTabLevel()) {
            int currentLevel = getLevel(preTab);
                for (int i = 0; i <= currentLevel; i++) {
                    lf.removeCell(i, this);
                    this.popEntryStack();
                    for (int i2 = 0; i2 < mOnLevelChangedListeners.size(); i2++) {
                        mOnLevelChangedListeners.get(i2).onChangedLevel(i, LevelLayout.ACTION_PREVIOUS);
                    }
                }
                if (mAdjuster != null && mAdjuster.isRunning()) {
                    mAdjuster.cancel();
                }
                mState = LevelLayout.STATE_IDEL;
        }
    }

    /**
     * Returns -1 for a fragment class not shown in the current tab.
     */
    private int findLevelByFragmentName(String name) {
        return mLevelNameMap.containsKey(name) ? mLevelNameMap.get(name) : -1;
    }

    /**
     * Calls for fragments not in mLevelNameMap are ignored.
     */
    public void performNetwork(UserFragment fragment, boolean available) {
        int level = findLevelByFragmentName(fragment.getClass().getName());
        if (level != -1) {
            if (available) {
                this.removeNetworkFailView(level);
            } else {
                this.addNetworkFailView(level);
            }
        }
    }

    /**
     * Calls for fragments not in mLevelNameMap are ignored.
     */
    public void performLoading(UserFragment fragment, boolean loading) {
        int level = findLevelByFragmentName(fragment.getClass().getName());
        if (level != -1) {
            if (loading) {
                showLoadingView(level);
            } else {
                hideLoadingView(level);
            }
        }
    }

    /**
     * bringToFront moves the view to the end of its parent's child order so it draws above the
     * level content.
     */
    private void addNetworkFailView(int level) {
        ViewGroup vg = this.getLevelViewGroup(level);
        if (vg != null) {
            NetworkFailView nfv = (NetworkFailView) vg
                    .findViewWithTag(TAG_NETWORK_FAIL);
            LogUtil.d(TAG, "addNetworkFailView : " + nfv);
            if (nfv != null) {
                nfv.bringToFront();
                nfv.show();
            }
        }
    }

    private void removeNetworkFailView(int level) {
        ViewGroup vg = this.getLevelViewGroup(level);
        if (vg != null) {
            NetworkFailView nfv = (NetworkFailView) vg
                    .findViewWithTag(TAG_NETWORK_FAIL);
            if (nfv != null) {
                nfv.hide();
            }
        }
    }

    private void showLoadingView(int level) {
        ViewGroup vg = this.getLevelViewGroup(level);
        if (vg != null) {
            LoadingView lv = (LoadingView) vg.findViewWithTag(TAG_LOADING);
            if (lv != null) {
                LogUtil.d(TAG, "addLoadingView : " + lv);
                lv.bringToFront();
                lv.show();
            }
        }
    }

    private void hideLoadingView(int level) {
        ViewGroup vg = getLevelViewGroup(level);
        log("hideloading 1");
        if (vg != null) {
            log("hideloading 2");
            LoadingView lv = (LoadingView) vg.findViewWithTag(TAG_LOADING);
            if (lv != null) {
                log("hideloading 3");
                lv.hide();
            }
        }
    }

    /**
     * Refreshes mCurrentLevelFrame and returns the view of the inflated cell at the given level,
     * cast to ViewGroup, or null.
     */
    private ViewGroup getLevelViewGroup(int level) {
        ViewGroup vg = null;
        log("levelviewgroup 1");
        mCurrentLevelFrame = getCurrentLevelFrame();
        if (mCurrentLevelFrame != null) {
            log("levelviewgroup 2");
            LevelFrame.CellLevel entry = mCurrentLevelFrame.getInflatedCell(level);
            if (entry != null) {
                log("levelviewgroup 3");
                vg = (ViewGroup) entry.mView;
            }
        }
        return vg;
    }

    static void log(String msg) {
        log(msg, false);
    }

    static void log(String msg, boolean dodebug) {
        if (dodebug) {
            if (DEBUG_MODE) {
                LogUtil.d(TAG, "[levellayout] " + msg);
            }
        }
    }

    /**
     * Returns the fragment at the frame's current level, or null.
     */
    protected UserFragment getCurrentFragment() {
        mCurrentLevelFrame = getCurrentLevelFrame();
        if (mCurrentLevelFrame != null) {
            LevelFrame.CellLevel cellLevel = mCurrentLevelFrame
                    .getInflatedCell(getCurrentLevel());
            if (cellLevel != null) {
                return cellLevel.mFragment;
            }
        }
        return null;
    }

    /**
     * Returns the fragment one level below the current one, or null.
     */
    protected UserFragment getPrevFragment() {
        mCurrentLevelFrame = getCurrentLevelFrame();
        if (mCurrentLevelFrame != null) {
            LevelFrame.CellLevel cellLevel = mCurrentLevelFrame
                    .getInflatedCell(getCurrentLevel() - 1);
            if (cellLevel != null) {
                return cellLevel.mFragment;
            }
        }
        return null;
    }
    
    /**
     * A null adapter is logged and ignored, and the previous adapter is kept.
     */
    public void setTabAdapter(TabAdapter tabAdapter) {
    	if (tabAdapter == null) {
    		LogUtil.e(TAG, "The tabAdapter is null!");
    		return;
    	}
    	mTabAdapter = tabAdapter;
    }
    
    /**
     * Debounced: each call drops any pending tab message, so only the last call within 300 ms
     * takes effect. Example: showTab(1) then showTab(2) 100 ms later shows only tab 2, about 400
     * ms after the first call.
     */
    @SuppressLint("NewApi")
    public void showTab(int tabId) {
    	mHandler.removeMessages(MSG_CLICK_TAB);
    	Message msg = mHandler.obtainMessage(MSG_CLICK_TAB);
    	msg.arg1 = tabId;
    	mHandler.sendMessageDelayed(msg, 300);
    }
    
    /**
     * Remembers the old tab, then switches the adapter. When the adapter reports an update is
     * needed, the steps run in order: the fragment the adapter returns is removed, the old tab's
     * levels are torn down, and this tab's frame is fetched or created. Then all child views and
     * caches are cleared, the new fragment becomes level 0 and the name map restarts with it. An
     * empty UIIntentEntry is pushed as the level 0 placeholder.
     */
    private void internelShowTab(int tabId) {
		if (mTabAdapter != null) {
			int preTab = mTabAdapter.getCurrentTab();
			mTabAdapter.setCurrentTab(tabId);

			if (mTabAdapter.isNeedUpdate()) {
				UserFragment preFragment = mTabAdapter.getCurrentFragment();
				if (preFragment != null)
					preFragment.onRemove();

				UserFragment fragment = mTabAdapter.getTabFragment(tabId);
				if (fragment != null) {
					LevelAdapter firstLevelAdapter = ((WorkFragment) fragment)
							.getLevelAdapter();
					setLevelAdapter(firstLevelAdapter);
					// Must run while preTab's frame still holds its cells, before the child views
					// are cleared below.
					clearAboveLevels(preTab);

					if (!mLevelFrames.containsKey(tabId)) {
						mCurrentLevelFrame = new LevelFrame(this);
						mLevelFrames.put(tabId, mCurrentLevelFrame);
					} else {
						mCurrentLevelFrame = mLevelFrames.get(tabId);
					}

					this.clearPreviousTab();

					mCurrentLevelFrame.addCell(0, fragment);
					mLevelNameMap.clear();
					mLevelNameMap.put(fragment.getClass().getName(), 0);
					this.addEntryStack(new UIIntentEntry());
					postInvalidate();
				}
			}
		}
	}
    
    /**
     * Removes all child views of this layout.
     */
    private void clearLevelViews() {
    	// iterate backwards so removals do not shift the remaining children
    	for(int i = getChildCount() - 1 ; i >= 0 ; i--) {
    		View v = getChildAt(i);
    		removeView(v);
    	}
    }
    
    private void clearPreviousTab() {
    	this.clearLevelViews();
    	this.releaseCaches();
    }

    /**
     * True when there is no frame for the current tab.
     */
    public boolean isTabLevel() {
        LevelFrame levelFrame = getCurrentLevelFrame();
        return levelFrame == null ? true : levelFrame.isTabLevel();
    }
    
    /**
     * The flag is set at once, so touch is blocked from now on. The tab is shown after the same
     * 300 ms debounce as showTab, and the levels are replayed 1000 ms after that.
     */
    public void resumeTab(int tabId) {
    	mIsResumeLeveling = true;
    	mHandler.removeMessages(MSG_RESUME_TAB);
    	Message msg = mHandler.obtainMessage(MSG_RESUME_TAB);
    	msg.arg1 = tabId;
    	mHandler.sendMessageDelayed(msg, 300);
    }
    
    /**
     * Replays saved entries one level at a time while the next level index is below the stack
     * size. Example: a stack of size 3 at level 0 replays index 1, then 2, and stops at 3. The
     * break stops the loop when nextLevel refuses and the level does not advance. Entries already
     * in the stack are not pushed again.
     */
    private void preformResumeLevel() {
    	this.hideLoadingView(getCurrentLevel());
    	while(getNextLevel() < this.getEntryStackCount()) {
	    	int replayLevel = getNextLevel();
	    	this.nextLevel(getEntryStack(replayLevel));
	    	this.hideLoadingView(getCurrentLevel());
	    	if (getNextLevel() == replayLevel)
	    		break;
    	}
    	this.preformLevelUpdate();
    	mIsResumeLeveling = false;
    }
    
    private void preformLevelUpdate() {
    	mCurrentLevelFrame = getCurrentLevelFrame();
    	if(mCurrentLevelFrame != null)
    		mCurrentLevelFrame.hideInvisibleFragment();
    }
    
    /**
     * null and entries equal to one already in the stack are ignored.
     */
    private void addEntryStack(UIIntentEntry entry) {
    	if(entry != null && !mEntryStack.contains(entry))
    		mEntryStack.push(entry);
    }
    
    /**
     * Returns null on an empty stack.
     */
    private UIIntentEntry popEntryStack() {
    	return !mEntryStack.isEmpty() ? mEntryStack.pop() : null;
    }
    
    /**
     * Returns null only when the stack is empty; an index at or past the size throws, so callers
     * keep index below getEntryStackCount().
     */
    private UIIntentEntry getEntryStack(int index){
    	return !mEntryStack.isEmpty() ? mEntryStack.get(index) : null;
    }
    
    private int getEntryStackCount() {
    	return mEntryStack.size();
    }
    
    /**
     * Shows every level of the current frame and this layout.
     */
    public void showAll() {
    	if(mCurrentLevelFrame == null)
    		mCurrentLevelFrame = getCurrentLevelFrame();
    	if (mCurrentLevelFrame != null) {
    		mCurrentLevelFrame.showAll();
    	}
    	this.setVisibility(View.VISIBLE);
    }
    
    /**
     * GONE also drops this layout from its parent's layout pass.
     */
    public void hideAll() {
    	if(mCurrentLevelFrame == null)
    		mCurrentLevelFrame = getCurrentLevelFrame();
    	if (mCurrentLevelFrame != null) {
    		mCurrentLevelFrame.hideAll();
    	}
    	this.setVisibility(View.GONE);
    }
    
    /**
     * Key events go to the top level's fragment first; only with no fragment does the default View
     * handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	LogUtil.k(this.getClass(), "onKeyDown", keyCode, event);
    	UserFragment fragment = this.getCurrentFragment();
    	return fragment != null ? fragment.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }
    

    /**
     * Turns the detector's events into going back a level on a rightward fling and into scroll
     * steps for performScroll.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            boolean ret = false;
            log("onFling .. ");
            if (e1 == null || e2 == null) {
                log("e1 or e2  is null ");
            } else {
                log("e1 Action = " + e1.getAction());
                log("e2 Action = " + e2.getAction());
                log("velocityX = " + velocityX);
                log("velocityY = " + velocityY);
                log("mMinFlingVelocity = " + mMinFlingVelocity);
                log("e2.getX() - e1.getX() = " + (e2.getX() - e1.getX()));
                log("Math.abs(e2.getY() - e1.getY()) = "
                        + Math.abs(e2.getY() - e1.getY()));
                log("mTouchSlop = " + mTouchSlop);
                // Example: a swipe 300 px right and 20 px down at velocityX 1500 and velocityY 200
                // goes back when the minimum fling velocity is below 1500.
                if (e2.getX() > e1.getX()
                        && Math.abs(e2.getY() - e1.getY()) < 50
                        && Math.abs(velocityY) < 1000
                        && (velocityX) > mMinFlingVelocity) {
                    mState = STATE_FLING;
                    ret = true;
                    mScrollOntouching = false;
                    previousLevel();
                }
            }
            return ret;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            log("onDown .. ");
            return super.onDown(e);
        }

        /**
         * Returns false so onTouchEvent still runs its ACTION_UP and ACTION_CANCEL handling.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            log("onScroll .. ");
            if (e1 == null || e2 == null) {
                log("e1 or e2  is null ");
            } else {
                log("onScroll .. e1 Action = " + e1.getAction());
                log("onScroll .. e2 Action = " + e2.getAction());
                log("distanceX = " + distanceX);
                log("distanceY = " + distanceY);
                log("e1x = " + e1.getX());
                log("e2x = " + e2.getX());
                log("mState = " + mState);
                if (mLastX == 0)
                    mLastX = e1.getX();
                View currentTempView = getFocusChildView();
                if (currentTempView != null
                        && !isZeroLevelViewOnTop(currentTempView)) {
                    log("mTouchSlop = " + mTouchSlop);
                    log("mTopLevelOffset = " + mTopLevelOffset);
                    log("Math.abs(distanceY) = " + Math.abs(distanceY));
                    log("Math.abs(distanceX) = " + Math.abs(distanceX));
                    log("Math.abs(focusView.getScrollX()) = "
                            + Math.abs(currentTempView.getScrollX()));
                    // Only rightward moves that drift less than one touch slop vertically feed the
                    // pending offset.
                    if (e2.getX() > e1.getX()
                            && Math.abs(e2.getY() - e1.getY()) < mTouchSlop) {
                        // Rightward motion makes this negative. Example: mLastX 100 and e2 at 130
                        // subtract 30.
                        mScrollerOffset += mLastX - e2.getX();
                        mLastX = e2.getX();
                        // Distance is gathered from the first move, but scroll steps are posted
                        // only after onInterceptTouchEvent has set the scrolling state.
                        if (mState == STATE_SCROLLING) {
                            Message msg = mHandler.obtainMessage(MSG_SCROLL_OFFSET);
                            msg.obj = currentTempView;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
            return false;
        }

    }
}
