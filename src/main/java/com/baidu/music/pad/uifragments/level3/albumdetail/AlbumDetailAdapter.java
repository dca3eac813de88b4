/*
 * Backs the album's track list: each row shows one Music from the album's items, and rows are
 * recycled through a ViewHolder stored as the row view's tag. getView creates a holder's view only
 * for new rows, then rebinds every row with update, which records the position and refreshes the
 * texts and favourite state. The same holder handles clicks on the row, the download icon and the
 * favourite icon, looking the track up again from the stored position at click time.
 */
package com.baidu.music.pad.uifragments.level3.albumdetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

public class AlbumDetailAdapter extends BaseAdapter {

    private static final String TAG = AlbumDetailAdapter.class.getSimpleName();

    private Album mAlbum;
    private Activity mActivity;


    public AlbumDetailAdapter(Activity activity, Album album){
        mAlbum = album;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // Zero rows when BaseObject.isAvailable rejects the album or its item list is null.
        return BaseObject.isAvailable(mAlbum) && mAlbum.mItems != null ? mAlbum.mItems.size() : 0;
    }

    @Override
    public Music getItem(int position) {
        // Negative or out-of-range positions give null, e.g. position 5 of a 5-track album, so
        // callers must null-check.
        return BaseObject.isAvailable(mAlbum) && position >= 0 && position < mAlbum.getItems().size() ? mAlbum.mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a row with no recycled view is inflated; a recycled one brings its holder back
        // through the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = holder.create();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Rebinding runs for new and recycled rows alike so a reused view shows the track at its
        // current position.
        holder.update(position);

        return convertView;
    }

    /**
     * Holds one row's views and is the click listener for the row and its two icons.
     */
    private class ViewHolder implements View.OnClickListener {

        private View mLayout;
        private View mViewLine;
        private View mImgFavorite;
        private View mImgDownload;
        private TextView mTxtArtist;
        private TextView mTxtMusic;
        private TextView mTxtAlbum;
        /**
         * Set by update; onClick reads it so a recycled row acts on the track it currently shows.
         */
        private int mPosition;


        public View create() {
            View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.common_topic_list_item_layout,null);
            WindowUtil.resizeRecursivelyWithPadding(view);

            mLayout = view.findViewById(R.id.common_topic_list_item_layout);
            mTxtMusic = (TextView) view.findViewById(R.id.common_topic_list_item_txt_music_title);
            mTxtArtist = (TextView) view.findViewById(R.id.common_topic_list_item_txt_artist);
            mTxtAlbum = (TextView) view.findViewById(R.id.common_topic_list_item_txt_album);
            mImgDownload = view.findViewById(R.id.common_topic_list_item_ic_download);
            mImgDownload.setOnClickListener(this);
            mImgFavorite = view.findViewById(R.id.common_topic_list_item_ic_favorite);
            mImgFavorite.setOnClickListener(this);
            mViewLine = view.findViewById(R.id.common_topic_list_line);

            mLayout.setOnClickListener(this);

            return view;
        }

        public void update(int position){
            mPosition = position;
            Music music = getItem(position);
            // For a null track the texts and favourite state from the row's previous binding stay
            // as they were.
            if(music != null){
                // The favourite icon's selected state mirrors FavoriteController.isFaved for this
                // song id and database id.
                boolean isFav = FavoriteController.isFaved(BaseApplication.getAppContext(), music.getSongId(), music.mMusicInfoDbId);
                mImgFavorite.setSelected(isFav);
                mTxtMusic.setText(music.mTitle);
                mTxtArtist.setText(music.mArtist);
                mTxtAlbum.setText(music.mAlbumTitle);
            }
        }

        @Override
        public void onClick(View v) {
            Music item = getItem(mPosition);
            LogUtil.d(TAG, "onItemClick item : " + item);
            if (item != null) {
                // Views are matched by identity against this holder's fields, so a click from any
                // other view does nothing.
                if (mImgDownload == v) {
                    AudioDownloadHelper.download(item);
                } else if (mLayout == v) {
                    // Tapping the row plays the whole album starting at this track's index.
                    AudioPlayHelper.playAlbum(mPosition, mAlbum);
                } else if(mImgFavorite == v){
                    // A new FavoriteController bound to the activity is made per click and given
                    // the icon view and the track.
                    FavoriteController controller = new FavoriteController(mActivity);
                    controller.toggleFavorite((View)mImgFavorite, item);
                }
            }
        }
    }
}
