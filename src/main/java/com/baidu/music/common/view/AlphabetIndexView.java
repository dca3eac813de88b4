/*
 * A TextView that keeps its tag string next to the text it shows. AlphabetIndexBar matches cells
 * by this tag, not by whatever text the view shows.
 */
package com.baidu.music.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One index letter (or tag such as "热门") in an AlphabetIndexBar.
 */
public class AlphabetIndexView extends TextView {

	/**
	 * Null until setTagText runs; a cell without a tag is never highlighted by setCurrentItem.
	 */
	private String mTagText;

	public AlphabetIndexView(Context context) {
		super(context);
	}

	public AlphabetIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The tag is also the text shown.
	 */
	public void setTagText(String tag) {
		mTagText = tag;
		setText(tag);
	}

	public String getTagText() {
		return mTagText;
	}
}
