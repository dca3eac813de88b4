/*
 * Abstract playlist screen shell with a header (title, song count, background image, three action
 * buttons), a select-all control, a list and an empty view. Subclasses fill the data with addItem,
 * set a PlaylistMusicAdapter and post the MSG_* codes to mWorkHandler. handleMessage sends each
 * code to the matching show, refresh, edit, select-all, delete or add routine. Edit and selection
 * state lives both in the fields here and in the inEditMode/isSelected flags of each LocalData,
 * and it is saved in the Bundle so it can be reapplied once. initData must set the static
 * mCellData before onCreate reads the title and background from it.
 */
package com.baidu.music.pad.uifragments.level2;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level1.home.LocalCellData;
import com.baidu.music.pad.uifragments.level1.home.LocalController;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.pad.uifragments.level2.onlineplaylist.PlaylistMusicAdapter;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能：抽象的列表壳，统一处理表头的列表表尾的功能，适用于列表表头在上，并且带全选和编辑功能的壳，可以通过多提供的借口，
 * 支持常用的操作动作，以及拦截回调等；
 */
@SuppressLint("NewApi")
abstract public class AbstractPlaylistFragment extends WorkFragment implements AbsListView.OnScrollListener,
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Shown as the header title, and also passed to LocalController.removeFromLocalPlaylist as the
	 * playlist name when deleted items are removed.
	 */
	private String mTitleString;

	/**
	 * Header background, taken from the cell data or, when that has none, from the cell data's
	 * default drawable.
	 */
	private Drawable mTopDrawable;

	private static final String TAG = AbstractPlaylistFragment.class.getSimpleName();

	/**
	 * When true and there is no network connection, showEmpty shows the network-failure view
	 * instead of the empty group.
	 */
	private boolean mIsNeedNetwork;

	protected ImageView mTopGroupBackground;

	protected View mEmptyGroup;

	protected Button mFirstButton;
	protected Button mSecondButton;

	protected Button mThirdButton;

	protected TextView mListTitle;

	protected TextView mTotalDescritpion;

	protected TextView mEmptyTips;

	protected ListView mListView;

	/**
	 * Written to the Bundle in onSaveInstanceState and read back in onCreate, so edit mode and
	 * select-all survive recreation.
	 */
	private boolean mInEditMode;
	private boolean mInAllSelected;

	private boolean mIsScrolling;

	protected ImageButton mSelectAll;

	protected View mSelectAllGroup;

	// 已经被删除的数据集合、此列表只用于临时操作
	public List<LocalData> mDeleteItem = new ArrayList<LocalData>();

	// 存放选中的ITEM
	public List<LocalData> mSelectItems = new ArrayList<LocalData>();

	/**
	 * Backing data for the list; onDestroy clears it and sets it to null.
	 */
	public List<LocalData> mMusicDatas = new ArrayList<LocalData>();

	/**
	 * Kept in step with mMusicDatas by addItem, removeItem and doActionOfDelete;
	 * updateActionButtons and onClick use its zero case to switch the third button from edit to
	 * add.
	 */
	protected int mTotalCount;

	protected PlaylistMusicAdapter mAdapter;

	/**
	 * Message codes posted to mWorkHandler and dispatched in handleMessage.
	 */
	protected static final int MSG_SHOW_LIST = 0;

	protected static final int MSG_UPDATE_LIST_IN_ALL_SELECT = 1;

	protected static final int MSG_UPDATE_LIST_IN_EDIT = 2;

	protected static final int MSG_UPDATE_LIST_IN_DELETE = 3;

	protected static final int MSG_UPDATE_LIST_IN_ADD = 4;

	protected static final int MSG_SHOW_EMPTY = 5;

	protected static final int MSG_LIST_REFRESH = 6;

	/**
	 * Set only when saved state exists; the first showList consumes it and reapplies edit and
	 * select-all.
	 */
	private boolean mRestoreMode;
	private boolean mIsEmptyView;

	/**
	 * Static, so it is shared by every instance; it holds whatever the last initData call stored.
	 */
	protected static LocalCellData mCellData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null Bundle means the fragment is being recreated, so the saved flags are restored
		// and showList reapplies them later.
		if (savedInstanceState != null) {
			mInEditMode = savedInstanceState.getBoolean("mInEditMode", false);
			mInAllSelected = savedInstanceState.getBoolean("mInAllSelected", false);
			log("savedInstanceState mInEditMode = " + mInEditMode);
			log("savedInstanceState mInAllSelected = " + mInAllSelected);
			mRestoreMode = true;
		}

		if (mCellData != null) {
			mTitleString = mCellData.titleName;
			mTopDrawable = mCellData.backgroundDrawable;

			if (mTopDrawable == null) {
				mTopDrawable = mCellData.getDefaultDrawable();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.listview_with_top_edition_layout, container, false);
	}

	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		mTopGroupBackground = (ImageView) view.findViewById(R.id.list_top_background);
		mEmptyGroup = view.findViewById(R.id.list_empty_group);

		mFirstButton = (Button) view.findViewById(R.id.list_top_btn_first);
		mSecondButton = (Button) view.findViewById(R.id.list_top_btn_second);
		mThirdButton = (Button) view.findViewById(R.id.list_top_btn_third);

		mFirstButton.setOnClickListener(this);
		mSecondButton.setOnClickListener(this);
		mThirdButton.setOnClickListener(this);

		mListTitle = (TextView) view.findViewById(R.id.list_top_title);
		mTotalDescritpion = (TextView) view.findViewById(R.id.list_top_songcount);

		mEmptyTips = (TextView) view.findViewById(R.id.list_empty_tips);
		// Consumes every touch on the empty tips, so touches are not passed on to the views behind
		// it.
		mEmptyTips.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mListView = (ListView) view.findViewById(R.id.list_listview);
		mListView.setOnScrollListener(this);

		mSelectAllGroup = view.findViewById(R.id.list_select_group);
		mSelectAllGroup.setOnClickListener(this);
		mSelectAll = (ImageButton) view.findViewById(R.id.list_btn_all_select);
		mSelectAll.setOnClickListener(this);

		WindowUtil.resizeRecursivelyWithPadding(view);

		// Fills the header from mTitleString and mTopDrawable, which onCreate has already
		// resolved.
		updateTop();
	}

	private void updateTop() {
		mListTitle.setText(mTitleString);
		// The count is turned into a string before it goes into the format resource, for example
		// 12 becomes "12".
		mTotalDescritpion.setText(getResources().getString(R.string.local_list_count_description_music,
				mTotalCount + ""));
		if (mTopDrawable != null) {
			mTopGroupBackground.setImageDrawable(mTopDrawable);
		}		
	}

	@Override
	public void onDataLoad(Bundle savedInstanceState) {
		super.onDataLoad(savedInstanceState);
		// The loading view stays up until showList or showEmpty hides it.
		showLoading();
	}

	/**
	 * 
	 * 功能：设置是否需要网络
	 * 
	 * @param flag
	 */
	public void setUseNetwork(boolean flag) {
		mIsNeedNetwork = flag;
	}

	/**
	 * 
	 * 功能：追加数据项
	 * 
	 * @param item
	 */
	protected void addItem(LocalData item) {
		// Null items are ignored; each accepted item first takes the current edit/select flags and
		// then raises the count, so adding 3 items to 10 gives 13.
		if (item != null) {
			updateItemState(item);
			mMusicDatas.add(item);
			mTotalCount++;
		}
	}

	/**
	 * 
	 * 功能：删除数据项
	 * 
	 * @param item
	 */
	protected boolean removeItem(LocalData item) {
		boolean result = false;
		if (item != null) {
			// Removal uses the list's equality check, and the count only drops when an element was
			// actually removed.
			if (mMusicDatas.remove(item)) {
				mTotalCount--;
				result = true;
			}
		}
		return result;
	}

	/**
	 * 
	 * 功能：更新数据项状态
	 * 
	 * @param item
	 *            更新状态
	 */
	private void updateItemState(LocalData item) {
		// A newly added item takes on the screen's current mode, so rows added while in edit mode
		// or select-all match rows already shown.
		if (mInEditMode) {
			item.inEditMode = true;
		} else {
			item.inEditMode = false;
		}
		if (mInAllSelected) {
			item.isSelected = true;
		} else {
			item.isSelected = false;
		}
		// Favourite status is looked up per item by song id and database id.
		item.isFav = FavoriteController.isFaved(getActivity(), item.songId, item.dbId);
	}

	/**
	 * 
	 * 功能：追加数据项集合
	 * 
	 * @param items
	 */
	protected void addItem(List<LocalData> items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				addItem(items.get(i));
			}
		}
	}

	/**
	 * 
	 * 功能：删除数据项集合
	 * 
	 * @param list
	 */
	private void removeItem(final List<LocalData> list) {
		// An empty or null list returns at once, without starting the thread or showing a toast.
		if (list == null || list.size() == 0) {
			return;
		}

		// run calls the subclass hook and then removes the items from the local playlist;
		// onPostRun shows the success toast only if that removal returned true.
		new UIThread() {

			boolean result = false;

			@Override
			public void run() {
				onInterceptorDeleteItemsInBackground(list);
				result = LocalController.removeFromLocalPlaylist(getActivity(), mTitleString, list);
			}

			@Override
			public void onPostRun() {
				if (result) {
					ToastUtil.showShortToast(R.string.local_cell_move_success);
				}
			}
		}.start();
	}

	/**
	 * 
	 * 功能：设置列表适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(PlaylistMusicAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * 
	 * 功能：显示数据项列表
	 */
	private void showList() {
		// Called for MSG_SHOW_LIST; it shows the list, hides the empty group and refreshes the
		// header and buttons.
		mIsEmptyView = false;

		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		mEmptyGroup.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		log("handleMessage mRestoreMode = " + mRestoreMode);
		// Restored state is applied only once: edit mode is entered first, and select-all is
		// posted only after that.
		if (mRestoreMode) {
			mRestoreMode = false;
			log("handleMessage mInEditMode = " + mInEditMode);
			if (mInEditMode) {
				setInEditMode(true);
				log("handleMessage mInAllSelected = " + mInAllSelected);
				if (mInAllSelected) {
					mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_ALL_SELECT);
				}
			}
		}
		updateTop();
		updateActionButtons();
		hideLoading();
		hideNetworkFail();
	}

	/**
	 * 
	 * 功能：显示空视图
	 * 
	 */
	public void showEmpty() {
		// Without a network, a screen that needs one shows the failure view and leaves
		// mIsEmptyView unchanged.
		if (!NetworkUtil.isNetworkConnected() && mIsNeedNetwork) {
			showNetworkFail();
		} else {
			mIsEmptyView = true;
			mTotalDescritpion.setText(getResources().getString(R.string.local_list_count_description_music,
					mTotalCount + ""));
			mEmptyGroup.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			updateActionButtons();
			hideLoading();
		}
	}

	/**
	 * 
	 * 功能：是否是空试图
	 * 
	 * @return
	 */
	public boolean isEmptyView() {
		return mIsEmptyView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		log("onSaveInstanceState .. mInEditMode = " + mInEditMode);
		log("onSaveInstanceState .. mInAllSelected = " + mInAllSelected);
		outState.putBoolean("mInEditMode", mInEditMode);
		outState.putBoolean("mInAllSelected", mInAllSelected);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the item lists when the fragment is destroyed.
		if (mMusicDatas != null) {
			mMusicDatas.clear();
			mMusicDatas = null;
		}

		if (mSelectItems != null) {
			mSelectItems.clear();
			mSelectItems = null;
		}
	}

	/**
	 * 
	 * 功能：处理对应Handler过来的UI消息
	 * 
	 * @param msg
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LIST:
			showList();
			break;
		case MSG_UPDATE_LIST_IN_ALL_SELECT:
			performSelectAllAction();
			break;
		case MSG_UPDATE_LIST_IN_EDIT:
			performEditAction();
			break;
		case MSG_UPDATE_LIST_IN_DELETE:
			performDeleteAction();
			break;
		case MSG_UPDATE_LIST_IN_ADD:
			performAddAction();
			break;
		case MSG_SHOW_EMPTY:
			showEmpty();
			break;
		// Refreshes the rows and the header count without changing mode or visibility.
		case MSG_LIST_REFRESH:
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			updateTop();
			break;
		}
	}

	/**
	 * Leaves edit mode, then shows the list if it was hidden and now has data, for example after
	 * items were added to an empty playlist, and re-attaches the adapter.
	 */
	private void performAddAction() {
		setInEditMode(false);
		updateTop();

		if (mListView.getVisibility() != View.VISIBLE && mMusicDatas.size() > 0) {
			mEmptyGroup.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void performDeleteAction() {
		// Works only in edit mode; it gathers every selected item into mDeleteItem and does
		// nothing if none is selected.
		if (mInEditMode) {
			mDeleteItem.clear();
			for (int i = 0; i < mMusicDatas.size(); i++) {
				LocalData itemData = mMusicDatas.get(i);
				if (itemData.isSelected) {
					mDeleteItem.add(itemData);
				}
			}

			if (!mDeleteItem.isEmpty()) {
				// A subclass that returns true from the hook takes over completely, so neither the
				// in-memory removal nor the playlist removal runs.
				if (!onInterceptorDeleteItemsInUIView()) {
					doActionOfDelete();
				}
			}
		}
	}

	protected void doActionOfDelete() {
		// Stepping i back after a removal makes the loop look again at the same index, which now
		// holds the next element. For [A*, B*, C] the loop removes A at 0, comes back to 0 and
		// removes B, then keeps C.
		for (int i = 0; i < mMusicDatas.size(); i++) {
			LocalData data = mMusicDatas.get(i);
			if (data.isSelected) {
				mMusicDatas.remove(data);
				i = i - 1;
			}
		}

		// The count drops by the number of items gathered in performDeleteAction, which are the
		// same selected items removed above.
		int deleteCount = mDeleteItem.size();
		mTotalCount = mTotalCount - deleteCount;
		mTotalDescritpion.setText(getResources().getString(R.string.local_list_count_description_music,
				mTotalCount + ""));

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// If nothing is left, the empty view is posted instead of keeping an empty list.
		if (mMusicDatas.isEmpty()) {
			mWorkHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
		}
		// Leaving edit mode clears the flags on the remaining items. Only after that are the
		// gathered items removed from the stored playlist.
		setInEditMode(false);
		removeItem(mDeleteItem);
	}

	/**
	 * 
	 * 功能：选择删除时进行拦截，返回true时不再执行默认的界面更新和异步移除逻辑
	 * 
	 */
	protected boolean onInterceptorDeleteItemsInUIView() {
		// Default does not intercept, so the standard delete path runs.
		return false;
	}

	/**
	 * 
	 * 功能：选择删除时进行拦截，只在后台线程中执行
	 * 
	 */
	protected void onInterceptorDeleteItemsInBackground(List<LocalData> list) {

	}

	/**
	 * Entering or leaving edit mode resets the selection, updates the buttons and redraws the
	 * rows.
	 */
	private void performEditAction() {
		initEditMode();
		updateActionButtons();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * In edit mode there are three buttons: add, move (which runs delete through onClick) and
	 * finish. Outside edit mode with zero items, only the third button shows, as add. With items,
	 * the second button is add and the third is edit.
	 */
	protected void updateActionButtons() {
		if (mInEditMode) {
			mSelectAllGroup.setVisibility(View.VISIBLE);
			mFirstButton.setVisibility(View.VISIBLE);
			mSecondButton.setVisibility(View.VISIBLE);
			mThirdButton.setText(R.string.common_select_finish);
			mThirdButton.setBackgroundResource(R.drawable.btn_background_green);
			mSecondButton.setText(R.string.common_select_move);
			mSecondButton.setBackgroundResource(R.drawable.btn_background_orange);
			mFirstButton.setText(R.string.common_select_add);
			mFirstButton.setBackgroundResource(R.drawable.btn_background_grey);
		} else {
			mSelectAllGroup.setVisibility(View.GONE);
			mFirstButton.setVisibility(View.GONE);
			if (mTotalCount == 0) {
				mSecondButton.setVisibility(View.GONE);
				mThirdButton.setText(R.string.common_select_add);
				mThirdButton.setBackgroundResource(R.drawable.btn_background_grey);
			} else {
				mSecondButton.setText(R.string.common_select_add);
				mSecondButton.setBackgroundResource(R.drawable.btn_background_grey);
				mThirdButton.setText(R.string.common_select_edit);
				mThirdButton.setBackgroundResource(R.drawable.btn_background_grey);
			}
		}
	}

	/**
	 * Clears the tracked selection and the select-all flag and icon.
	 */
	private void initEditMode() {
		mSelectItems.clear();
		mInAllSelected = false;
		mSelectAll.setSelected(mInAllSelected);
	}

	/**
	 * Applies mInAllSelected to every item; when it is true each item is also appended to
	 * mSelectItems, and when it is false mSelectItems is emptied.
	 */
	private void performSelectAllAction() {
		mSelectAll.setSelected(mInAllSelected);
		for (int i = 0; i < mMusicDatas.size(); i++) {
			LocalData data = mMusicDatas.get(i);
			data.isSelected = mInAllSelected;
			if (mInAllSelected) {
				mSelectItems.add(data);
			}
		}

		if (!mInAllSelected) {
			mSelectItems.clear();
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Compares counts only: with 4 rows, selecting the 4th turns select-all on, and clearing any
	 * one row turns it off.
	 */
	private void checkSelectAll() {
		if (mSelectItems.size() == mMusicDatas.size()) {
			mInAllSelected = true;
			mSelectAll.setSelected(true);
		} else {
			mInAllSelected = false;
			mSelectAll.setSelected(false);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		log("onScrollStateChanged ...... scrollState = " + scrollState);
		// Image fetching is paused while the list is moving and resumed when it becomes idle.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mIsScrolling = false;
		} else {
			mIsScrolling = true;
		}

		ImageFetcherUseHelper.onPauseFetcher(mIsScrolling);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		// Row clicks carry their position as a tag under R.id.position. The meaning of the second
		// and third buttons depends on edit mode and on mTotalCount, matching the labels set in
		// updateActionButtons.
		switch (v.getId()) {
		case R.id.item_group:
			onMusicItemClick(v, (Integer) v.getTag(R.id.position));
			break;
		case R.id.list_top_btn_third:
			if (mTotalCount == 0) {
				clickAddButton();
			} else {
				clickEditButton();
			}
			break;
		case R.id.list_top_btn_second:
			if (mInEditMode) {
				clickDeleteButton();
			} else {
				clickAddButton();
			}
			break;
		case R.id.list_top_btn_first:
			clickAddButton();
			break;
		case R.id.list_select_group:
		case R.id.list_btn_all_select:
			clickAllSelect();
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		// Uses the same position tag as row clicks.
		return onItemLongClick(v, (Integer) v.getTag(R.id.position));
	}

	/**
	 * Flips the select-all flag and leaves the per-item update to MSG_UPDATE_LIST_IN_ALL_SELECT.
	 */
	private void clickAllSelect() {
		if (mInAllSelected) {
			mInAllSelected = false;
		} else {
			mInAllSelected = true;
		}
		mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_ALL_SELECT);
	}

	private void clickEditButton() {
		if (!mInEditMode) {
			setInEditMode(true);
		} else {
			setInEditMode(false);
		}

	}

	/**
	 * Default does nothing; subclasses override it to handle every add button.
	 */
	protected void clickAddButton() {

	}

	private void clickDeleteButton() {
		mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_DELETE);
	}

	/**
	 * Every item loses its selection and gets the new mode flag. The posted
	 * MSG_UPDATE_LIST_IN_EDIT then clears mSelectItems and refreshes the buttons and rows.
	 */
	private void setInEditMode(boolean status) {
		for (int i = 0; i < mMusicDatas.size(); i++) {
			LocalData data = mMusicDatas.get(i);
			data.isSelected = false;
			if (status) {
				data.inEditMode = true;
			} else {
				data.inEditMode = false;
			}
		}
		mInEditMode = status;
		mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_EDIT);
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos) {
		log("onItemClick .... pos = " + pos);
		if (mListView == parent) {
			onMusicItemClick(view, pos);
		}
	}

	/**
	 * A long press outside edit mode enters edit mode, toggles the pressed row and consumes the
	 * event. In edit mode it returns false.
	 */
	public boolean onItemLongClick(View view, int pos) {
		boolean result = false;
		if (!mInEditMode) {
			result = true;
			setInEditMode(true);
			updateItemCheck(view, pos);
		}
		return result;
	}

	/**
	 * Outside edit mode a click plays the whole list starting at that row; in edit mode it toggles
	 * the row's selection.
	 */
	private void onMusicItemClick(View view, int pos) {
		if (!mInEditMode) {
			playLocalMusicList(pos, mMusicDatas);
		} else {
			updateItemCheck(view, pos);
		}
	}

	private void updateItemCheck(View view, int pos) {
		// The item's flag always flips, but mSelectItems and the select-all state are only updated
		// when the row view contains the check view.
		LocalData data = mAdapter.getItem(pos);
		if (data.isSelected) {
			data.isSelected = false;
		} else {
			data.isSelected = true;
		}

		View selecter = (View) view.findViewById(R.id.item_content_check);
		if (selecter != null) {
			selecter.setSelected(data.isSelected);
			if (data.isSelected) {
				mSelectItems.add(data);
			} else {
				mSelectItems.remove(data);
			}
			checkSelectAll();
		}
	}

	public void playLocalMusicList(int pos, List<LocalData> items) {
		// An empty list or an out-of-range position is logged and nothing is played.
		if (items == null || items.size() == 0 || pos >= items.size() || pos < 0) {
			LogUtil.w(TAG, "playLocalMusicList error because of data is null or other! {position = " + pos
					+ "| datas = " + items + "}");
			return;
		}
		MusicList list = new MusicList();
		list.setErrorCode(50000);

		// Null entries are skipped while each LocalData is converted to a Music object.
		for (int i = 0; i < items.size(); i++) {
			final LocalData localData = items.get(i);
			if (localData != null) {
				Music music = localData.convert();
				list.addItem(music);
			}
		}
		AudioPlayHelper.playMusicList(pos, list);
	}

	public void initData(UIIntentEntry itemEntry) {
		// Stores the entry's data extra as the static cell data that onCreate reads for the title
		// and background.
		mCellData = (LocalCellData) itemEntry.getDataExtra();
	}

	public boolean isInEditMode() {
		return mInEditMode;
	}

}
