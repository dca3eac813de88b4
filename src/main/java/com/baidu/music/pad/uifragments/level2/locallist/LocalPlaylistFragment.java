/*
 * Shows a playlist of locally stored songs and lets the user add more to it. newInstance sizes the
 * fragment and passes in the intent entry, onCreate installs a PlaylistMusicAdapter, and
 * onDataLoad turns the cell's content list into LocalData rows through addItem. Tapping add runs
 * two UIThread passes in a row: the first counts songs in the database and the second writes the
 * chosen songs to the playlist. mCellData, mMusicDatas, mTotalCount, the buttons and mWorkHandler
 * all come from AbstractPlaylistFragment.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import android.os.Bundle;
import android.view.View;

import com.baidu.music.common.model.Music;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.uifragments.level1.home.LocalController;
import com.baidu.music.pad.uifragments.level1.home.LocalMusicListSelector;
import com.baidu.music.pad.uifragments.level2.AbstractPlaylistFragment;
import com.baidu.music.pad.uifragments.level2.onlineplaylist.PlaylistMusicAdapter;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.List;

public class LocalPlaylistFragment extends AbstractPlaylistFragment {
    public static WorkFragment newInstance(UIIntentEntry data) {
        LocalPlaylistFragment fragment = new LocalPlaylistFragment();
        // computeSize returns a float, and the cast to int truncates it, so a computed 300.7
        // becomes a width of 300.
        float scaleWidth = WindowUtil.computeSize(R.dimen.local_list_top_width);
        fragment.setScaledWidth((int) scaleWidth);
        fragment.initFragment(fragment);
        fragment.initData(data);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout has the edit-mode check box but no favourite or download buttons, so the
		// adapter's null checks skip those buttons for local rows.
		setAdapter(new PlaylistMusicAdapter(this, R.layout.listview_item_with_edition_layout));
	}
	
	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		mEmptyTips.setText(R.string.playlist_local_empty_tips);
	}
	
	@Override
	public void onDataLoad(Bundle bundle) {
		super.onDataLoad(bundle);
		if(mCellData != null) {
			// Elements may be Music, which is wrapped in a new LocalData, or LocalData, which is
			// added as is; any other element is skipped without notice.
			ArrayList<?> playlistData = (ArrayList<?>)mCellData.cellContentData;
			if(playlistData != null && playlistData.size() > 0) {
				for(int i = 0; i < playlistData.size(); i ++) {
					Object object = playlistData.get(i);
					if(object instanceof Music) {
						LocalData data = new LocalData((Music)object);
						addItem(data);
					} else if(object instanceof LocalData) {
						addItem((LocalData)object);
					}
				}
				// This branch runs whenever the list is non-empty, even if no element was Music or
				// LocalData; it shows both buttons and sends message 0.
				mSecondButton.setVisibility(View.VISIBLE);
				mSecondButton.setText(R.string.common_select_add);
				mThirdButton.setVisibility(View.VISIBLE);
				mThirdButton.setText(R.string.common_select_edit);
				mWorkHandler.sendEmptyMessage(0);
				return;
			}
		}
		// A null cell or a null or empty list ends here: only the third button shows, labelled
		// add, and message 5 is sent.
		mThirdButton.setVisibility(View.VISIBLE);
		mThirdButton.setText(R.string.common_select_add);
	    mWorkHandler.sendEmptyMessage(5);
	}
    
    @Override
    protected void clickAddButton() {
    	super.clickAddButton();
        new UIThread() {
            int count = 0;
            
            @Override
            public void run() {
                count = LocalListController.getMusicListCountFromDB(getActivity());
            }
            
            @Override
            public void onPostRun() {
                // The selector opens only when the database holds more songs than the playlist
                // already shows. With 10 songs stored and mTotalCount at 10, the playlist-full
                // toast appears instead.
                if (count > mTotalCount) {
                    // The playlist's title and its current rows go to the selector.
                    LocalMusicListSelector.show(getFragmentManager(), mCellData.titleName, mMusicDatas, new LocalMusicListSelector.Callback() {
                        @Override
                        public void onSelectedCallback(final List<LocalData> seletedList) {
                            new UIThread() {
                            	boolean result = false;
                                @Override
                                public void run() {
                                	// The songs are stored under the playlist's title name, and
                                	// the result is kept for onPostRun.
                                	result = LocalController.addToLocalPlaylist(getActivity(), mCellData.titleName, seletedList);
                                }

                                @Override
                                public void onPostRun() {
                                	// The rows, the toast and message 4 depend on
                                	// addToLocalPlaylist returning true.
                                	if(result) {
	                                    addItem(seletedList);
	                                    ToastUtil.showShortToast(R.string.local_cell_add_success);
	                                    mWorkHandler.sendEmptyMessage(4);
                                	}
                                }
                            }.start();
                        }
                    });
                } else {
                    ToastUtil.showShortToast(R.string.local_cell_playlist_full);
                }
            }
        }.start();
    }
}
