/*
 * Feeds an ImageFlipper's previous, middle and next image views from the gallery list and tracks
 * which item is current. init loads item 0 into the middle view and its two neighbours into the
 * side views. updateLeftCell and updateRightCell shift the current index by one and load only the
 * newly exposed neighbour. Indices cycle over four cells, and a neighbour missing from the list
 * leaves that side's image unloaded.
 */
package com.baidu.music.pad.widget;

import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.List;

public class ImageFlipAdapter {
	/**
	 * Indices wrap modulo this count rather than the list size, so the current index always stays
	 * within 0..3.
	 */
	private static final int FLIP_CELL_SIZE = 4;
	private static final String TAG = ImageFlipAdapter.class.getSimpleName();
	private ImageFetcherParams params;
	private List<IComboGalleryItem> mList;
	/**
	 * ComboGallery's play and redirect read this to pick the item to act on. init does not reset
	 * it.
	 */
	private int mCurrentIndex = 0;

	public ImageFlipAdapter() {
		params = new ImageFetcherParams.Builder().setLoadingScaleType(
				ImageView.ScaleType.CENTER_INSIDE).setLoadingBitmap(
				R.drawable.default_bg_big).build();
	}

	/**
	 * Steps back one item and loads the new previous image.
	 * 
	 * @param flipper
	 */
	public void updateLeftCell(ImageFlipper flipper) {
		// For example, from 0 the current index becomes 3, and the new previous image is item 2.
		mCurrentIndex = getPrevIndex();

		loadPrevImage(flipper);
	}

	private void loadFirstItem(ImageFlipper flipper) {
		// Always loads item 0, whatever the current index is, so init behaves as a fresh start at
		// index 0.
		ImageFlipper.IFlipperItem item = getItem(0);
		if (item != null) {
			String url = item.getImageUri();
			String middleImageId = TextUtil.getIdFromUrl(url);
			LogUtil.d(TAG, "loadFirstItem picId : " + middleImageId);
			flipper.setMiddleImageId(middleImageId);

			loadImage(url, flipper.getMiddleImageView(), flipper);
		}
	}

	private void loadPrevImage(ImageFlipper flipper) {
		String prevImageUrl = getPrevImageUrl();
		LogUtil.d(TAG, "prev image : " + prevImageUrl);

		String prevImageId = TextUtil.getIdFromUrl(prevImageUrl);
		// The id is updated before the emptiness check, so a missing neighbour still replaces the
		// stored id with whatever getIdFromUrl returns for it.
		flipper.setPrevImageId(prevImageId);

		if (!TextUtils.isEmpty(prevImageUrl)) {
			loadImage(prevImageUrl, flipper.getPrevImageView(), flipper);
		}
	}

	private int getPrevIndex() {
		// Adding FLIP_CELL_SIZE first keeps the modulus non-negative: (0+4-1)%4 = 3.
		return (mCurrentIndex + FLIP_CELL_SIZE - 1) % FLIP_CELL_SIZE;
	}

	private int getNextIndex() {
		// The added FLIP_CELL_SIZE does not change the result: (3+4+1)%4 = 0.
		return (mCurrentIndex + FLIP_CELL_SIZE + 1) % FLIP_CELL_SIZE;
	}

	private String getPrevImageUrl() {
		ImageFlipper.IFlipperItem item;
		int index = getPrevIndex();
		item = getItem(index);

		LogUtil.d(TAG, "getPrevImageUrl index  : " + index);
		LogUtil.d(TAG, "getPrevImageUrl  : " + item);
		if (item == null) {
			return null;
		}

		LogUtil.d(TAG, "getPrev item  : " + item.getTitle());
		String url = item.getImageUri();
		return url;
	}

	/**
	 * Steps forward one item and loads the new next image.
	 * 
	 * @param flipper
	 */
	public void updateRightCell(ImageFlipper flipper) {
		// For example, from 3 the index wraps to 0, and the new next image is item 1.
		mCurrentIndex = getNextIndex();

		loadNextImage(flipper);
	}

	private void loadNextImage(ImageFlipper flipper) {
		String nextImageUrl = getNextImageUrl();
		LogUtil.d(TAG, "next image : " + nextImageUrl);

		String nextImageId = TextUtil.getIdFromUrl(nextImageUrl);
		flipper.setNextImageId(nextImageId);

		if (!TextUtils.isEmpty(nextImageUrl)) {
			loadImage(nextImageUrl, flipper.getNextImageView(), flipper);
		}
	}

	private String getNextImageUrl() {
		ImageFlipper.IFlipperItem item;
		item = getItem(getNextIndex());
		if (item == null) {
			return null;
		}

		LogUtil.d(TAG, "getNext item  : " + item.getTitle());
		String url = item.getImageUri();
		return url;
	}

	private void loadImage(String url, ImageView iv, ImageFlipper flipper) {
		if (!TextUtils.isEmpty(url)) {
			// The params object is shared by every load, and its mark key 5 is set to the URL
			// being loaded each time.
			params.setMarkKey(5, url);
			ImageFetcherUseHelper.loadImage(url, iv, params);
		}
	}

	/**
	 * Must be called before the update methods. If the list has no item at a neighbour index, that
	 * side view gets no load.
	 */
	public void init(List<IComboGalleryItem> list, ImageFlipper flipper) {
		mList = list;
		loadFirstItem(flipper);
		loadPrevImage(flipper);
		loadNextImage(flipper);
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public ImageFlipper.IFlipperItem getCurrentItem() {
		return getItem(mCurrentIndex);
	}

	public ImageFlipper.IFlipperItem getItem(int index) {
		// Returns null whenever CollectionUtil.isAvailable rejects the list or index.
		return !CollectionUtil.isAvailable(mList, index) ? null : mList
				.get(index);
	}
}
