/*
 * Draws the album or artist header shown above search results: a title, a second line, a play
 * label and an asynchronously loaded image. Taps on the image cover, the redirect area or the
 * header itself build a redirect UIIntentEntry, and taps on the play label build a play entry.
 * Both kinds go to the OnUIIntentListener. An optional touch interceptor can swallow touches
 * before any child sees them.
 */
package com.baidu.music.pad.uifragments.level1.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level3.albumdetail.AlbumDetailHeaderView;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class SearchResultHeaderView extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = AlbumDetailHeaderView.class.getSimpleName();
	private Artist mArtist;
	private Album mAlbum;
	private TextView mTxtTitle;
	private TextView mTxtPlay;
	private TextView mTxtArtist;
	private ImageView mAvatar;
	private ImageView mCover;
	private View mView;
	private ImageFetcherParams mParams;
	private View.OnTouchListener mTouchInterceptor;
	private OnUIIntentListener mOnUIIntentListener;
	private View mBtnRedirect;

	public SearchResultHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchResultHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchResultHeaderView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// With attachToRoot true, inflate returns the root, so mView is this header itself and its
		// click listener covers the whole header.
		mView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_header_content_layout, this, true);
		mAvatar = (ImageView) findViewById(R.id.search_result_header_img_avatar);
		mCover = (ImageView) findViewById(R.id.search_result_header_avatar_cover);
		mTxtTitle = (TextView) findViewById(R.id.search_result_header_txt_title);
		mTxtArtist = (TextView) findViewById(R.id.search_result_header_txt_artist);
		mTxtPlay = (TextView) findViewById(R.id.search_result_header_txt_play);
		mBtnRedirect = findViewById(R.id.search_result_header_layout_redirect);
		
		mBtnRedirect.setOnClickListener(this);
		mView.setOnClickListener(this);
		mCover.setOnClickListener(this);
		mTxtPlay.setOnClickListener(this);
		
		// The loading bitmap is the placeholder shown while a cover image is being fetched.
		mParams = new ImageFetcherParams.Builder().setLoadingBitmap(R.drawable.default_bg_small).build();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchInterceptor != null) {
			// When the interceptor returns true, the event is consumed whole, and neither the
			// children nor super see it.
			boolean captured = mTouchInterceptor.onTouch(this, ev);
			if (captured) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void setTouchInterceptor(OnTouchListener onTouchListener) {
		this.mTouchInterceptor = onTouchListener;
	}
	
	/**
	 * 加载封面
	 * @param iv ImageView 控件
	 * @param url String 图片地址
	 * @param type int 图片类型
	 * @param keyName String 图片名称
	 */
	private void loadAvatar(ImageView iv, String url, int type, String keyName) {
		// An empty url loads nothing, so the image view keeps whatever it showed before.
		if (!TextUtil.isEmpty(url)) {
			// mParams is shared by every load, so its mark key is rewritten before each request;
			// both album and artist use type 2.
			mParams.setMarkKey(type, keyName);
			ImageFetcherUseHelper.loadImage(url, iv, mParams);
		}
	}
	
	/**
	 * Reads mAlbum without a null check, so it relies on setAlbum having stored a non-null album.
	 */
	public void setAlbumText() {
		mTxtTitle.setText(mAlbum.mTitle);
		mTxtArtist.setText(mAlbum.mArtist);
		mTxtPlay.setText(R.string.common_play_all);
	}
	
	public void setArtistText() {
		mTxtTitle.setText(mArtist.mName);
		mTxtArtist.setText(mArtist.getArea());
		mTxtPlay.setText(R.string.common_play_hot_music);
	}
	
	public void setAlbum(Album album) {
		this.mAlbum = album;
		// A null album is still stored, which clears it for play and redirect, but the text and
		// image are left as they were.
		if (album != null) {
			setAlbumText();
			loadAvatar(mAvatar, mAlbum.mPicBig, 2, mAlbum.mTitle);
		}
	}

	public void setArtist(Artist artist) {
		this.mArtist = artist;
		if (artist != null) {
			setArtistText();
			loadAvatar(mAvatar, mArtist.mAvatarBig, 2, mArtist.mName);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.search_result_header_avatar_cover:
			case R.id.search_result_header_layout_redirect:
				redirect();
				break;
			case R.id.search_result_header_txt_play:
				play();
				break;
		}
		// The header itself has no case in the switch, so it is matched by identity after the id
		// cases.
		if (v == mView) {
			redirect();
		}
	}

	/**
	 * 播放全部
	 */
	private void play() {
		if (mOnUIIntentListener != null) {
			UIIntentEntry entry = new UIIntentEntry();
			// The artist check runs second, so when both album and artist are available the
			// artist's type 1 and id overwrite the album's type 2. If neither is available, the
			// entry is sent without a type or key being set.
			if (BaseObject.isAvailable(mAlbum)) {
				entry.setDataType(2);
				entry.setDataKey(mAlbum.mId);
			}
			if (BaseObject.isAvailable(mArtist)) {
				entry.setDataType(1);
				entry.setDataKey(mArtist.mId);
			}
			mOnUIIntentListener.onIntentPlay(entry);
		}
	}

	/**
	 * 跳转,专辑/艺人界面
	 */
	private void redirect() {
		if (mOnUIIntentListener != null) {
			UIIntentEntry entry = new UIIntentEntry();
			// Same precedence as play: an available artist overrides an available album.
			if (BaseObject.isAvailable(mAlbum)) {
				entry.setDataType(2);
				entry.setDataKey(mAlbum.mId);
			}
			if (BaseObject.isAvailable(mArtist)) {
				entry.setDataType(1);
				entry.setDataKey(mArtist.mId);
			}
			mOnUIIntentListener.onIntentRedirect(entry);
		}
	}
	
	public void setOnUIIntentListener(OnUIIntentListener listener) {
		mOnUIIntentListener = listener;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
}
