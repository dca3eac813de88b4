/*
 * Eases animation time along a quartic curve shaped by mTension; t=0 maps to 0 and t=1 maps to 1.
 */
package com.baidu.music.pad.view;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

	private final float mTension;

	public ElasticInterpolator(float tension) {
		mTension = tension;
	}

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * ((mTension + 1) * t + mTension) + 1.0f;
	}

}
