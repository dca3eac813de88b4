/*
 * Combines a large image flipper, a column of thumbnail switches and a title-and-play bar into one
 * focus banner. setAdapter passes the item list to the switcher for its thumbnails and to an
 * ImageFlipAdapter that feeds the flipper. After that the two parts drive each other: when the
 * switcher's cover animation ends, onSwitch flips the big image, and a finished flip calls
 * onUpdateFlip, which refreshes the title and play icon and moves the switcher's cover. Clicks on
 * the play icon, the title or the image turn the flip adapter's current item into a UIIntentEntry
 * for the registered listener.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

public class ComboGallery extends RelativeLayout implements ComboGallerySwitcher.OnSwitchListener,
		View.OnTouchListener, ImageFlipper.IFlipperListener, View.OnClickListener,
		ImageFlipper.IFlipperOnClickListener {
	private static final String TAG = ComboGallery.class.getSimpleName();
	private ComboGallerySwitcher mSwitcher;
	private ImageFlipper mImageFlipper;
	private ComboGalleryAdapter mAdapter;
	private OnUIIntentListener mOnUIIntentListener;
	private View mViewLeftBottom;
	private ImageView mImgPlay;
	private TextView mTxtTitle;
	private ImageFlipAdapter mFlipAdapter;

	public ComboGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComboGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComboGallery(Context context) {
		super(context);
		init();
	}

	/**
	 * The switcher is optional in the inflated layout, so every later use of mSwitcher is
	 * null-checked, while the flipper, play icon and title are used without checks. The flip
	 * adapter set here is replaced by mFlipAdapter once loadData runs.
	 */
	public void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.combo_gallery_layout, this);
		mImageFlipper = ((ImageFlipper) findViewById(R.id.flipper));
		mImageFlipper.setAdapter(new ImageFlipAdapter());
		mImageFlipper.setOnTouchListener(this);
		mImageFlipper.setListener(this);
		mImageFlipper.setOnFlipperClickListener(this);

		mSwitcher = ((ComboGallerySwitcher) findViewById(R.id.switcher));
		if (mSwitcher != null) {
			mSwitcher.setOnSwitchListener(this);
		}

		mViewLeftBottom = findViewById(R.id.layout_left_bottom);
		mImgPlay = (ImageView) findViewById(R.id.img_btn_play);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);

		mImgPlay.setOnClickListener(this);
		mTxtTitle.setOnClickListener(this);
	}

	public void setOnUIIntentListener(OnUIIntentListener listener) {
		mOnUIIntentListener = listener;
	}

	public void setAdapter(ComboGalleryAdapter adapter) {
		mAdapter = adapter;
		loadData();
	}

	/**
	 * Requires mAdapter to be non-null. The flip adapter is created once and reused, so the
	 * current index that play and redirect read carries over between setAdapter calls.
	 */
	private void loadData() {
		if (mSwitcher != null) {
			mSwitcher.setAdapter(mAdapter);
		}

		if (mFlipAdapter == null) {
			mFlipAdapter = new ImageFlipAdapter();
		}
		mFlipAdapter.init(mAdapter.getData(), mImageFlipper);
		mImageFlipper.setAdapter(mFlipAdapter);
	}

	/**
	 * switcher 回调方法
	 */
	@Override
	public void onSwitch(int index) {
		LogUtil.d(TAG, "onSwitch : " + index);
		// An index with no item in the adapter is ignored, so tapping a switch beyond the data
		// leaves the big image where it is.
		if (mAdapter != null) {
			IComboGalleryItem item = mAdapter.getItem(index);
			if (item != null) {
				mImageFlipper.flipTo(index);
			}
		}
	}

	/**
	 * Types 6 and 4 hide the play button; every other type shows it.
	 */
	private void updatePlayIcon(IComboGalleryItem item) {
		if (item.getType() == 6
				|| item.getType() == 4) {
			mImgPlay.setVisibility(View.GONE);
		} else {
			mImgPlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * imageflipper 回调方法
	 */
	@Override
	public void onUpdateFlip(final int index) {
		if (mAdapter != null) {
			final IComboGalleryItem item = mAdapter.getItem(index);
			if (item != null) {
				// Posting keeps the view changes on the UI thread, whatever thread reports the
				// flip. A new index passed to the switcher's select animates its cover, and when
				// that animation ends onSwitch calls flipTo for the same index. If the index is
				// already current, select returns early and nothing is reported.
				UiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						updatePlayIcon(item);
						mTxtTitle.setText(item.getTitle());
						mImageFlipper.postDelayed();
						if (mSwitcher != null) {
							mSwitcher.select(index);
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mImageFlipper.lock();
			if (mSwitcher != null) {
				mSwitcher.lock();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mImageFlipper.unlock();
			if (mSwitcher != null) {
				mSwitcher.unlock();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 播放
	 */
	public void play() {
		// Nothing happens until a listener and both adapters exist. The item is looked up by the
		// flip adapter's index, which cycles over four cells, so an index past a shorter list
		// yields null and the call is dropped.
		if (mOnUIIntentListener != null && mFlipAdapter != null
				&& mAdapter != null) {
			IComboGalleryItem item = mAdapter.getItem(mFlipAdapter
					.getCurrentIndex());
			if (item == null) {
				return;
			}
			UIIntentEntry entry = new UIIntentEntry();
			entry.setDataType(item.getType());
			entry.setDataKey(item.getId());
			mOnUIIntentListener.onIntentPlay(entry);
		}
	}

	/**
	 * 跳转
	 */
	public void redirect() {
		// Uses the same lookup as play, but the entry also carries the item's code as extra data.
		if (mOnUIIntentListener != null && mFlipAdapter != null
				&& mAdapter != null) {
			IComboGalleryItem item = mAdapter.getItem(mFlipAdapter
					.getCurrentIndex());
			if (item == null) {
				return;
			}
			UIIntentEntry entry = new UIIntentEntry();
			entry.setDataType(item.getType());
			entry.setDataKey(item.getId());
			entry.setDataExtra(item.getCode());
			mOnUIIntentListener.onIntentRedirect(entry);
		}
	}

	@Override
	public void onClick(ImageFlipper.IFlipperItem item) {
		redirect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_btn_play:
			play();
			break;

		case R.id.txt_title:
			if (mFlipAdapter != null) {
				redirect();
			}
			break;
		default:
			break;
		}
	}

	public void onDestroy() {
		if (mImageFlipper != null) {
			mImageFlipper.onDestroy();
		}
		if (mSwitcher != null) {
			mSwitcher.onDestroy();
		}
	}

	public void lock() {
		// 锁定左右两边的任何动作
		mImageFlipper.lock();
		if (mSwitcher != null) {
			mSwitcher.lock();
		}
	}

	public void unlock() {
		mImageFlipper.unlock();
		if (mSwitcher != null) {
			mSwitcher.unlock();
		}
	}

	/**
	 * 激活中间的动作
	 */
	public void active() {
		// Repeats the flipper call that onUpdateFlip makes after each completed flip.
		mImageFlipper.postDelayed();
	}
}
