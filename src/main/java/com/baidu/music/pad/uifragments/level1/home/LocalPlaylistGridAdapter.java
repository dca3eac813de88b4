/*
 * Feeds a grid of playlist cells: one favourites cell, one cell per online playlist, one per local
 * playlist, and a trailing cell for creating a new local list. loadPlaylistCellDatas builds all
 * cells on a UIThread into a sorted key set and a key-to-cell map, then swaps them into mKeyMap
 * and mItemDatas on the UI thread. showDetail handles clicks: it opens a list through the
 * fragment, asks for a name and songs for a new local list, or in edit mode asks to delete an
 * online or local list. Create, delete and rename run their LocalController call in run and then
 * update the two collections and redraw in onPostRun.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.app.Activity;
import android.util.Log;

import com.baidu.music.common.handler.UiThreadHandler;
import java.util.HashMap;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteSong;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoritesList;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.pad.widget.SoloGridAdapter;
import com.baidu.music.pad.widget.SoloGridItemHolder;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class LocalPlaylistGridAdapter extends SoloGridAdapter {

	private static final String TAG = LocalPlaylistGridAdapter.class
			.getSimpleName();
	/**
	 * The prefixes start with a, b, c and d, so the TreeSet of keys in loadPlaylistCellDatas
	 * orders the groups as favourites, online lists, local lists, then the new-list cell; online
	 * and local keys get the list index appended.
	 */
	private static final String CELL_ONLINE_PL = "b_online_pl_";
	private static final String CELL_LOCAL_PL = "c_local_pl_";
	private static final String CELL_NEW = "d_new_cell";
	private static final String CELL_FAV = "a_fav_cell";

	/**
	 * Holds one cell per key, while mKeyMap holds the same keys in grid order. getItem reads a
	 * position through mKeyMap but getCount uses this map's size, so the two collections must
	 * always change together.
	 */
	private Map<String, LocalCellData> mItemDatas = new HashMap<String, LocalCellData>();
	private List<String> mKeyMap = new ArrayList<String>();

	private Activity mActivity;

	/**
	 * Set by the favourites listener in fillFavSongs; the same list becomes the favourites cell's
	 * content.
	 */
	private ArrayList<FavoriteSong> mFavoriteSongs; // 喜欢的歌曲列表
	private final LocalFragment localFragment;
	/**
	 * Copied into each online and local cell by setInEditionMode; showDetail checks it to switch
	 * clicks from opening a list to deleting it.
	 */
	private boolean mInEditionMode;
	/**
	 * Number of local lists from the last load, increased by each created list; it numbers the key
	 * of a newly added local cell and the default name offered for one.
	 */
	private int mLocalListCount;

	LocalPlaylistGridAdapter(LocalFragment localFragment) {
		this.localFragment = localFragment;
		this.mActivity = localFragment.getActivity();
	}

	@Override
	public int getCount() {
		return mItemDatas.size();
	}

	/**
	 * Returns null for a position outside mKeyMap or for a key with no cell, e.g. position -1, or
	 * a position equal to the key count.
	 */
	@Override
	public LocalCellData getItem(int position) {
		LocalCellData data = null;
		if (mKeyMap != null && position >= 0 && position < mKeyMap.size()) {
			String key = mKeyMap.get(position);
			data = mItemDatas.get(key);
		}

		return data;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public SoloGridItemHolder createGridItemHolder() {
		return new LocalPlaylistCellViewHolder(localFragment, this);
	}

	/**
	 * The adapter-wide flag is stored first so later clicks in showDetail see it; the grid is
	 * redrawn once, after every cell has been marked.
	 */
	public void setInEditionMode(boolean inEditionMode) {
		mInEditionMode = inEditionMode;

		LocalCellData cellData;
		for (int i = 0; i < getCount(); i++) {
			cellData = getItem(i);
			if (cellData == null) {
				continue;
			}

			// 只有本地悦单和在线悦单可编辑
			if (cellData.type == 5
					|| cellData.type == 4) {
				cellData.inEditionMode = mInEditionMode;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Reloads every cell. The fill methods read the current mItemDatas to find each key's previous
	 * cell, so they must run before the posted swap clears it.
	 */
	public void loadPlaylistCellDatas() {
		Log.v("zsamplelog", "loadPlaylistCellDatas=" + toString());
		new UIThread() {
			@Override
			public void run() {
				// 若未登陆，清理用户收藏数据
				if (!AccountManager.getInstance().isLogin()) {
					FavoriteController.clearUserFavoriteData(mActivity);
                }
				
				// Cells are built into temporary collections off the UI thread. The adapter keeps
				// its old data until the swap posted to the UI thread at the end of run; onPostRun,
				// posted after it, redraws the grid.
				final Set<String> tempKeyMap = new TreeSet<String>();
				// A TreeSet keeps the keys sorted and unique, so the grid order comes from the key
				// prefixes, not from the order of the fill calls below.
				final Map<String, LocalCellData> tempItemData = new HashMap<String, LocalCellData>();

				/*
				 * 第一组，喜欢的音乐
				 */
				fillFavSongs(tempKeyMap, tempItemData);
				printLog("#fav#", tempItemData, tempKeyMap);

				/*
				 * 第二组，在线悦单列表
				 */
				fillOnlinePlaylist(tempKeyMap, tempItemData);
				printLog("#onlinelist#", tempItemData, tempKeyMap);
				/*
				 * 第三组，手机本地列表
				 */
				fillLocalPlaylist(tempKeyMap, tempItemData);
				printLog("#locallist#", tempItemData, tempKeyMap);

				// 结果同步给mItemDatas
				UiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cells are copied into the adapter's collections by reference, so a
						// listener that later edits a cell in tempItemData also edits the cell on
						// screen.
						mKeyMap.clear();
						mItemDatas.clear();
						mKeyMap.addAll(tempKeyMap);
						mItemDatas.putAll(tempItemData);
					}
				});
			}

			// Joins every cell's title and type, then every key, into one debug line; values come
			// in HashMap order and keys in sorted order.
			private void printLog(String tag,
					Map<String, LocalCellData> tempItemData,
					Set<String> tempKeyMap) {
				String itemNames = tag;
				for (LocalCellData data : tempItemData.values()) {
					itemNames += "|(" + data.titleName + " type = " + data.type
							+ ")\n";
				}
				String key = "";
				for (String data : tempKeyMap) {
					key += "|key(" + data + ")\n";
				}
				LogUtil.d(itemNames + key);
			}

			@Override
			public void onPostRun() {
				notifyDataSetChanged();
				localFragment.hidePlaylistLoading();
			}

		}.start();
	}

	/**
	 * 填充喜欢的歌曲数据
	 */
	private void fillFavSongs(final Set<String> keyMap,
			final Map<String, LocalCellData> itemData) {

		// The favourites cell is always added, as type 3. Its title comes from the generated
		// favourites list, and its count starts at the stored online favourite count.
		FavoriteController controller = new FavoriteController(mActivity);
		FavoritesList favoriteList = controller.generateFavoritesList();
		String key = CELL_FAV;
		LocalCellData oldData = mItemDatas.get(key);

		// Built from the cell last shown under this key, which is null on the first load.
		LocalCellData data = new LocalCellData(oldData);
		itemData.put(key, data);
		keyMap.add(key);

		data.type = 3;
		data.iconResouceId = R.drawable.ic_local_fav;
		data.bgDefaultResId = R.drawable.bg_local_fav_default;

		data.titleName = favoriteList.title;
		data.newCount = 0;
		int favCount = FavoriteController.getOnlineFavoriteSongCout(mActivity);
		data.totalCount = favCount;
		// The listener looks the cell up again in itemData; once the swap has run, that is the
		// same object mItemDatas holds, and the post redraws it on the UI thread. A null list
		// leaves the earlier count in place, e.g. 12 stays 12.
		controller.getFavoritesSongsSync(1, 0,
				new FavoriteController.OnGetFavoritesSongsListener() {
					@Override
					public void onGetFavoritesSongs(int type, int listid,
							ArrayList<FavoriteSong> list) {
						mFavoriteSongs = list;
						LocalCellData data = itemData.get(CELL_FAV);
						if (mFavoriteSongs != null) {
							data.totalCount = mFavoriteSongs.size();
							data.cellContentData = mFavoriteSongs;
							UiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							});
						}
					}

					@Override
					public void onError(int errorCode) {
					}
				});
	}

	/**
	 * 填充在线悦单数据
	 */
	private void fillOnlinePlaylist(final Set<String> keyMap,
			final Map<String, LocalCellData> itemData) {

		// 得到在线悦单列表
		FavoriteController controller = new FavoriteController(mActivity);
		// A one-element array, so the anonymous listener can set a flag that this method reads
		// afterwards.
		final boolean[] delivered = new boolean[1];
		ArrayList<FavoritesList> itemList = controller
				.getAllFavoritesListSync(new FavoriteController.OnGetFavoritesListsListener() {

					@Override
					public void onGetFavoritesLists(
							ArrayList<FavoritesList> list) {
						// The listener runs inside getAllFavoritesListSync with the list just
						// fetched, before the cached list is returned, so that list must not
						// overwrite these cells.
						delivered[0] = true;
						fillOnlinePlaylistImpl(keyMap, itemData, list);
					}

				});

		// The returned list is used only when the listener never fired, so the online cells are
		// filled once.
		if (!delivered[0]) {
			fillOnlinePlaylistImpl(keyMap, itemData, itemList);
		}
	}

	private void fillOnlinePlaylistImpl(final Set<String> keyMap,
			final Map<String, LocalCellData> itemData,
			ArrayList<FavoritesList> itemList) {

		// A null list adds no online cells, and the grid goes straight from the favourites cell to
		// the local lists.
		if (itemList == null) {
			LogUtil.w(TAG, "error when get all favorites list..");
			return;
		}

		int onlinePlaylistCount = itemList.size();
		for (int i = 0; i < onlinePlaylistCount; i++) {
			FavoritesList item = itemList.get(i);
			// Keys follow list order, e.g. the third list becomes b_online_pl_2.
			String key = CELL_ONLINE_PL + i;

			LocalCellData oldData = mItemDatas.get(key);
			LocalCellData data = new LocalCellData(oldData);

			itemData.put(key, data);
			keyMap.add(key);

			data.type = 4;
			data.iconResouceId = 0;
			data.bgDefaultResId = R.drawable.bg_local_recent_list_default;
			data.titleName = item.title;
			data.newCount = 0;
			data.backgroundUrl = item.ImageUrl;
			// The returned image URL is preferred; otherwise the list's image Uri is used as text,
			// and if both are absent the URL stays null.
			if (TextUtil.isEmpty(data.backgroundUrl)) { // 如果没有返回歌单图片
				data.backgroundUrl = (item.imageuri != null ? item.imageuri
						.toString() : null);
			}
			data.totalCount = item.songCount;
			// The FavoritesList itself is kept as the cell's content; deleteOnlinePlaylist casts
			// it back to read listid.
			data.cellContentData = item;

		}
	}

	/**
	 * 填充本地列表
	 */
	private void fillLocalPlaylist(final Set<String> keyMap,
			final Map<String, LocalCellData> itemData) {

		// The listener searches itemData, the temporary map whose cells become the displayed ones
		// after the swap. It calls notifyDataSetChanged directly instead of posting it.
		List<MusicList> list = LocalController.obtainLocalPlaylist(mActivity,
				new LocalController.OnGetLocalPlaylistContentListener() {
					@Override
					public void onGetContent(MusicList newMusicList) {
						// A refreshed local list is matched to a local list cell by title.
						Iterator<String> keys = itemData.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							LocalCellData data = itemData.get(key);
							// Only local cells that have a title take part; every local cell whose
							// name equals the refreshed list's name gets that list's count and
							// items.
							if (data.type == 5 && !TextUtil.isEmpty(data.titleName)) {
								if (data.titleName.equals(newMusicList.mName)) {
									data.totalCount = newMusicList.getCount();
									data.cellContentData = newMusicList
											.getItems();
									notifyDataSetChanged();
								}
							}
						}
					}
				});
		Log.v("samplelog", "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
		if (list != null) {
			// Keeps its previous value when the local list is null.
			mLocalListCount = list.size();

			for (int i = 0; i < list.size(); i++) {
				MusicList listItem = list.get(i);
				String key = CELL_LOCAL_PL + i;
				LocalCellData oldData = mItemDatas.get(key);
				LocalCellData data = new LocalCellData(oldData);

				itemData.put(key, data);
				keyMap.add(key);

				data.type = 5;
				data.iconResouceId = 0;
				data.bgDefaultResId = R.drawable.bg_local_playlist_default;
				data.titleName = listItem.mName;
				data.newCount = 0;
				data.cellContentData = listItem.getItems();
			}
		}

		// 填充新建的按钮
		LocalCellData data = new LocalCellData();
		// The new-list cell is created fresh on every load and added even when there are no local
		// lists; its totalCount is -1 instead of a song count.
		itemData.put(CELL_NEW, data);
		keyMap.add(CELL_NEW);

		data.type = 6;
		data.iconResouceId = R.drawable.ic_local_new;
		data.bgDefaultResId = R.color.local_cell_new_bg;
		data.titleName = mActivity
				.getString(R.string.local_cell_title_local_new);
		data.newCount = 0;
		data.totalCount = -1;
	}

	/**
	 * 添加新的本地悦单。并且提示
	 */
	private void addNewLocalPlaylistCell(final String name, final int count,
			final List<LocalData> list) {
		// Creates the list through LocalController in run, then adds the cell in onPostRun without
		// a full reload; on failure nothing changes.
		new UIThread() {
			private boolean result;

			@Override
			public void run() {
				result = LocalController.newLocalPlaylist(mActivity, name, list);
			}

			public void onPostRun() {
				if (result) {
					// With 2 local lists the key is c_local_pl_2, which follows c_local_pl_1.
					String key = CELL_LOCAL_PL + mLocalListCount;
					LocalCellData data = new LocalCellData();
					mItemDatas.put(key, data);
					// Relies on the new-list cell being the last key: keys [fav, b0, c0, new] give
					// index 3, which yields [fav, b0, c0, c1, new].
					mKeyMap.add(mKeyMap.size() - 1, key); // 插入到倒数第二个位置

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

	/**
	 * 显示所有的本地音乐，供用户选择
	 */
	private void showAllLocalMusicList(final String name) {
		// Opens the song selector for the chosen name; the picked songs lead to
		// addNewLocalPlaylistCell.
		LocalMusicListSelector.show(localFragment.getFragmentManager(), name,
				new LocalMusicListSelector.Callback() {
					@Override
					public void onSelectedCallback(List<LocalData> list) {
						// The count is the list size, or 0 for a null list; the list itself
						// becomes the new cell's content.
						int count = 0;
						if (list != null) {
							count = list.size();
						}
						addNewLocalPlaylistCell(name, count, list);
					}
				});
	}

	/**
	 * 删除本地悦单
	 */
	private void deleteLocalPlaylist(final int position,
			final LocalCellData cellData) {
		// Deletes by title in run; onPostRun then removes the cell at the position captured when
		// the dialog was confirmed.
		new UIThread() {
			boolean result;

			public void run() {
				result = LocalController.deleteLocalPlaylist(mActivity,
						cellData.titleName);
			}

			public void onPostRun() {
				if (result) {
					ToastUtil.showShortToast(R.string.local_cell_delete_success);

					// Removing the key from mKeyMap gives the key to drop from mItemDatas, which
					// keeps both collections the same size.
					String key = mKeyMap.remove(position);
					mItemDatas.remove(key);

					notifyDataSetChanged();
				}
			}
		}.start();
	}

	/**
	 * 删除在线悦单
	 */
	private void deleteOnlinePlaylist(final int position,
			final LocalCellData cellData) {
		new UIThread() {
			boolean result;

			public void run() {
				// The cell content must be the FavoritesList set by fillOnlinePlaylistImpl; its
				// listid names the list to delete.
				FavoritesList favoritesList = (FavoritesList) cellData.cellContentData;
				int listId = favoritesList.listid;
				result = LocalController.deleteOnlinePlaylist(mActivity, listId);
			}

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
	 * Each cell type either fills an entry for the fragment's next level or handles the click here
	 * and returns; only the paths that end in break reach nextLevel.
	 */
	public void showDetail(int position) {
		LocalCellData cellData = getItem(position);
		UIIntentEntry entry = new UIIntentEntry();

		switch (cellData.type) {
		case 3: {
			// 进入到喜欢的列表
			if (mInEditionMode) {
				return;
			}
			entry.setDataType(15);
			entry.setDataExtra(cellData);
		}
			break;
		case 4: // 在线悦单
		{
			if (mInEditionMode) {
				// Deleting an online list needs the network, so the check comes before the confirm
				// box is shown.
				if (!NetworkUtil.isNetworkConnected()) {
					ToastUtil.showNetFailToast(mActivity);
					return;
				}
				showDeleteConformBox(position, cellData);
				return;
			}
			entry.setDataType(14);
			entry.setDataExtra(cellData);
		}
			break;
		case 5: // 打开本地悦单
		{
			if (mInEditionMode) {
				showDeleteConformBox(position, cellData);
				return;
			}

			entry.setDataType(13);
			entry.setDataExtra(cellData);
		}
			break;
		case 6: // 新建悦单，弹出输入
		{
			if (mInEditionMode) {
				return;
			}

			// E.g. with 0 local lists the default name is the plain title, and with 3 it is the
			// title followed by 3.
			String defaultName = mActivity
					.getString(R.string.local_cell_title_local)
					+ (mLocalListCount == 0 ? "" : mLocalListCount);
			String title = mActivity
					.getString(R.string.local_cell_title_local_new);
			LocalInputBox.showWithInterceptorClose(
					localFragment.getFragmentManager(), defaultName, title,
					new LocalInputBox.Callback() {
						@Override
						public void onOkClick(LocalInputBox box,
								String inputContent) {
							// A name that is already used keeps the box open and shows a toast; a
							// new name closes the box and goes on to song selection.
							if (!LocalController.hasExistInPlayList(mActivity,
									inputContent)) {
								box.close();
								showAllLocalMusicList(inputContent);
							} else {
								ToastUtil.showLongToast(R.string.local_cell_exist);
							}
						}

						@Override
						public void onCancelClick() {
						}
					});
			return;
		}
		}

		localFragment.nextLevel(entry);
	}

	private void showDeleteConformBox(final int position,
			final LocalCellData cellData) {
		String title = mActivity.getString(R.string.local_delete_playlist_title);
		String msg = mActivity.getString(R.string.local_delete_playlist_content,
				cellData.titleName);
		LocalConfirmBox.show(localFragment.getFragmentManager(), title, msg, new LocalConfirmBox.Callback() {
			@Override
			public void onOkClick() {
				// Only types 5 and 4 lead to a delete; any other type does nothing.
				if (cellData.type == 5) {
					deleteLocalPlaylist(position, cellData);
				} else if (cellData.type == 4) {
					// 在线悦单的删除
					deleteOnlinePlaylist(position, cellData);
				}
			}

			@Override
			public void onCancelClick() {
			}
		});
	}

	/**
	 * Returns false without showing a dialog for non-local cells, or while the fragment reports an
	 * update; true means the rename box was shown.
	 */
	public boolean renamePlaylist(final int position) {
		final LocalCellData cellData = getItem(position);
		if (cellData.type != 5
				|| localFragment.isUpdating()) {
			return false;
		}

        String renameTitle = mActivity.getString(R.string.local_cell_rename);
		LocalInputBox.showWithInterceptorClose(localFragment.getFragmentManager(), cellData.titleName, renameTitle, new LocalInputBox.Callback() {

			@Override
			public void onOkClick(LocalInputBox box, String inputContent) {
				// The old title is read from the cell captured when the box opened;
				// LocalController renames the list from that title.
				renamePlaylistImpl(box, position, cellData.titleName,
						inputContent);
			}

			@Override
			public void onCancelClick() {
			}

		});

		return true;
	}

	protected void renamePlaylistImpl(final LocalInputBox box,
			final int position, final String titleName,
			final String inputContent) {
		new UIThread() {
			private boolean result;

			@Override
			public void run() {
				result = LocalController.renameLocalPlaylist(mActivity, titleName,
						inputContent);
			}

			@Override
			public void onPostRun() {
				// The box closes only on success, so a failed rename leaves it open for another
				// try.
				if (result) {
					box.close();
					ToastUtil.showShortToast(R.string.local_cell_rename_success);

					// The cell is looked up again by its position and given the new title in
					// place.
					LocalCellData cellData = getItem(position);
					cellData.titleName = inputContent;
					notifyDataSetChanged();
				}
			}

		}.start();
	}

}
