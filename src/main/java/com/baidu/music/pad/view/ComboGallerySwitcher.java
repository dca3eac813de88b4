/*
 * Thumbnail switcher. The first child group of its inflated layout holds the thumbnail ImageViews,
 * minus its last child, and mImgCover slides over the chosen one. select animates the cover's
 * translationY to that thumbnail's top and records mCurrentIndex. When the animation ends, the
 * OnSwitchListener receives that index. Clicks, prev and next all go through select, and
 * setAdapter fills the thumbnails from the ComboGalleryAdapter.
 */
package com.baidu.music.pad.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

/**
 * 多图切换的缩略图切换器，通过移动遮罩层标示当前选中项；
 *
 */
public class ComboGallerySwitcher extends RelativeLayout implements View.OnClickListener, Animator.AnimatorListener {

	private static final String TAG = ComboGallerySwitcher.class.getSimpleName();
	
	/**
	 * Step range for prev, next and selectNext. select drops any index at or past the thumbnail
	 * count, so with three thumbnails, next from 2 yields 3 and does nothing.
	 */
	private static final int SWITCHER_COUNT = 4;
	
	private ImageView[] mImageViewArray; //切换图集合;
	private int mCurrentIndex;
	private View mImgCover; //遮罩层;
	private int mCoverTop; //设置遮盖位置;
	
	private OnSwitchListener mOnSwitchListener;
	private ComboGalleryAdapter mAdapter;
	private ImageFetcherParams mParams;
	
	public ComboGallerySwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComboGallerySwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComboGallerySwitcher(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.combo_gallery_switcher_layout, this);
		mImgCover = findViewById(R.id.img_cover);
		initSwitcher();
		// mCurrentIndex is already 0, so this call returns at once without moving the cover or
		// notifying anyone.
		select(0); //默认首张;
		mImgCover.setSelected(true);
		mParams = new ImageFetcherParams.Builder().build();
	}
	
	private void initSwitcher() {
		ViewGroup indicator = (ViewGroup) getChildAt(0);
		if (indicator != null) {
			int childCount = indicator.getChildCount();
			// The last child is skipped, so the array has one slot fewer than the group has
			// children.
			mImageViewArray = new ImageView[childCount - 1]; //只保留图片孔径;
			for(int i=0; i<childCount; i++) {
				View child = indicator.getChildAt(i);
				if (i == childCount - 1) {
					break;
				}
				child.setOnClickListener(this);
				child.setTag(R.id.position, Integer.valueOf(i)); //记录位置;
				mImageViewArray[i] = (ImageView) child;
			}
		}
	}
	
	/**
	 * Reselecting the current index is ignored, so no animation or onSwitch callback follows.
	 */
	public void select(int index) {
		if (index == mCurrentIndex || index < 0 || mImageViewArray == null
				|| mImageViewArray.length == 0) {
			return;
		}
		
		if (index >= mImageViewArray.length) {
			return;
		}
		
		View child = null;
		child = mImageViewArray[index];
		if (child != null) {
			showCover(child);
			// This is set after the animation starts but before it ends, so onAnimationEnd reports
			// the new index.
			mCurrentIndex = index;
		}
	}
	
	private void showCover(View v) {
		if (v != null) {
			mCoverTop = v.getTop();
			doAnimate();
		}
	}
	
	private void doAnimate() {
		// Starting from the current translation lets a move begin wherever the cover stands, even
		// mid-animation. The end point is the thumbnail's top within its parent.
		float start = mImgCover.getTranslationY();
		float end = mCoverTop;
		ObjectAnimator animator = ObjectAnimator.ofFloat(mImgCover, "translationY", start, end);
		animator.addListener(this);
		animator.start();
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (mOnSwitchListener != null) {
			mOnSwitchListener.onSwitch(mCurrentIndex);
		}
	}
	
	public void selectNext() {
		int index = (mCurrentIndex + 1) % SWITCHER_COUNT;
		select(index);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag(R.id.position);
		if (tag != null) {
			LogUtil.d(TAG, "onClick tag : " + tag);
			if (tag instanceof Integer) {
				Integer index = (Integer) tag;
				select(index);
			}
		}
	}

	public void setOnSwitchListener(OnSwitchListener l) {
		mOnSwitchListener = l;
	}

	public void setAdapter(ComboGalleryAdapter adapter) {
		mAdapter = adapter;
		loadImage();
	}
	
	/**
	 * Needs a non-null adapter. Loading stops at the first missing item, so thumbnails beyond the
	 * data keep their old image. An empty thumb URI falls back to the full image URI, and the
	 * shared mParams takes each item's title before that item loads.
	 */
	private void loadImage() {
		for(int i=0; i<mImageViewArray.length; i++) {
			ImageView iv = mImageViewArray[i];
			IComboGalleryItem item = mAdapter.getItem(i);
			if (item == null) {
				break;
			}
			String url = item.getThumbUri();
			LogUtil.d(TAG, "//FIXME thumb's url = " + url);
			if (TextUtil.isEmpty(url)) {
				url = item.getImageUri();
			}
			LogUtil.d(TAG, "//FIXME image's url = " + url);
			mParams.setMarkKey(5, item.getTitle());
			ImageFetcherUseHelper.loadImage(url, iv, mParams);
		}
		
	}
	
	public static abstract interface OnSwitchListener {
		public void onSwitch(int currentIndex);
	}

	
	public void onDestroy() {
		
	}

	public void prev() {
		lock();
		// Adding SWITCHER_COUNT keeps the operand non-negative: from 0 this gives (0 - 1 + 4) % 4
		// = 3.
		int index = (mCurrentIndex - 1 + SWITCHER_COUNT) % SWITCHER_COUNT;
		select(index);
	}

	public void next() {
		lock();
		int index = (mCurrentIndex + 1) % SWITCHER_COUNT;
		select(index);
	}

	public void lock() {
		
	}

	public void unlock() {
		
	}
}
