/*
 * Shows the songs of one playlist in a list under a header with a title, a song count and a
 * background image, plus an edit mode in which rows can be checked, all selected and removed.
 * Subclasses fill mMusicDatas through addItem and then post MSG_SHOW_LIST or MSG_SHOW_EMPTY to
 * mWorkHandler, and handleMessage sends each message code to the method that updates the views.
 * Click handlers and setInEditMode change the per-item flags inEditMode and isSelected, then post
 * a message so the adapter redraws from those flags. The edit and select-all flags are written to
 * the saved-state bundle and reapplied the first time the list is shown after recreation. Deleting
 * shrinks the in-memory list at once, then removes the songs from the stored playlist through a
 * UIThread.
 */
package com.baidu.music.pad.musichome.playlist;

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

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.musichome.LocalCellData;
import com.baidu.music.pad.musichome.LocalController;
import com.baidu.music.pad.musichome.favourlist.FavoriteController;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for a playlist's song list with edit mode
 * 
 */
@SuppressLint("NewApi")
public abstract class AbstractPlaylistFragment extends WorkFragment implements AbsListView.OnScrollListener,
        View.OnClickListener, View.OnLongClickListener
{

    /**
     * Tag for the warning that playLocalMusicList logs when it rejects its input.
     */
    private static final String TAG = AbstractPlaylistFragment.class.getSimpleName();

    /**
     * Message codes that handleMessage dispatches; subclasses post MSG_SHOW_LIST or MSG_SHOW_EMPTY
     * once their songs are loaded, and the fragment posts the rest to itself.
     */
    protected static final int MSG_SHOW_LIST = 0x00;
    protected static final int MSG_UPDATE_LIST_IN_ALL_SELECT = 0x01;
    protected static final int MSG_UPDATE_LIST_IN_EDIT = 0x02;
    protected static final int MSG_UPDATE_LIST_IN_DELETE = 0x03;
    protected static final int MSG_UPDATE_LIST_IN_ADD = 0x04;
    protected static final int MSG_SHOW_EMPTY = 0x05;
    protected static final int MSG_LIST_REFRESH = 0x06;

    // ------------ 数据区域 --------------------------
    protected List<LocalData> mDeleteItem;
    /**
     * Rows the user has checked, kept in step with each item's isSelected flag; checkSelectAll
     * compares its size with mMusicDatas to decide the select-all state.
     */
    protected List<LocalData> mSelectItems;
    /**
     * Filled by initData, which has to run before onCreate; onCreate takes the header title and
     * drawable from it, and when it is null both stay null.
     */
    protected LocalCellData mCellData;
    /**
     * Stays null until a subclass calls setAdapter, so each use of it is null-checked except in
     * performAddAction and updateItemCheck.
     */
    protected PlaylistMusicAdapter mAdapter;

    protected View mEmptyGroup;
    protected ImageButton mSelectAll;
    protected View mSelectAllGroup;
    protected TextView mListTitle;
    protected TextView mTotalDescritpion;
    protected TextView mEmptyTips;
    protected ListView mListView;

    /**
     * Song count shown in the header: addItem adds one per item and doActionOfDelete subtracts the
     * number removed; when it is zero, the third header button acts as "add".
     */
    protected int mTotalCount;

    protected Button mFirstButton;
    protected Button mSecondButton;
    protected Button mThirdButton;

    /**
     * Whether rows show their check boxes; it is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private boolean mInEditMode;
    private boolean mInAllSelected;
    protected ImageView mTopGroupBackground;
    /**
     * Backing list that the adapter reads directly; onDestroy sets it to null, after which the
     * adapter's getCount returns 0.
     */
    protected List<LocalData> mMusicDatas;

    private String mTitleString;
    private Drawable mTopDrawable;
    private boolean mIsScrolling;
    /**
     * Set when onCreate receives saved state and cleared by the first showList, which reapplies
     * the restored edit and select-all modes once.
     */
    private boolean mRestoreMode;

    /**
     * The lists are created here, not in onCreate, so that addItem and initData work on a fragment
     * that has not been attached yet.
     */
    public AbstractPlaylistFragment() {
        super();
        mDeleteItem = new ArrayList<LocalData>();
        mSelectItems = new ArrayList<LocalData>();
        mMusicDatas = new ArrayList<LocalData>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header falls back to the cell's default drawable when the cell has no background of
        // its own.
        if (mCellData != null) {
            mTitleString = mCellData.titleName;
            mTopDrawable = mCellData.backgroundDrawable;
            if (mTopDrawable == null) {
                mTopDrawable = mCellData.getDefaultDrawable();
            }
        }

        // restore state
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState; a missing key reads
            // as false.
            mInEditMode = savedInstanceState.getBoolean("mInEditMode", false);
            mInAllSelected = savedInstanceState.getBoolean("mInAllSelected", false);
            log("savedInstanceState mInEditMode = " + mInEditMode);
            log("savedInstanceState mInAllSelected = " + mInAllSelected);
            mRestoreMode = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching; the framework adds the returned root to the container.
        View root = inflater.inflate(R.layout.listview_with_top_edition_layout, container, false);

        return root;
    }

    @Override
    public void onViewSetup(View view) {
        super.onViewSetup(view);

        mTopGroupBackground = (ImageView) view.findViewById(R.id.list_top_background);
        mEmptyGroup = (View) view.findViewById(R.id.list_empty_group);

        mFirstButton = (Button) view.findViewById(R.id.list_top_btn_first);
        mSecondButton = (Button) view.findViewById(R.id.list_top_btn_second);
        mThirdButton = (Button) view.findViewById(R.id.list_top_btn_third);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        mThirdButton.setOnClickListener(this);

        mListTitle = (TextView) view.findViewById(R.id.list_top_title);
        mTotalDescritpion = (TextView) view.findViewById(R.id.list_top_songcount);

        mEmptyTips = (TextView) view.findViewById(R.id.list_empty_tips);
        // 拦截touch事件
        mEmptyTips.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the empty tip, so touches there reach no
                // view behind it.
                return true;
            }
        });

        mListView = (ListView) view.findViewById(R.id.list_listview);
        // Scroll state changes pause and resume image fetching in onScrollStateChanged.
        mListView.setOnScrollListener(this);

        mSelectAllGroup = (View) view.findViewById(R.id.list_select_group);
        mSelectAllGroup.setOnClickListener(this);

        mSelectAll = (ImageButton) view.findViewById(R.id.list_btn_all_select);
        mSelectAll.setOnClickListener(this);

        WindowUtil.resizeRecursivelyWithPadding(view);

        // Runs before any data arrives, so the count shown here is whatever mTotalCount holds at
        // this point, usually 0.
        updateTop();

    }

    /**
     * Redraws the title, the count and the background; the count goes in as a formatting argument,
     * e.g. mTotalCount 12 becomes "12" in the count string.
     */
    private void updateTop() {
        mListTitle.setText(mTitleString);
        mTotalDescritpion.setText(getResources().getString(
                R.string.local_list_count_description_music,
                new StringBuilder(String.valueOf(mTotalCount)).toString()));
        if (mTopDrawable != null) {
            mTopGroupBackground.setImageDrawable(mTopDrawable);
        }
    }

    @Override
    public void onDataLoad() {
        super.onDataLoad();
        // The loading indicator stays up until showList or showEmpty calls hideLoading.
        showLoading();
    }

    /**
     * Null items are skipped; each added item takes the current edit and select-all flags, so
     * songs added while editing match the rows already shown.
     */
    protected void addItem(LocalData item) {
        if (item != null) {
            updateItemState(item);
            mMusicDatas.add(item);
            mTotalCount++;
        }
    }

    private void updateItemState(LocalData item) {
        if (mInEditMode) {
            // enter edit mode
            item.inEditMode = true;
        } else {
            item.inEditMode = false;
        }

        if (mInAllSelected) {
            // all selecting
            item.isSelected = true;
        } else {
            item.isSelected = false;
        }

        // Favourite state is looked up again for every added item from the song id and database
        // id.
        item.isFav = FavoriteController.isFaved(getActivity(), item.songId, item.dbId);
    }

    protected void addItem(List<LocalData> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                addItem(items.get(i));
            }
        }
    }

    /**
     * Removes the songs from the stored playlist named by mTitleString; run() performs the removal
     * and onPostRun shows the success toast only when it returned true. Empty or null lists return
     * before any thread is created.
     */
    private void removeItem(final List<LocalData> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        UIThread thread = new UIThread()
        {

            boolean result = false;

            @Override
            public void run() {
                result = LocalController.removeFromLocalPlaylist(AbstractPlaylistFragment.this.getActivity(),
                        mTitleString, list);
            }

            @Override
            public void onPostRun() {
                if (result) {
                    ToastUtil.showShortToast(R.string.local_cell_move_success);
                }
            }
        };
        thread.start();
    }

    public void setAdapter(PlaylistMusicAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Attaches the adapter, swaps the empty view for the list, reapplies the restored modes once,
     * and then refreshes the header and hides the loading indicator.
     */
    private void showList() {

        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }

        mEmptyGroup.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        log("handleMessage mRestoreMode = " + mRestoreMode);
        if (mRestoreMode) {
            mRestoreMode = false;
            log("handleMessage mInEditMode = " + mInEditMode);
            // setInEditMode clears every isSelected flag, so select-all is sent again as a message
            // afterwards to mark all rows once more.
            if (mInEditMode) {
                // enter edit mode
                setInEditMode(true);
                log("handleMessage mInAllSelected = " + mInAllSelected);
                if (mInAllSelected) {
                    // all select in edit mode
                    mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_ALL_SELECT);
                }
            }
        }

        updateTop();

        hideLoading();
    }

    /**
     * With no songs, onClick routes the third button to clickAddButton, so its label is switched
     * to "add" to match.
     */
    public void showEmpty() {
        mTotalDescritpion.setText(getResources().getString(
                R.string.local_list_count_description_music,
                new StringBuilder(String.valueOf(mTotalCount)).toString()));
        mEmptyGroup.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mThirdButton.setText(R.string.common_select_add);

        hideLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log("onSaveInstanceState .. mInEditMode = " + mInEditMode);
        log("onSaveInstanceState .. mInAllSelected = " + mInAllSelected);
        // Only the two mode flags are saved; the song list itself is reloaded after recreation.
        outState.putBoolean("mInEditMode", mInEditMode);
        outState.putBoolean("mInAllSelected", mInAllSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the lists lets the adapter report 0 rows once the fragment is destroyed.
        if (mMusicDatas != null) {
            mMusicDatas.clear();
            mMusicDatas = null;
        }

        if (mSelectItems != null) {
            mSelectItems.clear();
            mSelectItems = null;
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_SHOW_LIST:
                showList();
                break;
            case MSG_UPDATE_LIST_IN_ALL_SELECT: {
                performSelectAllAction();
            }
                break;
            case MSG_UPDATE_LIST_IN_EDIT: {
                performEditAction();
            }
                break;
            case MSG_UPDATE_LIST_IN_DELETE: {
                performDeleteAction();
            }
                break;
            case MSG_UPDATE_LIST_IN_ADD: {
                performAddAction();
            }
                break;
            case MSG_SHOW_EMPTY:
                showEmpty();
                break;

            case MSG_LIST_REFRESH: {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves edit mode and refreshes the header; when songs now exist but the empty view is
     * showing, it switches back to the list before resetting the adapter.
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

    /**
     * Works only in edit mode: it collects the checked rows into mDeleteItem and does nothing
     * further when none are checked.
     */
    private void performDeleteAction() {
        // delete selected items
        if (mInEditMode) {
            mDeleteItem.clear();
            for (int i = 0; i < mMusicDatas.size(); i++) {
                LocalData item = mMusicDatas.get(i);
                if (item.isSelected) {
                    mDeleteItem.add(item);
                }
            }

            if (!mDeleteItem.isEmpty()) {
                doActionOfDelete();
            }
        }
    }

    /**
     * Drops checked rows from mMusicDatas and lowers the count by the size of mDeleteItem, e.g. 10
     * songs with 3 checked leave 7 rows and a header count of 7; then it shows the empty view if
     * no rows remain, leaves edit mode and starts the stored removal.
     */
    protected void doActionOfDelete() {
        // update data list
        for (int i = 0; i < mMusicDatas.size(); i++) {
            LocalData item = mMusicDatas.get(i);
            if (item.isSelected) {
                mMusicDatas.remove(item);
                // Removing shifts the next element into index i, so i steps back so that element
                // is not skipped.
                i--;
            }
        }
        int deleteCount = mDeleteItem.size();
        mTotalCount = mTotalCount - deleteCount;

        // update top title
        mTotalDescritpion.setText(getResources().getString(
                R.string.local_list_count_description_music,
                new StringBuilder(String.valueOf(mTotalCount)).toString()));

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view is posted as a message so it is drawn after this pass through the
        // handler.
        if (mMusicDatas.isEmpty()) {
            mWorkHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
        }
        // finish edit mode
        setInEditMode(false);

        // remove it from db
        removeItem(mDeleteItem);
    }

    /**
     * Handles MSG_UPDATE_LIST_IN_EDIT posted by setInEditMode; it clears the selection first, then
     * shows or hides the select-all box and the first two buttons and relabels the third as
     * "finish" or "edit".
     */
    private void performEditAction() {
        initEditMode();
        if (mInEditMode) {
            // 显示全选框和第一二个功能按钮
            mSelectAllGroup.setVisibility(View.VISIBLE);
            mFirstButton.setVisibility(View.VISIBLE);
            mSecondButton.setVisibility(View.VISIBLE);
            // 第三个按钮改为"完成"
            mThirdButton.setText(R.string.common_select_finish);
            mThirdButton.setBackgroundResource(R.drawable.btn_background_green);
            mSecondButton.setText(R.string.common_select_move);
            mSecondButton.setBackgroundResource(R.drawable.btn_background_orange);
            mFirstButton.setText(R.string.common_select_add);
            mFirstButton.setBackgroundResource(R.drawable.btn_background_grey);
        } else {
            // 隐藏全选框和第一二个功能按钮
            mSelectAllGroup.setVisibility(View.GONE);
            mFirstButton.setVisibility(View.GONE);
            mSecondButton.setVisibility(View.GONE);
            // 恢复第三个按钮
            mThirdButton.setText(R.string.common_select_edit);
            mThirdButton.setBackgroundResource(R.drawable.btn_background_grey);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Entering or leaving edit mode always starts with nothing selected and the select-all box
     * unchecked.
     */
    private void initEditMode() {
        mSelectItems.clear();
        mInAllSelected = false;
        mSelectAll.setSelected(false);
    }

    /**
     * Applies mInAllSelected to every row and mirrors it on the select-all box; when it is true
     * each row is appended to mSelectItems, and when it is false the list is emptied.
     */
    private void performSelectAllAction() {
        mSelectAll.setSelected(mInAllSelected);
        for (int i = 0; i < mMusicDatas.size(); i++) {
            LocalData item = mMusicDatas.get(i);
            item.isSelected = mInAllSelected;
            // update select items
            if (mInAllSelected) {
                mSelectItems.add(item);
            }
        }
        // select none action
        if (!mInAllSelected) {
            mSelectItems.clear();
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Select-all is checked exactly when every row is selected, e.g. 5 rows with 5 selected gives
     * true and 4 of 5 gives false.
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
        // Any state other than idle (touch scroll or fling) counts as scrolling, and image
        // fetching is paused until the list stops.
        mIsScrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ImageFetcherUseHelper.onPauseFetcher(mIsScrolling);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * Row views carry their list position in the R.id.position tag set by the adapter, which is
     * how a row click finds its song.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_group:
                onMusicItemClick(v, (Integer) v.getTag(R.id.position));
                break;
            case R.id.list_top_btn_third:
                // An empty playlist turns the edit button into an add button.
                if (mTotalCount == 0) {
                    clickAddButton();
                } else {
                    // 编辑
                    clickEditButton();
                }
                break;
            case R.id.list_top_btn_second:
                // 删除
                clickDeleteButton();
                break;
            case R.id.list_top_btn_first:
                clickAddButton();
                break;
            case R.id.list_select_group:
            case R.id.list_btn_all_select: {
                clickAllSelect();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks come from row views registered by the adapter, so the position tag is
        // present.
        return onItemLongClick(v, (Integer) v.getTag(R.id.position));
    }

    /**
     * Only flips the flag; the rows and the box are updated when the posted message reaches
     * performSelectAllAction.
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
            // enter edit mode
            setInEditMode(true);
        } else {
            // cancel edit mode
            setInEditMode(false);
        }
    }

    /**
     * Hook for subclasses to add songs; it is reached from the first button and from the third
     * button when the list is empty.
     */
    protected void clickAddButton() {
        // does nothing by default
    }

    private void clickDeleteButton() {
        mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_DELETE);
    }

    /**
     * Clears every row's selection and sets its edit flag, then posts MSG_UPDATE_LIST_IN_EDIT so
     * the header buttons and the adapter update in handleMessage.
     */
    private void setInEditMode(boolean inEdit) {
        for (int i = 0; i < mMusicDatas.size(); i++) {
            LocalData item = mMusicDatas.get(i);
            item.isSelected = false;
            if (inEdit) {
                item.inEditMode = true;
            } else {
                item.inEditMode = false;
            }
        }

        mInEditMode = inEdit;

        mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIST_IN_EDIT);
    }

    /**
     * Clicks from any view other than mListView are ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        log("onItemClick .... pos = " + position);

        if (mListView == parent) {
            onMusicItemClick(view, position);
        }
    }

    /**
     * A long press outside edit mode enters it and checks the pressed row, returning true to
     * consume the event; inside edit mode it returns false and changes nothing.
     */
    public boolean onItemLongClick(View view, int position) {
        boolean result = true;
        if (!mInEditMode) {
            // enter Edit mode
            setInEditMode(true);
            updateItemCheck(view, position);
        } else {
            // already in edit mode
            result = false;
        }

        return result;
    }

    /**
     * Outside edit mode a row click plays the whole list starting at that row; in edit mode it
     * toggles the row's check instead.
     */
    private void onMusicItemClick(View view, int position) {
        if (!mInEditMode) {
            // local list
            playLocalMusicList(position, mMusicDatas);
        } else {
            // update item check
            updateItemCheck(view, position);
        }
    }

    /**
     * The item's isSelected flag always flips, but mSelectItems and the select-all box are only
     * updated when the row view contains a check view.
     */
    private void updateItemCheck(View view, int position) {
        LocalData item = mAdapter.getItem(position);
        // update select info
        if (item.isSelected) {
            item.isSelected = false;
        } else {
            item.isSelected = true;
        }
        // update select list
        View selecter = view.findViewById(R.id.item_content_check);
        if (selecter != null) {
            selecter.setSelected(item.isSelected);

            if (item.isSelected) {
                mSelectItems.add(item);
            } else {
                mSelectItems.remove(item);
            }

            checkSelectAll();
        }

    }

    /**
     * Rejects empty lists and out-of-range positions with a warning; otherwise it converts each
     * non-null item to a Music and starts playback at the given position.
     */
    public void playLocalMusicList(int position, List<LocalData> datas) {
        if (datas == null || datas.size() == 0 || position >= datas.size() || position < 0) {
            LogUtil.w(TAG, "playLocalMusicList error because of data is null or other! {position = "
                    + position + "| datas = " + datas + "}");
            return;
        }

        MusicList musicList = new MusicList();
        musicList.setErrorCode(50000);
        for (int i = 0; i < datas.size(); i++) {
            LocalData localData = datas.get(i);
            if (localData != null) {
                Music music = localData.convert();
                musicList.addItem(music);
            }
        }

        AudioPlayHelper.playMusicList(position, musicList);
    }

    public void initData(UIIntentEntry entry) {
        // Must be called before onCreate, which reads mCellData for the header.
        mCellData = (LocalCellData) entry.getDataExtra();
    }
}
