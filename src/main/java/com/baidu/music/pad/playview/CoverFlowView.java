/*
 * A four-slot cover carousel for the current playlist: a big front cover, a middle cover, a small
 * cover and a hidden slot at the left, each drawn by one of four CoverFlowItem views that are
 * reused in a ring. mCurrentDrawOrderIndex says which item sits in slot 0; getOrderedData and
 * getOrderedChildView add a slot number to it modulo four, and the static mSpecs array holds each
 * slot's alpha, scale, offset and pivot. A horizontal drag moves only the front cover, and lifting
 * the finger animates it back. A fling plays one combined animation that moves every item to its
 * neighbouring slot; when it ends, the index rotates and, after a 600 ms pause, a listener learns
 * how many steps were taken. addItems stores the playables, hands them to the items through
 * OrderRenderHandler, and then renderToView on the main looper attaches the views and loads each
 * cover image.
 */
package com.baidu.music.pad.playview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "HandlerLeak", "UseSparseArrays" })
public class CoverFlowView extends ViewGroup implements
        GestureDetector.OnGestureListener, Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    // Action codes passed to OnCoverFlowChangeListener.onFlowChange and to translateLayout.
    public static final int ACTION_NEXT = 0x10;
    public static final int ACTION_PREVIOUS = 0x20;

    // Size of the ring: the item, animator and spec arrays and every modulo in this class use it,
    // so it must match the four specs built in the static block.
    public static final int MAX_ITEM_COUNT = 4;
    private static final int MSG_RENDER_TO_VIEW = 0x1000;
    private static final int MSG_CHANGE_PLAYLIST_POS = 0x2000;
    private static final float ALPHA_MIDDLE = 0.3f;
    private static final float SCALE_MIDDLE_RATIO = 0.78f;
    private static final float ALPHA_SMALL = 0f;
    private static final float SCALE_SMALL_RATIO = 0.5f;
    private static final long DURATION = 300L;

    private static final float BIG_WIDTH = WindowUtil
            .computeSize(R.dimen.cover_flow_width);

    private static final float BIG_OFFSET_LEFT = WindowUtil
            .computeSize(R.dimen.cover_flow_big_offset_left);

    private static final float BIG_MIDDLE_DISTANCE = WindowUtil
            .computeSize(R.dimen.cover_flow_big_middle_distance);

    private static final float MIDDLE_SMALL_DISTANCE = WindowUtil
            .computeSize(R.dimen.cover_flow_middle_small_distance);

    // Drag limits for mScrollTotalX in performBigViewScroll: the front cover can move right by at
    // most 0.9 of the big-to-middle distance and left by less than its left offset plus half its
    // width.
    private static final float SCOPE_MIN = -BIG_MIDDLE_DISTANCE * 0.9f;
    private static final float SCOPE_MAX = BIG_OFFSET_LEFT + BIG_WIDTH * 0.5f;

    // Delay in milliseconds before pending playlist steps are reported; each new step restarts it.
    private static final int DURATION_CHANGE_PLAYLIST = 600;
    private static final int ORDER_ADD = 0x01;

    private static final String TAG = CoverFlowView.class.getSimpleName();
    // Started in init, which waits until it has a looper; release quits it.
    HandlerThread mHandlerThread = new HandlerThread("OrderRenderHandler");

    private ImageFetcherParams params;
    private OrderRenderHandler mOrderRenderHandler;
    private List<Playable2> mMusics;
    private ValueAnimator mAdjuster;
    private ValueAnimator[] mAlphaAnimator;
    private ValueAnimator[] mScaleAnimator;
    private ValueAnimator[] mPositionAnimator;
    private ValueAnimator[] mPivotAnimator;
    private AnimatorSet mTranslateNextAnimator;
    private AnimatorSet mTranslatePerviousAnimator;
    // Ring index of the item in slot 0, always in 0..3; next adds one and previous subtracts one,
    // both wrapping.
    private int mCurrentDrawOrderIndex = 0;
    private CoverFlowItem[] mDataItems;
    private GestureDetector mGestureDetector;
    private float mTouchSlop;
    private int mMinFlingVelocity;
    private boolean mIsTouchScrolling;
    // Horizontal distance the front cover has been dragged from rest; performBigViewScroll adds to
    // it, and doAnimationAdjuest, next and previous reset it.
    private int mScrollTotalX;
    private OnCoverFlowChangeListener mListener;
    // Net number of steps not yet reported: next adds one, previous subtracts one, and the delayed
    // message clears it after notifying.
    private int mChangePlayListPosIndex;
    private AccelerateInterpolator mAccelerateInterpolator;
    // While true, getChildDrawingOrder draws the item entering slot 0 from the hidden slot on top;
    // previous clears it once that animation ends.
    private boolean mIsRunningPerviousAnimation;

    private int mWidth;
    private int mHeight;
    private boolean mHasPause;

    // Static, so every CoverFlowView shares these slot specs, and onMeasure writes offsetX and
    // pivotx into them. Slot 3 starts with offsetX -1, which onMeasure replaces with the negative
    // item width.
    static Spec[] mSpecs = new Spec[4];
    static {
        mSpecs[0] = new Spec();
        mSpecs[0].alpha = 1f;
        mSpecs[0].scale = 1f;
        mSpecs[0].offsetX = BIG_OFFSET_LEFT;
        mSpecs[0].distance = 0F;

        mSpecs[1] = new Spec();
        mSpecs[1].alpha = ALPHA_MIDDLE;
        mSpecs[1].scale = SCALE_MIDDLE_RATIO;
        mSpecs[1].offsetX = BIG_OFFSET_LEFT;
        mSpecs[1].distance = (float) BIG_MIDDLE_DISTANCE;

        mSpecs[2] = new Spec();
        mSpecs[2].alpha = ALPHA_SMALL;
        mSpecs[2].scale = SCALE_SMALL_RATIO;
        mSpecs[2].offsetX = BIG_OFFSET_LEFT;
        mSpecs[2].distance = (float) -MIDDLE_SMALL_DISTANCE;

        mSpecs[3] = new Spec();
        mSpecs[3].alpha = ALPHA_SMALL;
        mSpecs[3].scale = 1f;
        mSpecs[3].offsetX = -1;
        mSpecs[3].distance = -1F;
    }

    // Bound to the main looper, so rendering and listener calls run on the UI thread whatever
    // thread posts the message.
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_RENDER_TO_VIEW: {
                    renderToView();
                }
                break;
                case MSG_CHANGE_PLAYLIST_POS: {
                    // Debounced report: two next() calls within 600 ms leave one message with a
                    // count of 2, giving onFlowChange(ACTION_NEXT, 2); a next followed by a
                    // previous leaves 0, so nothing is reported.
                    if (mListener != null) {
                        if (mChangePlayListPosIndex > 0) {
                            mListener.onFlowChange(ACTION_NEXT,
                                    Math.abs(mChangePlayListPosIndex));
                        } else if (mChangePlayListPosIndex < 0) {
                            mListener.onFlowChange(ACTION_PREVIOUS,
                                    Math.abs(mChangePlayListPosIndex));
                        }
                    }
                    mChangePlayListPosIndex = 0;
                }
                break;
            }
        };

    };

    // When false, the next renderToView skips reloading the front cover's image once; next and
    // previous clear it, and renderToView sets it back.
    private boolean mNeedUpdateZeroPic;

    public CoverFlowView(Context context) {
        super(context);
        init();
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Sets up touch thresholds, the gesture detector, the handlers, the image parameters, the
    // animators and the four items. params must be built before initCoverFlowItems, which takes
    // the loading bitmap from it.
    private void init() {
        mNeedUpdateZeroPic = true;
        mMusics = new ArrayList<Playable2>();
        mDataItems = new CoverFlowItem[MAX_ITEM_COUNT];
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mGestureDetector = new GestureDetector(getContext(), this);
        // 防止长按取消滑动
        mGestureDetector.setIsLongpressEnabled(false);
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
        }
        // Busy-waits until the started thread has created its looper.
        while (mHandlerThread.getLooper() == null) {
            log("wait handler thread looper start");
        }
        // A plain Handler constructor binds to the looper of the thread running init, which is the
        // thread that creates the view.
        mOrderRenderHandler = new OrderRenderHandler();
        params = new ImageFetcherParams.Builder()
                .setImageQuality(Bitmap.Config.ARGB_8888)
                .setLoadingBitmap(R.drawable.bt_index_playbar_default)
                .setLoadingScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        // Needed so that getChildDrawingOrder below is consulted when children are drawn.
        setChildrenDrawingOrderEnabled(true);
        initAnimations();
        initCoverFlowItems();
    }

    // Builds one AnimatorSet per slot that runs its alpha, scale, position and pivot animators
    // together, and wraps all four sets in both the next and the previous set. The two outer sets
    // share the same inner animators; only the values loaded before start differ, so
    // onAnimationEnd tells the direction by which outer set finished.
    private void initAnimations() {
        mAccelerateInterpolator = new AccelerateInterpolator(2.0f);
        mAdjuster = new ValueAnimator();
        mAdjuster.setInterpolator(mAccelerateInterpolator);
        mAdjuster.addUpdateListener(this);
        mAdjuster.addListener(this);
        mAdjuster.setDuration(DURATION);
        mAlphaAnimator = new ValueAnimator[MAX_ITEM_COUNT];
        mScaleAnimator = new ValueAnimator[MAX_ITEM_COUNT];
        mPositionAnimator = new ValueAnimator[MAX_ITEM_COUNT];
        mPivotAnimator = new ValueAnimator[MAX_ITEM_COUNT];
        AnimatorSet[] sets = new AnimatorSet[MAX_ITEM_COUNT];
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            mAlphaAnimator[i] = new ValueAnimator();
            mAlphaAnimator[i].addUpdateListener(this);
            mScaleAnimator[i] = new ValueAnimator();
            mScaleAnimator[i].addUpdateListener(this);
            mPositionAnimator[i] = new ValueAnimator();
            mPositionAnimator[i].addUpdateListener(this);
            mPivotAnimator[i] = new ValueAnimator();
            mPivotAnimator[i].addUpdateListener(this);
            sets[i] = new AnimatorSet();
            sets[i].playTogether(mAlphaAnimator[i], mScaleAnimator[i],
                    mPositionAnimator[i], mPivotAnimator[i]);
            sets[i].setDuration(DURATION);
        }
        mTranslateNextAnimator = new AnimatorSet();
        mTranslateNextAnimator.addListener(this);
        mTranslateNextAnimator.playTogether(sets[0], sets[1], sets[2], sets[3]);
        mTranslatePerviousAnimator = new AnimatorSet();
        mTranslatePerviousAnimator.addListener(this);
        mTranslatePerviousAnimator.playTogether(sets[0], sets[1], sets[2],
                sets[3]);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        log("getChildDrawingOrder ======mIsRunningPerviousAnimation ===="
                + mIsRunningPerviousAnimation);
        // With index 0 and four children, draw pass i returns child 3-i, so slots draw in the
        // order 3,2,1,0 and the front cover lands on top. During a previous animation the +3 turns
        // the order into 2,1,0,3, putting the item that enters from the hidden slot above the
        // rest.
        return mIsRunningPerviousAnimation ? (childCount - (i + 1)
                + mCurrentDrawOrderIndex + 3)
                % MAX_ITEM_COUNT : (childCount - (i + 1) + mCurrentDrawOrderIndex)
                % MAX_ITEM_COUNT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        log("onTouchEvent " + event.getAction());
        // Touches are ignored while any animation runs, and true is always returned so the view
        // keeps getting the rest of the gesture.
        if (!isRuningAnimation()) {
            mGestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The detector has already seen this ACTION_UP, so a fling it detected has
                    // started an animation and this snap-back finds it running and does nothing.
                    doAnimationAdjuest();
                    mIsTouchScrolling = false;
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        WindowUtil.resizeWithPadding(this);
        int childCout = getChildCount();
        for (int i = 0; i < childCout; i++) {
            View childView = getChildAt(i);
            WindowUtil.resizeWithPadding(childView);
        }
    }

    // Measures each item at its exact layout size and derives each slot's pivot and offset. pivotx
    // = offsetX + w*(1-scale) + w*scale/2; for example offsetX 10, w 200 and scale 0.78 give 10 +
    // 44 + 78 = 132. For slots 1 to 3 the pivot uses the offsetX stored before this pass, which on
    // the first pass is the static starting value.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        log("mWidth = " + mWidth);
        log("mHeight = " + mHeight);
        for (int index = 0; index < MAX_ITEM_COUNT; index++) {
            CoverFlowItem view = (CoverFlowItem) getOrderedChildView(index);
            if (view != null && view.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width,
                        MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
                        MeasureSpec.EXACTLY);
                view.measure(childWidthSpec, childHeightSpec);
                // measure scale pivot
                mSpecs[index].pivotx = mSpecs[index].offsetX
                        + view.getMeasuredWidth()
                        * (1.0f - mSpecs[index].scale) + view.getMeasuredWidth()
                        * mSpecs[index].scale / 2.0f;
                log("pivotx = " + mSpecs[index].pivotx);
                view.setViewScale(mSpecs[index].scale);
                view.setViewPivotX(mSpecs[index].pivotx);
                // Scales pivot around the vertical centre of this view, while offsetY centres the
                // item vertically.
                view.setViewPivotY(mHeight >> 1);
                view.setViewAlpha(mSpecs[index].alpha);
                log("view measure width = " + view.getMeasuredWidth());
                log("view measure height = " + view.getMeasuredHeight());
                int offsetY = (mHeight - view.getMeasuredHeight()) >> 1;
                view.setOffsetY(offsetY);
                if (index >= 1 && index < 3) {
                    // With equal widths this reduces to the previous slot's offset plus this
                    // slot's distance. Slot 1 lands at BIG_OFFSET_LEFT + BIG_MIDDLE_DISTANCE, and
                    // slot 2 at that minus MIDDLE_SMALL_DISTANCE, because its distance is
                    // negative.
                    mSpecs[index].offsetX = mSpecs[index - 1].offsetX
                            + (getVisibleChild(index - 1).getMeasuredWidth() - (view
                                    .getMeasuredWidth() - mSpecs[index].distance));
                } else if (index == 3) {
                    // The hidden slot sits exactly one item width left of the origin, just out of
                    // view.
                    mSpecs[index].offsetX = -view.getMeasuredWidth();
                }
                log("offsetX[" + index + "] = " + mSpecs[index].offsetX);
                view.setOffsetX((int) mSpecs[index].offsetX);
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    // Looks up a child by raw child index, without the ring rotation.
    private CoverFlowItem getVisibleChild(int index) {
        return (CoverFlowItem) getChildAt(index);
    }

    // Maps a slot to a child index using the same rotation as getOrderedData, so the two agree
    // only while child positions match mDataItems positions.
    private CoverFlowItem getOrderedChildView(int index) {
        int orderIndex = (mCurrentDrawOrderIndex + index) % MAX_ITEM_COUNT;
        return getVisibleChild(orderIndex);
    }

    private CoverFlowItem getOrderedData(int index) {
        int orderIndex = (mCurrentDrawOrderIndex + index) % MAX_ITEM_COUNT;
        return mDataItems[orderIndex];
    }

    // Each item fills the whole view and is then scrolled by the negative of its offset, which
    // shows its content at (offsetX, offsetY). This is skipped during a drag so that a relayout
    // does not undo the user's scroll.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int index = 0; index < MAX_ITEM_COUNT; index++) {
            CoverFlowItem view = (CoverFlowItem) getOrderedChildView(index);
            if (view != null && view.getVisibility() != View.GONE
                    && !mIsTouchScrolling) {
                view.layout(l, t, r, b);
                log("view.getOffsetX() = " + view.getOffsetX());
                view.scrollTo(-view.getOffsetX(), -view.getOffsetY());
            }
        }
    }

    // Called when the next animation ends: it rotates the ring forward, so the item that was in
    // slot 1 becomes slot 0, copies the slot specs onto the items, and restarts the delayed step
    // report.
    public void next() {
        mNeedUpdateZeroPic = false;
        mCurrentDrawOrderIndex++;
        if (mCurrentDrawOrderIndex >= MAX_ITEM_COUNT) {
            mCurrentDrawOrderIndex = 0;
        }
        mScrollTotalX = 0;
        updateItemSpecs();
        mHandler.removeMessages(MSG_CHANGE_PLAYLIST_POS);
        Message msg = mHandler.obtainMessage(MSG_CHANGE_PLAYLIST_POS);
        mChangePlayListPosIndex++;
        mHandler.sendMessageDelayed(msg, DURATION_CHANGE_PLAYLIST);
    }

    /**
     * 根据当前spec数组更新原始View的属性值,即构造动画后原始View的值变为目标值
     */
    private void updateItemSpecs() {
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            CoverFlowItem item = getOrderedData(i);
            item.setOffsetX((int) mSpecs[i].offsetX);
            item.setViewPivotX(mSpecs[i].pivotx);
            log("======== updateItemSpecs ========");
            log(" item = " + item.toString());
        }
    }

    // Mirror of next for the previous direction; it also clears the drawing-order flag set by
    // doAnimationPrevious.
    public void previous() {
        mNeedUpdateZeroPic = false;
        mIsRunningPerviousAnimation = false;
        mCurrentDrawOrderIndex--;
        if (mCurrentDrawOrderIndex < 0) {
            mCurrentDrawOrderIndex = MAX_ITEM_COUNT - 1;
        }
        mScrollTotalX = 0;
        updateItemSpecs();
        mHandler.removeMessages(MSG_CHANGE_PLAYLIST_POS);
        Message msg = mHandler.obtainMessage(MSG_CHANGE_PLAYLIST_POS);
        mChangePlayListPosIndex--;
        mHandler.sendMessageDelayed(msg, DURATION_CHANGE_PLAYLIST);
    }

    // A null or empty list keeps the current playables and only adds a placeholder Music when
    // there are none at all; a non-empty list replaces them. Either way the items are then
    // refreshed through ORDER_ADD.
    public synchronized void addItems(List<Playable2> musicMap) {
        if (musicMap == null || musicMap.size() == 0) {
            if (mMusics.isEmpty()) {
                mMusics.add(new Music());
            }
            log("bitmaps is null");
        } else {
            mMusics.clear();
            mMusics.addAll(musicMap);
            log("add items to work!!");
        }
        mOrderRenderHandler.sendEmptyMessage(ORDER_ADD);
    }

    // Slot i gets the i-th playable, and slots past the end of the list get null, which
    // renderToView then hides.
    private void orderAddItem() {
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            Playable2 itemEntry = null;
            if (i < mMusics.size()) {
                itemEntry = mMusics.get(i);
            }
            CoverFlowItem coverFlowItem = getOrderedData(i);
            log("======= order add items[" + i + "] ======", true);
            log("index = " + coverFlowItem.mIndex, true);
            coverFlowItem.setPlayable(itemEntry);
            log("playlist pos = "
                    + coverFlowItem.getPlaylistPosition(), true);
        }
        log("notify adapter");
        mHandler.sendEmptyMessage(MSG_RENDER_TO_VIEW);
    }

    // Attaches any item that has no parent yet and loads the cover for each slot that has a
    // playable. A slot without a playable is made invisible, except slot 0, which keeps its
    // current state.
    private void renderToView() {
        log("post to view start ..");

        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            CoverFlowItem item = getOrderedData(i);
            boolean isInitial = false;
            if (item != null && item.getParent() == null) {
                log("addview ....");
                addView(item);
                isInitial = true;
            }

            // 除了初始化状态,切换后首项跳过一次更新
            if (!isInitial && i == 0 && !mNeedUpdateZeroPic) {
                mNeedUpdateZeroPic = true;
            } else if (item.mPlayable != null) {
                item.setVisibility(View.VISIBLE);
                Metadata metadata = item.mPlayable.getMetadata();
                final String placardUrl = metadata.getPlacardUrl();
                String name = metadata.getMusicTitle();
                String artist = metadata.getArtistName();
                String album = metadata.getAlbumName();
                log("image-test load placard url = " + placardUrl, true);
                log("load item Index = " + item.mIndex);
                log("image-test coverflowview name = "
                        + metadata.getMusicTitle(), true);
                params.setCallback(new ImageFetcherParams.Callback() {

                    @Override
                    public void onCompleted(ImageView imageView, Bitmap bitmap) {
                        // Drops a bitmap that arrives while covers are moving or being dragged.
                        if (isRuningAnimation() || isTouchScrolling()) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
                params.setMarkKey(6,
                        params.getMarkKey(6, name),
                        params.getMarkKey(1, artist),
                        params.getMarkKey(2, album));
                ImageFetcherUseHelper.loadImage(placardUrl, item.getImageView(),
                        params);
            } else if (i != 0) {
                log("invisible not data item..");
                item.setVisibility(View.INVISIBLE);
            }
        }
        log("post to view end ..");
    }

    public void setOnCoverFlowChangeListener(OnCoverFlowChangeListener listner) {
        mListener = listner;
    }

    // Receives ORDER_ADD from addItems and runs orderAddItem on the looper it was created on.
    class OrderRenderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORDER_ADD: {
                    orderAddItem();
                }
                    break;
            }
        }
    }

    // Only quits the handler thread; the two handlers and the animators are left as they are.
    public void release() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    // Only records the flag, and resume only clears it; nothing else here reads mHasPause.
    public void pause() {
        mHasPause = true;
    }

    public void resume() {
        if (mHasPause) {
            mHasPause = false;
        }
    }

    /**
     * 滚动到下一首
     */
    private void doAnimationNext() {
        // Each item moves down one slot: toIndex = (i+3)%4, so slot 0 goes to 3 (hidden), slot 1
        // to 0, slot 2 to 1 and slot 3 to 2. The start X is the item's current scroll, so a
        // dragged front cover continues from where the finger left it.
        if (!isRuningAnimation()) {
            for (int i = 0; i < MAX_ITEM_COUNT; i++) {
                CoverFlowItem item = getOrderedData(i);
                int fromIndex = i;
                int toIndex = (i + 3 + MAX_ITEM_COUNT) % MAX_ITEM_COUNT;
                int fromX = item.getScrollX();
                int toX = -(int) mSpecs[toIndex].offsetX;
                float fromAlpha = mSpecs[fromIndex].alpha;
                float toAlpha = mSpecs[toIndex].alpha;
                float fromScale = mSpecs[fromIndex].scale;
                float toScale = mSpecs[toIndex].scale;
                float fromPivotX = mSpecs[fromIndex].pivotx;
                float toPivotX = mSpecs[toIndex].pivotx;
                log("============next prepare[" + i + "]=============");
                log("item = " + item.toString());
                log("fromIndex = " + fromIndex);
                log("toIndex = " + toIndex);
                log("fromX = " + fromX);
                log("toX = " + toX);
                log("fromAlpha = " + fromAlpha);
                log("toAlpha = " + toAlpha);
                log("fromScale = " + fromScale);
                log("toScale = " + toScale);
                log("fromPivotX = " + fromPivotX);
                log("toPivotX = " + toPivotX);
                log("============END=============");
                mAlphaAnimator[i].setFloatValues(fromAlpha, toAlpha);
                mScaleAnimator[i].setFloatValues(fromScale, toScale);
                mPositionAnimator[i].setIntValues(fromX, toX);
                mPivotAnimator[i].setFloatValues(fromPivotX, toPivotX);
            }
            // Starts the shared per-slot sets; onAnimationEnd then calls
            // translateLayout(ACTION_NEXT).
            mTranslateNextAnimator.start();
        }
    }

    /**
     * 滚动到上一首
     */
    private void doAnimationPrevious() {
        if (!isRuningAnimation()) {
            // 动画前先让所有item可见
            updateCoverFlowItemsVisible();

            // Must be set before start, so that the entering item is drawn above the front cover
            // from the first frame.
            mIsRunningPerviousAnimation = true;
            for (int i = 0; i < MAX_ITEM_COUNT; i++) {
                CoverFlowItem item = getOrderedData(i);
                int fromIndex = i;
                // Each item moves up one slot: slot 3 (hidden) becomes 0, slot 0 becomes 1, slot 1
                // becomes 2 and slot 2 becomes 3.
                int toIndex = (i + 1) % MAX_ITEM_COUNT;
                int fromX = item.getScrollX();
                int toX = -(int) mSpecs[toIndex].offsetX;
                float fromAlpha = mSpecs[fromIndex].alpha;
                float toAlpha = mSpecs[toIndex].alpha;
                float fromScale = mSpecs[fromIndex].scale;
                float toScale = mSpecs[toIndex].scale;
                float fromPivotX = mSpecs[fromIndex].pivotx;
                float toPivotX = mSpecs[toIndex].pivotx;
                log("============previous prepare[" + i + "]=============");
                log("item = " + item.toString());
                log("fromIndex = " + fromIndex);
                log("toIndex = " + toIndex);
                log("fromX = " + fromX);
                log("toX = " + toX);
                log("fromAlpha = " + fromAlpha);
                log("toAlpha = " + toAlpha);
                log("fromScale = " + fromScale);
                log("toScale = " + toScale);
                log("fromPivotX = " + fromPivotX);
                log("toPivotX = " + toPivotX);
                log("============END=============");
                mAlphaAnimator[i].setFloatValues(fromAlpha, toAlpha);
                mScaleAnimator[i].setFloatValues(fromScale, toScale);
                mPositionAnimator[i].setIntValues(fromX, toX);
                mPivotAnimator[i].setFloatValues(fromPivotX, toPivotX);
            }
            mTranslatePerviousAnimator.start();
        }
    }

    /**
     * 将所有item设为可见
     */
    private void updateCoverFlowItemsVisible() {
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            CoverFlowItem item = getOrderedData(i);
            if (item.getVisibility() != View.VISIBLE) {
                item.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 回弹,将首项滚回其原位置
     */
    private void doAnimationAdjuest() {
        // The front cover rests at scroll -offsetX, so startX + offsetX equals the drag distance
        // that mScrollTotalX has built up. For example, with offset 40 and the cover dragged to
        // scroll -10, 30 is subtracted and the total returns to 0.
        if (!isRuningAnimation()) {
            CoverFlowItem view = getOrderedData(0);
            int startX = view.getScrollX();
            int endX = view.getOffsetX();
            mScrollTotalX -= startX + endX;
            mAdjuster.setIntValues(startX, -view.getOffsetX());
            mAdjuster.start();
        }
    }

    /**
     * 返回当前是否正在运行滚动动画
     */
    private boolean isRuningAnimation() {
        // Covers both flings and the snap-back; touch handling, dragging and both flings are
        // ignored while it returns true.
        return (mTranslatePerviousAnimator.isRunning()
                || mTranslateNextAnimator.isRunning() || mAdjuster.isRunning());
    }

    private boolean isTouchScrolling() {
        return mIsTouchScrolling;
    }

    // Rotates the ring first and then snaps the items, so updateEnd reads the new slot order.
    private void translateLayout(int action) {
        if (action == ACTION_NEXT) {
            next();
        } else if (action == ACTION_PREVIOUS) {
            previous();
        }
        updateEnd();
    }

    /**
     * 动画结束,按spec更新各item的位置和缩放
     */
    private void updateEnd() {

        CoverFlowItem big = getOrderedData(0);
        CoverFlowItem middle = getOrderedData(1);
        CoverFlowItem small = getOrderedData(2);
        CoverFlowItem dismiss = getOrderedData(3);

        big.scrollTo((int) -mSpecs[0].offsetX, -big.getOffsetY());
        big.setViewScale(mSpecs[0].scale);

        middle.scrollTo((int) -mSpecs[1].offsetX, -middle.getOffsetY());
        middle.setViewScale(mSpecs[1].scale);

        small.scrollTo((int) -mSpecs[2].offsetX, -small.getOffsetY());
        small.setViewScale(mSpecs[2].scale);

        dismiss.scrollTo((int) -mSpecs[3].offsetX, -dismiss.getOffsetY());
        dismiss.setViewScale(mSpecs[3].scale);
    }

    /**
     * 判断是否有下一首
     */
    private boolean hasNext() {
        return Playlist2.hasNext();
    }

    /**
     * 判断是否有上一首
     */
    private boolean hasPervious() {
        return Playlist2.hasPervious();
    }

    // Geometry of one slot; distance is the gap used in onMeasure to place a slot after the one
    // before it, and pivotx is filled in by onMeasure.
    static class Spec {
        float alpha;
        float scale;
        float offsetX;
        float distance;
        float pivotx;
    }

    // Logs with the flag off, so these messages are never written.
    public void log(String string) {
        log(string, false);
    }

    public void log(String string, boolean on) {
        if (on) {
            LogUtil.d(TAG, "[core-playview] " + string);
        }
    }

    /**
     * ==========implement GestureDetector.OnGestureListener
     * =================
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here does not stop the detector from reporting scrolls and flings,
        // because onTouchEvent always feeds it every event.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        log("onScroll....");
        // The detector can report a null start event, and then the scroll is ignored.
        if (e1 == null || e2 == null) {
            log("e1[" + e1 + "] or e2[" + e2 + "] is null ");
            return false;
        }
        performBigViewScroll(distanceX);
        return true;
    }

    private void performBigViewScroll(float distanceX) {
        if (!isRuningAnimation()) {
            View view = getOrderedData(0);
            if (view != null) {
                // The remainder keeps each step below the touch slop: with a slop of 16, a
                // reported distance of 37 moves 5 pixels.
                int scrollX = (int) (distanceX % mTouchSlop);
                mScrollTotalX += scrollX;
                log("totalx = " + mScrollTotalX);
                log("SCOPE_MAX = " + SCOPE_MAX);
                log("SCOPE_MIN = " + SCOPE_MIN);
                // A step that would push the total outside the open range (SCOPE_MIN, SCOPE_MAX)
                // is undone in the total and not applied to the view.
                if (mScrollTotalX < SCOPE_MAX && mScrollTotalX > SCOPE_MIN) {
                    view.scrollBy(scrollX, 0);
                } else {
                    mScrollTotalX -= scrollX;
                }
                mIsTouchScrolling = true;
                postInvalidate();
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        log("onFling .. ");
        if (e1 == null || e2 == null) {
            log("e1 or e2  is null ");
            return false;
        }

        // The direction comes from where the gesture ended, and the velocity must also exceed the
        // system minimum in that direction. A right swipe goes to the previous cover and a left
        // swipe to the next, each only when the playlist reports one.
        if (e2.getX() > e1.getX()) {
            if ((velocityX > mMinFlingVelocity) && hasPervious()) {
                log("fling to right");
                doAnimationPrevious();
                return true;
            }
        } else if (e2.getX() < e1.getX()) {
            if ((velocityX < -mMinFlingVelocity) && hasNext()) {
                log("fling to left");
                doAnimationNext();
                return true;
            }
        }
        return false;
    }

    /**
     * ==========implement Animator.AnimatorListener ==================
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the two outer sets carry this listener; the snap-back also reports here but matches
        // neither set.
        if (animation == mTranslateNextAnimator) {
            translateLayout(ACTION_NEXT);
        } else if (animation == mTranslatePerviousAnimator) {
            translateLayout(ACTION_PREVIOUS);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * ==========implement ValueAnimator.AnimatorUpdateListener
     * ==================
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The snap-back moves only the front cover; every other animator belongs to one slot and
        // property, so updateViews handles it.
        if (animation == mAdjuster) {
            CoverFlowItem big = getOrderedData(0);
            int translateX = (Integer) mAdjuster.getAnimatedValue();
            big.scrollTo(translateX, -big.getOffsetY());
        } else {
            updateViews(animation);
        }
        invalidate();
    }

    // Finds which slot and property the firing animator drives and applies its value to the item
    // in that slot. The ring index does not change during the animation, so the same item is found
    // on every frame.
    private void updateViews(ValueAnimator animation) {
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            CoverFlowItem item = getOrderedData(i);
            boolean updated = false;
            if (animation == mAlphaAnimator[i]) {
                float alpha = (Float) animation.getAnimatedValue();
                item.setViewAlpha(alpha);
                updated = true;
            } else if (animation == mScaleAnimator[i]) {
                float scale = (Float) animation.getAnimatedValue();
                item.setViewScale(scale);
                updated = true;
            } else if (animation == mPositionAnimator[i]) {
                int positionX = (Integer) animation.getAnimatedValue();
                item.scrollTo(positionX, item.getScrollY());
                updated = true;
            } else if (animation == mPivotAnimator[i]) {
                float pivotX = (Float) animation.getAnimatedValue();
                item.setViewPivotX(pivotX);
                updated = true;
            }
            if (updated) {
                break;
            }
        }
    }

    // Creates the four reusable items at the cover size given by the dimension resources, each
    // showing the loading bitmap until an image is loaded.
    private void initCoverFlowItems() {
        int width = (int) WindowUtil.computeSize(R.dimen.cover_flow_width);
        int height = (int) WindowUtil.computeSize(R.dimen.cover_flow_height);
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            CoverFlowItem item = new CoverFlowItem(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    width, height);
            item.setLayoutParams(lp);
            item.setImageView(params.getLoadingBitmap());
            mDataItems[i] = item;
        }
    }

    // Receives the direction and the number of debounced steps once the delay after the last
    // change has passed.
    interface OnCoverFlowChangeListener {
        void onFlowChange(int action, int count);
    }
}
