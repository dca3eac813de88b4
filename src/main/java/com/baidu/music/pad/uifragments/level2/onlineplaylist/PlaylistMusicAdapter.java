/*
 * Feeds a playlist ListView straight from the owning fragment's mMusicDatas. The adapter keeps no
 * list of its own, so its count and items always follow that list. getView inflates the set layout
 * only for a new row, keeps the child views in a ViewHolder stored as the row's tag, and binds
 * each LocalData item. Row clicks and long clicks go to the fragment. The favourite and download
 * buttons go to the ViewHolder, which finds the item through the position tag, and an optional
 * FavoriteCallback hears about favourite removals.
 */
package com.baidu.music.pad.uifragments.level2.onlineplaylist;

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
import com.baidu.music.pad.uifragments.level2.AbstractPlaylistFragment;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;

public class PlaylistMusicAdapter extends BaseAdapter {
	
	/**
	 * The fragment owns the row data and receives row clicks.
	 */
	private final AbstractPlaylistFragment mLocalMusicListFragment;
	private int mLayoutId;
	
	public PlaylistMusicAdapter(AbstractPlaylistFragment localMusicListFragment, int layoutId) {
		mLocalMusicListFragment = localMusicListFragment;
		mLayoutId = layoutId;
	}
	
	/**
	 * This is null when the two-argument constructor is used, and then favourite removals notify
	 * nobody.
	 */
	FavoriteCallback mCallback;
	public PlaylistMusicAdapter(AbstractPlaylistFragment localMusicListFragment, FavoriteCallback callback, int layoutId) {
		mLocalMusicListFragment = localMusicListFragment;
		mCallback = callback;
		mLayoutId = layoutId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mLocalMusicListFragment.log("TEST MEASURE: local list getView.... position = " + position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder(this);
			convertView = LayoutInflater.from(mLocalMusicListFragment.getActivity()).inflate(mLayoutId, null);
			viewHolder.mView = convertView;
			viewHolder.mLineView = convertView.findViewById(R.id.item_content_line);
			// Resizing runs only when a row is inflated, so a recycled row is not scaled a second
			// time.
			WindowUtil.resizeRecursivelyWithPadding(convertView);
			viewHolder.mAlbumName = (TextView) convertView.findViewById(R.id.item_content_album_name);
			viewHolder.mArtistName = (TextView) convertView.findViewById(R.id.item_content_artist_name);
			viewHolder.mSongName = (TextView) convertView.findViewById(R.id.item_content_song_name);
			viewHolder.mSelecter = (ImageView) convertView.findViewById(R.id.item_content_check);
			// These views may be missing from the layout and then stay null, which is why the
			// binding below checks them.
			viewHolder.mBtnDownload = (ImageButton) convertView.findViewById(R.id.item_content_btn_download);
			viewHolder.mBtnFavorite = (ImageButton) convertView.findViewById(R.id.item_content_btn_favorite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LocalData item = getItem(position);
		if (item != null) {
			// The position tag lets the fragment and the ViewHolder map a clicked view back to its
			// item.
			viewHolder.mView.setTag(R.id.position, position);
			viewHolder.mView.setOnClickListener(mLocalMusicListFragment);
			viewHolder.mView.setOnLongClickListener(mLocalMusicListFragment);
			
			viewHolder.mAlbumName.setText(item.albumName);
			viewHolder.mArtistName.setText(item.artistName);
			viewHolder.mSongName.setText(item.songName);
			
			viewHolder.mLineView.setVisibility(View.VISIBLE);
			
			if (viewHolder.mBtnFavorite != null) {
				viewHolder.mBtnFavorite.setSelected(item.isFav);
				viewHolder.mBtnFavorite.setTag(R.id.position, position);
				// One ViewHolder serves both buttons and tells them apart by comparing the clicked
				// view's identity.
				viewHolder.mBtnFavorite.setOnClickListener(viewHolder);
			}
			if (viewHolder.mBtnDownload != null) {
				viewHolder.mBtnDownload.setTag(R.id.position, position);
				viewHolder.mBtnDownload.setOnClickListener(viewHolder);
			}
			if(viewHolder.mSelecter != null) {
			    // Each item's own inEditMode flag decides whether the check mark shows, and
			    // isSelected sets its state.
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
		// A null list counts as zero rows.
		return mLocalMusicListFragment.mMusicDatas != null ? mLocalMusicListFragment.mMusicDatas.size() : 0;
	}

	@Override
	public LocalData getItem(int position) {
		// An empty list or a position past the end gives null. With 3 items, position 3 returns
		// null, and getView then binds nothing.
		return mLocalMusicListFragment.mMusicDatas.size() == 0 ? null 
		        : (position < mLocalMusicListFragment.mMusicDatas.size() ? mLocalMusicListFragment.mMusicDatas.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids change whenever rows shift.
		return position;
	}
	
    static class ViewHolder implements View.OnClickListener {
        View mView;
        View mLineView;
    	TextView mAlbumName;
    	TextView mArtistName;
    	TextView mSongName;
    	ImageView mBtnFavorite;
    	ImageView mBtnDownload;
    	ImageView mSelecter;
    	
    	PlaylistMusicAdapter mAdapter;
    	
    	public ViewHolder(PlaylistMusicAdapter playlistMusicAdapter) {
    		mAdapter = playlistMusicAdapter;
    	}

		@Override
		public void onClick(View v) {
			// The tag must have been set in getView; unboxing a missing tag would throw.
			int pos = (Integer) v.getTag(R.id.position);
			if(v == mBtnFavorite) {
				final LocalData data = mAdapter.getItem(pos);
				FavoriteController controller = new FavoriteController(mAdapter.mLocalMusicListFragment.getActivity());
				controller.toggleFavorite(mBtnFavorite, data.convert(), new FavoriteController.OnToggleFavoriteCallback() {
					
					@Override
					public void onSuccess(boolean isAdd, int type, int listid) {
						// Only a removal, where isAdd is false, reaches the callback, and errors
						// are ignored.
						if(!isAdd) {
							 if (mAdapter.mCallback != null) {
								 mAdapter.mCallback.onFavoriteChange(isAdd, data);
                             }
						}
					}
					
					@Override
					public void onError(boolean isAdd, int error) {
						
					}
				});
			} else if(v == mBtnDownload) {
				LocalData data = mAdapter.getItem(pos);
				// The download is queued by song id through the shared DownloadController
				// instance.
				DownloadController.getInstance(mAdapter.mLocalMusicListFragment.getActivity()).addDownload(data.songId);
			}
		}
    }
    
    /**
     * The adapter calls this only after a favourite is removed, passing the affected row.
     */
    public interface FavoriteCallback {
    	void onFavoriteChange(boolean isAdd, LocalData data);
    }
}
