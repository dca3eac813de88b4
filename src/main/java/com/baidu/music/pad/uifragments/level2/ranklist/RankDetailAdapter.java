/*
 * Shows a ranked MusicList as numbered rows with the title, artist and an optional album, plus
 * download and favourite buttons. getView stores a ViewHolder in each row view's tag, so create
 * inflates a row and wires its listeners only once, and update refills the row for each position.
 * The count and the items fall back to 0 and null when BaseObject.isAvailable rejects the list, so
 * an unavailable list renders no rows. Each holder remembers its current position, so clicks act
 * on the item the row shows now.
 */
package com.baidu.music.pad.uifragments.level2.ranklist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

public class RankDetailAdapter extends BaseAdapter {
	private static final String TAG = RankDetailAdapter.class.getSimpleName();
	private MusicList mMusicList;
	private Activity mActivity;

	public RankDetailAdapter(Activity activity, MusicList musicList) {
		mMusicList = musicList;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// When BaseObject.isAvailable rejects the list, for example a null list, there are no
		// rows.
		return !BaseObject.isAvailable(mMusicList) ? 0 : mMusicList.getCount();
	}

	@Override
	public Music getItem(int position) {
		return !BaseObject.isAvailable(mMusicList) ? null : mMusicList.mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new holder and view are made only when no recycled view is given; otherwise the holder
		// comes back from the tag.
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
		/**
		 * This is updated on every bind, so clicks on a recycled row refer to its newest item.
		 */
		private int mPosition;
		private View mLayout;
		private TextView mTxtOrder;
		private TextView mTxtMusic;
		private TextView mTxtArtist;
		private TextView mTxtAlbum;
		private View mTxtAlbumDiv;
		private View mTxtAlbumLeft;
		private View mTxtAlbumRight;
		private View mImgDownload;
		private View mImgFavorite;
		private View mViewLine;

		public View create() {
			// The row is inflated with the application context and no parent, then scaled by
			// WindowUtil.
			View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.common_topic_list_item_layout, null);
			WindowUtil.resizeRecursively(view);
			mLayout = view.findViewById(R.id.common_topic_list_item_layout);
			mTxtOrder = (TextView) view.findViewById(R.id.common_topic_list_item_txt_order);
			mTxtMusic = (TextView) view.findViewById(R.id.common_topic_list_item_txt_music_title);
			mTxtArtist = (TextView) view.findViewById(R.id.common_topic_list_item_txt_artist);
			mTxtAlbum = (TextView) view.findViewById(R.id.common_topic_list_item_txt_album);
			mTxtAlbumDiv = view.findViewById(R.id.common_topic_list_item_txt_album_div);
			mTxtAlbumLeft = view.findViewById(R.id.common_topic_list_item_txt_album_left);
			mTxtAlbumRight = view.findViewById(R.id.common_topic_list_item_txt_album_right);
			mImgDownload = view.findViewById(R.id.common_topic_list_item_ic_download);
			mImgDownload.setOnClickListener(this);
			mImgFavorite = view.findViewById(R.id.common_topic_list_item_ic_favorite);
			mImgFavorite.setOnClickListener(this);
			mViewLine = view.findViewById(R.id.common_topic_list_line);
			// Rank numbers are always shown in this list.
			mTxtOrder.setVisibility(View.VISIBLE);

			mLayout.setOnClickListener(this);

			return view;
		}

		public void update(int position) {
			mPosition = position;
			Music music = getItem(position);
			if (music != null) {
				// The favourite state is found by song id and database id, and it is rechecked on
				// each bind.
				boolean isFav = FavoriteController.isFaved(BaseApplication.getAppContext(), music.getSongId(), music.mMusicInfoDbId);
				mImgFavorite.setSelected(isFav);
				mTxtMusic.setText(music.mTitle);
				mTxtArtist.setText(music.mArtist);

				// Both branches set all four album views, so a recycled row never keeps the
				// previous visibility; INVISIBLE keeps the views' space in the layout.
				if (TextUtil.isEmpty(music.mAlbumTitle)) {
					mTxtAlbumDiv.setVisibility(View.INVISIBLE);
					mTxtAlbumLeft.setVisibility(View.INVISIBLE);
					mTxtAlbumRight.setVisibility(View.INVISIBLE);
					mTxtAlbum.setVisibility(View.INVISIBLE);
				} else {
					mTxtAlbumDiv.setVisibility(View.VISIBLE);
					mTxtAlbumLeft.setVisibility(View.VISIBLE);
					mTxtAlbumRight.setVisibility(View.VISIBLE);
					mTxtAlbum.setVisibility(View.VISIBLE);
					mTxtAlbum.setText(music.mAlbumTitle);
				}

				// The rank is one-based: position 0 shows "1".
				mTxtOrder.setText(String.valueOf(position + 1));
				setOrderTextColor(position);
			}
		}

		private void setOrderTextColor(int position) {
			// Positions 0, 1 and 2 get their own colours, and any other position, such as 3, stays
			// dark grey.
			int color = R.color.color_text_darker_grey;
			switch (position) {
			case 0:
				color = R.color.common_list_order_num_one;
				break;
			case 1:
				color = R.color.common_list_order_num_two;
				break;
			case 2:
				color = R.color.common_list_order_num_three;
				break;
			default:
				break;
			}

			setTextColor(mTxtOrder, color);
		}

		private void setTextColor(TextView v, int colorResourceId) {
			// The colour resource is resolved through the application's resources.
			v.setTextColor(BaseApplication.getAppContext().getResources().getColor(colorResourceId));
		}

		@Override
		public void onClick(View v) {
			// The item is looked up again at click time; a null item, as when the list is
			// unavailable, makes the click do nothing.
			Music music = getItem(mPosition);
			LogUtil.d(TAG, "onItemClick item : " + music);
			if (music != null) {
				if (mImgDownload == v) {
					AudioDownloadHelper.download(music);
				} else if (mLayout == v) {
					// The whole list plays, starting from this row.
					AudioPlayHelper.playMusicList(mPosition, mMusicList);
				} else if (mImgFavorite == v) {
					FavoriteController controller = new FavoriteController(mActivity);
					controller.toggleFavorite(mImgFavorite, music);
				}
			}
		}
	}
}
