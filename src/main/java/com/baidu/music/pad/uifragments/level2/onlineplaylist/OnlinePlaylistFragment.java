/*
 * Lists the songs of an online favourites list and lets the user remove them. onCreate reads the
 * FavoritesList from mCellData, keeps its list id and turns on network use. onDataLoad then asks
 * FavoriteController for that list's songs and wraps each FavoriteSong in LocalData. Deleting rows
 * sends their song ids back through the controller, and updateActionButtons keeps the first button
 * hidden in both modes.
 */
package com.baidu.music.pad.uifragments.level2.onlineplaylist;

import android.os.Bundle;
import android.view.View;

import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.uifragments.level2.AbstractPlaylistFragment;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteSong;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoritesList;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.List;

public class OnlinePlaylistFragment extends AbstractPlaylistFragment {
	
	private FavoritesList mFavoritesList;// 喜欢
	/**
	 * This stays -1 when mCellData was null in onCreate, and then onDataLoad loads nothing and
	 * sends no handler message.
	 */
	private int mPlaylistId = -1; 
	
    public static WorkFragment newInstance(UIIntentEntry data) {
        OnlinePlaylistFragment fragment = new OnlinePlaylistFragment();
        float scaleWidth = WindowUtil.computeSize(R.dimen.local_list_top_width);
        fragment.setScaledWidth((int) scaleWidth);
        fragment.initFragment(fragment);
        fragment.initData(data);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mCellData != null) {
            // The cast requires cellContentData to be a FavoritesList.
            mFavoritesList = (FavoritesList) mCellData.cellContentData;
            mPlaylistId = mFavoritesList.listid;
        }
        setUseNetwork(true);
        setAdapter(new PlaylistMusicAdapter(this, R.layout.listview_item_with_edition_and_actions_layout));
    }
    
    @Override
    public void onDataLoad(Bundle bundle) {
    	super.onDataLoad(bundle);
    	if(mPlaylistId != -1) {
    		FavoriteController fc = new FavoriteController(getActivity());
    		fc.getFavoritesSongs(mFavoritesList.type, mPlaylistId, new FavoriteController.OnGetFavoritesSongsListener() {
				
				@Override
				public void onGetFavoritesSongs(int type, int listid,
						ArrayList<FavoriteSong> list) {
					// A non-empty result adds its rows and sends message 0; an empty or null list,
					// and onError, send message 5.
					if(list != null && list.size() > 0) {
						for(int i = 0; i < list.size(); i ++) {
							FavoriteSong fs = list.get(i);
							LocalData data = new LocalData(fs);
							addItem(data);
						}
				        mWorkHandler.sendEmptyMessage(0);
					} else {
				        mWorkHandler.sendEmptyMessage(5);
					}
				}
				
				@Override
				public void onError(int error) {
			        mWorkHandler.sendEmptyMessage(5);
				}
			});
    	}
    }
    
    @Override
    protected void updateActionButtons() {
        super.updateActionButtons();
        // In edit mode only the first button is hidden here. Outside it, only the third button
        // shows, labelled edit.
        if(isInEditMode()) {
        	mFirstButton.setVisibility(View.GONE);
        } else {
            mFirstButton.setVisibility(View.GONE);
            mSecondButton.setVisibility(View.GONE);
            mThirdButton.setVisibility(View.VISIBLE);
            mThirdButton.setText(R.string.common_select_edit);
        }
    }
    
    @Override
    protected boolean onInterceptorDeleteItemsInUIView() {
        return super.onInterceptorDeleteItemsInUIView();
    }
    
	@Override
	protected void onInterceptorDeleteItemsInBackground(List<LocalData> deleteItems) {
		super.onInterceptorDeleteItemsInBackground(deleteItems);
		FavoriteController controller = new FavoriteController(getActivity());
		int listId = mFavoritesList.listid;
		// The array matches deleteItems in length and order, so each id stands at the same index
		// as its item.
		long[] songId = new long[deleteItems.size()];
		for(int index = 0; index < songId.length; index ++) {
			songId[index] = deleteItems.get(index).songId;
		}
		// The second argument is passed as null, and only the list id and song ids identify what
		// to delete.
		boolean rs = controller.deleteFavoritesOnlineListSong(listId, null, songId);
		if(rs) {
			// The toast appears only when the controller reports success, and a failure shows
			// nothing.
			ToastUtil.showShortToast("移出成功");
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long clicks unhandled in this fragment.
		return false;
	}
	
}
