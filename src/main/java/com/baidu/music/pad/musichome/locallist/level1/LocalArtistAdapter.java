/*
 * Shows local artists as a grid packed into list rows. Each row holds mColumn cells, and each cell
 * shows the first song of one artist from the fragment's mArtistMap. updateDataModel packs the map
 * into DataModel rows. getView inflates a row whose ViewStubs become ItemHolder cells, and each
 * cell starts an ImageTask for its picture. A cell keeps a flat index (row * mColumn + column),
 * which click handling turns back into the artist's full song list, either to open the next level
 * or to play it. Rows are built only when updateDataModel runs, so it must run again after
 * mArtistMap changes.
 */
package com.baidu.music.pad.musichome.locallist.level1;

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
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.pad.playview.lyric.LyricPicController;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.AsyncTask;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalArtistAdapter extends BaseAdapter {
    
    private static final String TAG = LocalArtistAdapter.class.getSimpleName();
    
    /**
     * One entry per grid row, rebuilt by updateDataModel; getCount, getItem and obtainDataList all
     * index into it.
     */
    private List<DataModel> mData = new ArrayList<DataModel>();
    
    private LocalListFragment mFragment;
    
    /**
     * Fixed once in the constructor from the current orientation and used for packing, cell
     * creation and index math alike.
     */
    private int mColumn;
    /**
     * 用于图片下载的参数
     */
    private ImageFetcherParams mParams = new ImageFetcherParams.Builder()
    .build();
    
    
    
    /**
     * ViewStub ids of the row layout, one per column; only the first mColumn are inflated, so the
     * four entries cover the landscape maximum.
     */
    private int[] itemIds = {
            R.id.artist_album_list_item_layout_cell_1,
            R.id.artist_album_list_item_layout_cell_2,
            R.id.artist_album_list_item_layout_cell_3,
            R.id.artist_album_list_item_layout_cell_4
    };
    
    public LocalArtistAdapter(LocalListFragment fragment) {
        mFragment = fragment;
        if (WindowUtil.isLandscape()) {
            mColumn = 4;
        } else {
            mColumn = 3;
        }
        // Rows are built here so the adapter already has a count before the list first asks for
        // one.
        updateDataModel();
    }
    
    /**
     * 更新 MODEL
     */
    public void updateDataModel() {
        // Packs artists row by row in the map's key iteration order; for example, with 3 columns
        // and 7 artists, keys 0-2 fill row 0, keys 3-5 fill row 1, and key 6 fills datas[0] of row
        // 2, leaving datas[1] and datas[2] null.
        Map<String, List<LocalData>> artistMap = mFragment.mArtistMap;
        Iterator<String> iterator = artistMap.keySet().iterator();
        DataModel model = null;
        int pos = 0;
        // Clearing first makes repeated calls replace the rows instead of appending to them.
        mData.clear();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (pos % mColumn == 0) {
                if (model != null) {
                    mData.add(model);
                }
                // A new row starts every mColumn keys; the row just finished is stored first, and
                // on the first key model is still null.
                model = new DataModel();
                model.datas = new LocalData[mColumn];
            }
            List<LocalData> list = artistMap.get(key);
            // An artist with an empty list leaves a null cell, which ViewHolder.update hides like
            // the padding cells of the last row.
            model.datas[pos % mColumn] = list.size() == 0 ? null : list.get(0);
            pos++;
        }
        // Stores the last, possibly partial, row; an empty map leaves mData empty.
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
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            // The row is inflated without a parent and its stubs are expanded in create before
            // resizing, so the resize also reaches the cell views.
            view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.artist_album_list_item_layout, null);
            holder = new ViewHolder();
            holder.create(view);
            WindowUtil.resizeRecursively(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    class DataModel {
        LocalData[] datas;
    }

    class ViewHolder {
        ItemHolder[] holder;
        
        /**
         * Binds every column of the row; for example, row 2, column 1 with 3 columns gets flat
         * index 2 * 3 + 1 = 7.
         */
        public void update(int position) {
            DataModel model = getItem(position);
            for (int i=0; i<mColumn; i++){
                if (model.datas[i] == null) {
                    holder[i].hideAll();
                } else {
                    holder[i].showAll();
                    holder[i].update((position*mColumn + i), model.datas[i]);
                }
            }
        }
        
        /**
         * Stubs are inflated once per new row view, so a recycled row reuses its ItemHolders and
         * only rebinds them.
         */
        public void create(View view) {
            holder = new ItemHolder[mColumn];
            for (int i=0;i<mColumn;i++){
                ViewStub viewStub = (ViewStub) view.findViewById(itemIds[i]);
                if (viewStub != null) {
                    View itemView = viewStub.inflate();
                    holder[i] = new ItemHolder();
                    holder[i].create(itemView);
                }
            }
        }
    }
    
    class ItemHolder implements View.OnClickListener{
        ImageView avatar;
        ImageView imageCover;
        TextView albumName;
        TextView artistName;
        ImageView playIcon;
        View group;
        int position;
        ImageTask imageTask;
        
        public void hideAll() {
            group.setVisibility(View.INVISIBLE);
        }
        
        public void create(View view) {
            group = view;
            avatar = (ImageView) view.findViewById(R.id.img_album_item);
            imageCover = (ImageView) view.findViewById(R.id.img_album_item_cover);
            albumName = (TextView) view.findViewById(R.id.txt_album_name);
            artistName = (TextView) view.findViewById(R.id.txt_artist_name);
            // The artist-name view stays hidden; the artist's name is shown in albumName by
            // update.
            artistName.setVisibility(View.GONE);
            playIcon = (ImageView) view.findViewById(R.id.img_album_item_play_icon);
        }
        
        private void redirectNextFragment(int position) {
            LogUtil.d(TAG, "redirectNextFragment .. position = " + position);
            List<LocalData> list = obtainDataList(position);

            UIIntentEntry intent = new UIIntentEntry();
            intent.setDataType(12);
            intent.setDataExtra(list);
            mFragment.nextLevel(intent);
        }
        
        protected void playArtist(int position) {
            LogUtil.d(TAG, "playArtist .. position = " + position);
            List<LocalData> list = obtainDataList(position);

            // Plays the artist's whole list starting from its first song.
            mFragment.playLocalMusicList(0, list);
        }
        
        /**
         * Reverses the flat index; for example, 7 with 3 columns gives row 7 / 3 = 2 and column 7
         * % 3 = 1. The cell's artistName is then looked up in mArtistMap, so the full list comes
         * back only when that name equals the map key.
         */
        private List<LocalData> obtainDataList(int position) {

            int x = position / mColumn;
            int y = position % mColumn;

            DataModel datamodel = mData.get(x);

            String keyArtist = datamodel.datas[y].artistName;

            List<LocalData> list = mFragment.mArtistMap.get(keyArtist);
            return list;
        }
        
        /**
         * Called on every bind, so a recycled cell takes the new flat index, listeners and picture
         * request.
         */
        public void update(int position,LocalData info) {
            this.position = position;
            albumName.setText(info.artistName);
            avatar.setOnClickListener(this);
            imageCover.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            group.setOnClickListener(this);

            loadImage(avatar, info.songName, info.artistName, info.albumName);
        }
        
        private void loadImage(ImageView image, String name, String artistName,
                String albumName) {
            // Cancels the task of the cell's previous binding so that a recycled cell does not
            // keep loading the old artist's picture.
            if (imageTask != null) {
                imageTask.cancel(true);
                imageTask = null;
            }
            imageTask = new ImageTask(image, name, artistName, albumName);
            imageTask.execute();
        }
        
        public void showAll() {
            group.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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

    
    
    /**
     * Sets the picture twice. onPreExecute loads with an empty url right away, and onPostExecute
     * loads again with whatever url the background lookup found.
     */
    class ImageTask extends AsyncTask<Object, Void, Void> {

        private ImageView imageView;

        private String trackTitle;

        private String artist;

        private String album;

        private String url;

        /**
         * Set after the background step runs once, so that step never repeats its lookup.
         */
        public boolean isFinished;

        public ImageTask(ImageView imageView, String trackTitle,
                String artist, String album) {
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
            // The picture lookup runs only when the network is connected over Wi-Fi; otherwise url
            // stays empty and the second load matches the first.
            if (!isFinished && NetworkUtil.isNetworkConnected() && NetworkUtil.isWifi(BaseApplication.getAppContext())) {
                LyricPic lyricPic = LyricPicController.getLyricPic(
                        trackTitle, artist);
                if (lyricPic != null && lyricPic.songInfo != null) {
                    // Only a pic type of 1 sets the url; any other type keeps the empty url.
                    if (lyricPic.songInfo.picType.intValue() == 1) {
                        url = lyricPic.songInfo.picLink;
                    }
                }

            }
            isFinished = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadImage();
        }

        private void loadImage() {
            // mParams is shared, so the mark key is set to this task's artist right before each
            // load and not at construction.
            mParams.setMarkKey(1, artist);
            ImageFetcherUseHelper.loadImage(url, imageView, mParams);
        }

    }
}
