/*
 * Listens for search bar popups being dismissed and for search requests.
 */
package com.baidu.music.pad.uifragments.level1.search.adapter;

import android.widget.PopupWindow;

public interface OnSearchBarActionListener extends PopupWindow.OnDismissListener {

	/**
	 * In this package, way is 1 for a suggestion click and 2 for a history click.
	 */
	void doSearch(int way, String sugWord);
}
