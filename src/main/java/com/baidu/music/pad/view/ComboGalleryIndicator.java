/*
 * Dot indicator whose inflated layout's first child is a group of ImageViews. select marks exactly
 * one of them as selected and clears the rest, so their selected-state drawables show the current
 * position.
 */
package com.baidu.music.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.music.pad.R;

/**
 * 实现多图切换的指示器，带选中状态；
 * 主要还是在颜色提示上，给出阴影提示；
 *
 */
public class ComboGalleryIndicator extends RelativeLayout {

	private static final String TAG = ComboGalleryIndicator.class.getSimpleName();

	private ImageView[] mImageViewArray; //指示器集合;
	
	public ComboGalleryIndicator(Context context, AttributeSet attrs, int defStyle) {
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
		LayoutInflater.from(getContext()).inflate(R.layout.combo_gallery_indicator_layout, this);
		initIndicator();
		select(0); //默认首张;
	}
	
	/**
	 * Every child of that group must be an ImageView, and each one gets its position as a tag.
	 */
	private void initIndicator() {
		ViewGroup indicator = (ViewGroup) getChildAt(0);
		if (indicator != null) {
			int childCount = indicator.getChildCount();
			mImageViewArray = new ImageView[childCount];
			for(int i=0; i<childCount; i++) {
				View child = indicator.getChildAt(i);
				child.setTag(Integer.valueOf(i)); //记录位置;
				mImageViewArray[i] = (ImageView) child;
			}
		}
	}
	
	/**
	 * An index below zero or past the child count is ignored, and the old selection stays. For
	 * example, with four dots select(2) selects dot 2 and clears dots 0, 1 and 3, while select(4)
	 * changes nothing.
	 */
	public void select(int index) {
		if (index < 0 || mImageViewArray == null
				|| mImageViewArray.length == 0) {
			return;
		}
		
		ViewGroup indicator = (ViewGroup) getChildAt(0);
		if (index >= indicator.getChildCount()) {
			return;
		}
		
		View child = null;
		for(int i=0; i<mImageViewArray.length; i++) {
			child = mImageViewArray[i];
			if (child == null) {
				break;
			}
			
			child.setSelected(i == index);
		}
	}
}
