/*
 * Contract for a lazily built view: inflate supplies its parent, and Callback is told when the
 * view is ready.
 */
package com.baidu.music.pad.online.artist;

import android.view.View;
import android.view.ViewGroup;

public interface InflateView {

	public void inflate(ViewGroup rootView);

	public View getView();

	public void setCallback(Callback callback);

	interface Callback {
		public void onInflatedFinish(InflateView inflateView);
	}
}
