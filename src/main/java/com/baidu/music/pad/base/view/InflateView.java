/*
 * Contract for views that inflate into a parent group, expose the result via getView and report
 * completion to a Callback.
 */
package com.baidu.music.pad.base.view;

import android.view.View;
import android.view.ViewGroup;

public interface InflateView {
	void inflate(ViewGroup group);

	View getView();

	void setCallback(InflateView.Callback callback);

	public static interface Callback {
		void onInflatedFinish(InflateView instance);
	}
}
