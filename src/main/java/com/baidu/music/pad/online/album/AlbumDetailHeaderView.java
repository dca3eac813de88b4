/*
 * Renders the top of the album page: background and avatar images, title, artist line and publish
 * date, plus a play button and an artist button. Each constructor inflates the layout into this
 * view and builds one shared set of image-loading options. setAlbum fills the texts and loads the
 * album's mPic500 picture into both images. The buttons turn taps into UIIntentEntry objects sent
 * to the listener given to setOnUIIntentListener.
 */
package com.baidu.music.pad.online.album;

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

public class AlbumDetailHeaderView extends RelativeLayout implements
		View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = AlbumDetailHeaderView.class
			.getSimpleName();

	private ImageView mBackground;
	private Album mAlbum;
	private ImageFetcherParams params;
	private TextView mTxtTitle;
	private TextView mTxtArtist;
	private TextView mTxtPublishTime;
	private ImageView mAvatar;
	private ImageView mBtnPlay;
	private ImageView mBtnArtist;
	private OnUIIntentListener mOnUIIntentListener;

	public AlbumDetailHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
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
		LayoutInflater.from(getContext()).inflate(
				R.layout.album_detail_list_header_layout, this);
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

		// Center-crop scaling and a default big background apply to both image loads.
		ImageFetcherParams.Builder builder = new ImageFetcherParams.Builder();
		builder.setLoadedScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingBitmap(
				R.drawable.default_bg_big);
		params = builder.build();
	}

	private void loadAvatar(ImageView iv, String albumName) {
		// Takes the image from mPic500 for whichever view it is given. With an empty URL nothing
		// is loaded, and the view keeps its current image.
		String url = mAlbum.mPic500;
		if (!TextUtil.isEmpty(url)) {
			// The shared params are marked with the album name before each load.
			params.setMarkKey(2, albumName);
			ImageFetcherUseHelper.loadImage(url, iv, params);
		}
	}

	/**
	 * Needs mAlbum to be set; setAlbum calls it only after storing a non-null album.
	 */
	public void setText() {
		String title = mAlbum.mTitle;
		mTxtTitle.setText(title);
		mTxtArtist.setText(getResources().getString(R.string.common_artist,
				mAlbum.mArtist));
		String publishTime = mAlbum.mPublishTime;
		if (!TextUtil.isEmpty(publishTime)) {
			// Missing date parts fall back to defaults: "2010-05" gives year 2010, month 05 and
			// day 01. An empty publish time leaves the text view unchanged.
			String[] splits = publishTime.split("-");
			String year = "2000";
			if (splits.length > 0) {
				year = splits[0];
			}
			String month = "01";
			if (splits.length > 1) {
				month = splits[1];
			}
			String day = "01";
			if (splits.length > 2) {
				day = splits[2];
			}
			mTxtPublishTime.setText(getResources().getString(
					R.string.common_publish_time, year, month, day));
		}

	}

	public void setAlbum(Album album) {
		mAlbum = album;
		// A null album is stored, but every view keeps its previous content.
		if (album != null) {
			setText();
			loadAvatar(mBackground, mAlbum.mTitle);
			loadAvatar(mAvatar, mAlbum.mTitle);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, since both buttons share this listener.
		switch (v.getId()) {
		case R.id.album_detail_list_header_img_play:
			play();
			break;

		case R.id.album_detail_list_header_ic_artist:
			redirect();
			break;
		default:
			break;
		}
	}

	private void play() {
		// Without a listener a tap does nothing. With one, the entry carries type 2 and the album
		// id, which AlbumDetailFragment plays as an album.
		if (mOnUIIntentListener != null) {
			UIIntentEntry entry = new UIIntentEntry();
			entry.setDataType(2);
			entry.setDataKey(mAlbum.mId);
			mOnUIIntentListener.onIntentPlay(entry);
		}
	}

	private void redirect() {
		// With a listener, the entry carries type 1 and the artist id, which AlbumDetailFragment
		// turns into a move to the next level.
		if (mOnUIIntentListener != null) {
			UIIntentEntry entry = new UIIntentEntry();
			entry.setDataType(1);
			entry.setDataKey(mAlbum.mArtistId);
			mOnUIIntentListener.onIntentRedirect(entry);
		}
	}

	public void setOnUIIntentListener(OnUIIntentListener listener) {
		mOnUIIntentListener = listener;
	}

	public void hideArtistIcon() {
		mBtnArtist.setVisibility(View.GONE);
	}
}
