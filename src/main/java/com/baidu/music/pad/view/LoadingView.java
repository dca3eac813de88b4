/*
 * Shows an overlay with an animated progress image and a line of text, inflated from a layout into
 * this RelativeLayout. show and hide start and stop the frame animation together with visibility,
 * and the overlay takes touches so controls underneath are not hit while it is up.
 */
package com.baidu.music.pad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class LoadingView extends RelativeLayout {
    private static final String TAG = LoadingView.class.getSimpleName();

    private ImageView mImgProgress;

    private AnimationDrawable mAnimation;

    private TextView mTextView;

    // 加这个参数,这个是为了防止view正在显示的时候,用户点击,影响到界面下面的控件
    private boolean mHiding = false;

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context) {
        super(context);
        init();
    }

    /**
     * The progress image must carry an AnimationDrawable, since its drawable is cast to one; views
     * are resized via WindowUtil before they are looked up.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.common_loading_layout, this);

        WindowUtil.resizeRecursively(this);
        mImgProgress = (ImageView) findViewById(R.id.common_loading_img_progress);
        mTextView = (TextView) findViewById(R.id.common_loading_txt_loading);

        mAnimation = (AnimationDrawable)mImgProgress.getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * mHiding is never set to true in this class, so every touch reaching this view is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mHiding;
    }

    public void setLoadingText(int resId) {
        mTextView.setText(resId);
    }

    public void show() {
        LogUtil.d(TAG, "show()");
        if (!mAnimation.isRunning()) {
            mAnimation.start();
        }
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when already INVISIBLE; INVISIBLE keeps the view's layout space, unlike
     * NetworkFailView, which uses GONE.
     */
    public void hide() {
        LogUtil.d(TAG, "hide()");
        if (this.getVisibility() != View.INVISIBLE) {
            if (mAnimation.isRunning()) {
                mAnimation.stop();
            }
            this.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as hide but applied unconditionally, even when already invisible.
     */
    public void cancel() {
        LogUtil.d(TAG, "cancel()");
        if (mAnimation.isRunning()) {
            mAnimation.stop();
        }
        this.setVisibility(View.INVISIBLE);
    }
}
