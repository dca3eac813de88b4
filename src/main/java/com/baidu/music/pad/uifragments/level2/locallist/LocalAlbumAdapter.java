/*
 * Grid adapter for local albums. The fragment's mAlbumMap is flattened into rows of mColumn cells,
 * each cell holding the first song of one map entry. Each row view inflates one ItemHolder per
 * column from ViewStubs. A cell shows the album name and a cover loaded by an ImageTask. Tapping
 * the cover or its overlay opens the entry's song list at the next level, and tapping the play
 * icon plays it from the first song. getView reads only mData, so rows must be rebuilt with
 * updateDataModel after mAlbumMap changes.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.LyricPic;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.playview.lyric.LyricPicController;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.AsyncTask;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 本地专辑适配器
 * 
 */
public class LocalAlbumAdapter extends BaseAdapter {

	private final static String TAG = LocalAlbumAdapter.class.getSimpleName();

	/** 数据 */
	private List<DataModel> mData = new ArrayList<DataModel>();
	/** 显示参数 */
	private ImageFetcherParams mParams = new ImageFetcherParams.Builder().build();
	/** fragment对象 */
	private LocalListFragment mFragment;
	/** resource id **/
	private int[] itemIds = {
			R.id.artist_album_list_item_layout_cell_1,
			R.id.artist_album_list_item_layout_cell_2,
			R.id.artist_album_list_item_layout_cell_3,
			R.id.artist_album_list_item_layout_cell_4,
	};
	/**
	 * Fixed at construction from orientation: 4 columns in landscape, 3 in portrait; only the
	 * first mColumn stub ids in itemIds are used.
	 */
	private int mColumn;

	public LocalAlbumAdapter(LocalListFragment fragment) {
		mFragment = fragment;
		if(WindowUtil.isLandscape()) {
			mColumn = 4;
		} else {
			mColumn = 3;
		}
		updateDataModel();
	}

	public void updateDataModel() {
		Map<String, List<LocalData>> map = mFragment.mAlbumMap;
		int pos = 0;
		DataModel dataModel = null;
		Iterator<String> it = map.keySet().iterator();
		
		// Cleared before regrouping, so repeated calls replace the rows instead of appending to
		// them.
		mData.clear();
		while (it.hasNext()) {
			String key = it.next();
			// A new row starts at every multiple of mColumn, and the previous full row is stored.
			// Example with 4 columns and 6 entries: positions 0–3 fill row 0, 4–5 fill row 1, and
			// row 1's slots 2 and 3 stay null, which update later hides.
			if (pos % mColumn == 0) {
				if (dataModel != null) {
					mData.add(dataModel);
				}
				dataModel = new DataModel();
				dataModel.datas = new LocalData[mColumn];
			}
			List<LocalData> sublist = map.get(key);
			// An entry with no songs leaves its cell null, so the cell is hidden but still takes a
			// grid slot.
			if(sublist.size() == 0) {
				dataModel.datas[pos % mColumn] = null;
			} else {
				dataModel.datas[pos % mColumn] = sublist.get(0);
			}
			pos++;
		}
		// Adds the last, possibly partial, row; an empty map leaves mData empty.
		if (dataModel != null) {
			mData.add(dataModel);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public DataModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
					R.layout.artist_album_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.create(convertView);
			// Resized after the stubs are inflated, so the inflated cells are scaled too.
			WindowUtil.resizeRecursively(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.update(position);
		return convertView;
	}

	class ViewHolder {
		ItemHolder[] holder;

		public void update(int position) {
			DataModel dataModel = getItem(position);
			for (int i = 0; i < mColumn; i++) {
				if(dataModel.datas[i] == null) {
					holder[i].hideAll();
				} else {
					holder[i].showAll();
					// Passes the flat index across the grid, which obtainDataList later splits
					// back into row and column.
					holder[i].update(mColumn * position + i, dataModel.datas[i]);
				}
			}
		}

		public void create(View convertView) {
			holder = new ItemHolder[mColumn];
			for (int i = 0; i < mColumn; i++) {
				ViewStub holdView = (ViewStub) convertView
						.findViewById(itemIds[i]);
				// A missing stub leaves that column's holder null.
				if(holdView == null) {
					continue;
				}
				View view = holdView.inflate();
				holder[i] = new ItemHolder();
				holder[i].create(view);
			}
		}
	}

	class DataModel {
		LocalData[] datas;
	}

	/***
	 * 每个单元格包含的控件
	 * 
	 */
	class ItemHolder implements View.OnClickListener {

		/** 包含所有控件的容器 */
		View group;
		/** 专辑图片 */
		ImageView avatar;
		/** 专辑图片上的遮罩 */
		ImageView imageCover;
		/** 专辑名字 */
		TextView albumName;
		/** 歌手名字 */
		TextView artistName;
		/**播放专辑*/
		ImageView playIcon;
		/**获取图片任务*/
		ImageTask imageTask;
		/**被点的位置*/
		int position;
		
		public void hideAll() {
			group.setVisibility(View.INVISIBLE);
		}

		public void create(View view) {
			group = view;
			avatar = (ImageView) view.findViewById(R.id.img_album_item);
			imageCover = (ImageView) view.findViewById(R.id.img_album_item_cover);
			albumName = (TextView) view.findViewById(R.id.txt_album_name);
			artistName = (TextView) view.findViewById(R.id.txt_artist_name);
			artistName.setVisibility(View.GONE);
			playIcon = (ImageView) view.findViewById(R.id.img_album_item_play_icon);
		}

		/**
		 * 跳转到专辑详情
		 * @param position
		 */
		private void redirectNextFragment(int position) {
			LogUtil.d(TAG, "redirectNextFragment .. position = "+position);
			List<LocalData> datas = obtainDataList(position);
			UIIntentEntry intent = new UIIntentEntry();
			intent.setDataType(11);
			intent.setDataExtra(datas);
			mFragment.nextLevel(intent);
		}
		
		/*
		 * 播放专辑
		 * @param position
		 */
		protected void playAlbum(int position) {
			LogUtil.d(TAG, "playAlbum .. position = "+position);
			List<LocalData> datas = obtainDataList(position);
			mFragment.playLocalMusicList(0, datas);
		}
		
		/**
		 * 取出data数据
		 * @param position
		 * @return
		 */
		private List<LocalData> obtainDataList(int position) {
			// Reverses the flat index: with 4 columns, position 6 gives row 1 and index 2.
			int row = position / mColumn;
			int index = position % mColumn;
			DataModel dataModel = mData.get(row);
			// The song list is looked up in mAlbumMap by the cell song's albumName.
			String key = dataModel.datas[index].albumName;
			List<LocalData> datas = mFragment.mAlbumMap.get(key);
			return datas;
		}

		public void update(int pos, LocalData datas) {
			position = pos;
			albumName.setText(datas.albumName);
			avatar.setOnClickListener(this);
			imageCover.setOnClickListener(this);
			playIcon.setOnClickListener(this);
			group.setOnClickListener(this);
			loadImage(avatar, datas.songName, datas.artistName, datas.albumName);
		}

		/**
		 * 网络加载图片,使用自定义AsyncTask加载图片，防止重用
		 * @param imageView
		 * @param trackTitle
		 * @param artist
		 * @param album
		 */
		private void loadImage(ImageView imageView, String trackTitle, String artist,
			     String album)
		{
			// A recycled cell cancels its previous image task before a new one targets the same
			// ImageView.
			if(imageTask != null ) {
				imageTask.cancel(true);
				imageTask = null;
			}
			imageTask = new ImageTask(imageView,trackTitle,artist,album);
			imageTask.execute();
		}
		
		public void showAll() {
			group.setVisibility(View.VISIBLE);			
		}

		@Override
		public void onClick(View v) {
			// Only the cover, its overlay and the play icon are matched; clicks from other views
			// fall through with no action.
			switch (v.getId()) {
				case R.id.img_album_item:
				case R.id.img_album_item_cover:
					redirectNextFragment(position);
					break;
					
				case R.id.img_album_item_play_icon:
					playAlbum(position);
					break;
			}
			
		}
	}

	/**
	 * 网络请求
	 * 
	 */
	class ImageTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Set when the background step ends; while it is true, doInBackground skips the online
		 * lookup.
		 */
		public boolean isFinished;
		private String url;
		private ImageView imageView;
		private String trackTitle;
		private String artist;
		private String album;
		
		/**
		 * @param imageView 设置图片的imageview
		 * @param trackTitle 歌名
		 * @param artist 歌手
		 * @param album 专辑
		 */
		public ImageTask(ImageView imageView,String trackTitle,String artist,
			     String album)
		{
			this.imageView = imageView;
			this.trackTitle = trackTitle;
			this.artist = artist;
			this.album = album;
			// Stays as set here unless the online lookup finds album art, so the pre-execute load
			// and any offline load use this value.
			url = "";
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//首先使用专辑的本地图片
			loadImage();
		}

		@Override
		protected Void doInBackground(Object... params) {
			//仅在联网且为wifi时获取在线图片
			if(!isFinished&&NetworkUtil.isNetworkConnected()&&NetworkUtil.isWifi(BaseApplication.getAppContext())) {
				// A null result, or one without songInfo, leaves url unchanged.
				LyricPic lyricPic = LyricPicController.getLyricPic(trackTitle, artist);	
				if(lyricPic != null && lyricPic.songInfo != null) {
					url = lyricPic.getAlbumPic();	
				}
			}
			isFinished = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//设置该专辑的本地图片或者在线大图片
			loadImage();
		}
		
		private void loadImage() {
			// Every cell shares the single mParams object, so mark key 2 is overwritten with this
			// task's album just before each load.
			mParams.setMarkKey(2, album);
			ImageFetcherUseHelper.loadImage(url, imageView, mParams);
		}
	}
}
