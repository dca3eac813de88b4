/*
 * Binds one cell of the local playlist grid to a LocalCellData item from LocalPlaylistGridAdapter
 * and forwards taps and long presses to that adapter. create inflates the cell, caches its views
 * and tags the root with its position. update fills the title, icon, count, new-item bubble,
 * delete icon and background. A background image named by URL is fetched asynchronously and cached
 * as a drawable on the item, and the adapter is then notified so the next update shows it.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.model.LyricPic;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.playview.lyric.LyricPicController;
import com.baidu.music.pad.widget.SoloGridItemHolder;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

/**
 * 本地歌单格子 ViewHolder<br>
 * 
 */
class LocalPlaylistCellViewHolder extends SoloGridItemHolder implements View.OnClickListener,
		View.OnLongClickListener {

	private ImageView mBackground;
	private ImageView mIcon;
	private TextView mTitle;
	private ImageView mDeleteIcon;
	private TextView mDescriptionTotal;
	private TextView mBubbleText;
	private LocalPlaylistGridAdapter mAdapter;
	/**
	 * Shared by this holder's background loads; each load replaces its callback before starting a
	 * fetch.
	 */
	private ImageFetcherParams mParams = new ImageFetcherParams.Builder().build();
	private final LocalFragment localFragment;

	LocalPlaylistCellViewHolder(LocalFragment localFragment,
			LocalPlaylistGridAdapter localPlaylistGridAdapter) {
		this.localFragment = localFragment;
		mAdapter = localPlaylistGridAdapter;
	}

	@Override
	public View create(int position) {
		View convertView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(
				R.layout.local_cell_layout, null);
		mBackground = (ImageView) convertView.findViewById(R.id.local_cell_bg);
		mIcon = (ImageView) convertView.findViewById(R.id.local_cell_icon);
		mTitle = (TextView) convertView.findViewById(R.id.local_cell_title);
		mDeleteIcon = (ImageView) convertView.findViewById(R.id.local_cell_delete);
		mDescriptionTotal = (TextView) convertView.findViewById(R.id.local_cell_total_description);
		mBubbleText = (TextView) convertView.findViewById(R.id.local_cell_cout);

		WindowUtil.resizeRecursivelyWithPadding(convertView);
		convertView.setOnClickListener(this);
		convertView.setOnLongClickListener(this);
		// The position tag is written only here, at creation, and it is what onClick and
		// onLongClick read.
		convertView.setTag(R.id.tag_position, position);
		return convertView;
	}

	@Override
	public void update(int position) {
		if (null != mAdapter) {
			final LocalCellData item = mAdapter.getItem(position);
			if (null == item || null == localFragment.getActivity()) {
				return;
			}
			// A zero resource id hides the icon as INVISIBLE, so it still takes up its space in
			// the layout.
			if (item.iconResouceId != 0) {
				mIcon.setVisibility(View.VISIBLE);
				mIcon.setImageResource(item.iconResouceId);
			} else {
				mIcon.setVisibility(View.INVISIBLE);
			}
			mTitle.setText(item.titleName);
			// A totalCount of -1 hides the count text.
			if (item.totalCount == -1) {
				mDescriptionTotal.setVisibility(View.INVISIBLE);
			} else {
				mDescriptionTotal.setVisibility(View.VISIBLE);
				mDescriptionTotal.setText(localFragment.getActivity().getString(R.string.local_cell_cout,
						item.totalCount));
			}

			// Any nonzero newCount shows the bubble; for example, 5 is shown as "5".
			if (item.newCount != 0) {
				mBubbleText.setVisibility(View.VISIBLE);
				mBubbleText.setText(new StringBuilder().append(item.newCount).toString());
			} else {
				mBubbleText.setVisibility(View.INVISIBLE);
			}
			if (item.inEditionMode) {
				mDeleteIcon.setVisibility(View.VISIBLE);
			} else {
				mDeleteIcon.setVisibility(View.INVISIBLE);
			}

			// With no cached drawable the default background is shown first. An OutOfMemoryError
			// while setting it clears the image memory cache, and the cell is left without that
			// background.
			if (item.backgroundDrawable == null) {
				try {
					mBackground.setBackgroundResource(item.bgDefaultResId);
				} catch (OutOfMemoryError e) {
					ImageFetcherUseHelper.onClearMemoryCache();
				} catch (Exception e) {

				}
				if (!TextUtil.isEmpty(item.backgroundUrl)) {
					// The fetch targets a new ImageView that is never displayed; it only carries
					// the position tag into the completion callback.
					ImageView backImgView = new ImageView(localFragment.getActivity());
					backImgView.setTag(R.id.tag_position, position);
					loadBackground(item.backgroundUrl, backImgView, item.titleName, item.artistName,
							item.albumName);
				}
			} else {
				mBackground.setBackgroundDrawable(item.backgroundDrawable);
			}
		}
	}

	private void loadBackground(final String bgUrl, final ImageView imageView, final String trackTitle,
			final String artist, final String album) {
		new UIThread() {
			String url = "";
			String[] name = new String[] {};
			int type;

			// Chooses the URL to fetch. It uses the given background URL when that is non-empty.
			// Otherwise, on a connected Wi-Fi network only, it uses the link of a lyric picture
			// looked up by title and artist. If neither applies, the URL stays empty.
			public void run() {
				if (!TextUtil.isEmpty(bgUrl)) {
					url = bgUrl;
					type = 4;
					name = new String[] { bgUrl };
				} else {
					if (NetworkUtil.isNetworkConnected() && NetworkUtil.isWifi(BaseApplication.getAppContext())) {
						LyricPic lyricPic = LyricPicController.getLyricPic(trackTitle, artist);
						if (lyricPic != null) {
							url = lyricPic.getPicLink();
						}
					}
				}

			}

			@Override
			public void onPostRun() {
				mParams.setCallback(new ImageFetcherParams.Callback() {

					@Override
					public void onCompleted(ImageView imageView, final Bitmap bmp) {

						try {
							if (null != bmp && null != imageView) {
								int pos = -1;
								Object data = imageView.getTag(R.id.tag_position);
								if (null == data) {
									pos = -1;
								} else {
									pos = (Integer) data;
								}
								// The tagged position is checked against the adapter's current
								// count before the bitmap is cached on that item; a missing tag
								// gives -1, which skips caching.
								if (pos >= 0 && pos < mAdapter.getCount()) {
									LocalCellData item = mAdapter.getItem(pos);
									item.backgroundDrawable = new BitmapDrawable(BaseApplication
											.getAppContext().getResources(), bmp);
								}
								// The redraw is posted to the UI thread handler, and the next
								// update of the cell uses the cached backgroundDrawable instead of
								// fetching again.
								UiThreadHandler.post(new Runnable() {

									@Override
									public void run() {
										mAdapter.notifyDataSetChanged();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				ImageFetcherUseHelper.loadImage(url, imageView, mParams);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag(R.id.tag_position);
		mAdapter.showDetail(pos);

	}

	@Override
	public boolean onLongClick(View v) {
		int pos = (Integer) v.getTag(R.id.tag_position);
		// The long press counts as handled only when renamePlaylist returns true.
		return mAdapter.renamePlaylist(pos);
	}

}
