/*
 * Header of the album detail list: it inflates its layout into itself, shows the album's title,
 * artist line and publish date, and loads the album's mPic500 image into both the background and
 * the avatar. Its play and artist buttons become UIIntentEntry objects passed to the registered
 * OnUIIntentListener. setAlbum must run first, since both buttons do nothing while the album is
 * null.
 */
package com.baidu.music.pad.uifragments.level3.albumdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.model.Album;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class AlbumDetailHeaderView extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = AlbumDetailHeaderView.class.getSimpleName();

	private ImageView mBackground;
	private ImageView mAvatar;
	private TextView mTxtTitle;
	private TextView mTxtPublishTime;
	private TextView mTxtArtist;

	private ImageView mBtnArtist;
	private ImageView mBtnPlay;

	private Album mAlbum;

	private ImageFetcherParams params;

	/**
	 * Each constructor ends in init, so the layout and view fields exist however the view is
	 * created.
	 */
	public AlbumDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AlbumDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlbumDetailHeaderView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.album_detail_list_header_layout, this);

		WindowUtil.resizeRecursively(this);

		mBackground = (ImageView) findViewById(R.id.album_detail_list_header_img_bg);
		mAvatar = (ImageView) findViewById(R.id.album_detail_list_header_img_avatar);
		mTxtTitle = (TextView) findViewById(R.id.album_detail_list_header_txt_title);
		mTxtArtist = (TextView) findViewById(R.id.album_detail_list_header_txt_artist);
		mTxtPublishTime = (TextView) findViewById(R.id.album_detail_list_header_txt_time);

		mBtnArtist = (ImageView) findViewById(R.id.album_detail_list_header_ic_artist);

		mBtnPlay = (ImageView) findViewById(R.id.album_detail_list_header_img_play);
		mBtnPlay.setOnClickListener(this);
		mBtnArtist.setOnClickListener(this);

		// One params object is shared by both image loads: center-crop once loaded, default_bg_big
		// while loading.
		params = new ImageFetcherParams.Builder().setLoadedScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingBitmap(R.drawable.default_bg_big).build();
	}

	private void loadAvatar(ImageView view, String related) {
		// Both image views get the same URL; an empty URL leaves the view untouched.
		String url = mAlbum.mPic500;
		if (!TextUtil.isEmpty(url)) {
			// The shared params get mark key 2 set to the passed text before each load.
			params.setMarkKey(2, related);
			ImageFetcherUseHelper.loadImage(url, view, params);
		}
	}

	public void setText() {
		String title = mAlbum.mTitle;
		mTxtTitle.setText(title);
		mTxtArtist.setText(getResources().getString(R.string.common_artist, mAlbum.mArtist));
		// publish time as year-month-day
		String publishTime = mAlbum.mPublishTime;
		if (!TextUtil.isEmpty(publishTime)) {
			// Missing parts fall back to defaults: "2012-05" gives year 2012, month 05, day 01;
			// "2012" gives day and month 01; parts after the third are ignored. Only strings such
			// as "-", which split into nothing, use the year default.
			String[] splits = publishTime.split("-");
			String y = "2000";
			if (splits.length > 0) {
				y = splits[0];
			}

			String m = "01";
			if (splits.length > 1) {
				m = splits[1];
			}

			String d = "01";
			if (splits.length > 2) {
				d = splits[2];
			}

			mTxtPublishTime.setText(getResources().getString(R.string.common_publish_time, y, m, d));
		}
	}

	public void setAlbum(Album album) {
		mAlbum = album;
		// A null album is stored as null and leaves the shown texts and images as they were.
		if (album != null) {
			setText();

			loadAvatar(mBackground, mAlbum.mTitle);
			loadAvatar(mAvatar, mAlbum.mTitle);
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; only the play and artist buttons are registered to this listener.
		switch (view.getId()) {
		case R.id.album_detail_list_header_img_play:
			play();
			break;
		case R.id.album_detail_list_header_ic_artist:
			redirect();
			break;
		}
	}

	private void play() {
		// Type 2 with the album id; the fragment's onIntentPlay turns it into
		// AudioPlayHelper.playAlbum.
		if (mOnUIIntentListener != null && mAlbum != null) {
			UIIntentEntry intent = new UIIntentEntry();
			// 2: album
			intent.setDataType(2);
			intent.setDataKey(mAlbum.mId);
			mOnUIIntentListener.onIntentPlay(intent);
		}
	}

	private void redirect() {
		if (mOnUIIntentListener != null && mAlbum != null) {
			UIIntentEntry intent = new UIIntentEntry();
			// 1: artist
			intent.setDataType(1);
			// The artist id is the key; the fragment forwards this intent to nextLevel, which
			// opens the artist detail screen.
			intent.setDataKey(mAlbum.mArtistId);
			mOnUIIntentListener.onIntentRedirect(intent);
		}
	}

	private OnUIIntentListener mOnUIIntentListener;

	public void setOnUIIntentListener(OnUIIntentListener listener) {
		mOnUIIntentListener = listener;
	}

	public void hideArtistIcon() {
		// GONE also removes the button from the layout, so redirect can no longer be triggered.
		mBtnArtist.setVisibility(View.GONE);
	}

}
