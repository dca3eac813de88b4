/*
 * Shows a playlist's tracks as reusable rows, each with the title, artist and album plus a
 * favourite button and a download button. The adapter gives its base class the row layout and the
 * playlist's content list, and it supplies holders through getViewHolder. In each holder, create
 * finds the views and sets listeners, and update then fills them for an item, so create must run
 * before update. The holder keeps its last item so onClick can play, favourite or download that
 * track.
 */
package com.baidu.music.pad.uifragments.level2.playlist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.model.PlaylistInfo;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.adapter.BaseViewHolderAdapter;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

public class PlaylistDetailAdapter extends BaseViewHolderAdapter<PlaylistInfo.PlaylistItem, PlaylistDetailAdapter.PlaylistDetailViewHolder> {
	/**
	 * Kept so that a row tap can play the whole playlist rather than only the tapped item.
	 */
	PlaylistInfo mPlaylistInfo;
	
	public PlaylistDetailAdapter(Context context, PlaylistInfo playlistInfo) {
		// playlistInfo must not be null, because its contentList is read before the field is set.
		super(context, R.layout.listview_item_with_actions_layout, playlistInfo.contentList);
		mPlaylistInfo = playlistInfo;
	}

	@Override
	public PlaylistDetailViewHolder getViewHolder() {
		return new PlaylistDetailViewHolder(this);
	}

	public class PlaylistDetailViewHolder extends BaseViewHolderAdapter.ViewHolder implements View.OnClickListener {
		ImageView mBtnDownload;
		ImageView mBtnFavorite;
		TextView mTitleName;
		TextView mArtistName;
		TextView mAlbumName;
		PlaylistInfo.PlaylistItem item;
		View mView;
		
		public PlaylistDetailViewHolder(BaseViewHolderAdapter adapter) {
			super(adapter);
		}
		
		@Override
		public void create(int position, View convertView, ViewGroup parent) {
			mView = convertView;
			mTitleName = (TextView) convertView.findViewById(R.id.item_content_song_name);
			mArtistName = (TextView) convertView.findViewById(R.id.item_content_artist_name);
			mAlbumName = (TextView) convertView.findViewById(R.id.item_content_album_name);
			mBtnFavorite = (ImageView) convertView.findViewById(R.id.item_content_btn_favorite);
			mBtnDownload = (ImageView) convertView.findViewById(R.id.item_content_btn_download);
			// This holder listens to all three views, and onClick tells them apart.
			mBtnFavorite.setOnClickListener(this);
			mBtnDownload.setOnClickListener(this);
			mView.setOnClickListener(this);
		}
		
		@Override
		public void update(int position, Object obj) {
			// The item is stored for onClick, which reads it when a button is pressed.
			item = (PlaylistInfo.PlaylistItem)obj;
			mTitleName.setText(item.title);
			mArtistName.setText(item.author);
			mAlbumName.setText(item.album);
			// The favourite state is checked again on every bind, because a recycled row would
			// otherwise keep the previous song's selected state.
			boolean isFav = FavoriteController.isFavedBySongId(PlaylistDetailAdapter.this.getContext(), item.songId);
			mBtnFavorite.setSelected(isFav);
		}

		@Override
		public void onClick(View v) {
			if (v == mView){
				// The whole playlist plays, starting at this row: a tap on the third row starts at
				// index 2.
				AudioPlayHelper.playMusicList(getPosition(), mPlaylistInfo.convertMusicList());
			} else {
				switch (v.getId()) {
				case R.id.item_content_btn_favorite:
					// The cast needs the adapter's context to be an Activity; the fragment builds
					// the adapter with getActivity().
					FavoriteController controller = new FavoriteController((Activity)PlaylistDetailAdapter.this.getContext());
					controller.toggleFavorite(mBtnFavorite, item.convertToMusic());
					break;
				case R.id.item_content_btn_download:
					DownloadController.getInstance(PlaylistDetailAdapter.this.getContext()).addDownload(item.songId);
					break;
				default:
					break;
				}
			}
		}
	}
}
