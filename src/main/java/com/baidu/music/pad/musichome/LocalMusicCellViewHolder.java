/*
 * Builds and fills one cell of the local music grid. create(idx) inflates the cell, keeps its
 * child views in fields and tags the root with idx for clicks. update(idx) copies the adapter's
 * LocalCellData into those views. When a cell has no cached background, update shows the default
 * resource and calls loadBackground. On WiFi, loadBackground looks up a lyric picture and, if a
 * URL is found, fetches the image through ImageFetcherUseHelper. The fetched bitmap is stored on
 * the item and the adapter is notified, so the next update uses the cached drawable.
 */
package com.baidu.music.pad.musichome;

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
import com.baidu.music.pad.view.SoloGridItemHolder;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

/**
 * GridView 布局View holder。
 * 加载显示每一行的数据
 */
class LocalMusicCellViewHolder extends SoloGridItemHolder implements View.OnClickListener {
	
	//背景图
	private ImageView mBackground;
	//图标
	private ImageView mIcon;
	//名称
	private TextView mTitle;
	//描述文字
	private TextView mDescriptionTotal;
	//提示气泡
	private TextView mBubbleText;
	
	/**
	 * One params object per holder, reused by every loadBackground call; each call overwrites its
	 * mark key and callback before loadImage.
	 */
	private ImageFetcherParams mParams = new ImageFetcherParams.Builder().build();
	private LocalMusicGridAdapter mAdapter;

	private final LocalFragment localFragment;
	
	LocalMusicCellViewHolder(LocalFragment f, LocalMusicGridAdapter adapter) {
		this.localFragment = f;
		mAdapter = adapter;
	}

	@Override
	public View create(int idx) {
		View convertView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.local_cell_layout, null);
		
		mBackground = (ImageView) convertView.findViewById(R.id.local_cell_bg);
		mIcon = (ImageView) convertView.findViewById(R.id.local_cell_icon);
		mTitle = (TextView) convertView.findViewById(R.id.local_cell_title);
		mDescriptionTotal = (TextView) convertView.findViewById(R.id.local_cell_total_description);
		mBubbleText = (TextView) convertView.findViewById(R.id.local_cell_cout);
		
		WindowUtil.resizeRecursivelyWithPadding(convertView);
		
		//item view's listener
		convertView.setOnClickListener(this);
		
		//便于标识，设置一些标志位
		convertView.setTag(R.id.tag_position, idx);

		// onClick reads back the tag_position tag set just above to know which cell was tapped.
		return convertView;
	}

	@Override
	public void update(int idx) {
		LocalMusicGridAdapter adapter = mAdapter;
		
		// update returns early with the views unchanged if there is no adapter, no item at idx, or
		// no attached activity (the activity is needed for getString).
		if (adapter == null ) {
			return;
		}
		
		LocalCellData item = adapter.getItem(idx);
		
		if (item == null) {
			return;
		}
		
		if (localFragment.getActivity() == null) {
			return;
		}
		
		//图片icon及文字显示
		if (item.iconResouceId != 0) {
			// A zero icon id means no icon; INVISIBLE keeps the icon's layout space.
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageResource(item.iconResouceId);
		}else {
			mIcon.setVisibility(View.INVISIBLE);
		}
		
		mTitle.setText(item.titleName);
		mDescriptionTotal.setText(localFragment.getActivity().getString(R.string.local_cell_cout, item.totalCount));
		
		//设置newCount数量
		if (item.newCount != 0) {
			// The bubble appears only when newCount is not zero; for example, 5 shows "5".
			mBubbleText.setVisibility(View.VISIBLE);
			mBubbleText.setText(new StringBuilder().append(item.newCount).toString());
		} else {
			mBubbleText.setVisibility(View.INVISIBLE);
		}
		
		// No fetched background yet: show the item's default resource and start a fetch. Once a
		// fetch has stored backgroundDrawable, later updates take the else branch and no further
		// fetch starts.
		if (item.backgroundDrawable == null) {
			try {
				mBackground.setBackgroundResource(mAdapter.getItem(idx).bgDefaultResId);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the image memory cache is cleared and the background is left
				// unchanged for this pass.
				ImageFetcherUseHelper.onClearMemoryCache();
			} catch (Exception e) {
				
			}
			
			//加载背景
			ImageView imageView = new ImageView(localFragment.getActivity());
			// The fetch goes into a separate ImageView tagged with idx, and the callback reads the
			// target position from this tag.
			imageView.setTag(R.id.tag_position, idx);
			loadBackground(imageView, item.titleName, item.artistName, idx);
		}else {
			mBackground.setBackgroundDrawable(item.backgroundDrawable);
		}
		
	}

	/**
	 * 加载背景图
	 */
	private void loadBackground(final ImageView imageView, final String trackTitle, final String artist, final int position) {
		new UIThread() {
			
			String url = "";
			int type;
			String name;

			@Override
			public void run() {
				//WiFi 网络下，加载背景图
				if (NetworkUtil.isNetworkConnected() && NetworkUtil.isWifi(BaseApplication.getAppContext())) {
					// This runs only when the network is connected and on WiFi. Otherwise url
					// stays empty and onPostRun does nothing.
					LyricPic lyricPic = LyricPicController.getLyricPic(trackTitle, artist);
					if (lyricPic != null && lyricPic.songInfo != null) {
						//根据是否有艺人图片，设置标记
						if (lyricPic.songInfo.picType.intValue() == 1) {
							// picType 1 marks the image by artist and picType 2 by album name. For
							// any other picType, type stays 0 and name stays null, but the URL is
							// still taken.
							type = 1;
							name = artist;
						} else if (lyricPic.songInfo.picType.intValue() == 2) {
							type = 2;
							name = lyricPic.songInfo.albumName;
						}
						url = lyricPic.songInfo.picLink;
					} else {
						// With no lyric picture or song info, the URL stays empty, so no image is
						// loaded.
						type = 0;
					}
				}
			}

			@Override
			public void onPostRun() {
				if (!TextUtil.isEmpty(url)) {
					
					//加载背景图
					mParams.setMarkKey(type, name);
					mParams.setCallback(new ImageFetcherParams.Callback() {
						@Override
						public void onCompleted(ImageView imageView, Bitmap bitmap) {
							try {
								if (bitmap != null && imageView != null) {
									//获取当前加载数据位置
									int pos = -1;
									Object tag = imageView.getTag(R.id.tag_position);
									if (tag == null) {
										pos = -1;
									} else {
										pos = (Integer)tag;
									}
									
									//切换背景
									if (pos >= 0 && pos < mAdapter.getCount()) {
										// The stored position is bounds-checked against the
										// current count before the item is updated; a missing tag
										// gives -1, which is skipped.
										LocalCellData item = mAdapter.getItem(pos);
										item.backgroundDrawable = new BitmapDrawable(BaseApplication.getAppContext().getResources(), bitmap);
									}
									
									//更新
									UiThreadHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// Notifying the adapter runs update again, which now
											// finds backgroundDrawable set and draws it.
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
			}
		}.start();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The index comes from the tag set in create; showDetail decides whether to navigate.
		int idx = (Integer) v.getTag(R.id.tag_position);
		mAdapter.showDetail(idx);
	}
	

}
