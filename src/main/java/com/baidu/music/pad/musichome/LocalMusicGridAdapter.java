/*
 * Holds the three fixed cells of the local music grid (songs, downloads, recently played) in a map
 * keyed by position. loadLocalMusicCellDatas refills all three in run() through LocalController,
 * then in onPostRun ends the fragment's loading indicator and notifies the grid. Each cell's view
 * is built and filled by a LocalMusicCellViewHolder. Taps reach showDetail, which sends a
 * UIIntentEntry with a type code and a background drawable to the fragment's nextLevel, unless
 * edit mode is on.
 */
package com.baidu.music.pad.musichome;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.music.common.thread.UIThread;
import com.baidu.music.pad.R;
import com.baidu.music.pad.view.SoloGridAdapter;
import com.baidu.music.pad.view.SoloGridItemHolder;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.Hashtable;
import java.util.Map;

/**
 * GridView Adapter
 * 管理Grid数据
 */
class LocalMusicGridAdapter extends SoloGridAdapter {
	
	/**
	 * Used only as the starting capacity of the map.
	 */
	private static final int LOCAL_CELL_COUT = 3;
	
	//数据集
	private Map<Integer, LocalCellData> mItemDatas = new Hashtable<Integer, LocalCellData>(LOCAL_CELL_COUT);
	
	//上下文
	private Context mContext;
	
	/**
	 * mIconIds, mDefaultBgIds and titles are parallel arrays indexed by position 0 to 2; the
	 * local_cell_names array needs at least three entries.
	 */
	private int[] mIconIds = {R.drawable.ic_local_music, 
									R.drawable.ic_local_download, 
									R.drawable.ic_local_recent_list};
	
	private int[] mDefaultBgIds = {R.drawable.bg_local_music_default, 
									R.drawable.bg_local_download_default, 
									R.drawable.bg_local_recent_list_default};
	
	private String[] titles;
	
	private final LocalFragment localFragment;

	/**
	 * 是否处于编辑模式
	 */
	private boolean mInEditionMode;
	
	LocalMusicGridAdapter(LocalFragment f) {
		this.localFragment = f;
		mContext = localFragment.getActivity();
		titles = localFragment.getResources().getStringArray(R.array.local_cell_names);
	}

	@Override
	public int getCount() {
		// Returns 0 until the first load adds items, then 3.
		return mItemDatas.size();
	}

	@Override
	public LocalCellData getItem(int pos) {
		return mItemDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public SoloGridItemHolder createGridItemHolder() {
		return new LocalMusicCellViewHolder(localFragment, this);
	}

	public void loadLocalMusicCellDatas() {
		new UIThread () {

			/* (non-Javadoc)
			 * @see com.baidu.music.common.thread.UIThread#run()
			 */
			@Override
			public void run() {
				fillMusicCell(0);
				fillMusicCell(1);
				fillMusicCell(2);
			}

			/* (non-Javadoc)
			 * @see com.baidu.music.common.thread.UIThread#onPostRun()
			 */
			@Override
			public void onPostRun() {
				// Ends the full-page indicator started in LocalFragment.onDataLoad.
				localFragment.hideLoading();
				LocalMusicGridAdapter.this.notifyDataSetChanged();
			}

		}.start();
	}
	
	private void fillMusicCell(int position) {

		LocalCellData item = null;
		// An existing item is reused rather than replaced, so a backgroundDrawable fetched earlier
		// survives later reloads.
		if (mItemDatas.containsKey(position)) {
			item = mItemDatas.get(position);
		} else {
			item = new LocalCellData();
			mItemDatas.put(position, item);
		}
		
		item.iconResouceId = mIconIds[position];
		item.bgDefaultResId = mDefaultBgIds[position];
		item.titleName = titles[position];
		// newCount is reset before the controller fills the item, so a stale count does not carry
		// over.
		item.newCount = 0;
		
		switch (position) {
		case 0://我的歌曲
			LocalController.obtainLocalMusicCellData(mContext, item);
			break;
		case 1://我的下载
			LocalController.obtainDownloadCellData(mContext, item);
			break;
		case 2://最近播放
			LocalController.obtainRecentHistoryCellData(mContext, item);
			break;
		}
	}

	/**
	 * @param inEdition  设置当前视图是否正在编辑
	 */
	public void setInEditionMode(boolean inEdition) {
		this.mInEditionMode = inEdition;
	}

	/**
	 * 处理列表单击item事件方法
	 * @param position
	 */
	public void showDetail(int position) {
		//如果在编辑模式,不能点击进入
		if (!mInEditionMode) {
			// In edit mode taps are ignored. Otherwise positions 0, 1 and 2 map to types 8, 9 and
			// 10, which LocalFragment.onCreateNextFragment resolves.
			UIIntentEntry data = new UIIntentEntry();
			Drawable bg;
			switch (position) {
			case 0://我的歌曲
				data.setDataType(8);
				
				// Sends the fetched background if one exists, otherwise the item's default
				// drawable.
				bg = getItem(0).backgroundDrawable;
				if (bg == null) {
					bg = getItem(0).getDefaultDrawable();
				}
				data.setDataExtra(bg);
				break;
			case 1://我的下载
				data.setDataType(9);

				bg = getItem(1).backgroundDrawable;
				if (bg == null) {
					bg = getItem(1).getDefaultDrawable();
				}
				data.setDataExtra(bg);
				break;
			case 2://最近播放
				data.setDataType(10);

				bg = getItem(2).backgroundDrawable;
				if (bg == null) {
					bg = getItem(2).getDefaultDrawable();
				}
				data.setDataExtra(bg);
				break;
			}
			
			localFragment.nextLevel(data);
		}
	}
}
