/*
 * Backs the album's song list: each row shows one Music item's title, artist and album, and offers
 * download, favorite and play actions. getView reuses rows through a ViewHolder kept in the view's
 * tag, and update() rebinds that holder to a new position. onClick looks the item up again by the
 * stored position, so clicks act on the song the row currently shows. Counts and lookups fall back
 * to zero and null while the album is not available.
 */
package com.baidu.music.pad.online.album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;

public class AlbumDetailAdapter extends BaseAdapter {
	private static final String TAG = AlbumDetailAdapter.class.getSimpleName();

	private Album mAlbum;

	public AlbumDetailAdapter(Album album) {
		mAlbum = album;
	}

	@Override
	public int getCount() {
		if (!BaseObject.isAvailable(mAlbum)) {
			return 0;
		}
		// The row count comes from the album's mMusicCount, not from the size of mItems.
		return mAlbum.mMusicCount;
	}

	@Override
	public Music getItem(int position) {
		if (!BaseObject.isAvailable(mAlbum)) {
			return null;
		}

		// Positions outside 0..mMusicCount-1 yield null, which update() and onClick() treat as
		// nothing to show or do.
		if (position < 0 || position >= mAlbum.mMusicCount) {
			return null;
		}
		return mAlbum.mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use this inflates a row and keeps its holder in the tag; a recycled row gets
		// its holder back from the tag and is only rebound.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.create();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.update(position);
		return convertView;
	}

	private class ViewHolder implements View.OnClickListener {
		private int mPosition;
		private TextView mTxtMusic;
		private TextView mTxtArtist;
		private TextView mTxtAlbum;
		private View mImgDownload;
		private View mImgFavorite;
		private View mLayout;
		private View mViewLine;

		public View create() {
			View view = LayoutInflater.from(BaseApplication.getAppContext())
					.inflate(R.layout.common_topic_list_item_layout, null);
			WindowUtil.resizeRecursively(view);
			mLayout = view
					.findViewById(R.id.common_topic_list_item_layout);

			mTxtMusic = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_music_title);
			mTxtArtist = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_artist);
			mTxtAlbum = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_album);

			mImgDownload = view
					.findViewById(R.id.common_topic_list_item_ic_download);
			mImgDownload.setOnClickListener(this);
			mImgFavorite = view
					.findViewById(R.id.common_topic_list_item_ic_favorite);
			mImgFavorite.setOnClickListener(this);
			mViewLine = view
					.findViewById(R.id.common_topic_list_line);

			mLayout.setOnClickListener(this);
			return view;
		}

		public void update(int position) {
			// Stored so that clicks on this recycled row resolve to the song it now shows.
			mPosition = position;
			Music music = getItem(position);
			if (music != null) {
				// The favorite icon's selected state mirrors whether this song id and database id
				// are already favorited.
				boolean isFav = FavoriteController.isFaved(
						BaseApplication.getAppContext(), music.getSongId(),
						music.mMusicInfoDbId);

				mImgFavorite.setSelected(isFav);

				mTxtMusic.setText(music.mTitle);
				mTxtArtist.setText(music.mArtist);
				mTxtAlbum.setText(music.mAlbumTitle);

			}
		}

		@Override
		public void onClick(View v) {
			Music item = getItem(mPosition);
			LogUtil.d(TAG, "onItemClick item : " + item);
			if (item != null) {
				if (mImgDownload == v) {
					AudioDownloadHelper.download(item);
				} else if (mLayout == v) {
					AudioPlayHelper.playAlbum(mPosition, mAlbum);
				} else if (mImgFavorite == v) {
					FavoriteController.toggleFavorite(mImgFavorite, item);
				}
			}

		}
	}

}
