/*
 * Shows a row of dot images, one for each child of the inflated layout's first group.
 * initIndicator records the children in order and tags each with its position. select then marks
 * the child at the given index as selected and clears all the others.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.music.pad.R;

public class ComboGalleryIndicator extends RelativeLayout {
	private static final String TAG = ComboGalleryIndicator.class
			.getSimpleName();
	private ImageView[] mImageViewArray;

	public ComboGalleryIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComboGalleryIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComboGalleryIndicator(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.combo_gallery_indicator_layout, this);

		initIndicator();
		select(0);
	}

	private void initIndicator() {
		// Every child of the group is cast to ImageView. If the group is missing, the array stays
		// null and select does nothing.
		ViewGroup vg = (ViewGroup) getChildAt(0);
		if (vg != null) {
			int getChildCount = vg.getChildCount();
			mImageViewArray = new ImageView[getChildCount];
			for (int i = 0; i < getChildCount; i++) {
				View childAt = vg.getChildAt(i);
				childAt.setTag(Integer.valueOf(i));
				mImageViewArray[i] = (ImageView) childAt;
			}
		}
	}

	/**
	 * Indices out of range are ignored and the previous selection stays. For example, with four
	 * dots select(4) returns without a change, while select(2) selects the third dot and clears
	 * the rest.
	 */
	public void select(int index) {
		if (index < 0 || mImageViewArray == null || mImageViewArray.length == 0) {
			return;
		}
		ViewGroup vg = (ViewGroup) getChildAt(0);
		int childCount = vg.getChildCount();
		if (index >= childCount) {
			return;
		}
		View childAt = null;
		for (int i = 0; i < mImageViewArray.length; i++) {
			childAt = mImageViewArray[i];
			if (childAt == null) {
				return;
			}
			childAt.setSelected(i == index ? true : false);
		}
	}
}
