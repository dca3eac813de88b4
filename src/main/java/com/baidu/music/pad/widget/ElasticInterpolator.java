/*
 * Maps animation progress with f(t) = 1 + (t-1)^4 * ((t-1)(tension+1) + tension), which gives 0 at
 * t=0 and 1 at t=1. A positive tension makes the output rise past 1 just before the end and then
 * settle back to 1.
 */
package com.baidu.music.pad.widget;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private final float mTension;

    public ElasticInterpolator(float tension) {
        mTension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * (t * (mTension + 1) + mTension) + 1.0f;
    }
}
