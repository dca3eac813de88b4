/*
 * Fills a header for a search result with either an album or an artist: a title line, a secondary
 * line, a play label and an image loaded asynchronously into the avatar view. The cover, the
 * redirect area and the play label share one click handler. That handler builds a UIIntentEntry
 * from whichever of album and artist is available and passes it to the registered
 * OnUIIntentListener as a play or redirect request. Without a listener, clicks do nothing.
 */
package com.baidu.music.pad.online.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.online.album.AlbumDetailHeaderView;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

/**
 * 搜索结果头部View
 */
public class SearchResultHeaderView extends RelativeLayout implements
		View.OnClickListener {
	
	private final static String TAG = AlbumDetailHeaderView.class.getSimpleName();
	
	private View mView;
	private ImageView mAvatar;
	private ImageView mCover;
	private TextView mTxtTitle;
	private TextView mTxtArtist;
	private TextView mTxtPlay;

	private OnUIIntentListener mOnUIIntentListener;
	
	private View mBtnRedirect;

	private Album mAlbum;
	private Artist mArtist;
	
	/**
	 * One params object is reused for every load, and loadAvatar changes its mark key before each
	 * call.
	 */
	private ImageFetcherParams mParams;

	public SearchResultHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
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
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.search_result_header_content_layout, this, true);
		mAvatar = (ImageView) this.findViewById(R.id.search_result_header_img_avatar);
		mCover = (ImageView) this.findViewById(R.id.search_result_header_avatar_cover);
		mTxtTitle = (TextView) this.findViewById(R.id.search_result_header_txt_title);
		mTxtArtist = (TextView) this.findViewById(R.id.search_result_header_txt_artist);
		mTxtPlay = (TextView) this.findViewById(R.id.search_result_header_txt_play);
		mBtnRedirect = this.findViewById(R.id.search_result_header_layout_redirect);
		
		mBtnRedirect.setOnClickListener(this);
		mCover.setOnClickListener(this);
		mTxtPlay.setOnClickListener(this);
		
		mParams = new ImageFetcherParams.Builder()
			.setLoadingBitmap(R.drawable.default_bg_small)
			.build();
	}
	
	private void loadAvatar(ImageView iv, final String url, int type, final String keyName) {
		// An empty url skips the load, leaving whatever image the avatar already holds.
		if(TextUtil.isEmpty(url)){
			return;
		}
		mParams.setMarkKey(type, keyName);
		ImageFetcherUseHelper.loadImage(url, iv, mParams);
	}
	
	/**
	 * Reads mAlbum without a null check; setAlbum calls it only after storing a non-null album.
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

	/**
	 * A null album is still stored, but the text and image are left untouched, so the previous
	 * values stay on screen.
	 */
	public void setAlbum(Album album) {
		mAlbum = album;
		if (mAlbum != null) {
			setAlbumText();
			loadAvatar(mAvatar, mAlbum.mPicBig, 2, mAlbum.mTitle);
		}
	}
	
	public void setArtist(Artist artist) {
		mArtist = artist;
		if (mArtist != null) {
			setArtistText();
			loadAvatar(mAvatar, mArtist.mAvatarBig, 2, mArtist.mName);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both the cover and the redirect area open the result; only the play label starts
		// playback.
		switch (v.getId()) {
		case R.id.search_result_header_avatar_cover:
		case R.id.search_result_header_layout_redirect:
			redirect();
			break;
		case R.id.search_result_header_txt_play:
			play();
			break;
		default:
			break;
		}
	}

	private void play() {
		if (mOnUIIntentListener != null) {
			UIIntentEntry entry = new UIIntentEntry();
			// If both album and artist are available, the artist's type and id are set last and
			// win. If neither is available, the entry is sent without a type or key set here.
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
	 * Uses the same entry selection as play, but hands the entry to onIntentRedirect instead.
	 */
	private void redirect() {
		if (mOnUIIntentListener != null) {
			UIIntentEntry entry = new UIIntentEntry();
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
		// GONE removes the header from the layout, not just from view.
		setVisibility(View.GONE);
	}
}
