/*
 * Feeds an artist's song list into a list view, with one row per Music showing title, artist and
 * album, a favourite mark, a download button and a divider. getView inflates a row once and keeps
 * a ViewHolder in its tag. Each bind stores the row position in the holder, so a click on a
 * recycled row acts on the song it shows now. The header's play button reads the same list through
 * getMusicList.
 */
package com.baidu.music.pad.uifragments.level3.artistdetail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

import java.util.List;

public class ArtistMusicListAdapter extends BaseAdapter {

    private static final String TAG = ArtistMusicListAdapter.class.getSimpleName();

    /**
     * The list passed to the constructor is kept as is; getMusicList hands out this same
     * reference, and row taps play it.
     */
    private List<Music> mMusicList;
    private Activity mActivity;

    public ArtistMusicListAdapter(Activity activity, final List<Music> musicList) {
        mMusicList = musicList;
        mActivity = activity;
    }

    public List<Music> getMusicList() {
        return mMusicList;
    }

    @Override
    public int getCount() {
        return CollectionUtil.isEmpty(mMusicList) ? 0 : mMusicList.size();
    }

    @Override
    public Music getItem(int position) {
        // Returns null whenever CollectionUtil.isAvailable rejects the position, and both row
        // methods check for null before using the item.
        return !CollectionUtil.isAvailable(mMusicList, position) ? null : mMusicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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

    /**
     * An inner class, so it reads the adapter's list and getItem directly.
     */
    private class ViewHolder implements View.OnClickListener {

        private View mLayout;
        private TextView mTxtMusic;
        private TextView mTxtAlbum;
        private TextView mTxtArtist;
        private View mImgDownload;
        private View mImgFavorite;
        private View mViewLine;
        private int mPosition;

        public View create() {
            Context context = BaseApplication.getAppContext();
            // The row is inflated with the application context and no parent, then passed through
            // WindowUtil.resizeRecursively before its child views are looked up.
            View view = LayoutInflater.from(context).inflate(R.layout.common_topic_list_item_layout, null);
            WindowUtil.resizeRecursively(view);
            mLayout = view.findViewById(R.id.common_topic_list_item_layout);
            mTxtMusic = (TextView) view.findViewById(R.id.common_topic_list_item_txt_music_title);
            mTxtAlbum = (TextView) view.findViewById(R.id.common_topic_list_item_txt_album);
            mTxtArtist = (TextView) view.findViewById(R.id.common_topic_list_item_txt_artist);
            mImgDownload = view.findViewById(R.id.common_topic_list_item_ic_download);
            mImgDownload.setOnClickListener(this);
            mImgFavorite = view.findViewById(R.id.common_topic_list_item_ic_favorite);
            mImgFavorite.setOnClickListener(this);
            mViewLine = view.findViewById(R.id.common_topic_list_line);
            // The whole row, the download icon and the favourite icon all go to onClick, which
            // tells them apart by identity.
            mLayout.setOnClickListener(this);
            return view;
        }

        public void update(int position) {
            // Saved so onClick later looks up the song this row shows now.
            mPosition = position;

            Music music = getItem(position);
            if (music != null) {
                Context context = BaseApplication.getAppContext();
                // Favourite state is read again on every bind, because a recycled row may have
                // shown a different song.
                boolean isFav = FavoriteController.isFaved(context, music.getSongId(), music.mMusicInfoDbId);
                mImgFavorite.setSelected(isFav);
                
                LogUtil.d(TAG, "update position[" + position + "] music = " + music.toString());
                mTxtMusic.setText(music.mTitle);
                mTxtArtist.setText(music.mArtist);
                mTxtAlbum.setText(music.mAlbumTitle);

                // Reset to visible first because a recycled row may have been the last one; with 5
                // songs only position 4 hides its divider.
                mViewLine.setVisibility(View.VISIBLE);
                if (position == getCount() - 1) {
                    mViewLine.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            Music item = getItem(mPosition);
            LogUtil.d(TAG, "onItemClick item : " + item);
            if (item != null) {
                if (mImgDownload == view) {
                    AudioDownloadHelper.download(item);
                } else if (mLayout == view) {
                    // A row tap plays the whole artist list, starting at this row's position.
                    AudioPlayHelper.playMusicList(mPosition, mMusicList);
                } else if (mImgFavorite == view) {
                    // Each tap makes a new FavoriteController with the adapter's activity and
                    // gives toggleFavorite the icon along with the song.
                    FavoriteController favor = new FavoriteController(mActivity);
                    favor.toggleFavorite(mImgFavorite, item);
                }
            }

        }
    }
}
