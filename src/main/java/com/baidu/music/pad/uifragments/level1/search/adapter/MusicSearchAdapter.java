/*
 * Shows song search results as rows whose ViewHolder inflates the layout, caches its views and
 * also listens for clicks on the row, the download icon and the favourite icon. Each bind stores
 * the position, so onClick looks up the song in the current list when the click happens. A row
 * click plays that single song after a 300 ms delay. The download icon hands the song to the
 * download helper, and the favourite icon toggles it through a FavoriteController built with the
 * activity. The list is kept by reference, and setMusicList swaps it without redrawing the rows.
 */
package com.baidu.music.pad.uifragments.level1.search.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

import java.util.ArrayList;

public class MusicSearchAdapter extends BaseAdapter {
	private static final String TAG = MusicSearchAdapter.class.getSimpleName();

	/**
	 * This list may be null. CollectionUtil.isEmpty makes a null or empty list count as zero rows.
	 */
	private ArrayList<Music> musicList;

	private Activity mActivity;

	public MusicSearchAdapter(Activity activity, ArrayList<Music> list) {
		mActivity = activity;
		musicList = list;
	}

	@Override
	public int getCount() {
		return CollectionUtil.isEmpty(musicList) ? 0 : musicList.size();
	}

	@Override
	public Music getItem(int position) {
		return CollectionUtil.isEmpty(musicList) ? null : musicList
				.get(position);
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
			// Click listeners are wired only in create, so a recycled view reuses its holder and
			// listeners.
			convertView = holder.create();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			LogUtil.d(TAG, "getView....");
		}
		holder.update(position);

		return convertView;
	}

	public void onDestroy() {
	}

	/**
	 * Only the reference changes here. The caller must notify the adapter for the rows to redraw.
	 */
	public void setMusicList(ArrayList<Music> list) {
		musicList = list;
	}

	private class ViewHolder implements View.OnClickListener {
		/**
		 * This position is updated on every bind. That lets the single listener set up in create
		 * act on whichever song the recycled row shows now.
		 */
		private int mPosition;
		private View mLayout;
		private TextView mTxtMusic;
		private TextView mTxtArtist;
		private TextView mTxtAlbum;
		private TextView mTxtAlbumLeft;
		private TextView mTxtAlbumRight;
		private View mViewLine;
		private View mImgDownload;
		private View mImgFavorite;

		public View create() {
			View view = LayoutInflater.from(BaseApplication.getAppContext())
					.inflate(R.layout.listview_item_search_layout, null);
			WindowUtil.resizeRecursively(view);

			mLayout = view.findViewById(R.id.common_topic_list_item_layout);

			mTxtMusic = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_music_title);
			mTxtArtist = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_artist);
			mTxtAlbumLeft = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_album_left);
			mTxtAlbum = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_album);
			mTxtAlbumRight = (TextView) view
					.findViewById(R.id.common_topic_list_item_txt_album_right);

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

		public void update(final int position) {

			mPosition = position;
			Music item = MusicSearchAdapter.this.getItem(position);

			if (item != null) {
				// Favourite state is looked up on every bind, so a recycled row does not keep the
				// last song's selected icon.
				boolean isFav = FavoriteController.isFaved(BaseApplication.getAppContext(), item.getSongId(), item.mMusicInfoDbId);
				mImgFavorite.setSelected(isFav);
				
				mTxtMusic.setText(item.mTitle);
				mTxtArtist.setText(item.mArtist);
				mTxtAlbum.setText(item.mAlbumTitle);

				// An album title of only spaces, such as "  ", trims to length 0. In that case the
				// album text and both text views beside it are hidden.
				if ((item.mAlbumTitle == null) || (item.mAlbumTitle.trim().length() == 0)) {
					hideAlbum();
				} else {
					showAlbum();
				}
			}
		}

		public void showAlbum() {
			mTxtAlbum.setVisibility(View.VISIBLE);
			mTxtAlbumLeft.setVisibility(View.VISIBLE);
			mTxtAlbumRight.setVisibility(View.VISIBLE);
		}

		public void hideAlbum() {
			mTxtAlbum.setVisibility(View.GONE);
			mTxtAlbumLeft.setVisibility(View.GONE);
			mTxtAlbumRight.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			final Music item = MusicSearchAdapter.this.getItem(mPosition);
			LogUtil.d(TAG, "onItemClick item : " + item);
			if (item != null) {
				// All three views share this listener, so comparing by identity tells which one
				// was clicked.
				if (mImgDownload == v) {
					AudioDownloadHelper.download(item);
				} else if (mLayout == v) {
					// The song is captured as final when the click happens. The delayed playback
					// therefore uses that song even if the row is rebound within the 300 ms.
					mTxtMusic.postDelayed(new Runnable() {
						@Override
						public void run() {
							MusicList list = new MusicList();
							list.setErrorCode(50000);
							list.addItem(item);
							AudioPlayHelper.playMusicList(list);
						}
					}, 300);
				}else if(mImgFavorite == v){
					// A new controller is created for each click. It gets the icon so it can
					// update the icon's selected state.
					FavoriteController controller=new FavoriteController(mActivity);
					controller.toggleFavorite(mImgFavorite, item);
				}
			}
		}
	}

}
