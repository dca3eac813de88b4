/*
 * Lifecycle state codes and the single-listener hook that reports them. BaseFragment sends
 * STATE_ATTACH through STATE_DETACH and the two view states from the matching callbacks.
 */
package com.baidu.music.common.app;

/**
 * Fragment 实现的基础接口，与 IActivity 相对。
 * <p/>
 * 生命周期状态：片段本身的状态从 1 开始，视图的状态带 STATE_VIEW 位（0x10）。
 * 监听者通过 OnFragmentLifeChangeListener 收到每次状态变化。
 */
public interface IFragment {

	public static final int STATE_ATTACH = 1;

	public static final int STATE_CREATE = 2;

	public static final int STATE_START = 3;

	public static final int STATE_RESUME = 4;

	public static final int STATE_PAUSE = 5;

	public static final int STATE_STOP = 6;

	public static final int STATE_DESTROY = 7;

	public static final int STATE_DETACH = 8;

	public static final int STATE_VIEW = 0x10;

	/**
	 * The view has been created and added to its container (17).
	 */
	public static final int STATE_VIEW_CREATED = STATE_VIEW | 1;

	/**
	 * 18: the view was destroyed, while the fragment itself may live on and later create a new
	 * view.
	 */
	public static final int STATE_VIEW_DESTROYED = STATE_VIEW | 2;

	/**
	 * One listener at a time; null removes it.
	 */
	public void setOnFragmentLifeChangeListener(OnFragmentLifeChangeListener listener);

	public interface OnFragmentLifeChangeListener {
		/**
		 * Called on the main thread after the fragment has entered newState.
		 */
		void onChange(IFragment object, int newState);
	}
}
