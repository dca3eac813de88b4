/*
 * Backs a grid of playlist cells ordered as a favourites cell, then online playlist cells, then
 * local playlist cells, then a trailing "new" cell. loadPlaylistCellDatas builds these cells on a
 * UIThread into fresh collections, then swaps them into mKeyMap, which orders keys by grid
 * position, and mItemDatas, which maps each key to its LocalCellData. Controller listeners may
 * later update those same cell objects in place and refresh the grid. showDetail routes a tap by
 * cell type and edit mode to a next-level screen, a delete confirmation, or playlist creation.
 * Creation, deletion and rename each run storage work in a UIThread and patch both collections in
 * onPostRun.
 */
package com.baidu.music.pad.musichome;

import android.content.Context;

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;
import com.baidu.music.pad.musichome.favourlist.FavoriteSong;
import com.baidu.music.pad.musichome.favourlist.FavoritesList;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.pad.view.SoloGridAdapter;
import com.baidu.music.pad.view.SoloGridItemHolder;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class LocalPlaylistGridAdapter extends SoloGridAdapter {

    private static final String TAG = LocalPlaylistGridAdapter.class.getSimpleName();

    /**
     * Keys into mItemDatas; the two playlist prefixes get the list index appended, e.g.
     * "online_pl_0" or "local_pl_2", while the favourites and new cells use fixed keys.
     */
    private static final String CELL_FAV = "fav_cell";
    private static final String CELL_LOCAL_PL = "local_pl_";
    private static final String CELL_ONLINE_PL = "online_pl_";
    private static final String CELL_NEW = "new_cell";

    private final LocalFragment localFragment;
    private Context mContext;

    private ArrayList<FavoriteSong> mFavoriteSongs;
    /**
     * Cells by key; every key here must also be in mKeyMap, because getCount uses this map's size
     * while getItem indexes mKeyMap by position.
     */
    private Map<String, LocalCellData> mItemDatas = new Hashtable<String, LocalCellData>();

    /**
     * Grid order: position i shows mItemDatas.get(mKeyMap.get(i)); the new cell's key is kept
     * last, which addNewLocalPlaylistCell relies on when inserting.
     */
    private List<String> mKeyMap = new ArrayList<String>();
    private boolean mInEditionMode;
    /**
     * Number of local playlists; it seeds the index for a new local key and the suffix of the
     * default new-playlist name, and goes up on add and down on delete.
     */
    private int mLocalListCount;

    LocalPlaylistGridAdapter(LocalFragment localFragment) {
        this.localFragment = localFragment;
        mContext = localFragment.getActivity();
    }

    @Override
    public int getCount() {
        // Correct only while mItemDatas and mKeyMap hold the same keys; a key in one but not the
        // other would make getItem return null or go out of range.
        return mItemDatas.size();
    }

    @Override
    public LocalCellData getItem(int position) {
        String key = mKeyMap.get(position);
        return mItemDatas.get(key);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so item ids cannot tell cells apart.
        return 0;
    }

    @Override
    public SoloGridItemHolder createGridItemHolder() {
        return new LocalPlaylistCellViewHolder(localFragment, this);
    }

    /**
     * local fragment notify the edition mode
     * 
     * @param isEdition
     */
    public void setInEditionMode(boolean isEdition) {
        mInEditionMode = isEdition;

        // Only playlist cells (types 4 and 5) carry the edit flag; the favourites and new cells
        // keep theirs, and showDetail checks mInEditionMode directly for them.
        for (int i = 0; i < getCount(); i++) {
            LocalCellData cellData = getItem(i);
            // local playlist (5) or online playlist (4)
            if (cellData.type == 5
                    || cellData.type == 4) {
                cellData.inEditionMode = mInEditionMode;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Load the local playlist cell datas
     */
    public void loadPlaylistCellDatas() {
        new UIThread() {
            private List<String> keyMap = new ArrayList<String>();
            private Map<String, LocalCellData> itemDatas = new Hashtable<String, LocalCellData>();

            @Override
            public void run() {
                // Order of these calls sets the grid order: favourites first, then online lists,
                // then local lists followed by the new cell.
                fillFavSongs(keyMap, itemDatas);
                fillOnlinePlaylist(keyMap, itemDatas);
                fillLocalPlaylist(keyMap, itemDatas);
            }

            @Override
            public void onPostRun() {
                // putAll copies references, so callbacks that later change a cell in the local
                // itemDatas also change the cell shown here. An empty keyMap means run was skipped
                // (UIThread busy), so the shown cells are kept.
                if (!keyMap.isEmpty()) {
                    mKeyMap.clear();
                    mItemDatas.clear();
                    mKeyMap.addAll(keyMap);
                    mItemDatas.putAll(itemDatas);
                }
                notifyDataSetChanged();
                localFragment.hidePlaylistLoading();
            };

        }.start();
    }

    /**
     * Adds the favourites cell with a stored song count, then starts an asynchronous fetch whose
     * listener replaces the count and content on the same cell object.
     */
    private void fillFavSongs(List<String> keyMap, final Map<String, LocalCellData> itemData) {
        String key;
        LocalCellData data;
        FavoriteController controller = new FavoriteController(mContext);
        final FavoritesList favoriteList = controller.generateFavoritesList();
        key = CELL_FAV;
        // Builds the cell from the currently shown cell for the same key, which is null on the
        // first load.
        data = new LocalCellData(mItemDatas.get(key));
        itemData.put(key, data);
        keyMap.add(key);

        // favourites cell
        data.type = 3;
        data.iconResouceId = R.drawable.ic_local_fav;
        data.bgDefaultResId = R.drawable.bg_local_fav_default;
        data.titleName = favoriteList.title;
        data.newCount = 0;
        // Provisional count, shown until the song list arrives; if the listener gets a null list,
        // this count stays.
        int favCount = FavoriteController.getOnlineFavoriteSongCout(mContext);
        data.totalCount = favCount;

        controller.getFavoritesSongs(1,
                0,
                new FavoriteController.OnGetFavoritesSongsListener() {

                    @Override
                    public void onGetFavoritesSongs(int type, int listid,
                            ArrayList<FavoriteSong> list) {
                        mFavoriteSongs = list;

                        // assigne to the datas
                        LocalCellData data = itemData.get(CELL_FAV);
                        if (mFavoriteSongs != null) {
                            data.totalCount = mFavoriteSongs.size();
                            data.cellContentData = mFavoriteSongs;

                            // The refresh is posted through UiThreadHandler so
                            // notifyDataSetChanged runs on the UI thread.
                            UiThreadHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(int error) {

                    }
                });
    }

    /**
     * Fills cells from the list returned synchronously, and registers a listener that reruns the
     * fill on the same keyMap and itemData when a list is delivered later.
     */
    private void fillOnlinePlaylist(final List<String> keyMap,
            final Map<String, LocalCellData> itemData) {
        FavoriteController controller = new FavoriteController(mContext);
        ArrayList<FavoritesList> itemList = controller
                .getAllFavoritesListSync(new FavoriteController.OnGetFavoritesListsListener() {

                    @Override
                    public void onGetFavoritesLists(ArrayList<FavoritesList> list) {
                        fillOnlinePlaylistImpl(keyMap, itemData, list);
                    }
                });
        fillOnlinePlaylistImpl(keyMap, itemData, itemList);
    }

    /**
     * A null list leaves no online cells; each list i becomes key "online_pl_i" with type 4.
     */
    private void fillOnlinePlaylistImpl(List<String> keyMap, Map<String, LocalCellData> itemData,
            ArrayList<FavoritesList> itemList) {
        String key;
        LocalCellData data;
        if (itemList == null) {
            LogUtil.w(TAG, "error when get all favorites list..");
            return;
        }

        for (int i = 0, onlinePlaylistCount = itemList.size(); i < onlinePlaylistCount; i++) {
            FavoritesList item = itemList.get(i);
            key = CELL_ONLINE_PL + i;
            data = new LocalCellData(mItemDatas.get(key));
            // put returns the previous cell when the key already exists, as on a second call from
            // the listener, so the key is added to keyMap only once.
            if (itemData.put(key, data) == null) {
                keyMap.add(key);
            }
            // online playlist cell
            data.type = 4;
            data.iconResouceId = 0;
            data.bgDefaultResId = R.drawable.bg_local_recent_list_default;
            data.titleName = item.title;
            data.newCount = 0;
            data.backgroundUrl = item.ImageUrl;
            if (TextUtil.isEmpty(data.backgroundUrl)) {
                // Falls back to imageuri when ImageUrl is empty; with both missing the background
                // URL stays null.
                data.backgroundUrl = (item.imageuri != null ? item.imageuri.toString() : null);
            }
            data.totalCount = item.songCount;
            // Holds the online list id; deleteOnlinePlaylist casts this value back to Integer.
            data.cellContentData = item.listid;
        }
    }

    /**
     * Adds one type-5 cell per local playlist, then always appends the type-6 new cell last; the
     * listener fills content into cells later.
     */
    private void fillLocalPlaylist(List<String> keyMap, final Map<String, LocalCellData> itemData) {
        String key;
        LocalCellData data;
        // obtain the local playlists
        List<MusicList> list = LocalController.obtainLocalPlaylist(mContext,
                new LocalController.OnGetLocalPlaylistContentListener() {
                    @Override
                    public void onGetContent(MusicList newMusicList) {
                        for (Iterator<String> iterator = itemData.keySet().iterator(); iterator
                                .hasNext();) {
                            String key = iterator.next();
                            LocalCellData data = itemData.get(key);
                            // Local cells are matched to delivered content by title, so every
                            // type-5 cell whose title equals mName is updated.
                            if (data.type != 5 || TextUtil.isEmpty(data.titleName)
                                    || !data.titleName.equals(newMusicList.mName)) {
                                continue;
                            }

                            // assign the playlist content to the table
                            data.totalCount = newMusicList.getCount();
                            data.cellContentData = newMusicList.getItems();
                            notifyDataSetChanged();
                        }
                    }
                });

        // add the playlist to the cell
        if (list != null) {
            // Set here inside run, and only when the list is non-null; with no list the previous
            // count remains.
            mLocalListCount = list.size();
            for (int i = 0; i < list.size(); i++) {
                MusicList listItem = list.get(i);
                key = CELL_LOCAL_PL + i;
                data = new LocalCellData(mItemDatas.get(key));
                itemData.put(key, data);
                keyMap.add(key);

                // local playlist cell
                data.type = 5;
                data.iconResouceId = 0;
                data.bgDefaultResId = R.drawable.bg_local_playlist_default;
                data.titleName = listItem.mName;
                data.newCount = 0;
                data.totalCount = listItem.getCount();
                data.cellContentData = listItem.getItems();
            }
        }

        // the cell for new
        data = new LocalCellData();
        itemData.put(CELL_NEW, data);
        keyMap.add(CELL_NEW);

        data.type = 6;
        data.iconResouceId = R.drawable.ic_local_new;
        data.bgDefaultResId = R.color.local_cell_new_bg;
        data.titleName = mContext.getString(R.string.local_cell_title_local_new);
        data.newCount = 0;
        data.totalCount = -1;
    }

    /**
     * Creates the playlist in storage first; only on success does it insert a type-5 cell just
     * before the new cell, leaving the rest of the grid as it was.
     */
    private void addNewLocalPlaylistCell(final String name, final int count,
            final List<LocalData> list) {
        new UIThread() {
            private boolean result;

            @Override
            public void run() {
                result = LocalController.newLocalPlaylist(mContext, name, list);
            }

            @Override
            public void onPostRun() {
                if (result) {
                    int index = mLocalListCount;
                    String key = CELL_LOCAL_PL + index;
                    // Probes upward from mLocalListCount until the key is free. Example: keys
                    // local_pl_0 and local_pl_1 with count 2 give local_pl_2; after local_pl_0 is
                    // deleted, count is 1, local_pl_1 is taken, and the probe lands on local_pl_2.
                    while (mItemDatas.containsKey(key)) {
                        key = CELL_LOCAL_PL + (++index);
                    }
                    LocalCellData data = new LocalCellData();
                    mItemDatas.put(key, data);
                    // size() - 1 is the new cell's slot, so the inserted key goes just before it.
                    mKeyMap.add(mKeyMap.size() - 1, key);

                    data.type = 5;
                    data.iconResouceId = 0;
                    data.bgDefaultResId = R.drawable.bg_local_playlist_default;
                    data.titleName = name;
                    data.newCount = 0;
                    data.totalCount = count;
                    data.cellContentData = list;

                    mLocalListCount++;
                    ToastUtil.showLongToast(R.string.local_cell_add_success);
                    notifyDataSetChanged();
                }
            }
        }.start();
    }

    private void showAllLocalMusicList(final String name) {
        // 显示多选框
        LocalMusicListSelector.show(localFragment.getFragmentManager(), name,
                new LocalMusicListSelector.Callback() {

                    @Override
                    public void onSelectedCallback(final List<LocalData> list) {
                        // A null selection is counted as 0 songs but still creates the playlist.
                        final int count = (list == null ? 0 : list.size());
                        addNewLocalPlaylistCell(name, count, list);
                    }
                });
    }

    /**
     * Deletes by title in storage, then removes the key at position; the position was captured
     * when the confirm box opened.
     */
    private void deleteLocalPlaylist(final int position, final LocalCellData cellData) {
        new UIThread() {
            boolean result;

            @Override
            public void run() {
                result = LocalController.deleteLocalPlaylist(mContext, cellData.titleName);
            }

            @Override
            public void onPostRun() {
                if (result) {
                    ToastUtil.showShortToast(R.string.local_cell_delete_success);
                    mLocalListCount--;
                    // Removes the cell from both collections together so getCount and getItem stay
                    // consistent.
                    String key = mKeyMap.remove(position);
                    mItemDatas.remove(key);
                    notifyDataSetChanged();
                }

            }

        }.start();
    }

    /**
     * Deletes by the list id stored in cellContentData; showDetail checks the network before the
     * confirm box opens, not here.
     */
    private void deleteOnlinePlaylist(final int position, final LocalCellData cellData) {
        new UIThread() {
            boolean result;

            @Override
            public void run() {
                // Unboxing fails if cellContentData is not an Integer; fillOnlinePlaylistImpl
                // always stores the list id here.
                int listId = (Integer) cellData.cellContentData;
                result = LocalController.deleteOnlinePlaylist(mContext, listId);
            }

            @Override
            public void onPostRun() {
                if (result) {
                    ToastUtil.showShortToast(R.string.local_cell_delete_success);
                    String key = mKeyMap.remove(position);
                    mItemDatas.remove(key);
                    notifyDataSetChanged();
                }

            }

        }.start();
    }

    /**
     * 单击格子事件,根格子的类型进入下一级界面
     *
     * @param position
     */
    public void showDetail(int position) {
        LocalCellData cellData = getItem(position);

        UIIntentEntry entry = new UIIntentEntry();
        // Types are 3 favourites, 4 online playlist, 5 local playlist and 6 new cell; a case that
        // returns opens no next level, and a case that breaks passes entry to nextLevel.
        switch (cellData.type) {
            case 3:
                if (!mInEditionMode) {
                    entry.setDataType(15);
                    entry.setDataExtra(cellData);
                    break;
                }
                return;

            case 4:
                if (mInEditionMode) {
                    // Deleting an online playlist needs the network, so the confirm box is shown
                    // only when connected.
                    if (!NetworkUtil.isNetworkConnected()) {
                        ToastUtil.showNetFailToast(mContext);
                        return;
                    }
                    showDeleteConformBox(position, cellData);
                    return;
                }

                entry.setDataType(14);
                entry.setDataExtra(cellData);
                break;

            case 5:
                if (mInEditionMode) {
                    showDeleteConformBox(position, cellData);
                    return;
                }

                entry.setDataType(13);
                entry.setDataExtra(cellData);
                break;

            case 6:
                if (!mInEditionMode) {
                    // Default name is the base title plus the local count. Example: count 0 gives
                    // just the base title, and count 2 gives the base title followed by "2".
                    String defaultName = mContext.getString(R.string.local_cell_title_local)
                            + (mLocalListCount == 0 ? "" : "" + mLocalListCount);
                    String title = mContext.getString(R.string.local_cell_title_local_new);
                    LocalInputBox.show(localFragment.getFragmentManager(), defaultName, title,
                            new LocalInputBox.Callback() {

                                @Override
                                public void onOkClick(String inputContent) {
                                    // Empty input cancels creation; any other input opens the song
                                    // selector, and the playlist is created after songs are
                                    // chosen.
                                    if (!TextUtil.isEmpty(inputContent)) {
                                        showAllLocalMusicList(inputContent);
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                }
                return;
        }

        localFragment.nextLevel(entry);
    }

    /**
     * show the conform delete box.
     *
     * @param position
     * @param cellData
     */
    private void showDeleteConformBox(final int position, final LocalCellData cellData) {
        String title = mContext.getString(R.string.local_delete_playlist_title);
        String msg = mContext.getString(R.string.local_delete_playlist_content,
                cellData.titleName);
        LocalConfirmBox.show(localFragment.getFragmentManager(), title, msg, new LocalConfirmBox.Callback() {

            @Override
            public void onOkClick() {
                // Types other than 4 and 5 are ignored when OK is clicked.
                if (cellData.type == 5) {
                    deleteLocalPlaylist(position, cellData);
                } else if (cellData.type == 4) {
                    deleteOnlinePlaylist(position, cellData);
                }
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    /**
     * Rename playlist
     *
     * @param position who position is selected
     */
    public boolean renamePlaylist(final int position) {
        // Returns true only for a local playlist, after opening the rename box; false means the
        // cell cannot be renamed and nothing was shown.
        final LocalCellData cellData = getItem(position);
        if (cellData.type == 5) {
            String renameTitle = mContext.getString(R.string.local_cell_rename);
            LocalInputBox.show(localFragment.getFragmentManager(), cellData.titleName, renameTitle,
                    new LocalInputBox.Callback() {

                        @Override
                        public void onOkClick(String inputContent) {
                            // Passes the old title, captured when the box opened, so storage can
                            // find the playlist by its current name.
                            renamePlaylistImpl(position, cellData.titleName, inputContent);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });

            return true;
        }

        return false;
    }

    /**
     * Rename playlist
     *
     * @param position
     * @param titleName
     * @param inputContent
     */
    protected void renamePlaylistImpl(final int position, final String titleName,
            final String inputContent) {
        new UIThread() {
            private boolean result;

            @Override
            public void run() {
                // Renames by title in storage on the worker thread; the success toast below
                // appears only when this returns true.
                result = LocalController.renameLocalPlaylist(mContext, titleName, inputContent);
            }

            @Override
            public void onPostRun() {
                if (result) {
                    ToastUtil.showShortToast(R.string.local_cell_rename_success);
                }

                // Re-reads the cell by position after the work finishes, so the position must
                // still point at the same cell.
                LocalCellData cellData = getItem(position);
                cellData.titleName = inputContent;
                notifyDataSetChanged();

            }
        }.start();
    }
}
