/*
 * Shows a vertical column of thumbnail switches with a cover view that slides over the chosen one.
 * The inflated first group supplies the thumbnails and, as its last child, the cover. Clicks,
 * select, prev and next move the cover with a translationY animation, and the listener learns the
 * new index only when that animation ends. setAdapter loads a thumbnail image into each switch
 * from the adapter's items.
 */
package com.baidu.music.pad.widget;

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

public class ComboGallerySwitcher extends RelativeLayout implements
		View.OnClickListener, Animator.AnimatorListener {
	/**
	 * Modulus used by selectNext, prev and next. It is fixed and does not depend on how many
	 * switches the layout provides.
	 */
	private static final int SWITCHER_COUNT = 4;
	private static final String TAG = ComboGallerySwitcher.class
			.getSimpleName();
	private ImageView[] mImageViewArray;
	private OnSwitchListener mOnSwitchListener;
	private ComboGalleryAdapter mAdapter;
	private ImageFetcherParams mParams;
	private View mImgCover;
	private int y;
	/**
	 * Updated right after the cover animation starts, so onAnimationEnd reports the latest
	 * selection even when animations overlap.
	 */
	private int mCurrentIndex;

	public ComboGallerySwitcher(Context context, AttributeSet attrs,
			int defStyle) {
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
		LayoutInflater.from(getContext()).inflate(
				R.layout.combo_gallery_switcher_layout, this);
		mImgCover = findViewById(R.id.img_cover);

		initSwitcher();
		select(0);
		mImgCover.setSelected(true);

		mParams = new ImageFetcherParams.Builder().build();
	}

	/**
	 * The last child of the first group is the cover, not a switch item.
	 */
	private void initSwitcher() {
		// With n children the array holds n-1 switches. The loop breaks before the last child, so
		// the cover gets no click handler or position tag.
		ViewGroup vg = (ViewGroup) getChildAt(0);
		if (vg != null) {
			int getChildCount = vg.getChildCount();
			mImageViewArray = new ImageView[getChildCount - 1];
			for (int i = 0; i < getChildCount; i++) {
				View childAt = vg.getChildAt(i);
				if (i == getChildCount - 1) {
					break;
				}
				childAt.setOnClickListener(this);
				childAt.setTag(R.id.position, Integer.valueOf(i));
				mImageViewArray[i] = (ImageView) childAt;
			}
		}
	}

	/**
	 * 成功选择后会有interface回调给客户
	 * 
	 * @param index
	 */
	public void select(int index) {
		// Reselecting the current index neither animates nor notifies. Because mCurrentIndex
		// begins at 0, the select(0) in init returns here.
		if (index == mCurrentIndex) {
			return;
		}
		if (index < 0 || mImageViewArray == null
				|| mImageViewArray.length <= 0
				|| index >= mImageViewArray.length) {
			return;
		}
		View childAt = mImageViewArray[index];
		if (childAt == null) {
			return;
		}

		showCover(childAt);
		// 赋值当前index
		mCurrentIndex = index;
	}

	private void showCover(View view) {
		if (view != null) {
			// 计算移动路径
			y = view.getTop();
			// 做动画效果
			doAnimate();
		}
	}

	private void doAnimate() {
		// The animation starts from the cover's current translation, so a new selection continues
		// from wherever an unfinished animation left the cover. The target translation equals the
		// chosen switch's top offset.
		float startY = mImgCover.getTranslationY();
		float endY = y;
		ObjectAnimator a = ObjectAnimator.ofFloat(mImgCover, "translationY",
				startY, endY);
		a.addListener(this);
		a.start();
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// This is the only place a switch is reported, so a select that returns early never
		// reaches the listener.
		if (mOnSwitchListener != null) {
			mOnSwitchListener.onSwitch(mCurrentIndex);
		}
	}

	/**
	 * 选择下一个
	 */
	public void selectNext() {
		// Wraps after the fourth slot: from index 3 it gives (3+1)%4 = 0.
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
		// Views without an Integer position tag are ignored.
		Object object = v.getTag(R.id.position);
		if (object == null) {
			return;
		}
		LogUtil.d(TAG, "onClick tag : " + object);
		if (object instanceof Integer) {
			Integer id = (Integer) object;
			select(id);
		}
	}

	public interface OnSwitchListener {
		public void onSwitch(int index);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mOnSwitchListener = listener;
	}

	public void setAdapter(ComboGalleryAdapter adapter) {
		mAdapter = adapter;
		loadImage();
	}

	private void loadImage() {
		// Requires a non-null adapter and the array built by initSwitcher. The loop stops at the
		// first index with no item, so switches beyond a short list are not loaded. The thumbnail
		// URI is preferred, and the full image URI is used when the thumbnail URI is empty. Before
		// each load, the shared params get the item's title as mark key 5.
		int length = mImageViewArray.length;
		String url = null;
		IComboGalleryItem item = null;
		for (int i = 0; i < length; i++) {
			ImageView iv = mImageViewArray[i];
			item = mAdapter.getItem(i);
			if (item == null) {
				break;
			}
			url = item.getThumbUri();
			LogUtil.d(TAG, "//FIXME thumb's url = " + url);
			if (TextUtil.isEmpty(url)) {
				url = item.getImageUri();
			}
			LogUtil.d(TAG, "//FIXME image's url = " + url);

			mParams.setMarkKey(5, item.getTitle());
			ImageFetcherUseHelper.loadImage(url, iv, mParams);
		}
	}

	public void onDestroy() {

	}

	/**
	 * 向前一个，锁定所有操作
	 */
	public void prev() {
		// 锁定所有操作
		lock();
		// Adding SWITCHER_COUNT before the modulus keeps the result non-negative: from 0 it gives
		// (0-1+4)%4 = 3.
		int index = (mCurrentIndex - 1 + SWITCHER_COUNT) % SWITCHER_COUNT;
		select(index);
	}

	/**
	 * 向后一个，锁定所有操作
	 */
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
