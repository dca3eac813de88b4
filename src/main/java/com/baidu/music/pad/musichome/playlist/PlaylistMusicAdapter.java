/*
 * Binds the owning fragment's mMusicDatas to list rows showing album, artist and song names, a
 * check box that appears in edit mode, and optional favourite and download buttons. Each row view
 * gets its position as a tag and the fragment as click and long-click listener, which sends row
 * clicks back into the fragment's edit and playback logic. A cached ViewHolder per row view
 * handles the favourite and download buttons itself, using the same position tag to find the song.
 */
package com.baidu.music.pad.musichome.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;
import com.baidu.music.pad.musichome.locallist.LocalData;

/**
 * Playlist song list Adapter
 * 
 */
public class PlaylistMusicAdapter extends BaseAdapter {

    /**
     * The fragment owns the data: counts and items are read straight from its mMusicDatas, so the
     * adapter holds no copy and must be notified after each change.
     */
    private final AbstractPlaylistFragment mLocalMusicListFragment;
    private int mLayoutId;

    public PlaylistMusicAdapter(AbstractPlaylistFragment localMusicListFragment, int layoutId) {
        mLocalMusicListFragment = localMusicListFragment;
        mLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs every bind through the fragment's log method.
        mLocalMusicListFragment.log("TEST MEASURE: local list getView.... position = " + position);

        ViewHolder viewHolder;  
        // A new row view is inflated and its children looked up once; recycled views reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder(this);
            convertView = LayoutInflater.from(mLocalMusicListFragment.getActivity()).inflate(
                    mLayoutId, null);
            viewHolder.mView = convertView;
            viewHolder.mLineView = convertView.findViewById(R.id.item_content_line);

            WindowUtil.resizeRecursivelyWithPadding(convertView);
            
            viewHolder.mAlbumName = (TextView) convertView.findViewById(R.id.item_content_album_name);
            viewHolder.mArtistName = (TextView) convertView.findViewById(R.id.item_content_artist_name);
            viewHolder.mSongName = (TextView) convertView.findViewById(R.id.item_content_song_name);
            viewHolder.mSelecter = (ImageView) convertView.findViewById(R.id.item_content_check);
            viewHolder.mBtnDownload = (ImageButton)convertView.findViewById(R.id.item_content_btn_download);
            viewHolder.mBtnFavorite = (ImageButton)convertView.findViewById(R.id.item_content_btn_favorite);
            convertView.setTag(viewHolder);  
        } else {
            viewHolder = (ViewHolder)convertView.getTag(); 
        }
        
        LocalData item = this.getItem(position);
        
        if (item != null) {
            // Recycled views are rebound with their new position, so clicks always point at the
            // row currently shown.
            viewHolder.mView.setTag(R.id.position, position);
            viewHolder.mView.setOnClickListener(mLocalMusicListFragment);
            viewHolder.mView.setOnLongClickListener(mLocalMusicListFragment);
            
            // information
            viewHolder.mAlbumName.setText(item.albumName);
            viewHolder.mArtistName.setText(item.artistName);
            viewHolder.mSongName.setText(item.songName);
            viewHolder.mLineView.setVisibility(View.VISIBLE);
            
            // The favourite and download buttons may be absent from the row layout, so each is
            // configured only when found.
            if(viewHolder.mBtnFavorite != null){
            	viewHolder.mBtnFavorite.setSelected(item.isFav);
            	viewHolder.mBtnFavorite.setTag(R.id.position, position);
            	viewHolder.mBtnFavorite.setOnClickListener(viewHolder);
            }
            
            if(viewHolder.mBtnDownload != null){
            	viewHolder.mBtnDownload.setTag(R.id.position, position);
            	viewHolder.mBtnDownload.setOnClickListener(viewHolder);
            }
            
            // The check box is shown only in edit mode, but its checked state is set in both modes
            // from isSelected.
            if (viewHolder.mSelecter != null) {
                if (item.inEditMode) {
                    viewHolder.mSelecter.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mSelecter.setVisibility(View.GONE);
                }

                viewHolder.mSelecter.setSelected(item.isSelected);
            }
        }
        
        return convertView;
    }

    @Override
    public int getCount() {
        // Reports 0 rows after the fragment's onDestroy has set the list to null.
        return mLocalMusicListFragment.mMusicDatas != null ? mLocalMusicListFragment.mMusicDatas.size() : 0;
    }

    @Override
    public LocalData getItem(int position) {
        // Positions at or beyond the list size yield null, which getView treats as an empty row.
        if (mLocalMusicListFragment.mMusicDatas.size() == 0 ||
                position >= mLocalMusicListFragment.mMusicDatas.size()) {
            return null;
        }
        return mLocalMusicListFragment.mMusicDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }
    
    
    
    /**
     * Holds a row's child views and handles its favourite and download buttons, looking the song
     * up through the adapter by the position tag.
     */
    static class ViewHolder implements View.OnClickListener {  
        View mView;
        
        TextView mAlbumName;
        TextView mArtistName;
        TextView mSongName;
        
        ImageView mSelecter;
        
        ImageView mBtnDownload;
        ImageView mBtnFavorite;
        
        View mLineView;
        
        private PlaylistMusicAdapter mAdapter;
        
        public ViewHolder(PlaylistMusicAdapter adapter){
        	this.mAdapter = adapter;
        }

		@Override
		public void onClick(View v) {
			// The tag is set in getView for both buttons, so it always holds the row's current
			// position.
			int position = (Integer) v.getTag(R.id.position);
			if(v == mBtnFavorite){
				LocalData data = mAdapter.getItem(position);
				// Toggles the song's favourite state through FavoriteController, passing the
				// button so its shown state can follow.
				FavoriteController.toggleFavorite(mBtnFavorite,data.convert());
			}else if(v == mBtnDownload){
				LocalData data = mAdapter.getItem(position);
				// Queues a download by song id.
				DownloadController.getInstance(mAdapter.mLocalMusicListFragment.getActivity()).addDownload(data.songId);
			}
		}  
    }  
}
