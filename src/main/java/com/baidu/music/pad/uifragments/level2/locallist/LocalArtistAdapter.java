/*
 * Shows local artists in a grid whose rows hold three cells in portrait and four in landscape,
 * each cell standing for one artist. updateDataModel folds the fragment's artist map into
 * DataModel rows, and getView binds a row through ViewHolder, which owns one ItemHolder per
 * column. Each ItemHolder runs an ImageTask that fetches the artist picture over Wi-Fi and draws
 * it with the shared mParams. Taps turn the cell's flat index back into a row and column to find
 * the artist's song list, which is then opened in the next level or played.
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
import java.util.Set;

public class LocalArtistAdapter extends BaseAdapter {
    private static final String TAG = LocalArtistAdapter.class.getSimpleName();
    private List<DataModel> mData = new ArrayList<DataModel>();

    private LocalListFragment mFragment;

    /**
     * Cells per row, fixed in the constructor. It never exceeds the four stub ids in itemIds.
     */
    private int mColumn;

    /**
     * One params object shared by every ImageTask. Each load sets its mark key just before it
     * calls the image loader.
     */
    private ImageFetcherParams mParams = new ImageFetcherParams.Builder().build();
    // 每列对应的 ViewStub id
    private int[] itemIds = new int[] {R.id.artist_album_list_item_layout_cell_1,
            R.id.artist_album_list_item_layout_cell_2, R.id.artist_album_list_item_layout_cell_3,
            R.id.artist_album_list_item_layout_cell_4 };

    public LocalArtistAdapter(LocalListFragment fragment) {
        mFragment = fragment;
        if (WindowUtil.isLandscape()) {
            mColumn = 4;
        } else {
            mColumn = 3;
        }
        updateDataModel();
    }

    /**
     * Splits the map keys into rows of mColumn cells in the map's iteration order. Each cell holds
     * the first song of that artist, or null when the artist's list is empty. A row is stored only
     * when the next row starts or the loop ends, so the last partial row is kept. Example: with 4
     * columns and 6 artists there are 2 rows, and the second row is filled at cells 0 and 1 and
     * null at cells 2 and 3.
     */
    public void updateDataModel() {
        Map<String, List<LocalData>> map = mFragment.mArtistMap;
        int pos = 0; // 索引顺序号
        DataModel model = null; // 每行数据对象记录了一行的实际数据
        Set<String> it = map.keySet();
        Iterator<String> iterator = it.iterator();
        // The rows are rebuilt from scratch, so calling this again after the map changes does not
        // duplicate rows.
        mData.clear();
        while (iterator.hasNext()) {
            String listKey = iterator.next();
            if (pos % mColumn == 0) {
                if (model != null) {
                    mData.add(model);
                }
                model = new DataModel();
                model.datas = new LocalData[mColumn];
            }
            List<LocalData> list = map.get(listKey);
            model.datas[pos % mColumn] = list.size() == 0 ? null : list.get(0);
            pos++;
        }
        if (model != null) {
            mData.add(model);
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
                    R.layout.artist_album_list_item_layout, null);
            holder = new ViewHolder();
            holder.create(convertView);
            // Scales the newly inflated row to the screen once, before it is reused.
            WindowUtil.resizeRecursively(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.update(position);
        return convertView;
    }

    class ViewHolder {
        // ViewStub
        ItemHolder[] holder;

        /**
         * A null cell hides its view but keeps its space in the row. A filled cell gets the flat
         * index pos * mColumn + i, which obtainDataList later splits back into row and column.
         */
        public void update(int pos) {
            DataModel model = getItem(pos);
            // 更新其每个Item
            for (int i = 0; i < mColumn; i++) {
                if (model.datas[i] == null) {
                    holder[i].hideAll();
                } else {
                    holder[i].showAll();
                    holder[i].update(pos * mColumn + i, model.datas[i]);
                }
            }
        }

        /**
         * Inflates only the first mColumn stubs. In portrait the fourth stub is never inflated, so
         * it adds nothing to the row.
         */
        public void create(View convertView) {
            holder = new ItemHolder[mColumn];
            for (int i = 0; i < mColumn; i++) {
                // ViewStub强制惰性加载 单个item
                ViewStub v = (ViewStub) convertView.findViewById(itemIds[i]);
                if (v != null) {
                    View view = v.inflate();
                    holder[i] = new ItemHolder();
                    holder[i].create(view);
                }
            }
        }
    }

    class ItemHolder implements View.OnClickListener {
        // 专辑封面
        ImageView avatar;
        ImageView imageCover;

        TextView albumName;
        // 歌手
        TextView artistName;
        // 播放按钮
        ImageView playIcon;
        // 整Item对应的View对象
        View group;
        // onClick 点击的实际
        int position;
        // 加载图片
        ImageTask imageTask;

        public void hideAll() {
            group.setVisibility(View.INVISIBLE);
        }

        public void create(View group) {
            this.group = group;
            avatar = (ImageView) group.findViewById(R.id.img_album_item);
            imageCover = (ImageView) group.findViewById(R.id.img_album_item_cover);
            albumName = (TextView) group.findViewById(R.id.txt_album_name);
            artistName = (TextView) group.findViewById(R.id.txt_artist_name);
            // The artist name is shown in albumName instead, so this view is kept hidden.
            artistName.setVisibility(View.GONE);
            playIcon = (ImageView) group.findViewById(R.id.img_album_item_play_icon);
        }

        private void redirectNextFragment(int position) {
      	  LogUtil.d(TAG, "redirectNextFragment .. position = "+position);
            List<LocalData> items = obtainDataList(position);
            UIIntentEntry entry = new UIIntentEntry();
            entry.setDataType(12);
            entry.setDataExtra(items);
            mFragment.nextLevel(entry);
      }
        
        
        /**
         * Plays the artist's whole song list, starting from its first song.
         */
        protected void playArtist(int position) {
				LogUtil.d(TAG, "playArtist .. position = "+position);
        	  List<LocalData> items = obtainDataList(position);
	        mFragment.playLocalMusicList(0, items);
		}
        

    /**
     * Reverses the flat index built in ViewHolder.update. Example: with 3 columns, position 7
     * gives row 2 and column 1. The artist name of that cell is used as the key back into the
     * fragment's artist map.
     */
    private List<LocalData> obtainDataList(int position){
        int row = position / mColumn;
        int column = position % mColumn;
        DataModel model = mData.get(row);
        LocalData localData = model.datas[column];
        String artistName = localData.artistName;
        List<LocalData> items = mFragment.mArtistMap.get(artistName);
        return items;
    	
    }
        public void update(int pos, LocalData data) {
            this.position = pos;
            albumName.setText(data.artistName);
            avatar.setOnClickListener(this);
            imageCover.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            group.setOnClickListener(this);
            loadImage(avatar, data.songName, data.artistName, data.albumName);
        }

        /**
         * Cancels the task still running for this recycled cell, so a picture for the artist it
         * showed before cannot land after the new one.
         */
        private void loadImage(ImageView imageView, String trackTitle, String artist, String album) {
            if (imageTask != null) {
                imageTask.cancel(true);
                imageTask = null;
            }
            imageTask = new ImageTask(imageView, trackTitle, artist, album);
            imageTask.execute();
        }

        public void showAll() {
            group.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Tapping the picture or its cover opens the artist. Tapping the play icon plays the
            // artist.
            switch (v.getId()) {
                // 点击图片 或者封面
                case R.id.img_album_item:
                case R.id.img_album_item_cover:
                    redirectNextFragment(position);
                    break;
                case R.id.img_album_item_play_icon:
                    playArtist(position);
                    break;
            }
        }
    }

    class DataModel {
        LocalData[] datas;
    }
    


    /**
     * 在WiFi下获取歌手图片并加载
     */
    class ImageTask extends AsyncTask<Object, Void, Void> {

        private ImageView imageView;
        public boolean isFinished;
        private String url = "";
        /**
         * url starts empty, so the first load in onPreExecute runs before any picture address is
         * known.
         */
        private String trackTitle, artist, album;

        public ImageTask(ImageView imageView, String trackTitle, String artist, String album) {
            this.imageView = imageView;
            this.trackTitle = trackTitle;
            this.artist = artist;
            this.album = album;
            this.url = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadImage();
        }

        @Override
        protected Void doInBackground(Object... params) {
            if (!isFinished && NetworkUtil.isNetworkConnected()) {
                if (NetworkUtil.isWifi(BaseApplication.getAppContext())) {
                    LyricPic picinfo = LyricPicController.getLyricPic("", artist);
                    if(picinfo != null){
                    	url = picinfo.getArtistPic();
                    }
                }
            }
            isFinished = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void object) {
            super.onPostExecute(object);
            // Loads a second time, now with the url found in the background, or still empty if no
            // lookup was made.
            loadImage();
        }

        private void loadImage() {
            mParams.setMarkKey(1, artist);
            ImageFetcherUseHelper.loadImage(url, imageView, mParams);
        }
    }
   
    
}
