/*
 * Adapter showing a MusicList's songs as rows with title, artist and album, a download button and
 * a favorite toggle. getView reuses rows through a ViewHolder kept in the view's tag, and each
 * holder keeps the position it last showed so its click handler acts on that song. hide() and
 * show() make getCount report zero or the full size without touching the data. A row click plays
 * the list from that song, the download icon downloads it and the favorite icon toggles its
 * favorite state.
 */
package com.baidu.music.pad.online.artist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;

public class ArtistMusicListAdapter extends BaseAdapter {

	private static final String TAG = ArtistMusicListAdapter.class
			.getSimpleName();

	private MusicList mMusicList;

	/**
	 * When false, getCount returns 0 while getItem still returns songs.
	 */
	private boolean show = true;

	public ArtistMusicListAdapter(MusicList musicList) {
		this.mMusicList = musicList;

	}

	public MusicList getMusicList() {
		return mMusicList;
	}

	public void hide() {
		show = false;
	}

	public void show() {
		show = true;
	}

	@Override
	public int getCount() {
		// Zero when the list is unavailable, hidden or has no items.
		return BaseObject.isAvailable(mMusicList) && show
				&& !CollectionUtil.isEmpty(mMusicList.mItems) ? mMusicList.mItems
				.size() : 0;
	}

	@Override
	public Music getItem(int position) {
		// Null when the list is unavailable or CollectionUtil rejects the position.
		return BaseObject.isAvailable(mMusicList)
				&& CollectionUtil.isAvailable(mMusicList.mItems, position) ? mMusicList.mItems
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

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

		private View mLayout;
		private TextView mTxtMusic;
		private TextView mTxtAlbum;
		private TextView mTxtArtist;
		private View mImgDownload;
		private View mImgFavorite;
		private View mViewLine;

		/**
		 * Rebound on every update, so a recycled row's clicks act on the song it now shows.
		 */
		private int mPosition;

		public View create() {

			View view = LayoutInflater.from(BaseApplication.getAppContext())
					.inflate(R.layout.common_topic_list_item_layout, null);

			// Sizes are scaled before the child views are looked up.
			WindowUtil.resizeRecursively(view);

			mLayout = view
					.findViewById(R.id.common_topic_list_item_layout);

			mTxtMusic = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_music_title);

			mTxtAlbum = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_album);

			mTxtArtist = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_artist);

			mImgDownload = view
					.findViewById(R.id.common_topic_list_item_ic_download);

			mImgDownload.setOnClickListener(this);

			mImgFavorite = view
					.findViewById(R.id.common_topic_list_item_ic_favorite);

			mImgFavorite.setOnClickListener(this);

			mViewLine = view.findViewById(R.id.common_topic_list_line);

			mLayout.setOnClickListener(this);

			return view;
		}

		public void update(int position) {

			mPosition = position;

			final Music music = getItem(position);

			if (music != null) {

				// Favorite state is looked up on every bind, using both the song id and the local
				// database id.
				final boolean isFav = FavoriteController.isFaved(
						BaseApplication.getAppContext(), music.getSongId(),
						music.mMusicInfoDbId);
				// update Favorite status
				mImgFavorite.setSelected(isFav);

				LogUtil.d(TAG, "update position[" + position + "]" + " music = "
						+ music.toString());
				// update Text
				mTxtMusic.setText(music.mTitle);
				mTxtArtist.setText(music.mArtist);
				mTxtAlbum.setText(music.mAlbumTitle);

				// Reset to visible first because rows are recycled; only the last row hides its
				// divider.
				mViewLine.setVisibility(View.VISIBLE);
				if (position == getCount() - 1) {
					mViewLine.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void onClick(View v) {

			final Music item = getItem(mPosition);

			LogUtil.d(TAG, "onItemClick item : " + item);

			if (item != null) {

				if (mImgDownload == v) {

					AudioDownloadHelper.download(item);

				} else if (mLayout == v) {

					// Plays the whole list starting at this position, not just the one song.
					AudioPlayHelper.playMusicList(mPosition, mMusicList);

				} else if (mImgFavorite == v) {

					FavoriteController.toggleFavorite(mImgFavorite, item);
				}
			}
		}
	}

}
