/*
 * Single-method callback taking any number of untyped arguments; callers and implementers must
 * agree on their order and types.
 */
package com.baidu.music.pad.base.view;

public interface LayoutAdapterCallback {
	public void onCallback(Object... params);
}
