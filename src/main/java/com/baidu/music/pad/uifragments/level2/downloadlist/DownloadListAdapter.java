/*
 * Adapts download entries to list rows and has two modes. In normal mode, tapping a row plays all
 * downloads starting from that row. In edit mode, taps check and uncheck rows. Each row's checked
 * state lives in its view object's extra data under KEY_IS_CHECKED, while mSeletedData keeps the
 * matching entries, and the toggle methods change both together and redraw. Checking every row
 * switches into all-selected mode and unchecking one leaves it, each time updating the fragment's
 * select-all button.
 */
package com.baidu.music.pad.uifragments.level2.downloadlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.adapter.BaseViewHolderAdapter;
import com.baidu.music.pad.base.server.AudioPlayHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends
		BaseViewHolderAdapter<DownloadEntry, DownloadListAdapter.DownloadListViewHolder> {

	/**
	 * Key for each row's checked flag in its view object's extra data, read by update and onClick.
	 */
	public static final String KEY_IS_CHECKED = "isChecked";

	private boolean mInAllSelectedMode;// 处于已全选状态的标志

	private List<DownloadEntry> mSeletedData;// 被选中的item

	private boolean mInEditionMode;// 处于编辑状态的标志

	private DownloadListFragment mFragment;

	public DownloadListAdapter(DownloadListFragment frament,int layoutId,List<DownloadEntry> downloadEntryList) {
		super(frament.getActivity(),layoutId,downloadEntryList);
		mFragment = frament;
		mSeletedData = new ArrayList<DownloadEntry>();
	}

	@Override
	public DownloadListViewHolder getViewHolder() {
		return new DownloadListViewHolder(this);
	}

	/**
	 * Returns the adapter's own list rather than a copy, so callers see and change the live
	 * selection.
	 */
	public List<DownloadEntry> getSelectedList(){
		return mSeletedData;
	}

	public boolean isInEditionMode() {
		return mInEditionMode;
	}

	public boolean isInAllSelectedMode() {
		return mInAllSelectedMode;
	}

	/**
	 * Both directions clear the selection first. Entering the mode then adds every entry, so the
	 * selection matches the row flags set below.
	 */
	public void toggleAllSelectedMode() {
		if (mInAllSelectedMode) {
			mInAllSelectedMode = false;
			mSeletedData.clear();
		} else {
			mInAllSelectedMode = true;
			mSeletedData.clear();
			mSeletedData.addAll(getListData());
		}
		List<BaseViewHolderAdapter<DownloadEntry, DownloadListViewHolder>.ViewObject<DownloadEntry>> result = getViewListData();
		for (BaseViewHolderAdapter<DownloadEntry, DownloadListViewHolder>.ViewObject<DownloadEntry> viewObject : result) {
			viewObject.mExtraData.putBoolean(KEY_IS_CHECKED, mInAllSelectedMode);
		}
		this.notifyDataSetChanged();
	}

	public void toggleEditionMode() {
		if (!mInEditionMode) {
			mInEditionMode = true;
		} else {
			mInEditionMode = false;
		}
		// Switching either way empties the selection list and unchecks every row.
		mSeletedData.clear();
		for (BaseViewHolderAdapter<DownloadEntry, DownloadListViewHolder>.ViewObject<DownloadEntry> viewObject : getViewListData()) {
			viewObject.mExtraData.putBoolean(KEY_IS_CHECKED, false);
		}
		this.notifyDataSetChanged();
	}

	public class DownloadListViewHolder extends ViewHolder implements View.OnClickListener {
		View mCheckView;

		TextView mSongName;

		TextView mAlbumName;

		TextView mArtistName;

		View mGroup;

		public DownloadListViewHolder(BaseViewHolderAdapter adapter) {
			super(adapter);
		}

		@Override
		public void create(int position, View convertView, ViewGroup parent) {
			mGroup = convertView.findViewById(R.id.item_content_group);
			mCheckView = convertView.findViewById(R.id.item_content_check);
			mSongName = (TextView) convertView.findViewById(R.id.item_content_song_name);
			mAlbumName = (TextView) convertView.findViewById(R.id.item_content_album_name);
			mArtistName = (TextView) convertView.findViewById(R.id.item_content_artist_name);
			mGroup.setOnClickListener(this);
		}

		@Override
		public void update(int position, Object obj) {
			DownloadEntry entry = (DownloadEntry) obj;
			mSongName.setText(entry.getTrackTitle());
			mAlbumName.setText(entry.getAlbum());
			mArtistName.setText(entry.getArtist());
			// 选择框
			if (mInEditionMode) {
				mCheckView.setVisibility(View.VISIBLE);
				boolean isChecked = getExtraData().getBoolean(KEY_IS_CHECKED);
				mCheckView.setSelected(isChecked);
			} else {
				mCheckView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			if (v == mGroup) {
				if (!isInEditionMode()) {
					//点击进行歌曲播放
					UIThread.getThread(new UIThread() {
						MusicList musicList;

						@Override
						public void run() {
							musicList = getMusicListFromDownloadEntrys();
						}

						@Override
						public void onPostRun() {
							AudioPlayHelper.playMusicList(DownloadListViewHolder.this.getPosition(), musicList);
						}
					}).start();
				} else {//浏览到编辑状态时，点击对被选被选中歌曲进行标注
					boolean isChecked = getExtraData().getBoolean(KEY_IS_CHECKED);
					getExtraData().putBoolean(KEY_IS_CHECKED, !isChecked);
					DownloadEntry entry = (DownloadEntry) getData();
					// isChecked holds the state from before this tap, so false means the row has
					// just been checked.
					if (!isChecked) {
						mSeletedData.add(entry);
					} else {
						mSeletedData.remove(entry);
						// Unchecking a row while all are selected leaves all-selected mode. That
						// clears the whole selection and unchecks every row, not just this one.
						if (mInAllSelectedMode) {
							toggleAllSelectedMode();
							mFragment.setAllSelectedBtnActivated(false);
						}
					}
					// Reaching a full selection enters all-selected mode: with 3 rows and 2
					// already checked, checking the third makes the size 3, which equals getCount
					// 3.
					if ((mSeletedData.size() == getCount())
							&& !mInAllSelectedMode) {
						toggleAllSelectedMode();
						mFragment.setAllSelectedBtnActivated(true);
					} else {

						// Otherwise only this row's check view is updated, posted through the UI
						// thread handler, using the isChecked value captured before the tap.
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								mCheckView.setSelected(!isChecked);
							}
						});

					}

				}
			}
		}
		
	    /**
	     * 把DownloadListData转变成musicList
	     */
		public MusicList getMusicListFromDownloadEntrys() {
			MusicList musicList = new MusicList();
			// The list is marked with error code 50000 before any items are added.
			musicList.setErrorCode(50000);
			for (int i = 0; i < getCount(); i++) {
				DownloadEntry entry = getItem(i);
				// Null entries are skipped, so the list can be shorter than getCount.
				if (entry != null) {
					Music music = retrieveMusicFromDownloadEntry(entry);
					musicList.addItem(music);
				}
			}
			return musicList;
		}

	    /**
	     * 把DownloadEntry转成Music实体
	     */
		public Music retrieveMusicFromDownloadEntry(DownloadEntry downloadEntry) {
			Music tempMusic = new Music();
			tempMusic.mAlbumTitle = downloadEntry.getAlbum();
			tempMusic.mArtist = downloadEntry.getArtist();
			tempMusic.mId = String.valueOf(downloadEntry.getMusicId());
			tempMusic.mTitle = downloadEntry.getTrackTitle();
			tempMusic.mArtistAvatar = downloadEntry.getArtistAvatar();
			// With a positive music id and a network connection, the locally built Music is
			// replaced by the one AudioPlayHelper returns for that id.
			if (downloadEntry.getMusicId()  > 0 && NetworkUtil.isNetworkConnected()) {
				tempMusic = AudioPlayHelper.getMusic(String.valueOf(downloadEntry.getMusicId()));
			}
			// The file path is set after any replacement, so the result always points at the
			// downloaded file.
			tempMusic.mFilePath = downloadEntry.getFullPath();
			return tempMusic;
		}
	}
}
