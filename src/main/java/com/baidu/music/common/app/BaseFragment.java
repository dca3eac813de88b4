/*
 * Forwards every lifecycle callback to one optional listener, always after the super call, so the
 * listener sees the fragment already in the new state. The view given to onViewCreated is
 * remembered for getContentView. Notices follow the platform's order: attach, create, view
 * created, start, resume, then pause, stop, view destroyed, destroy, detach.
 */
package com.baidu.music.common.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Fragment 基类：记住 onCreateView 返回的内容视图，并把生命周期变化通知给 OnFragmentLifeChangeListener。
 */
public class BaseFragment extends Fragment implements IFragment {

	/**
	 * Kept after the view is destroyed, so subclasses can still empty it when the fragment
	 * detaches; replaced by the next created view.
	 */
	private View mContentView;

	private OnFragmentLifeChangeListener mLifeChangeListener;

	/**
	 * Null until onViewCreated has run once.
	 */
	public View getContentView() {
		return mContentView;
	}

	@Override
	public void setOnFragmentLifeChangeListener(OnFragmentLifeChangeListener listener) {
		mLifeChangeListener = listener;
	}

	/**
	 * The listener may remove itself from inside onChange.
	 */
	protected void notifyLifeChange(int newState) {
		// Read once into a local, so the call goes to the listener that passed the null check even
		// if onChange sets another one.
		OnFragmentLifeChangeListener listener = mLifeChangeListener;
		if (listener != null) {
			listener.onChange(this, newState);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		notifyLifeChange(STATE_ATTACH);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notifyLifeChange(STATE_CREATE);
	}

	/**
	 * The fragment manager has already added the view to its container when this runs.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stored before the notice, so a listener reacting to STATE_VIEW_CREATED can already read
		// getContentView.
		mContentView = view;
		notifyLifeChange(STATE_VIEW_CREATED);
	}

	@Override
	public void onStart() {
		super.onStart();
		notifyLifeChange(STATE_START);
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyLifeChange(STATE_RESUME);
	}

	@Override
	public void onPause() {
		super.onPause();
		notifyLifeChange(STATE_PAUSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		notifyLifeChange(STATE_STOP);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		notifyLifeChange(STATE_VIEW_DESTROYED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notifyLifeChange(STATE_DESTROY);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		notifyLifeChange(STATE_DETACH);
	}
}
