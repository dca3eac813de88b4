/*
 * Shows flipping images with a title and play button, kept in step with an optional thumbnail
 * switcher. setAdapter gives the same ComboGalleryAdapter to the switcher and to an
 * ImageFlipAdapter that feeds the flipper. When the flipper advances, onUpdateFlip updates the
 * title and selects the matching thumbnail. When a switcher animation ends, onSwitch updates the
 * title and flips the images to match. A press locks both views until release, and clicks on the
 * image, title or play button send the current item to the OnUIIntentListener as a UIIntentEntry.
 */
package com.baidu.music.pad.view;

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

public class ComboGallery extends RelativeLayout implements
		ComboGallerySwitcher.OnSwitchListener, View.OnTouchListener, ImageFlipper.IFlipperListener,
		View.OnClickListener, ImageFlipper.IFlipperOnClickListener {

	private static final String TAG = ComboGallery.class.getSimpleName();
			
	private ImageFlipper mImageFlipper;
	private ComboGalleryAdapter mAdapter;
	private ComboGallerySwitcher mSwitcher;
	private View mViewLeftBottom; //播放按钮与标题所在区域;
	private ImageView mImgPlay; //播放按钮;
	private TextView mTxtTitle; //标题文本;
	private ImageFlipAdapter mFlipAdapter;
	private OnUIIntentListener mOnUIIntentListener;
	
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
	 * Every constructor calls this. The inflated layout must hold the flipper, play button and
	 * title, but may omit the switcher, which is why only mSwitcher is null-checked throughout.
	 */
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.combo_gallery_layout, this);
		mImageFlipper = (ImageFlipper) findViewById(R.id.flipper);
		// This placeholder adapter is replaced by mFlipAdapter once loadData runs.
		ImageFlipAdapter adapter = new ImageFlipAdapter();
		mImageFlipper.setAdapter(adapter);
		mImageFlipper.setOnTouchListener(this);
		mImageFlipper.setListener(this);
		mImageFlipper.setOnFlipperClickListener(this);
		
		mSwitcher = (ComboGallerySwitcher) findViewById(R.id.switcher);
		if (mSwitcher != null) {
			mSwitcher.setOnSwitchListener(this);
		}
		
		mViewLeftBottom = findViewById(R.id.layout_left_bottom);
		
		mImgPlay = (ImageView) findViewById(R.id.img_btn_play);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mImgPlay.setOnClickListener(this);
		mTxtTitle.setOnClickListener(this);
	}
	
	public void setOnUIIntentListener(OnUIIntentListener l) {
		mOnUIIntentListener = l;
	}
	
	/**
	 * The adapter must not be null, since loadData reads its data at once.
	 */
	public void setAdapter(ComboGalleryAdapter adapter) {
		mAdapter = adapter;
		loadData();
	}
		
	private void loadData() {
		if (mSwitcher != null) {
			mSwitcher.setAdapter(mAdapter);
		}
		
		// mFlipAdapter is created once and re-initialised on each setAdapter, so play and redirect
		// always read the current index from the same object.
		if (mFlipAdapter == null) {
			mFlipAdapter = new ImageFlipAdapter();
		}
		mFlipAdapter.init(mAdapter.getData(), mImageFlipper);
		mImageFlipper.setAdapter(mFlipAdapter);
	}
	
	@Override
	public void onSwitch(int currentIndex) {
		LogUtil.d(TAG, "onSwitch : " + currentIndex);
		if (mAdapter != null) {
			IComboGalleryItem item = mAdapter.getItem(currentIndex);
			if (item != null) {
				mTxtTitle.setText(item.getTitle());
				mImageFlipper.flipTo(currentIndex);
			}
		}
	}

	/**
	 * Posting through UiThreadHandler keeps the view updates on the UI thread. Selecting the
	 * thumbnail starts its cover animation, whose end calls onSwitch, which flips to the same
	 * index; if the switcher already shows that index, select returns early and no callback
	 * follows.
	 */
	@Override
	public void onUpdateFlip(final int index) {
		if (mAdapter != null) {
			final IComboGalleryItem item = mAdapter.getItem(index);
			if (item != null) {
				UiThreadHandler.post(new Runnable() {

					@Override
					public void run() {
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
		
		case MotionEvent.ACTION_DOWN: {
			mImageFlipper.lock();
			if (mSwitcher != null) {
				mSwitcher.lock();
			}
		}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mImageFlipper.unlock();
			if (mSwitcher != null) {
				mSwitcher.unlock();
			}
			break;
		}

		return false;
	}
	
	/**
	 * Plays the item at the flip adapter's current index; it does nothing unless the listener,
	 * flip adapter and data adapter are all set.
	 */
	public void play() {
		if (mOnUIIntentListener != null
				&& mFlipAdapter != null
				&& mAdapter != null) {
			// getItem gives null for an out-of-range index, in which case nothing is played.
			IComboGalleryItem item = mAdapter.getItem(mFlipAdapter.getCurrentIndex());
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
	 * Same lookup as play, but the listener is asked to open the item rather than play it.
	 */
	public void redirect() {
		if (mOnUIIntentListener != null
				&& mFlipAdapter != null
				&& mAdapter != null) {
			IComboGalleryItem item = mAdapter.getItem(mFlipAdapter.getCurrentIndex());
			if (item == null) {
				return;
			}
			UIIntentEntry entry = new UIIntentEntry();
			entry.setDataType(item.getType());
			entry.setDataKey(item.getId());
			mOnUIIntentListener.onIntentRedirect(entry);
		}
	}

	@Override
	public void onClick(ImageFlipper.IFlipperItem item) {
		//点击图片跳转;
		redirect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_btn_play: {
			play();
		}
			break;
			
		case R.id.txt_title: {
			if (mFlipAdapter != null) {
				redirect();
			}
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
	
	/**
	 * Public form of the lock and unlock that onTouch applies around a press.
	 */
	public void lock() {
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

	public void active() {
		// 激活一次自动逻辑;
		mImageFlipper.postDelayed();
	}
}
