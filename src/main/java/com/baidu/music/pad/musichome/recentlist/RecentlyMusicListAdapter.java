/*
 * Shows the recently played online songs in a list, one row per Music, with title, artist and
 * album text plus download and favorite icons. getView reuses row views through a ViewHolder kept
 * as the view's tag. create inflates and resizes the layout once, and update rebinds that layout
 * to a position on every call. Tapping a row builds a MusicList from the adapter's items and
 * starts playback at the tapped position. The icons hand the bound song to the shared
 * DownloadController or FavoriteController.
 */
package com.baidu.music.pad.musichome.recentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;

import java.util.LinkedList;

public class RecentlyMusicListAdapter extends ArrayAdapter {
	private static final String TAG = RecentlyMusicListAdapter.class
			.getSimpleName();
	/**
	 * Layout resource inflated for each new row, taken from the constructor's textViewResourceId.
	 */
	private int resource;
	/**
	 * Shared download controller fetched once in the constructor and used by every row's download
	 * icon.
	 */
	private DownloadController controller;

	public RecentlyMusicListAdapter(Context context, int textViewResourceId,
			LinkedList<Music> data) {
		super(context, textViewResourceId, data);
		resource = textViewResourceId;
		controller = DownloadController.getInstance(context);
	}

	@Override
	public Music getItem(int position) {
		// The constructor only accepts a LinkedList of Music, so this cast holds for any position
		// below getCount.
		return (Music) super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a layout is inflated and its
		// holder stored as the tag; otherwise the stored holder is reused and only rebound.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = holder.create();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.update(position);
		return convertView;
	}

	/**
	 * Copies the items in adapter order into a new MusicList and skips nulls; when no item is
	 * null, adapter position i is item i of the list, matching the position onClick passes with
	 * it.
	 */
	public MusicList getMusicList() {
		MusicList list = new MusicList();
		list.setErrorCode(50000);
		for (int i = 0; i < this.getCount(); i++) {
			Music music = getItem(i);
			if (music != null) {
				list.addItem(music);
			}
		}
		return list;
	}

	private class ViewHolder implements View.OnClickListener {
		private TextView mTxtMusic;
		private TextView mTxtAlbum;
		private TextView mTxtArtist;
		private ImageView mImgDownload;
		private ImageView mImgFavorite;
		private View mViewLine;
		/**
		 * Position last bound by update; the row click listener reads it because that listener is
		 * set once in create and stays with the recycled view.
		 */
		private int mPosition;

		public View create() {
			View layout = LayoutInflater.from(BaseApplication.getAppContext())
					.inflate(resource, null);
			// 自动缩放
			WindowUtil.resizeRecursively(layout);
			mTxtMusic = (TextView) layout
					.findViewById(R.id.common_topic_list_item_txt_music_title);
			mTxtAlbum = (TextView) layout
					.findViewById(R.id.common_topic_list_item_txt_album);
			mTxtArtist = (TextView) layout
					.findViewById(R.id.common_topic_list_item_txt_artist);
			mImgDownload = (ImageView) layout
					.findViewById(R.id.common_topic_list_item_ic_download);
			mImgFavorite = (ImageView) layout
					.findViewById(R.id.common_topic_list_item_ic_favorite);
			mViewLine = (View) layout.findViewById(R.id.common_topic_list_line);
			layout.setOnClickListener(this);
			return layout;
		}

		public void update(int position) {
			mPosition = position;
			final Music music = getItem(position);
			if (music != null) {
				if (!TextUtil.isEmpty(music.mTitle)) {
					mTxtMusic.setText(music.mTitle);
				} else {
					mTxtMusic.setText("");
				}
				if (!TextUtil.isEmpty(music.mArtist)) {
					mTxtArtist.setText(music.mArtist);
				} else {
					mTxtArtist.setText("");
				}
				if (!TextUtil.isEmpty(music.mAlbumTitle)) {
					mTxtAlbum.setText(music.mAlbumTitle);
				} else {
					mTxtAlbum.setText("");
				}
				mViewLine.setVisibility(View.VISIBLE);
				// Hides the divider on the last row only; it is made visible first because a
				// recycled view may have been the last row before. With 5 items, position 4 hides
				// it.
				if (position == getCount() - 1) {
					mViewLine.setVisibility(View.GONE);
				}
				// New listeners are attached on every bind so each one captures the song this row
				// now shows, not the one it showed before recycling.
				mImgDownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mId is a string here; Long.valueOf throws NumberFormatException if it is
						// not a decimal number.
						controller.addDownload(Long.valueOf(music.mId));
					}
				});

				// Favorite state is looked up again on every bind, so a recycled row does not keep
				// the previous song's mark.
				boolean isFav = FavoriteController.isFaved(BaseApplication.getAppContext(), music.getSongId(),
						music.mMusicInfoDbId);
				mImgFavorite.setSelected(isFav);
				mImgFavorite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FavoriteController.toggleFavorite(mImgFavorite, music);
					}
				});

			}
		}

		@Override
		public void onClick(View v) {
			// The item is read again at click time from the stored position, and nothing plays if
			// it is null.
			Music music = getItem(mPosition);
			if (music != null) {
				AudioPlayHelper.playRecentlyOnline(mPosition, getMusicList());
			}
		}
	}

}
