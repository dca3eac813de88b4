/*
 * Fills a list of recently played songs, one row per Music item, and reuses row views through a
 * ViewHolder kept in each view's tag. Each row shows title, artist and album, and hides its
 * divider only when it is the last row. Its download and favorite buttons are bound to that row's
 * song. Tapping the row body builds a fresh MusicList from all current items and starts playback
 * at the row's position. The download button queues the song by its id, and the favorite button
 * flips its favorite state.
 */
package com.baidu.music.pad.uifragments.level2.recentlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

import java.util.LinkedList;

public class RecentlyMusicListAdapter extends ArrayAdapter<Music> {
	 private static final String TAG =  RecentlyMusicListAdapter.class.getSimpleName();
	 private DownloadController controller;
	 private int resource;

	public RecentlyMusicListAdapter(Context context, int textViewResourceId, LinkedList objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		// Fetched once and shared by every row's download button.
		controller = DownloadController.getInstance(context);
	}
	
	@Override
	public Music getItem(int position) {
		Music item = super.getItem(position);
		return item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	    // A new view gets a holder stored as its tag, and a recycled view reuses that holder. So
	    // update must reset everything it sets.
	    if(convertView == null){
	        holder = new ViewHolder();
	        convertView = holder.create();
	        convertView.setTag(holder);
	    }else{
	        holder = (ViewHolder)convertView.getTag();
	    }
	    holder.update(position);
	    return convertView;
	}
	
    public MusicList getMusicList() {
        // Copies the current items, in order, into a new list on each call and skips null items.
        // The error code 50000 is set as it stands.
        MusicList musicList = new MusicList();
        musicList.setErrorCode(50000);
        int counter = getCount();
        for (int i = 0; i < counter; i++) {
            Music data = getItem(i);
            if (data != null) {
                musicList.addItem(data);
            }
        }
        return musicList;
    }
	
	private class ViewHolder implements View.OnClickListener{
	    private int mPosition;
	    private TextView mTxtMusic;
	    private TextView mTxtAlbum;
	    private TextView mTxtArtist;
	    private ImageView mImgDownload;
	    private ImageView mImgFavorite;
	    private View mViewLine;
	    
	    public View create(){
	        // Inflated with the application context and no parent, then scaled before the child
	        // lookups. The whole row's click goes to this holder.
	        View convertView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(resource, null);
	        WindowUtil.resizeRecursively(convertView);
	        mTxtMusic = (TextView)convertView.findViewById(R.id.common_topic_list_item_txt_music_title);
	        mTxtAlbum = (TextView)convertView.findViewById(R.id.common_topic_list_item_txt_album);
	        mTxtArtist = (TextView)convertView.findViewById(R.id.common_topic_list_item_txt_artist);
	        mImgDownload = (ImageView)convertView.findViewById(R.id.common_topic_list_item_ic_download);
	        mImgFavorite = (ImageView)convertView.findViewById(R.id.common_topic_list_item_ic_favorite);
	        mViewLine = convertView.findViewById(R.id.common_topic_list_line);
	        convertView.setOnClickListener(this);
	        return convertView;
	    }
	    
	    public void update(int position) {
	    	// The position is saved before the null check, so a later row tap reads the item at
	    	// that position again instead of holding the song.
	    	this.mPosition = position;
	        final Music music = getItem(position);
	        if(music == null){
	            return;
	        }
	        // An empty field is shown as empty text, so a recycled row keeps nothing of its old song.
	        if (!TextUtil.isEmpty(music.mTitle)) {
	        	mTxtMusic.setText(music.mTitle);
	        } else {
	        	mTxtMusic.setText("");
	        }
	        if (!TextUtil.isEmpty(music.mArtist)) {
	        	mTxtArtist.setText(music.mArtist);
	        } else {
	        	mTxtArtist.setText("");
	        }
	        if (!TextUtil.isEmpty(music.mAlbumTitle)) {
	        	mTxtAlbum.setText(music.mAlbumTitle);
	        } else {
	        	mTxtAlbum.setText("");
	        }
	        // Reset to visible first, because a recycled row may have been the last one before.
	        // With 5 items, only position 4 hides its divider.
	        mViewLine.setVisibility(View.VISIBLE);
	        if (position ==  RecentlyMusicListAdapter.this.getCount() - 1) {
	           mViewLine.setVisibility(View.GONE);
	        }
	        // New listeners are set on each update and capture the song now shown, so a recycled
	        // row never acts on its old song.
	        mImgDownload.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // mId is parsed as a decimal long; a null or non-numeric id makes Long.valueOf
	                // throw NumberFormatException.
	                controller.addDownload(Long.valueOf(music.mId).longValue());
	            }
	        });
	            // The selected state marks a favorite song and is read again on every update.
	            boolean isFav = FavoriteController.isFaved(BaseApplication
	                    .getAppContext(), music.getSongId(), music.mMusicInfoDbId);
	            mImgFavorite.setSelected(isFav);
	            mImgFavorite.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    // The adapter's context must be an Activity, or this cast throws
	                    // ClassCastException when the button is tapped.
	                    FavoriteController favoriteController = new FavoriteController(
	                            (Activity) getContext());
	                    favoriteController.toggleFavorite(mImgFavorite, music);
	                }
	            });
	        
	    }
	    
	    @Override
	    public void onClick(View v) {
	    	Music music = getItem(mPosition);
	    	 // The whole current list is passed, and playback starts at this row's position.
	    	 if(music != null){
	 	    	AudioPlayHelper.playRecentlyOnline(mPosition, getMusicList());	
	    	 }
	    }
	}
}
