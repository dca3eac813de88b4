/*
 * Hosts the download screen, switching one header between three lists: finished downloads, pending
 * downloads, and an edit list that selects finished downloads for deletion. After the view is
 * built, init shows a loading state and asks DownloadController for the finished list
 * asynchronously. The reply is handled on the UI thread and copied into
 * mDownloadCompleteEntryList, which the finished and edit adapters share. Header clicks drive the
 * rest through onClick, and lastTab remembers which tab to reload after editing or deleting.
 * DownloadController callbacks refresh the header count, show the empty placeholder, or pause all
 * downloads on storage or network errors.
 */
package com.baidu.music.pad.musichome.downloadlist;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.musichome.LocalConfirmBox;
import com.baidu.music.pad.musichome.locallist.LocalListController;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadFragment extends WorkFragment implements View.OnTouchListener, View.OnClickListener,
        OnUIIntentListener, PendingListAdapter.DownloadEvent, DownloadController.DownloadDataListener,
        DownloadEditAdapter.ItemSelectedChange {
    private static final String TAG = DownloadFragment.class.getSimpleName();

    private DownloadController mDownloadController;
    private DownloadNotificationController mNotificationController;
    private ListView mDownloadCompleteListView;
    private ListView mEditDownloadListView;
    private ListView mPendingingListView;
    private DownloadHeaderView mHeader;
    private DownloadCompleteListAdapter mDownloadCompleteViewAdapter;
    private PendingListAdapter mPendingViewAdapter;
    private DownloadEditAdapter mEditAdapter;
    /**
     * Backing list shared by the finished and edit adapters. It is cleared and refilled in place,
     * so both adapters keep pointing at the same data.
     */
    private LinkedList<DownloadEntry> mDownloadCompleteEntryList = new LinkedList<DownloadEntry>();
    /**
     * Backing list handed to the pending adapter and refilled in place by loadPendingList.
     */
    private LinkedList<DownloadEntry> mPendingEntryList = new LinkedList<DownloadEntry>();
    private LocalConfirmBox mConfirmboxFragment;
    /**
     * Tab that was open before entering edit mode; it starts on the finished tab and decides which
     * list reloads after editing or deleting.
     */
    private int lastTab = R.id.download_list_header_tab_complete;
    /**
     * Placeholder view, inflated from a ViewStub on first use and afterwards only shown or hidden.
     */
    private View emptyDataView;

    /**
     * 创建DownloadFragment对象
     *
     * @return DownloadFragment
     */
    public static DownloadFragment newInstance() {
        DownloadFragment DownloadFragment = new DownloadFragment();
        DownloadFragment.setWidth(R.dimen.common_list_width);
        DownloadFragment.initFragment(DownloadFragment);
        return DownloadFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controllers are obtained here so that they already exist when onViewCreated calls
        // init.
        mDownloadController = DownloadController.getInstance(activity.getApplicationContext());
        mNotificationController = DownloadNotificationController.getInstance(activity
                .getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.download_list_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDownloadCompleteListView = (ListView) view.findViewById(R.id.download_complete_list);
        mPendingingListView = (ListView) view.findViewById(R.id.downloading_music_list);
        mEditDownloadListView = (ListView) view.findViewById(R.id.edit_download_music_list);
        mHeader = (DownloadHeaderView) view.findViewById(R.id.download_head_view_layout);
        // The fragment becomes the header's click listener; onClick then switches on the clicked
        // view's id.
        mHeader.setOnClickListener(this);

        WindowUtil.resizeRecursivelyWithPadding(view);
        // onTouch returns true, so touches on the root view are consumed here and go no further.
        view.setOnTouchListener(this);
        // Runs after every view lookup, because the load that init starts ends up touching these
        // views.
        init();
    }

    private void init() {
        showLoading();
        // The result arrives through onGetDownloadCompletelist, which posts its work to the UI
        // thread before touching any view.
        mDownloadController.getDownCompleteListAsync(this);
    }

    private void loadDownloadCompleteList() {
        LinkedList<DownloadEntry> entryList = mDownloadController.getDownCompleteList();
        // A null or empty result leaves the list empty.
        mDownloadCompleteEntryList.clear();
        if (entryList != null && entryList.size() > 0) {
            mDownloadCompleteEntryList.addAll(entryList);
        }
        LogUtil.d(TAG, "mDownloadCompleteEntryList.size = " + mDownloadCompleteEntryList.size());
        // The adapter must be set up first, because on the first load setDownloadCompleteAdapter
        // creates the adapter that the count and the empty check read.
        setDownloadCompleteAdapter();
        setDownloadCompleteCount();
        
        if (mDownloadCompleteViewAdapter.getCount() == 0) {
            showEmptyDataView();
        } else {
            hideEmptyDataView();
        }
    }

    private void loadPendingList() {
        LinkedList<DownloadEntry> entryList = mDownloadController.getPengingList();
        // The pending list is replaced only when the controller returns at least one entry;
        // otherwise the previous entries stay.
        if (entryList != null && entryList.size() > 0) {
            mPendingEntryList.clear();
            mPendingEntryList.addAll(entryList);
        }
        setPendingAdapter();
        setPendingCount();
        
        if (mPendingViewAdapter.getCount() == 0) {
            showEmptyDataView();
        } else {
            hideEmptyDataView();
        }
        
   
    }

    /**
     * Each set*Adapter method hides the loading state, shows only its own ListView and creates its
     * adapter once; later calls just notify the adapter of changed data.
     */
    private void setDownloadCompleteAdapter() {
        LogUtil.d(TAG, "setDownloadCompleteAdapter");
        hideLoading();
        mPendingingListView.setVisibility(View.GONE);
        mEditDownloadListView.setVisibility(View.GONE);
        mDownloadCompleteListView.setVisibility(View.VISIBLE);
        if (mDownloadCompleteViewAdapter == null) {
            mDownloadCompleteViewAdapter = new DownloadCompleteListAdapter(getActivity().getApplicationContext(),
                    R.layout.download_complete_list_item_layout, mDownloadCompleteEntryList);
            mDownloadCompleteListView.setAdapter(mDownloadCompleteViewAdapter);
        } else {
            mDownloadCompleteViewAdapter.notifyDataSetChanged();
        }
    }

    private void setPendingAdapter() {
        hideLoading();
        mDownloadCompleteListView.setVisibility(View.GONE);
        mEditDownloadListView.setVisibility(View.GONE);
        mPendingingListView.setVisibility(View.VISIBLE);
        if (mPendingViewAdapter == null) {
            LogUtil.d(TAG, "new DownloadingMusicListAdapter");
            // The pending adapter comes from a getInstance factory with an empty first list and
            // mPendingEntryList, and it reports DownloadEvent callbacks back to this fragment.
            mPendingViewAdapter = PendingListAdapter.getInstance(getActivity().getApplicationContext(),
                    R.layout.listview_item_downloading_layout, new LinkedList<>(),
                    mPendingEntryList, mDownloadController, this);
            mPendingingListView.setAdapter(mPendingViewAdapter);
        } else {
            mPendingViewAdapter.notifyDataSetChanged();
        }
    }

    private void setEditAdapter() {
        hideLoading();
        mPendingingListView.setVisibility(View.GONE);
        mDownloadCompleteListView.setVisibility(View.GONE);
        mEditDownloadListView.setVisibility(View.VISIBLE);
        if (mEditAdapter == null) {
            // The edit adapter reuses mDownloadCompleteEntryList, so edit rows match the finished
            // list.
            mEditAdapter = new DownloadEditAdapter(getActivity().getApplicationContext(),
                    R.layout.recently_online_list_edit_item_layout, mDownloadCompleteEntryList, this);
            mEditDownloadListView.setAdapter(mEditAdapter);
        } else {
            mEditAdapter.notifyDataSetChanged();
        }
        setEditDownloadCount();
    }

    private void setPendingCount() {
        mHeader.setCount(mPendingViewAdapter.getCount());
        mHeader.invalidate();
    }

    private void setEditDownloadCount() {

        mHeader.setCount(mEditAdapter.getCount());
    }

    private void setDownloadCompleteCount() {
        mHeader.setCount(mDownloadCompleteViewAdapter.getCount());
    }

    private void showEmptyDataView() {
        LogUtil.d(TAG, "showEmptyDataView");
        if (mPendingingListView.getVisibility() == View.VISIBLE) {
            mPendingingListView.invalidate();
        }
        // The edit button is hidden whenever the placeholder shows, so an empty list does not
        // offer edit mode.
        mHeader.showEditBtn(false);
        if (emptyDataView == null) {
            // A ViewStub leaves the view tree once inflated, so it is looked up only while
            // emptyDataView is still uncached.
            ViewStub emptyLayout = (ViewStub) this.getContentView().findViewById(R.id.empty_data_layout);
            if (emptyLayout != null) {
                emptyLayout.inflate();
            }
            emptyDataView = this.getContentView().findViewById(R.id.empty_data_view);
        }
        if (null != emptyDataView) {
            emptyDataView.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideEmptyDataView() {
        // Editing is offered again only when the finished list has rows, since the edit list works
        // on finished entries even while the pending tab is shown.
        if (mDownloadCompleteViewAdapter != null && mDownloadCompleteViewAdapter.getCount() != 0) {
            mHeader.showEditBtn(true);
        }
        
        if (null != emptyDataView) {
            emptyDataView.setVisibility(View.GONE);
        }
    }    


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the fragment's root view.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        previousLevel();
        return true; // 不需要父Activity处理，直接返回true即可
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recently_edit_list_top_btn_delete:
                // The confirm dialog opens only when at least one row is selected.
                if (!mEditAdapter.getSelectIds().isEmpty()) {
                    FragmentManager fm = getActivity().getFragmentManager();

                    // A dialog already shown under the same tag is reused, so repeated taps do not
                    // stack dialogs.
                    mConfirmboxFragment = (LocalConfirmBox) fm.findFragmentByTag("confirm_box");

                    if (mConfirmboxFragment == null) {
                        mConfirmboxFragment = new LocalConfirmBox();
                    }
                    mConfirmboxFragment.setCallback(new LocalConfirmBox.Callback() {

                        @Override
                        public void onOkClick() {
                            // Copies the ids because clearSelId, further down, empties the
                            // adapter's live list.
                            LinkedList<Long> downId = new LinkedList<Long>(mEditAdapter.getSelectIds());
                            if (!downId.isEmpty()) {
                                // Paths are resolved before the controller deletes the entries,
                                // because getSavepathFromId reads mDownloadCompleteEntryList.
                                LocalListController.deleteMusicFromDB(getActivity()
                                        .getApplicationContext(), getSavepathFromId(downId));
                                mDownloadController.deleteDownload(downId);
                                mEditAdapter.clearSelId();
                                mHeader.setCount(mEditAdapter.getCount());
                            }
                            
                            // Leaves edit mode, then reloads whichever tab was open before, which
                            // also refreshes the count and the empty placeholder.
                            mHeader.loadShowView();
                            if (lastTab == R.id.download_list_header_tab_complete) {
                                loadDownloadCompleteList();
                            } else {
                                loadPendingList();
                            }
                            
                        }

                        @Override
                        public void onCancelClick() {}
                    });
                    Bundle args = new Bundle();
                    args.putString("title_msg", getString(R.string.local_delete_title));
                    args.putString("content_msg", getString(R.string.local_delete_content));
                    mConfirmboxFragment.setArguments(args);
                    mConfirmboxFragment.show(fm, "confirm_box");
                }
                break;
            case R.id.recently_edit_list_top_btn_complete:
                mHeader.loadShowView();
                if (lastTab == R.id.download_list_header_tab_complete) {
                    loadDownloadCompleteList();
                    // The selection is cleared when returning to the finished tab, so the next
                    // edit session starts with nothing selected.
                    mEditAdapter.clearSelId();
                } else {
                    loadPendingList();
                }
                break;

            case R.id.recently_edit_allitems_layout:
                // The select-all view carries its target state as a Boolean tag; a missing tag
                // would throw on unboxing.
                boolean isSelectFlag = (Boolean) v.getTag();
                LogUtil.d(TAG, "isAllSelected = " + isSelectFlag);

                if (isSelectFlag) {
                    mEditAdapter.selectAll(true);
                } else {
                    mEditAdapter.selectAll(false);
                }
                // Redraws the edit rows so each choice icon picks up the new selection.
                mEditAdapter.notifyDataSetChanged();
                break;
            case R.id.download_list_head_img_edit:
                // Switches the header to edit controls and shows the edit list over the finished
                // entries.
                mHeader.loadEditView();
                setEditAdapter();
                break;
            case R.id.download_list_header_tab_complete:
                // Remembers the tab so that finishing an edit or delete returns to it.
                lastTab = v.getId();
                loadDownloadCompleteList();
                break;
            case R.id.download_list_header_tab_downloading:
                lastTab = v.getId();
                loadPendingList();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onIntentPlay(UIIntentEntry entry) {
        int type = entry.getDataType();
        String id = entry.getDataKey();
        switch (type) {
            // Only data type 2 plays anything, treating the data key as an album id; other types
            // are ignored.
            case 2:
                AudioPlayHelper.playAlbum(id);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntentRedirect(UIIntentEntry entry) {
        nextLevel(entry);
    }

    @Override
    public void onDownloadComplete() {
        // Refreshes only the header count for the tab that was last chosen; the finished tab's
        // rows are not reloaded here.
        if (lastTab == R.id.download_list_header_tab_complete) {
            setDownloadCompleteCount();
        } else if (lastTab == R.id.download_list_header_tab_downloading) {
            if (mPendingViewAdapter.getCount() == 0) {
                showEmptyDataView();
            }
            setPendingCount();
        }
    }

    @Override
    public void onNotEnoughSpace() {
        // Storage and network errors pause every download before the user is told.
        mDownloadController.pauseAll();
        ToastUtil.showLongToast(R.string.sdcard_not_enough_space);
    }

    @Override
    public void onDeviceNotMount() {
        mDownloadController.pauseAll();
        ToastUtil.showLongToast(R.string.sdcard_plug_out);
    }

    @Override
    public void onNetworkFailed() {
        mDownloadController.pauseAll();
        showNetworkFail();
    }

    @Override
    public void onDelete() {
        // Shows the placeholder once the last pending row is gone, then updates the header count.
        if (mPendingViewAdapter.getCount() == 0) {
            showEmptyDataView();
        }
        setPendingCount();
    }

    /**
     * Collects the distinct full paths of finished entries whose music id is in ids. Ids [7] with
     * two entries for id 7 at one path yield a single path, and ids absent from the finished list
     * add nothing.
     */
    private LinkedList<String> getSavepathFromId(List<Long> ids) {
        LinkedList<String> saveList = new LinkedList<String>();
        Iterator<DownloadEntry> itss = mDownloadCompleteEntryList.iterator();
        while (itss.hasNext()) {
            DownloadEntry e = itss.next();
            if (ids.contains(e.getMusicId()) && !saveList.contains(e.getFullPath())) {
                saveList.add(e.getFullPath());
            }
        }
        return saveList;
    }

    @Override
    public void onGetDownloadCompletelist(final LinkedList<DownloadEntry> downCompleteList) {
        // The list argument is not used; loadDownloadCompleteList reads the controller's list
        // again, on the UI thread.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
               loadDownloadCompleteList();
            }
        });
    }

    @Override
    public void onGetPendinglist(final LinkedList<DownloadEntry> pendingList) {
    }

    @Override
    public void onItemSelectChange() {
        // Activates the header's select-all button only when the selected id count equals the row
        // count, as in 3 of 3.
        if (mEditAdapter.getCount() == mEditAdapter.getSelectIds().size()) {
            mHeader.setAllSelectedBtnActivated(true);
        } else {
            mHeader.setAllSelectedBtnActivated(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Finishes any confirm dialog still held and drops the reference, since its callback
        // refers to this fragment's adapter and views.
        if (mConfirmboxFragment != null) {
            mConfirmboxFragment.finish();
            mConfirmboxFragment = null;
        }
    }
}
