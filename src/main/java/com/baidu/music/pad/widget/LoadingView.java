/*
 * Full-area loading indicator that inflates common_loading_layout into itself and runs the frame
 * animation of its progress image along with its visibility. show starts the animation and makes
 * the view visible, while hide and cancel stop it and make the view invisible, hide only when it
 * is not already invisible. Touch events are consumed while mHiding is false.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;

public class LoadingView extends RelativeLayout {
    private static final String TAG = LoadingView.class.getSimpleName();
    private AnimationDrawable mAnimation;
    private TextView mTextView;
    private ImageView mImgProgress;
    private boolean mHiding = false;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public LoadingView(Context context) {
        super(context);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.common_loading_layout, this);
        mImgProgress = (ImageView) findViewById(R.id.common_loading_img_progress);
        mTextView = (TextView) findViewById(R.id.common_loading_txt_loading);

        // The cast requires the layout's progress image drawable to be an AnimationDrawable; any
        // other drawable makes init throw ClassCastException.
        mAnimation = (AnimationDrawable) mImgProgress.getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while mHiding is false marks every touch as handled, so it does not pass
        // to views behind this one.
        return !mHiding;
    }

    public void setLoadingText(int resId)
    {
        mTextView.setText(resId);
    }
    
    /**
     * Show loadingView;
     */
    public void show() {
        LogUtil.d(TAG, "show()");
        // Starting is skipped when already running, so repeated show calls do not restart the
        // animation.
        if (!mAnimation.isRunning()) {
            mAnimation.start();
        }
        
        setVisibility(VISIBLE);
    }

    /**
     * Hide loadingView
     */
    public void hide() {
        LogUtil.d(TAG, "hide()");
        if (getVisibility() != INVISIBLE) {
            if (mAnimation.isRunning()) {
                mAnimation.stop();
            }
            setVisibility(INVISIBLE);

        }
    }

    /**
     * Cancel loadingView
     */
    public void cancel() {
        LogUtil.d(TAG, "cancel()");
        if (mAnimation.isRunning()) {
            mAnimation.stop();
        }
        setVisibility(INVISIBLE);
    }

}
