/*
 * Fills the shared playlist screen with the songs of an online playlist whose id comes from the
 * cell data. newInstance sizes the fragment and stores the entry's cell data; onCreate reads the
 * playlist id and installs a PlaylistMusicAdapter; onDataLoad asks FavoriteController for the
 * songs, adds each as a LocalData item and posts show-list, or posts show-empty when no songs or
 * an error come back.
 */
package com.baidu.music.pad.musichome.playlist;

import android.os.Bundle;
import android.view.View;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;
import com.baidu.music.pad.musichome.favourlist.FavoriteSong;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;

public class OnlinePlaylistFragment extends AbstractPlaylistFragment {

    /**
     * -1 means no playlist id was supplied, in which case onDataLoad fetches nothing and the
     * loading state stays.
     */
    private int mPlaylistId = -1;
    
	public static WorkFragment newInstance(UIIntentEntry entry) {
		OnlinePlaylistFragment fragment = new OnlinePlaylistFragment();
		float actualWidth = WindowUtil.computeSize(R.dimen.local_list_top_width);
        fragment.setScaledWidth((int)actualWidth);
        fragment.initFragment(fragment);
        // Stores the cell data before onCreate, which reads the playlist id from it.
        fragment.initData(entry);
        return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCellData != null) {
            // The cell's content data is expected to hold the playlist id as an Integer.
            mPlaylistId = (Integer) mCellData.cellContentData;
        }

        setAdapter(new PlaylistMusicAdapter(this, R.layout.listview_item_with_actions_layout));

    }

	@Override
    public void onDataLoad() {
        super.onDataLoad();
        if (mPlaylistId != -1) {
        	FavoriteController fc = new FavoriteController(getActivity());
        	// Songs arrive in the listener; each one is added through addItem so it takes the
        	// current edit and selection flags before the list is shown.
        	fc.getFavoritesSongs(2, mPlaylistId, new FavoriteController.OnGetFavoritesSongsListener() {
				@Override
				public void onGetFavoritesSongs(int type, int listid, ArrayList<FavoriteSong> songs) {
					if (songs != null && songs.size() > 0) {
                        for (int i = 0; i < songs.size(); i++) {
                        	FavoriteSong fs = songs.get(i);
                            LocalData data = new LocalData(fs);
                            addItem(data);
                        }
                        mWorkHandler.sendEmptyMessage(MSG_SHOW_LIST);
                    } else {
                        mWorkHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
                    }
				}

				@Override
				public void onError(int errorCode) {
					// A failed request shows the empty view, which also hides the loading
					// indicator.
					mWorkHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
				}
        	});
        } 
    }
	
	@Override
    public boolean onLongClick(View v) {
        // Long presses are not consumed here, so this screen does not enter edit mode from a row
        // long press.
        return false;
    }
}
