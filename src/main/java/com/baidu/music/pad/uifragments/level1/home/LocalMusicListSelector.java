/*
 * Shows a dialog that lists the local songs read from the database, lets the user tick songs one
 * by one or all at once, and on OK hands the ticked songs to a Callback. A static show method
 * builds the fragment, stores the title, callback and an optional exclusion list, then shows it.
 * onCreate wires the views and starts loadAll, which loads the songs and drops any that are in the
 * exclusion list; the adapter is installed only after that. The selection is kept in two places
 * that onClick and the row holders keep in step: each LocalData's isSelected flag drives the check
 * marks, and mSelectedList is what the callback receives.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListController;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicListSelector extends UserDialogFragment implements
		View.OnClickListener {
	public interface Callback {
		void onSelectedCallback(List<LocalData> data);
	}

	private ListView mListView;
	private Button mBtnOk;
	private Button mBtnCancel;
	private Callback mCallback;
	private ImageButton mSelectAll;
	private View mSelectAllGroup;
	private boolean mInSelectAll;
	private TextView mTitle;
	/**
	 * Filled into the title string resource in onCreate, so it must be set before the dialog is
	 * created, as both show methods do.
	 */
	private String title;
	private List<LocalData> mList;
	private List<LocalData> mSelectedList;
	private MusicListSelectorAdapter mAdapter;
	/**
	 * Songs to leave out of the list; null means no filtering.
	 */
	private List<LocalData> mFilter;

	public static void show(FragmentManager fragmentManager, String title,
			Callback callback) {
		// Does nothing when fragmentManager is null.
		if (null != fragmentManager) {
			LocalMusicListSelector selectorFrag = new LocalMusicListSelector();
			selectorFrag.setCallback(callback);
			selectorFrag.title = title;
			selectorFrag.show(fragmentManager,
					LocalMusicListSelector.class.getSimpleName());
		}
	}

	public static void show(FragmentManager fragmentManager, String title,
			List<LocalData> filterList, Callback callback) {
		LocalMusicListSelector selectorFrag = new LocalMusicListSelector();
		selectorFrag.setCallback(callback);
		selectorFrag.setFilterData(filterList);
		selectorFrag.title = title;
		selectorFrag.show(fragmentManager,
				LocalMusicListSelector.class.getSimpleName());
	}

	private void setFilterData(List<LocalData> filterList) {
		mFilter = filterList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setButtonStyle(0);
		setContentView(R.layout.local_all_select_list_layout);
		mListView = (ListView) findViewById(R.id.local_list_music_listview);
		mTitle = (TextView) findViewById(R.id.list_select_title);
		mTitle.setText(getString(R.string.local_selector_title, title));
		mSelectAllGroup = findViewById(R.id.list_select_group);
		mSelectAllGroup.setOnClickListener(this);
		mSelectAll = (ImageButton) findViewById(R.id.list_btn_all_select);
		mSelectAll.setOnClickListener(this);

		mBtnOk = (Button) findViewById(R.id.local_confirmbox_ok);
		mBtnOk.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.local_confirmbox_cancel);
		mBtnCancel.setOnClickListener(this);

		// Created before loadAll so the row and select-all handlers have a list to add to.
		mSelectedList = new ArrayList<LocalData>();

		loadAll();
	}

	private void loadAll() {
		new UIThread() {

			@Override
			public void run() {
				mList = LocalListController
						.obtainMusicListFromDB(LocalMusicListSelector.this
								.getActivity());
				doFilter();
			}

			@Override
			public void onPostRun() {
				// The adapter is set only when at least one song remains after filtering; with
				// none, mAdapter stays null and the select-all click is ignored.
				if (null != mList && mList.size() > 0) {
					mAdapter = new MusicListSelectorAdapter();
					mListView.setAdapter(mAdapter);
				}
			}

		}.start();

	}

	private void setCallback(Callback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		if (v == mSelectAll || v == mSelectAllGroup) {
			// 全选
			if (null != mAdapter) {
				// Rebuilds mSelectedList on each toggle: entering select-all copies every song in
				// mList, and leaving it empties the list.
				mSelectedList.clear();
				mInSelectAll = !mInSelectAll;
				if (mInSelectAll) {
					mSelectedList.addAll(mList);
				} else {
					mSelectedList.clear();
				}
				updateSelectAllMode();
			}
		} else if (mBtnOk == v) {
			if (mCallback != null) {
				mCallback.onSelectedCallback(mSelectedList);
			}
			// The dialog closes whether or not a callback was registered.
			finish();
		} else if (mBtnCancel == v) {
			finish();
		}
	}

	/**
	 * 更新全选模式
	 */
	private void updateSelectAllMode() {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			LocalData data = mAdapter.getItem(i);
			// Copies mInSelectAll into every row's isSelected so the check marks match the
			// select-all state after the redraw.
			data.isSelected = mInSelectAll;
		}
		mSelectAll.setSelected(mInSelectAll);
		mAdapter.notifyDataSetChanged();
	}

	class MusicListSelectorAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public LocalData getItem(int position) {
			LocalData localData = null;
			if (null != mList) {
				localData = mList.get(position);
			}
			return localData;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.local_all_select_list_item_layout, null);
				WindowUtil.resizeRecursively(convertView);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.itemView = convertView;
				holder.mCheckButton = (ImageButton) convertView
						.findViewById(R.id.item_content_check);
				holder.mSongName = (TextView) convertView
						.findViewById(R.id.item_content_song_name);
				holder.mArtistName = (TextView) convertView
						.findViewById(R.id.item_content_artist_name);
				holder.mAlbumName = (TextView) convertView
						.findViewById(R.id.item_content_album_name);
				holder.mDivView = convertView
						.findViewById(R.id.item_content_div);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.update(position);
			return convertView;
		}
	}

	class ViewHolder implements View.OnClickListener {
		View itemView;
		ImageButton mCheckButton;
		TextView mSongName;
		TextView mArtistName;
		TextView mAlbumName;
		View mDivView;
		LocalData data;

		public void update(int position) {
			data = mAdapter.getItem(position);
			if (data != null) {
				mCheckButton.setSelected(data.isSelected);
				mCheckButton.setOnClickListener(this);
				itemView.setOnClickListener(this);
				mSongName.setText(data.songName);
				if (!TextUtil.isEmpty(data.artistName)
						&& !TextUtil.isEmpty(data.albumName)) {
					mDivView.setVisibility(View.VISIBLE);
				} else {
					mDivView.setVisibility(View.GONE);
				}
				mArtistName.setText(data.artistName);
				mAlbumName.setText(data.albumName);
			}
		}

		@Override
		public void onClick(View v) {
			if (v == mCheckButton || v == itemView) {
				if (data != null) {
					// Toggles one row and keeps mSelectedList in step. With three songs, ticking
					// the third makes the size 3, equal to getCount(), so select-all turns on.
					// Unticking any one then drops the size to 2, and only the select-all button
					// is cleared; the other rows stay ticked.
					data.isSelected = !data.isSelected;
					mCheckButton.setSelected(data.isSelected);
					if (data.isSelected) {
						mSelectedList.add(data);
					} else {
						mSelectedList.remove(data);
					}
					if (mSelectedList.size() == mAdapter.getCount()) {
						mInSelectAll = true;
						updateSelectAllMode();
					} else if (mInSelectAll) {
						// 不再全部选中时退出全选状态
						mInSelectAll = false;
						mSelectAll.setSelected(false);
					}
				}
			}

		}
	}

	private void doFilter() {
		if (null == mList || mFilter == null) {
			return;
		}
		// Removes from mList, in place, each song the filter contains by equals. After a removal
		// the next song slides into index i, so i is stepped back to examine it. For example, with
		// [A,B,C] and filter [A,B], index 0 removes A, stays at 0, removes B, then checks C.
		for (int i = 0; i < mList.size(); i++) {
			LocalData data = mList.get(i);
			if (mFilter.contains(data)) {
				mList.remove(data);
				i--;
			}
		}
	}
}
