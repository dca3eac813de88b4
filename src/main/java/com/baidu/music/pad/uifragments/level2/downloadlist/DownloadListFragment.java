/*
 * Shows the user's downloads in two tabs, finished and pending, and lets finished tracks be
 * deleted or added to playlists. onDataLoad asks DownloadController for both lists asynchronously.
 * Its completed-list callback calls setTab, which refills the shared mShowData and posts a message
 * to mWorkHandler. handleMessage then does the view work: it attaches the right adapter, switches
 * between the list and the empty view, and updates the count and the header buttons. Edit mode,
 * select-all and delete also run as posted messages, so every change of adapter state goes through
 * handleMessage.
 */
package com.baidu.music.pad.uifragments.level2.downloadlist;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.uifragments.level1.home.LocalConfirmBox;
import com.baidu.music.pad.uifragments.level2.locallist.LocalAddToPlaylistsWindow;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListController;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * 下载列表
 * 
 */
public class DownloadListFragment extends WorkFragment implements View.OnClickListener {

    /**
     * Message codes for handleMessage; setTab, the click handlers and the delete callback post
     * these instead of touching views or adapter state directly.
     */
    private static final int MSG_SHOW_COMPLETED_LIST = 1;

    private static final int MSG_SHOW_PENDING_LIST = 2;

    private static final int MSG_EMPTY_VIEW = 3;

    private static final int MSG_CHANGE_EDITION_MODE = 4;

    private static final int MSG_CHANGE_ALLSELECTED_MODE = 5;

    private static final int MSG_UPDATE_DELETE = 6;

    private ListView mListView;

    private TextView mCount;

    private ImageView mTopGroupBackground;

    private View mTabLayout;

    private TextView mTxtTabComplete;

    private TextView mTxtTabDownloading;

    private TextView mTxtEmpty;

    /**
     * Tab being shown, TAB_DOWNLOAD_COMPLETED (1) or TAB_DOWNLOAD_PENDING (2); it starts on
     * finished downloads, is restored from the "tab" key in onCreate and written back in
     * onSaveInstanceState.
     */
    private int mCurrentTab = 1;

    private List<DownloadEntry> mPendingData;

    private List<DownloadEntry> mCompletedData;

    /**
     * Rows of the visible tab; both adapters are built over this same list, so setTab only clears
     * and refills it and whichever adapter is attached sees the new rows.
     */
    private List<DownloadEntry> mShowData;

    private DownloadListAdapter mCompletedAdapter;

    private PendingListAdapter mPendingAdapter;

    private DownloadController mDownloadController;

    private View mEmptyView;

    private Drawable mTopDrawable;

    private ImageView mSelectedAllBtn;

    private View mAllitemsLayout;

    private Button mBtnEdit;

    private Button mBtnAddto;

    private Button mCompleteBtn;

    private Button mDelBtn;

    private LocalAddToPlaylistsWindow mLocalPLWindow;

    /**
     * Tab ids are also the mode argument of updateCount, which is why handleMessage passes the
     * literals 1 and 2 for these tabs.
     */
    private static final int TAB_DOWNLOAD_COMPLETED = 1;

    private static final int TAB_DOWNLOAD_PENDING = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a UIIntentEntry under "argument"; its data extra, cast to Drawable,
        // becomes the header background in onViewSetup.
        UIIntentEntry entry = (UIIntentEntry) getArguments().get(
                "argument");
        mTopDrawable = (Drawable) entry.getDataExtra();

        mDownloadController = DownloadController.getInstance(getActivity());
        mPendingData = new ArrayList<DownloadEntry>();
        mCompletedData = new ArrayList<DownloadEntry>();
        mShowData = new Vector<DownloadEntry>();
        // Restores the tab so a recreated fragment reopens the same list; without saved state the
        // field keeps its default of the finished tab.
        if (savedInstanceState != null) {
            mCurrentTab = savedInstanceState.getInt("tab");
        }

        mCompletedAdapter = new DownloadListAdapter(this,
                R.layout.listview_item_with_edition_layout, mShowData);

        mPendingAdapter = new PendingListAdapter(this,
                R.layout.listview_item_downloading_layout, mShowData);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_list_layout, container,
                false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", mCurrentTab);
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        WindowUtil.resizeRecursively(view);

        mTopGroupBackground = (ImageView) view
                .findViewById(R.id.list_top_background);
        mTxtTabComplete = (TextView) view
                .findViewById(R.id.download_list_header_tab_complete);
        mTxtTabDownloading = (TextView) view
                .findViewById(R.id.download_list_header_tab_downloading);
        mTxtEmpty = (TextView) view
                .findViewById(R.id.download_list_header_txt_empty);
        mCount = (TextView) view
                .findViewById(R.id.download_list_header_txt_count);
        mTxtTabComplete.setOnClickListener(this);
        mTxtTabDownloading.setOnClickListener(this);

        mSelectedAllBtn = (ImageView) view
                .findViewById(R.id.recently_edit_allitems_choice);
        mAllitemsLayout = view
                .findViewById(R.id.recently_edit_allitems_layout);
        mAllitemsLayout.setOnClickListener(this);

        mBtnEdit = (Button) view
                .findViewById(R.id.download_list_head_img_edit);
        mBtnEdit.setOnClickListener(this);
        mBtnAddto = (Button) view
                .findViewById(R.id.recently_edit_list_top_btn_addto);
        mBtnAddto.setOnClickListener(this);
        mDelBtn = (Button) view
                .findViewById(R.id.recently_edit_list_top_btn_delete);
        mDelBtn.setOnClickListener(this);
        mCompleteBtn = (Button) view
                .findViewById(R.id.recently_edit_list_top_btn_complete);
        mCompleteBtn.setOnClickListener(this);

        mTabLayout = view.findViewById(R.id.download_list_header_layout_tab);

        mEmptyView = view.findViewById(R.id.empty_data_layout);
        mListView = (ListView) view.findViewById(R.id.download_listview);
        // setTopBackground skips a null drawable, leaving the layout's own background.
        setTopBackground(mTopDrawable);
    }

    /**
     * Leaves edit mode first so the pending tab never shows selection controls. toggleEditionMode
     * only posts a message, so the toggle takes effect after this method returns. An empty source
     * list still clears mShowData, so the empty view then reports a count of 0.
     */
    private void setTab(int mode) {
        if (mCompletedAdapter.isInEditionMode()) {
            toggleEditionMode();
        }
        mShowData.clear();
        switch (mode) {
        case TAB_DOWNLOAD_COMPLETED:
            // Takes the finished list from the controller again and replaces the mCompletedData
            // reference, rather than using what the async callback copied in.
            mCompletedData = mDownloadController.getDownCompleteList();
            if (!mCompletedData.isEmpty()) {
                mShowData.addAll(getDescOrder(mCompletedData));
                mWorkHandler.sendEmptyMessage(MSG_SHOW_COMPLETED_LIST);
            } else {
                mWorkHandler.sendEmptyMessage(MSG_EMPTY_VIEW);
            }
            break;
        case TAB_DOWNLOAD_PENDING:
            mPendingData = mDownloadController.getPengingList();
            if (!mPendingData.isEmpty()) {
                mShowData.addAll(mPendingData);
                mWorkHandler.sendEmptyMessage(MSG_SHOW_PENDING_LIST);
            } else {
                mWorkHandler.sendEmptyMessage(MSG_EMPTY_VIEW);
            }
            break;
        }

    }

    /**
     * Sorts a copy of the list by getLastModify, newest first, and leaves the input unchanged.
     * Example: values 100, 300, 200 come out as 300, 200, 100. The comparator compares the long
     * values instead of subtracting them, so no long difference is narrowed into an int. Entries
     * with equal values keep their order because Collections.sort is stable.
     */
    public List<DownloadEntry> getDescOrder(List<DownloadEntry> list) {
        List<DownloadEntry> entryList = new ArrayList<DownloadEntry>();
        Comparator<DownloadEntry> cmp = new Comparator<DownloadEntry>() {
            @Override
            public int compare(DownloadEntry lhs, DownloadEntry rhs) {
                return rhs.getLastModify() > lhs.getLastModify() ? 1
                        : (rhs.getLastModify() < lhs.getLastModify() ? -1 : 0);
            }
        };
        List<DownloadEntry> entrys = new ArrayList<DownloadEntry>(list);
        Collections.sort(entrys, cmp);
        for (DownloadEntry e : entrys) {
            entryList.add(e);
        }
        return entryList;
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        // The listener's two callbacks fill the cached lists; only the finished-list callback
        // refreshes the view.
        mDownloadController
                .getDownListAsync(new DownloadController.DownloadDataListener() {

                    @Override
                    public void onGetDownloadCompletelist(
                            LinkedList<DownloadEntry> downloadedDesclist) {
                        // A null or empty finished list shows the empty view and leaves
                        // mCompletedData and the current rows as they are.
                        if (downloadedDesclist != null
                                && !downloadedDesclist.isEmpty()) {

                            mCompletedData.clear();
                            mCompletedData.addAll(downloadedDesclist);
                            // Rebuilds whichever tab is current, so the pending tab also refreshes
                            // at this point, reading its data from the controller.
                            setTab(mCurrentTab);
                        } else {
                            mWorkHandler.sendEmptyMessage(MSG_EMPTY_VIEW);
                        }
                    }

                    @Override
                    public void onGetPendinglist(
                            LinkedList<DownloadEntry> pendindlist) {
                        // The pending list is only stored; it reaches the screen when setTab next
                        // runs for the pending tab.
                        if (pendindlist != null && !pendindlist.isEmpty()) {
                            mPendingData.clear();
                            mPendingData.addAll(pendindlist);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any delete confirmation box that doDeleteSetected left open on this fragment
        // manager.
        LocalConfirmBox.focusDismiss(getFragmentManager());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case MSG_SHOW_COMPLETED_LIST:
            updateEditButton();
            changeTabFocus();
            showListView();
            updateCount(mShowData.size(), 1);
            // The adapter is swapped only when a different one is attached, so a refresh of the
            // same tab just notifies its adapter instead of resetting the list view.
            if (mCompletedAdapter != mListView.getAdapter()) {
                mListView.setAdapter(mCompletedAdapter);
            }
            mCompletedAdapter.notifyDataSetChanged();
            hideLoading();
            break;
        case MSG_SHOW_PENDING_LIST:
            updateEditButton();
            changeTabFocus();
            showListView();
            updateCount(mShowData.size(), 2);
            if (mPendingAdapter != mListView.getAdapter()) {
                mListView.setAdapter(mPendingAdapter);
            }
            mPendingAdapter.notifyDataSetChanged();
            hideLoading();
            break;

        case MSG_EMPTY_VIEW:
            showEmptyView();
            changeTabFocus();
            updateEditButton();
            // Passing mCurrentTab as the mode makes updateCount always apply, so the header shows
            // the cleared size, 0.
            updateCount(mShowData.size(), mCurrentTab);
            hideLoading();
            break;
        case MSG_CHANGE_EDITION_MODE:
            // Each edit-mode toggle also leaves select-all mode and resyncs the select-all image,
            // so re-entering edit mode starts with nothing marked. The header then swaps between
            // the edit controls and the tabs.
            mCompletedAdapter.toggleEditionMode();
            if (mCompletedAdapter.isInAllSelectedMode()) {
                mCompletedAdapter.toggleAllSelectedMode();
                setAllSelectedBtnActivated(mCompletedAdapter
                        .isInAllSelectedMode());
            }
            if (mCompletedAdapter.isInEditionMode()) {
                loadEditView();
            } else {
                loadShowView();
            }
            break;
        case MSG_CHANGE_ALLSELECTED_MODE:
            mCompletedAdapter.toggleAllSelectedMode();
            setAllSelectedBtnActivated(mCompletedAdapter.isInAllSelectedMode());
            break;
        case MSG_UPDATE_DELETE:
            // Selected entries are converted to Music for Playlist2.checkInvalidate. The selection
            // is read before removeEntrys removes those rows from the adapter. After removal, the
            // count shows the adapter's new size on the finished tab, and edit mode is left.
            List<Music> musics = new ArrayList<Music>();
            for (DownloadEntry data : mCompletedAdapter.getSelectedList()) {
                musics.add((data.convert()));
            }
            Playlist2.checkInvalidate(musics);

            if (mCompletedAdapter != null) {
                mCompletedAdapter.removeEntrys(mCompletedAdapter
                        .getSelectedList());
            }
            updateCount(mCompletedAdapter.getCount(), 1);
            if (mCompletedAdapter.isInEditionMode()) {
                toggleEditionMode();
            }
            break;
        default:
            break;
        }
    }

    private void changeTabFocus() {
        // focus process
        if (mCurrentTab == TAB_DOWNLOAD_COMPLETED) {
            mTxtTabComplete.setActivated(true);
            mTxtTabDownloading.setActivated(false);
        } else {
            mTxtTabComplete.setActivated(false);
            mTxtTabDownloading.setActivated(true);
        }
    }

    private void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void showListView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.download_list_head_img_edit:
            toggleEditionMode();
            break;
        case R.id.recently_edit_allitems_layout:
            toggleAllSeletedMode();
            break;
        case R.id.recently_edit_list_top_btn_delete:
            doDeleteSetected();
            break;
        case R.id.recently_edit_list_top_btn_complete:
            toggleEditionMode();
            break;
        case R.id.recently_edit_list_top_btn_addto:
            doAddSeleted();
            break;
        case R.id.download_list_header_tab_complete:
            // Clicking the tab already shown does nothing, so data is reloaded only on a real tab
            // change.
            if (mCurrentTab != TAB_DOWNLOAD_COMPLETED) {
                mCurrentTab = TAB_DOWNLOAD_COMPLETED;
                setTab(mCurrentTab);
            }
            break;
        case R.id.download_list_header_tab_downloading:
            if (mCurrentTab != TAB_DOWNLOAD_PENDING) {
                mCurrentTab = TAB_DOWNLOAD_PENDING;
                setTab(mCurrentTab);
            }
            break;
        }
    }

    /**
     * Wraps each selected entry in LocalData, the type LocalAddToPlaylistsWindow takes; an empty
     * selection is turned into a toast by clickAddtoButton.
     */
    private void doAddSeleted() {
        List<DownloadEntry> seletedEntrys = mCompletedAdapter
                .getSelectedList();

        List<LocalData> selectedItems = new ArrayList<LocalData>();
        for (DownloadEntry entry : seletedEntrys) {
            selectedItems.add(new LocalData(entry));
        }

        clickAddtoButton(selectedItems);
    }

    private void doDeleteSetected() {
        final List<DownloadEntry> seletedEntrys = mCompletedAdapter
                .getSelectedList();
        // With nothing selected, the user gets a toast and no confirmation box.
        if (seletedEntrys == null || seletedEntrys.isEmpty()) {
            ToastUtil.showShortToast(R.string.listitem_miss_select);
            return;
        }
        LocalConfirmBox.show(getFragmentManager(),
                getString(R.string.local_delete_title),
                getString(R.string.local_delete_content),
                new LocalConfirmBox.Callback() {
                    @Override
                    public void onOkClick() {
                        // The database deletion is started first and MSG_UPDATE_DELETE is posted
                        // right after, so the adapter drops the rows without waiting for run to
                        // finish.
                        deleteFromDB(seletedEntrys);
                        mWorkHandler.sendEmptyMessage(MSG_UPDATE_DELETE);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });

    }

    private void deleteFromDB(final List<DownloadEntry> seletedEntrys) {

        final UIThread islistener = new UIThread() {
            @Override
            public void run() {
                // Collects ids and paths in one pass. Paths go to
                // LocalListController.deleteMusicFromDB and ids go to
                // DownloadController.deleteDownload.
                LinkedList<Long> delIds = new LinkedList<Long>();
                List<String> paths = new ArrayList<String>();
                for (DownloadEntry entry : seletedEntrys) {
                    delIds.add(entry.getMusicId());
                    paths.add(entry.getFullPath());
                }
                LocalListController.deleteMusicFromDB(getActivity(), paths);
                mDownloadController.deleteDownload(delIds);
            }

            @Override
            public void onPostRun() {

            }
        };

        islistener.start();
    }

    /**
     * Posts instead of toggling directly, so select-all state changes only inside handleMessage,
     * in order with the other queued messages.
     */
    private void toggleAllSeletedMode() {
        mWorkHandler.sendEmptyMessage(MSG_CHANGE_ALLSELECTED_MODE);
    }

    private void toggleEditionMode() {
        mWorkHandler.sendEmptyMessage(MSG_CHANGE_EDITION_MODE);
    }

    /**
     * Normal header: the edit button and tabs are shown, and the delete, done, add-to and
     * select-all controls are hidden; loadEditView is its exact inverse.
     */
    public void loadShowView() {
        mBtnEdit.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);

        mDelBtn.setVisibility(View.GONE);
        mCompleteBtn.setVisibility(View.GONE);
        mBtnAddto.setVisibility(View.GONE);
        mAllitemsLayout.setVisibility(View.GONE);
    }

    public void loadEditView() {
        mBtnEdit.setVisibility(View.GONE);

        mTabLayout.setVisibility(View.GONE);

        mDelBtn.setVisibility(View.VISIBLE);
        mCompleteBtn.setVisibility(View.VISIBLE);
        mBtnAddto.setVisibility(View.VISIBLE);
        mAllitemsLayout.setVisibility(View.VISIBLE);

    }

    public void setAllSelectedBtnActivated(boolean activated) {
        mSelectedAllBtn.setActivated(activated);
    }

    public void clickAddtoButton(List<LocalData> selectItems) {
        if (selectItems.isEmpty()) {
            ToastUtil.showShortToast(R.string.local_list_select_first);
        } else {
            mLocalPLWindow = new LocalAddToPlaylistsWindow(selectItems);
            // The playlist window is anchored to the add-to button with offsets 300 and 0.
            mLocalPLWindow.show(getActivity(), mBtnAddto, 300, 0);
        }
    }

    public void setTopBackground(Drawable drawable) {
        if (drawable != null) {
            mTopGroupBackground.setImageDrawable(drawable);
        }

    }

    /**
     * Counts for a tab that isn't shown are dropped; for example, updateCount(5, 2) while on the
     * finished tab leaves the header unchanged.
     */
    public void updateCount(int count, int mode) {
        if (mode == mCurrentTab) {
            mCount.setText("" + count);
        }
    }

    /**
     * Editing is offered only on the finished tab, since only mCompletedAdapter has edit and
     * selection modes.
     */
    public void updateEditButton() {
        if (mCurrentTab == TAB_DOWNLOAD_COMPLETED) {
            mBtnEdit.setVisibility(View.VISIBLE);
        } else {
            mBtnEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Only the width is set here; the caller must still supply the "argument" bundle entry that
     * onCreate reads.
     */
    public static WorkFragment newInstance() {
        DownloadListFragment f = new DownloadListFragment();
        f.setWidth(R.dimen.common_list_width);
        return f;
    }
}
