/*
 * Shows the local songs of one album or one artist as a list, with a header giving the title, an
 * optional second title and a song count, plus edit-mode controls for add-to-playlist, delete and
 * select-all. Data arrives through initData or the saved state, and setData turns it into header
 * fields. onViewSetup then binds the views, fills the header and builds the list adapter from
 * mDatas, so the data must already be set by then. Edit-mode and select-all state live in this
 * fragment and are reported to an optional OnEditionModeCallback. Deletion itself is left to that
 * callback, and afterDeleteAction refreshes the view when it is done.
 */
package com.baidu.music.pad.uifragments.level3.localdetail;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level1.home.LocalConfirmBox;
import com.baidu.music.pad.uifragments.level2.locallist.LocalAddToPlaylistsWindow;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A WorkFragment that also handles clicks on its own header buttons and select-all controls.
 */
public class LocalArtistAlbumDetailFragment extends WorkFragment implements
View.OnClickListener {
    private final static String TAG = LocalArtistAlbumDetailFragment.class
            .getSimpleName();
    // local data list.
    private List<LocalData> mDatas;
    // the data type.
    private int mDataType;
    // the title of list.
    private String mTitleData;
    // the second title of list.
    private String mSecondTitleData;

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back; titles and the album
     * flag are not saved but recomputed from the restored list.
     */
    private static final String LOCAL_DATA_PARCELABLE_LIST = "data_list";
    private static final String DATA_TYPE = "data_type";

    private ListView mListView;
    // the title of list
    private TextView mTitle;
    // the second title of list
    private TextView mSecondTitle;
    // the number of songs
    private TextView mCountDescription;
    // the empty view
    private View mEmptyView;
    // the first button, add to playlist by default.
    private Button mBtnFirst;
    // the second button, delete by default.
    private Button mBtnSecond;
    // the third button, edit by default.
    private Button mBtnThird;
    // whether is in edition mode.
    private boolean mIsEditMode;
    // whether is selected all items.
    private boolean mIsSelectAll;
    // whether is showing the album detail information.
    private boolean mIsAlbumDetailShow;
    // the select-all button.
    private ImageButton mSelectAll;
    // the select-all group view.
    private View mSelectAllGroup;
    /**
     * Created only by updateList when mDatas is non-empty and stays null otherwise, so click
     * handlers check it before use.
     */
    private LocalArtistAlbumDetailAdapter mAdapter;
    /**
     * Optional listener set through setOnEditionModeCallback; every use is null-checked.
     */
    private OnEditionModeCallback mEditionModeCallback;
    private LocalAddToPlaylistsWindow mLocalPLWindow;
    private LocalConfirmBox mConfirmboxFragment;

    /**
     * Factory that sets the width resource and calls initFragment before the fragment is returned.
     */
    public static LocalArtistAlbumDetailFragment newInstance() {
        LocalArtistAlbumDetailFragment fragment = new LocalArtistAlbumDetailFragment();
        fragment.setWidth(R.dimen.local_list_top_width);
        fragment.initFragment(fragment);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mDatas = savedInstanceState
                    .getParcelableArrayList(LOCAL_DATA_PARCELABLE_LIST);
            mDataType = savedInstanceState.getInt(DATA_TYPE);
            // An empty restored list is skipped, because setData reads element 0.
            if (mDatas != null && !mDatas.isEmpty()) {
                setData(mDataType, mDatas);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_list_detail_layout, null);
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        initViews(view);
        updateHead();
        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList needs an ArrayList, so mDatas is copied into one; a null mDatas
        // is saved as an empty list, which onCreate then ignores.
        ArrayList<LocalData> list = mDatas == null ? new ArrayList<LocalData>()
                : new ArrayList<LocalData>(mDatas);
        outState.putParcelableArrayList(LOCAL_DATA_PARCELABLE_LIST, list);
        outState.putInt(DATA_TYPE, mDataType);
    }

    public void initData(UIIntentEntry entry) {
        // An extra that is not a List counts as no data: it is logged and the current state is
        // kept.
        Object extra = entry.getDataExtra();
        @SuppressWarnings({ "unchecked" })
        List<LocalData> datas = extra instanceof List ? (List<LocalData>) extra
                : null;
        if (datas == null || datas.size() == 0) {
            LogUtil.w(TAG, "initData:Empty data");
            return;
        }

        int dataType = entry.getDataType();
        setData(dataType, datas);
    }

    /**
     * Precondition: datas is non-empty, since the first item alone supplies the titles. Type 11
     * shows the album name with its artist as the second title, and type 12 shows only the artist
     * name. Any other type leaves the previous titles and album flag unchanged.
     */
    private void setData(int dataType, List<LocalData> datas) {
        LocalData info = datas.get(0);
        mDataType = dataType;
        if (dataType == 11) {
            // single album
            mIsAlbumDetailShow = true;
            mTitleData = info.albumName;
            mSecondTitleData = info.artistName;
        } else if (dataType == 12) {
            // single artist
            mIsAlbumDetailShow = false;
            mTitleData = info.artistName;
        }
        LogUtil.d(TAG, "mIsAlbumDetailShow = " + mIsAlbumDetailShow);
        mDatas = datas;
    }

    /**
     * Must run before updateHead and updateList, which use every view found here.
     */
    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.local_list_listview);
        mTitle = (TextView) view.findViewById(R.id.list_top_title);
        mSecondTitle = (TextView) view.findViewById(R.id.local_list_top_second);
        mCountDescription = (TextView) view
                .findViewById(R.id.list_top_songcount);
        mBtnFirst = (Button) view.findViewById(R.id.local_list_top_btn_first);
        mBtnSecond = (Button) view.findViewById(R.id.local_list_top_btn_second);
        mBtnThird = (Button) view.findViewById(R.id.local_list_top_btn_third);
        mSelectAllGroup = view.findViewById(R.id.list_select_group);
        // Made visible here but hidden again by updateEditionMode when the fragment is not in edit
        // mode.
        mSelectAllGroup.setVisibility(View.VISIBLE);
        mSelectAll = (ImageButton) view.findViewById(R.id.list_btn_all_select);
        mEmptyView = view.findViewById(R.id.list_empty_group);

        // resize view
        WindowUtil.resizeRecursivelyWithPadding(view);
    }

    /**
     * In album mode the title is formatted from a string resource around the album name. The count
     * falls back to 0 when mDatas is null.
     */
    private void updateHead() {
        if (mIsAlbumDetailShow) {
            mTitle.setText(getResources().getString(
                    R.string.local_list_detail_title_album, mTitleData));
            mSecondTitle.setText(mSecondTitleData);
            mSecondTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setText(mTitleData);
            mSecondTitle.setVisibility(View.GONE);
        }
        int count = 0;
        if (mDatas != null) {
            count = mDatas.size();
        }
        mCountDescription.setText(getResources().getString(
                R.string.local_list_count_description_music,
                count + ""));

        mBtnFirst.setOnClickListener(this);
        mBtnSecond.setOnClickListener(this);
        mBtnThird.setOnClickListener(this);
        updateEditionMode();

        mSelectAll.setOnClickListener(this);
        mSelectAllGroup.setOnClickListener(this);
    }

    /**
     * Outside edit mode only the third button shows, as Edit. Leaving edit mode also clears
     * select-all, so reentering it always starts with nothing selected.
     */
    private void updateEditionMode() {
        if (mIsEditMode) {
            mBtnFirst.setVisibility(View.VISIBLE);
            mBtnFirst.setText(R.string.common_select_addto);
            mBtnFirst.setBackgroundResource(R.drawable.btn_background_grey);

            mBtnSecond.setVisibility(View.VISIBLE);
            mBtnSecond.setText(R.string.common_select_delete);
            mBtnSecond.setBackgroundResource(R.drawable.btn_background_orange);

            mBtnThird.setVisibility(View.VISIBLE);
            mBtnThird.setText(R.string.common_select_finish);
            mBtnThird.setBackgroundResource(R.drawable.btn_background_green);
            mSelectAllGroup.setVisibility(View.VISIBLE);
        } else {
            mBtnFirst.setVisibility(View.GONE);
            mBtnSecond.setVisibility(View.GONE);

            mBtnThird.setVisibility(View.VISIBLE);
            mBtnThird.setText(R.string.common_select_edit);
            mBtnThird.setBackgroundResource(R.drawable.btn_background_grey);
            mIsSelectAll = false;
            mSelectAllGroup.setSelected(false);
            mSelectAllGroup.setVisibility(View.GONE);
        }
    }

    private void updateSelectAll() {
        if (mIsSelectAll) {
            mSelectAllGroup.setSelected(true);
        } else {
            mSelectAllGroup.setSelected(false);
        }
    }

    /**
     * Sets select-all state from outside without calling the callback, so callers can sync the
     * header without getting their own change echoed back; it does nothing if the state is
     * unchanged.
     */
    public void toggleSelectAll(boolean selectAll) {
        if (mIsSelectAll != selectAll) {
            mIsSelectAll = selectAll;
            updateSelectAll();
        }
    }

    /**
     * Same as toggleSelectAll but for edit mode: it updates the buttons and does not notify the
     * callback.
     */
    public void toggleInEditionMode(boolean isEditionMode) {
        if (mIsEditMode != isEditionMode) {
            mIsEditMode = isEditionMode;
            updateEditionMode();
        }
    }

    private void updateList() {
        if (mDatas != null && mDatas.size() != 0) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // A new adapter is built from mDatas on each call.
            mAdapter = new LocalArtistAlbumDetailAdapter(this, mDatas);
            mListView.setAdapter(mAdapter);
        } else {
            showEmpty();
        }
    }

    /**
     * Called after a delete. If the list is not empty it leaves edit mode, clears select-all,
     * refreshes the adapter and recounts mDatas. This path needs mAdapter, which exists only if
     * the list was non-empty at setup.
     */
    public void afterDeleteAction(boolean empty) {
        if (empty) {
            showEmpty();
        } else {
            toggleInEditionMode(false);
            toggleSelectAll(false);
            mAdapter.notifyDataSetChanged();
            mCountDescription.setText(getResources().getString(
                    R.string.local_list_count_description_music, mDatas.size() + ""));
        }
    }

    private void showEmpty() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mCountDescription.setText(getResources().getString(
                R.string.local_list_count_description_music, "0"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Button ids decide the action: the first adds to a playlist, the second deletes, the
        // third switches edit mode, and both select-all ids flip select-all.
        switch (v.getId()) {
        case R.id.local_list_top_btn_first:
            // The adapter's selected items go to clickAddtoButton; this button is only visible in
            // edit mode.
            if (mAdapter != null) {
                clickAddtoButton(mAdapter.getSelectedItems());
            }
            break;
        case R.id.local_list_top_btn_second:
            // The confirm box opens only in edit mode with at least one item selected.
            if (mIsEditMode && mAdapter != null
                    && mAdapter.getSelectedCount() > 0) {
                showConfirmBox();
            }
            break;
        case R.id.local_list_top_btn_third:
            // Unlike toggleInEditionMode, a user click also notifies the callback.
            mIsEditMode = !mIsEditMode;
            updateEditionMode();
            if (mEditionModeCallback != null) {
                mEditionModeCallback.onEditionModeChanged(mIsEditMode);
            }
            break;
        case R.id.list_select_group:
        case R.id.list_btn_all_select:
            // select-all button.
            if (mIsEditMode) {
                mIsSelectAll = !mIsSelectAll;
                updateSelectAll();
                if (mEditionModeCallback != null) {
                    mEditionModeCallback.onSelectAllActived(mIsSelectAll);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * selectItems must not be null; an empty list only shows a toast asking the user to select
     * something. Each call builds a new window from the given items and shows it at offset 300, 0
     * from the first button.
     */
    public void clickAddtoButton(List<LocalData> selectItems) {
        if (selectItems.isEmpty()) {
            // should at least select one item.
            ToastUtil.showShortToast(R.string.local_list_select_first);
            return;
        }
        mLocalPLWindow = new LocalAddToPlaylistsWindow(selectItems);
        mLocalPLWindow.show(getActivity(), mBtnFirst, 300, 0);
    }

    private void showConfirmBox() {
        // Reuses a confirm box already attached under the "confirm_box" tag, so repeated taps
        // don't stack dialogs; its arguments are only set when it is newly created.
        FragmentManager fm = getActivity().getFragmentManager();
        mConfirmboxFragment = (LocalConfirmBox) fm
                .findFragmentByTag("confirm_box");
        if (mConfirmboxFragment == null) {
            mConfirmboxFragment = new LocalConfirmBox();
            Bundle bundle = new Bundle();
            bundle.putString("title_msg",
                    getString(R.string.local_delete_title));
            bundle.putString("content_msg",
                    getString(R.string.local_delete_content));
            mConfirmboxFragment.setArguments(bundle);
        }
        // The callback is set again on every show, even on a reused box, so OK always acts on this
        // fragment. OK leaves edit mode without clearing the selection and asks the listener to
        // delete.
        mConfirmboxFragment.setCallback(new LocalConfirmBox.Callback() {
            @Override
            public void onOkClick() {
                mIsEditMode = false;
                updateEditionMode();
                if (mEditionModeCallback != null) {
                    mEditionModeCallback.onDeleteSelectActived();
                }
            }

            @Override
            public void onCancelClick() {
            }
        });

        mConfirmboxFragment.show(fm, "confirm_box");
    }

    public void playLocalMusicList(int position, List<LocalData> datas) {
        // Position must index datas: with 3 items, 0 to 2 are played and 3 or -1 are logged and
        // dropped.
        if (datas == null || datas.size() == 0 || position >= datas.size()
                || position < 0) {
            LogUtil.w(TAG,
                    "playLocalMusicList error because of data is null or other! "
                            + "{position = " + position + "| datas = "
                            + datas + "}");
            return;
        }
        // 构造一个MusicList对象
        MusicList musicList = new MusicList();
        // Error code 50000 is set on the list before it is passed to AudioPlayHelper.
        musicList.setErrorCode(50000);
        for (int i = 0; i < datas.size(); i++) {
            LocalData info = datas.get(i);
            // Null entries are skipped, so the built list can hold fewer songs than datas.
            if (info != null) {
                // 转换为公共的歌曲对象
                Music music = info.convert();
                musicList.addItem(music);
            }
        }
        AudioPlayHelper.playMusicList(position,
                musicList);
    }

    void setOnEditionModeCallback(OnEditionModeCallback listener) {
        mEditionModeCallback = listener;
    }

    /**
     * Lets an owner mirror the header's select-all, edit-mode and confirmed-delete actions; only
     * user clicks and the confirm box fire it.
     */
    interface OnEditionModeCallback {
        void onSelectAllActived(boolean isSelectAll);
        void onEditionModeChanged(boolean isEditMode);
        void onDeleteSelectActived();
    }
}
