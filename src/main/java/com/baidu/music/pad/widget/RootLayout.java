/*
 * A ListView with only the three standard view constructors. It adds no behaviour of its own, so
 * layout and scrolling are plain ListView.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 排行榜页面的根列表：整页内容（RankAdapter 建好的各行）作为 footer 放进来，
 * 由列表负责滚动；adapter 本身不提供行。
 */
public class RootLayout extends ListView {

	public RootLayout(Context context) {
		super(context);
	}

	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
