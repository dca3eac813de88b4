/*
 * Shows the favourite songs handed in through the fragment's cell data as a playlist. onCreate
 * takes the song list and installs a PlaylistMusicAdapter. onDataLoad wraps each song as a
 * LocalData flagged as favourite and adds it. The adapter's callback drops a row when its
 * favourite mark is removed. Progress is signalled by posting numbered empty messages to
 * mWorkHandler.
 */
package com.baidu.music.pad.uifragments.level2.favourlist;

import android.os.Bundle;
import android.view.View;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.uifragments.level2.AbstractPlaylistFragment;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.pad.uifragments.level2.onlineplaylist.PlaylistMusicAdapter;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;

/**
 * 收藏列表
 */
public class FavourListFragment extends AbstractPlaylistFragment{

	private ArrayList<FavoriteSong> mFavoriteSongs; // 收藏歌曲
	
	private PlaylistMusicAdapter.FavoriteCallback mCallback = new PlaylistMusicAdapter.FavoriteCallback(){

		@Override
		public void onFavoriteChange(boolean addorRemove, LocalData cellData) {
			// Only removals are handled; adding a favourite from this list changes nothing here.
			if(!addorRemove) {
				if(removeItem(cellData)) {
					// Posted only when removeItem reports success, so a row that is not in the
					// list sends nothing.
					mWorkHandler.sendEmptyMessage(6);
				}
			}
		}
		
	};

	/***
	 * 创建fragment实例
	 * 
	 * @param intent
	 * @return
	 */
	public static WorkFragment newInstance(UIIntentEntry intent) {
		FavourListFragment fragment = new FavourListFragment();
		float width = WindowUtil.computeSize(R.dimen.local_list_top_width);
		fragment.setScaledWidth((int) width);
		fragment.initFragment(fragment);
		fragment.initData(intent);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCellData != null) {
			mFavoriteSongs = (ArrayList<FavoriteSong>) mCellData.cellContentData;
		}
		setUseNetwork(true);
		setAdapter(new PlaylistMusicAdapter(this, mCallback, R.layout.listview_item_with_actions_layout));
	}

	@Override
	public void onDataLoad(Bundle data) {
		super.onDataLoad(data);
		// A non-empty list posts message 0 after all rows are added; an empty one adds nothing and
		// posts message 5.
		if(mFavoriteSongs.size() > 0) {
			// 设置数据
			for (int i = 0; i < mFavoriteSongs.size(); i++) {
				FavoriteSong fs = mFavoriteSongs.get(i);
				LocalData cellData_file = new LocalData(fs);
				cellData_file.isFav = true;
				addItem(cellData_file);
			}
			mWorkHandler.sendEmptyMessage(0);
		} else {
			mWorkHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
