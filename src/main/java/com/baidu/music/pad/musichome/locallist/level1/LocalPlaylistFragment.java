/*
 * Shows the songs of one local playlist on top of AbstractPlaylistFragment. newInstance sets the
 * shrunk width and the entry data. onCreate installs the adapter. onDataLoad turns the cell's
 * content, either Music or LocalData objects, into rows and sends a message to the work handler.
 * The add button counts the local library, then opens a selector over the local songs, and adds
 * the chosen songs as rows only after they are written to the playlist.
 */
package com.baidu.music.pad.musichome.locallist.level1;

import android.os.Bundle;
import android.view.View;

import com.baidu.music.common.model.Music;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.musichome.LocalController;
import com.baidu.music.pad.musichome.LocalMusicListSelector;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.pad.musichome.locallist.LocalListController;
import com.baidu.music.pad.musichome.playlist.AbstractPlaylistFragment;
import com.baidu.music.pad.musichome.playlist.PlaylistMusicAdapter;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.List;

public class LocalPlaylistFragment extends AbstractPlaylistFragment {

    public static WorkFragment newInstance(UIIntentEntry uiIntentEntry) {
        LocalPlaylistFragment fragment = new LocalPlaylistFragment();
        // The width comes from a dimension resource scaled by WindowUtil and is cut to an int.
        float scaleedWidth = WindowUtil.computeSize(R.dimen.local_list_top_width);
        fragment.setScaledWidth((int) scaleedWidth);// 设置缩小的过度宽度
        // initFragment runs before initData, so the entry data is applied to an initialised
        // fragment.
        fragment.initFragment(fragment);// 初始化
        fragment.initData(uiIntentEntry);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置Adapter
        setAdapter(new PlaylistMusicAdapter(this,R.layout.listview_item_with_edition_layout));
    }
    
    @Override
    public void onViewSetup(View rootView) {
        super.onViewSetup(rootView);
        
        mEmptyTips.setText(R.string.playlist_local_empty_tips);
        mThirdButton.setVisibility(View.VISIBLE);
        mThirdButton.setText(R.string.common_select_edit);
    }

    @Override
    public void onDataLoad() {
        super.onDataLoad();
        if (mCellData != null) {
            // cellContentData must be an ArrayList, or the cast throws ClassCastException.
            ArrayList<?> list = (ArrayList<?>) mCellData.cellContentData;
            if (list != null && list.size() > 0) {
                Object object = null;
                Music music = null;
                LocalData data = null;
                for (int i=0;i<list.size();i++) {
                    object = list.get(i);
                    // Music objects are wrapped in a new LocalData, LocalData objects are added as
                    // they are, and nulls or other types are skipped.
                    if (object != null && object instanceof Music) {
                        music = (Music) object;
                        data = new LocalData(music);
                        addItem(data);
                    } else if (object != null && object instanceof LocalData) {
                        data = (LocalData) object;
                        addItem(data);
                    }
                }
                // Message 0 follows once the rows are added; an empty or null list sends message 5
                // instead.
                mWorkHandler.sendEmptyMessage(0);
            } else {
                mWorkHandler.sendEmptyMessage(5);
            }
            }
        }
    
    @Override
    protected void clickAddButton() {
        super.clickAddButton();
        // run does the database count and onPostRun acts on it, so count is read only after the
        // query has finished.
        new UIThread() {
            int count;
            public void run() {
                count = LocalListController.getMusicListCountFromDB(getActivity());
            }
            public void onPostRun() {
                // The selector opens only when the library holds more songs than mTotalCount; for
                // example, 50 library songs with mTotalCount 50 shows the playlist-full toast,
                // while 51 opens the selector.
                if (count <= mTotalCount) {
                    ToastUtil.showShortToast(R.string.local_cell_playlist_full);
                } else {
                    // The selector gets the playlist title and the current rows in mMusicDatas.
                    LocalMusicListSelector.show(getFragmentManager(), mCellData.titleName, mMusicDatas, new LocalMusicListSelector.Callback() {
                        @Override
                        public void onSelectedCallback(final List<LocalData> seletedList) {
                            // 添加到本地歌单
                            new UIThread() {
                                boolean result = false;
                                // result stays false unless the write reports success, so on
                                // failure nothing is added and no message follows.
                                public void run() {
                                    // The rows, the success toast and message 4 follow only when
                                    // the database write succeeded.
                                    result = LocalController.addToLocalPlaylist(getActivity(), mCellData.titleName, seletedList);
                                }
                                public void onPostRun() {
                                    if (result) {
                                        addItem(seletedList);
                                        ToastUtil.showShortToast(R.string.local_cell_add_success);
                                        mWorkHandler.sendEmptyMessage(4);
                                    }
                                }
                            }.start();
                        }
                    });
                }
            }
        }.start();
    }
}
