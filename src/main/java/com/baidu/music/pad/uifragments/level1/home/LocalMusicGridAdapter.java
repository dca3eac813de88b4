/*
 * Adapter for the three fixed local cells at positions 0 to 2 (local music, downloads, recent
 * history), kept in a map keyed by position. loadLocalMusicCellDatas fills or refreshes all three
 * asynchronously through LocalController, then clears the fragment's loading state and redraws.
 * Icons, default backgrounds and titles are indexed by the same position. showDetail turns a
 * clicked position into a UIIntentEntry, using data type 8, 9 or 10 and the cell's background, and
 * asks the fragment to open the next level.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.music.common.thread.UIThread;
import com.baidu.music.pad.R;
import com.baidu.music.pad.widget.SoloGridAdapter;
import com.baidu.music.pad.widget.SoloGridItemHolder;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.Hashtable;
import java.util.Map;

class LocalMusicGridAdapter extends SoloGridAdapter {
    /**
     * 这里是要显示的本地数据数，不包含自定义列表 预期是3个
     */
    private static final int LOCAL_CELL_COUT = 3;

    /**
     * Hashtable is synchronized, and it is written from the loader's run(). getCount is the number
     * of cells filled so far: 0 before the first load, 3 after it.
     */
    private Map<Integer, LocalCellData> mItemDatas = new Hashtable<Integer, LocalCellData>(LOCAL_CELL_COUT);
    /**
     * Parallel arrays indexed by cell position 0 to 2. The local_cell_names array must hold at
     * least three titles for the same positions.
     */
    private int[] mIconIds = new int[] {
            R.drawable.ic_local_music, R.drawable.ic_local_download, R.drawable.ic_local_recent_list
    };

    private int[] mDefaultBgIds = new int[] {
            R.drawable.bg_local_music_default, R.drawable.bg_local_download_default, R.drawable.bg_local_recent_list_default
    };

    private String[] titles;
    private Context mContext;
    private final LocalFragment localFragment;

    LocalMusicGridAdapter(LocalFragment localFragment) {
        this.localFragment = localFragment;
        // The activity is captured once; the adapter is built in onViewSetup, so the fragment is
        // attached at that point.
        mContext = localFragment.getActivity();
        titles = localFragment.getResources().getStringArray(R.array.local_cell_names);
    }

    @Override
    public int getCount() {
        return mItemDatas.size();
    }

    @Override
    public LocalCellData getItem(int position) {
        return mItemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public SoloGridItemHolder createGridItemHolder() {
        return new LocalMusicCellViewHolder(localFragment, this);
    }


    public void loadLocalMusicCellDatas() {
        new UIThread() {

            @Override
            public void run() {
                // All three cells are rebuilt on every load, and each one calls into
                // LocalController.
                fillMusicCell(0);
                fillMusicCell(1);
                fillMusicCell(2);
            }

            @Override
            public void onPostRun() {
                // Ends the loading state that LocalFragment.onDataLoad started.
                localFragment.hideLoading();
                notifyDataSetChanged();
            }

        }.start();
    }

    private void fillMusicCell(int index) {
        LocalCellData cellData = null;
        // Existing cell objects are reused, so the icon and default background ids are set only
        // when a cell is first created.
        if (mItemDatas.containsKey(index)) {
            cellData = mItemDatas.get(index);
        } else {
            cellData = new LocalCellData();
            mItemDatas.put(index, cellData);

            cellData.iconResouceId = mIconIds[index];
            cellData.bgDefaultResId = mDefaultBgIds[index];
        }

        // Each reload clears the cached background, so the cell view fetches its picture again on
        // its next update.
        cellData.backgroundDrawable = null;
        cellData.backgroundUrl = null;
        cellData.titleName = titles[index];
        cellData.newCount = 0;

        switch (index) {
            case 0:
                LocalController.obtainLocalMusicCellData(mContext, cellData);
                break;
            case 1:
                LocalController.obtainDownloadCellData(mContext, cellData);
                break;
            case 2:
                LocalController.obtainRecentHistoryCellData(mContext, cellData);
                break;
        }
    }

    private boolean mInEditionMode;

    public void setInEditionMode(boolean inEditionMode) {
        mInEditionMode = inEditionMode;
    }

    public void showDetail(int position) {
        // In edit mode, clicks are ignored while either adapter is updating; outside edit mode, a
        // click always navigates.
        if (mInEditionMode) {
            if (localFragment.isUpdating()) {
                return;
            }
        }

        UIIntentEntry dataNext = new UIIntentEntry();
        switch (position) {
            case 0:
                // Types 8, 9 and 10 match LocalFragment.onCreateNextFragment, which opens
                // LocalListFragment, DownloadListFragment and RecentlyOnlinelistEditFragment.
                dataNext.setDataType(8);
                Drawable dr = getItem(0).backgroundDrawable;
                if (dr == null) {
                    // When no picture has been downloaded, the cell's default drawable is sent
                    // instead, so the extra is set whenever getDefaultDrawable returns one.
                    dr = getItem(0).getDefaultDrawable();
                }
                dataNext.setDataExtra(dr);
                break;
            case 1:
                dataNext.setDataType(9);
                dr = getItem(1).backgroundDrawable;
                if (dr == null) {
                    dr = getItem(1).getDefaultDrawable();
                }
                dataNext.setDataExtra(dr);
                break;
            case 2:
                dataNext.setDataType(10);
                dr = getItem(2).backgroundDrawable;
                if (dr == null) {
                    dr = getItem(2).getDefaultDrawable();
                }
                dataNext.setDataExtra(dr);
                break;

            default:
                break;
        }
        localFragment.nextLevel(dataNext);

    }
}
