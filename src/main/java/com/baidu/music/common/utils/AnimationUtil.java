/*
 * Plays fade and slide animations on views passed in by callers, each with an optional listener.
 * The fade and flip methods each reuse one lazily created static animation that all callers share,
 * so every request first changes that shared object's duration and listener and then starts it on
 * the target view. slide and animate build a new animation on each call. A null view makes every
 * method do nothing.
 */
package com.baidu.music.common.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;

public class AnimationUtil {

    /**
     * Shared fade-in animation, created on the first show call and reused after that.
     */
    private static AlphaAnimation mShowAnimation;

    private static AlphaAnimation mHideAnimation;

    private static TranslateAnimation mFlipUpAnimation;

    private static TranslateAnimation mFlipDownAnimation;

    /**
     * Last listener attached to mFlipUpAnimation, kept so the same listener is not attached again.
     */
    private static AnimationListener mFlipUpAnimationListener;

    private static AnimationListener mFlipDownAnimationListener;

    /**
     * 以淡出动画隐藏传入的View对象，并设置动画监听。
     * 
     * @param v
     * @param listener
     */
    public static void hide(View v, AnimationListener listener) {
        // Uses a 500 ms fade and sets the view to GONE.
        hide(v, listener, 500, true);
    }

    /**
     * 以淡出动画隐藏传入的View对象，并设置动画监听。
     * 
     * @param v
     * @param listener
     * @param isGone
     */
    public static void hide(View v, AnimationListener listener, boolean isGone) {
        hide(v, listener, 500, isGone);
    }

    /**
     * 以淡出动画隐藏传入的View对象，并设置动画监听。
     * 
     * @param v
     * @param listener
     * @param duration
     * @param isGone
     */
    public static void hide(View v, AnimationListener listener, int duration, boolean isGone) {
        if (v != null) {
            // Created once, so the duration and listener set below apply to whichever view runs
            // this shared animation next.
            if (mHideAnimation == null) {
                mHideAnimation = new AlphaAnimation(1, 0);
            }
            mHideAnimation.setDuration(duration);
            // Replaces the listener on every call, even with null, so an earlier caller's listener
            // stops getting callbacks.
            mHideAnimation.setAnimationListener(listener);
            // While the shared fade is still running, it is not restarted, but the duration and
            // listener above are still stored on it.
            if (!mHideAnimation.hasStarted() || mHideAnimation.hasEnded()) {
                v.startAnimation(mHideAnimation);
            }
            // Visibility changes right after the fade starts, not when it ends; with isGone false
            // the view stays visible unless the listener hides it.
            if (isGone) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 以淡入动画显示传入的view对象，并设置动画监听
     * 
     * @param v
     * @param listener
     */
    public static void show(View v, AnimationListener listener) {
        show(v, listener, 500);
    }

    /**
     * 以淡入动画显示传入的view对象，并设置动画监听
     * 
     * @param v
     * @param listener
     * @param duration
     */
    public static void show(View v, AnimationListener listener, int duration) {
        if (v != null) {
            if (mShowAnimation == null) {
                // Fades alpha from 0 to 1; the accelerating interpolator is loaded only once, from
                // the application context.
                mShowAnimation = new AlphaAnimation(0, 1);
                mShowAnimation.setInterpolator(AnimationUtils.loadInterpolator(BaseApplication.getAppContext(),
                        android.R.anim.accelerate_interpolator));
            }
            mShowAnimation.setDuration(duration);
            mShowAnimation.setAnimationListener(listener);
            if (!mShowAnimation.hasStarted() || mShowAnimation.hasEnded()) {
                v.startAnimation(mShowAnimation);
            }
            // Set even when the shared animation was already running and was not restarted.
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏
     * 
     * @param v
     * @param listener
     */
    public static void flipDown(View v, AnimationListener listener) {
        if (v != null) {
            if (mFlipDownAnimation == null) {
                // Slides down by the height the view had on the first call, and later calls keep
                // that height; an animation first built for a 300 px view still moves a 500 px
                // view by 300 px.
                mFlipDownAnimation = new TranslateAnimation(0, 0, 0, v.getHeight());
            }
            mFlipDownAnimation.setDuration(200);
            // A null listener keeps the previous one, and the field check avoids attaching the
            // same listener twice.
            if (listener != null && mFlipDownAnimationListener != listener) {
                mFlipDownAnimationListener = listener;
                mFlipDownAnimation.setAnimationListener(listener);
            }
            if (!mFlipDownAnimation.hasStarted() || mFlipDownAnimation.hasEnded()) {
                v.startAnimation(mFlipDownAnimation);
            }
        }
    }

    /**
     * 显示
     * 
     * @param v
     * @param listener
     */
    public static void flipUp(View v, AnimationListener listener) {
        if (v != null) {
            if (mFlipUpAnimation == null) {
                // Moves up from one view height below its place to its place, with the height
                // fixed at first creation as in flipDown.
                mFlipUpAnimation = new TranslateAnimation(0, 0, v.getHeight(), 0);
            }
            mFlipUpAnimation.setDuration(200);
            if (listener != null && mFlipUpAnimationListener != listener) {
                mFlipUpAnimationListener = listener;
                mFlipUpAnimation.setAnimationListener(listener);
            }
            // Unlike flipDown, this restarts the shared animation on every call, even while it is
            // running.
            v.startAnimation(mFlipUpAnimation);
        }
    }

    public static void slide(View v, int start, int stop, long duration, boolean isRepeat, AnimationListener listener) {
        LogUtil.d("AnimationUtil", "sliding... from : " + start + " to : " + stop);
        if (v != null) {
            // Moves only horizontally: start and stop are X offsets in pixels, and Y stays 0.
            TranslateAnimation animation = new TranslateAnimation(start, stop, 0, 0);
            animation.setDuration(duration);
            if (isRepeat) {
                // Repeats with no limit until the animation is cleared or replaced.
                animation.setRepeatCount(TranslateAnimation.INFINITE);
            }
            animation.setAnimationListener(listener);
            v.startAnimation(animation);
        }
    }
    
    public static void animate(View v,int resId){
        if(v!=null){
            // Loads the animation from the given resource ID on every call, using the application
            // context.
            Animation animation = AnimationUtils.loadAnimation(BaseApplication.getAppContext(), resId);
            v.startAnimation(animation);
        }
    }
}
