/*
 * Binds each Playlist to one row of playlist_item_layout through a view holder that the base
 * adapter creates for each row. create() looks up the row's views once and makes the play button
 * and cover image clickable. update() writes the item's tags, title, listen and collect counts and
 * loads its picture. A click on the play button plays the whole list by its numeric id, and a
 * click on the cover opens the next level in the owning PlaylistFragment. Both clicks act on the
 * item last passed to update().
 */
package com.baidu.music.pad.uifragments.level1.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.model.Playlist;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.adapter.BaseViewHolderAdapter;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.List;

public class PlaylistAdapter extends BaseViewHolderAdapter<Playlist, PlaylistAdapter.PlaylistViewHolder> {

    private PlaylistFragment mFragment;
    private List<Playlist> mDataList;

    /**
     * The fragment supplies the context for the base adapter through getActivity(), which is read
     * at construction time. The fragment is kept so that cover clicks can call its nextLevel().
     */
    public PlaylistAdapter(PlaylistFragment fragment, List<Playlist> list) {
        super(fragment.getActivity(), R.layout.playlist_item_layout, list);
        mFragment = fragment;
        mDataList = list;
    }

    @Override
    public PlaylistAdapter.PlaylistViewHolder getViewHolder() {
        return new PlaylistViewHolder(this);
    }

    public class PlaylistViewHolder extends ViewHolder implements View.OnClickListener {

        ImageView mBtnPlay;
        ImageView mPicture;
        ImageView mPictureCover;
        TextView mTagName;
        TextView mTitleName;
        TextView mListenCount;
        TextView mLikeCount;

        // 添加通用ImageFetcherParams,减少new 次数
        ImageFetcherParams mParams = new ImageFetcherParams.Builder().setMemoryCache(true).build();

        public PlaylistViewHolder(BaseViewHolderAdapter adapter) {
            super(adapter);
        }

        @Override
        public void create(int position, View convertView, ViewGroup parent) {
            mBtnPlay = (ImageView)convertView.findViewById(R.id.playlist_play);
            mPicture = (ImageView)convertView.findViewById(R.id.playlist_display);
            mPictureCover = (ImageView)convertView.findViewById(R.id.playlist_display_cover);
            mTagName = (TextView)convertView.findViewById(R.id.playlist_title_tag);
            mTitleName = (TextView)convertView.findViewById(R.id.playlist_title);
            mListenCount = (TextView)convertView.findViewById(R.id.playlist_listen_count);
            mLikeCount = (TextView)convertView.findViewById(R.id.playlist_love_count);
            mBtnPlay.setOnClickListener(this);
            mPictureCover.setOnClickListener(this);
        }

        /**
         * The item this holder shows, set only by update() with a non-null object. Clicks read it,
         * so a click before the first update does nothing.
         */
        Playlist mItem;

        @Override
        public void update(int position, Object obj) {
            // A null object leaves the previous item, texts and picture in place, so a reused row
            // keeps showing its old data.
            if (obj != null) {
                mItem = (Playlist)obj;
                mTagName.setText(mItem.mTags);
                mTitleName.setText(mItem.mTitle);
                mListenCount.setText(mItem.mListenNum);
                mLikeCount.setText(mItem.mCollectNum);
                ImageFetcherUseHelper.loadImage(mItem.mImageUrl, mPicture, mParams);
            }
        }

        private void playAll() {
            if (mItem != null) {
                // mId is a string, so an id that is not a plain integer makes parseInt throw
                // NumberFormatException here.
                AudioPlayHelper.playPlaylist(Integer.parseInt(mItem.mId));
            }
        }

        private void goDetail() {
            if (mItem != null) {
                // Builds an entry that carries the whole Playlist as its extra and hands it to the
                // fragment to open the next level.
                UIIntentEntry entry = new UIIntentEntry();
                entry.setDataType(16);
                entry.setDataExtra(mItem);
                mFragment.nextLevel(entry);
            }
        }

        @Override
        public void onClick(View v) {
            // Ids other than the two registered in create() fall through without any action.
            switch (v.getId()) {
                case R.id.playlist_play:
                    playAll();
                    break;
                case R.id.playlist_display_cover:
                    goDetail();
                    break;
            }
        }
    }

}
