/*
 * Shows a detail page of local songs for one album or one artist, with a title, a song count and
 * an edit mode for selecting and deleting songs. initData is expected to run before the view is
 * created, because onViewCreated builds the header and the list adapter from the list and titles
 * it stores. Header buttons change the edit state, and their effects reach the adapter through
 * OnEditionModeCallback; the adapter reports back through toggleSelectAll, afterDeleteAction and
 * playLocalMusicList. Deleting goes through a confirm dialog first, and only after confirmation
 * does the adapter remove the selected songs.
 */
package com.baidu.music.pad.musichome.locallist.level2;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.musichome.LocalConfirmBox;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.List;

public class LocalArtistAlbumDetailFragment extends WorkFragment implements View.OnClickListener {

    private static final String TAG = LocalArtistAlbumDetailFragment.class.getSimpleName();

    private boolean mIsEditMode;//是否处于编辑模式
    /**
     * Whether the select-all toggle is on; the adapter keeps it in step through toggleSelectAll.
     */
    private boolean mIsSelectAll;

    private ListView mListView;
    private LocalArtistAlbumDetailAdapter mAdapter;
    private TextView mTitle;
    private TextView mCountDescription;
    private Button mBtnFirst;
    private Button mBtnSecond;
    private ImageButton mSelectAll;
    private View mSelectAllGroup;

    private TextView mSecondTitle;
    private View mEmptyView;
    /**
     * Handed to the adapter as the same instance; the adapter's deletions shrink it, which
     * afterDeleteAction relies on for the new count.
     */
    private List<LocalData> mDatas;

    private OnEditionModeCallback mEditionModeCallback;

    private String mTitleData;
    private String mSecondTitleData;
    /**
     * True for an album page, which uses the album name as title and the artist as subtitle; false
     * for an artist page.
     */
    private boolean mIsAlbumDetailShow;
    private LocalConfirmBox mConfirmboxFragment;

    public static LocalArtistAlbumDetailFragment newInstance() {
	LocalArtistAlbumDetailFragment fragment = new LocalArtistAlbumDetailFragment();
	fragment.setWidth(R.dimen.local_list_top_width);
	fragment.initFragment(fragment);
	return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.local_list_detail_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	initViews(view);
	updateHead();
	updateList();
    }

    /**
     * Non-list or empty extras leave every field unchanged and only log a warning. Titles come
     * from the first item alone, so a mixed list would show the first item's names.
     */
    public void initData(UIIntentEntry entry) {
	List<?> datas = null;
	if (entry.getDataExtra() instanceof List<?>) {
	    datas = (List<?>) entry.getDataExtra();
	}
	if(datas == null || datas.size() == 0) {
	    LogUtil.w(TAG, "initData:Empty data");
	   return;
	}

	LocalData firstData = (LocalData) datas.get(0);
	// 11: album detail, 12: artist detail
	if (entry.getDataType() == 11){
	    mIsAlbumDetailShow = true;
	    mTitleData = firstData.albumName;
	    mSecondTitleData = firstData.artistName;
	} else if (entry.getDataType() == 12) {
	    mIsAlbumDetailShow = false;
	    // No subtitle is stored for an artist page, since updateHead hides it there.
	    mTitleData = firstData.artistName;
	}
	LogUtil.d(TAG, "mIsAlbumDetailShow = " + mIsAlbumDetailShow);

	mDatas = (List<LocalData>) datas;
    }

    private void initViews(View view) {
	mListView = (ListView)view.findViewById(R.id.local_list_listview);
	mTitle = (TextView)view.findViewById(R.id.list_top_title);
	mSecondTitle = (TextView)view.findViewById(R.id.local_list_top_second);
	mCountDescription = (TextView)view.findViewById(R.id.list_top_songcount);
	mBtnFirst = (Button)view.findViewById(R.id.local_list_top_btn_first);
	mBtnSecond = (Button)view.findViewById(R.id.local_list_top_btn_second);

	mSelectAllGroup = (View) view.findViewById(R.id.list_select_group);
	mSelectAllGroup.setVisibility(View.VISIBLE);
	mSelectAll = (ImageButton) view.findViewById(R.id.list_btn_all_select);

	mEmptyView = (View) view.findViewById(R.id.list_empty_group);

	WindowUtil.resizeRecursivelyWithPadding(view);
    }

    /**
     * Album pages format the album name into a title string and show the artist line, while artist
     * pages show the name alone. The count is the list size, or 0 when no list was set.
     */
    private void updateHead() {
	if (mIsAlbumDetailShow) {
	    mTitle.setText(getResources().getString(R.string.local_list_detail_title_album, mTitleData));
	    mSecondTitle.setText(mSecondTitleData);
	    mSecondTitle.setVisibility(View.VISIBLE);
	} else {
	    mTitle.setText(mTitleData);
	    mSecondTitle.setVisibility(View.GONE);
	}

	int total = 0;
	if (mDatas != null) {
	    total = mDatas.size();
	}
	mCountDescription.setText(
		getResources().getString(R.string.local_list_count_description_music, new StringBuilder(String.valueOf(total)).toString()));

	mBtnFirst.setOnClickListener(this);
	mBtnSecond.setOnClickListener(this);
	// The current mode is applied to the buttons before the select-all listeners are attached.
	updateEditionMode();

	mSelectAll.setOnClickListener(this);
	mSelectAllGroup.setOnClickListener(this);
    }

    /**
     * In edit mode the first button becomes delete and the second finish, and the select-all row
     * appears; otherwise only an edit button shows and the select-all row is hidden and
     * unselected.
     */
    private void updateEditionMode() {
	if (mIsEditMode) {
	    mBtnFirst.setVisibility(View.VISIBLE);
	    mBtnFirst.setText(R.string.common_select_delete);
	    mBtnFirst.setBackgroundResource(R.drawable.btn_background_orange);
	    mBtnSecond.setVisibility(View.VISIBLE);
	    mBtnSecond.setText(R.string.common_select_finish);
	    mBtnSecond.setBackgroundResource(R.drawable.btn_background_green);
	    mSelectAllGroup.setVisibility(View.VISIBLE);
	} else {
	    mBtnFirst.setVisibility(View.GONE);
	    mBtnSecond.setVisibility(View.VISIBLE);
	    mBtnSecond.setText(R.string.common_select_edit);
	    mBtnSecond.setBackgroundResource(R.drawable.btn_background_grey);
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
     * The change is applied only when the value differs, so repeated calls from the adapter after
     * every tap do not redraw needlessly.
     */
    public void toggleSelectAll(boolean isSelectAll) {
	if (mIsSelectAll != isSelectAll) {
	    mIsSelectAll = isSelectAll;
	    updateSelectAll();
	}
    }

    /**
     * This updates only the buttons; unlike a tap on the second button, it does not notify the
     * adapter.
     */
    public void toggleInEditionMode(boolean isEdtionMode) {
	if (mIsEditMode != isEdtionMode) {
	    mIsEditMode = isEdtionMode;
	    updateEditionMode();
	}
    }

    /**
     * An adapter is created only when there is at least one song, and its constructor registers it
     * as this fragment's callback.
     */
    private void updateList() {
	if (mDatas != null && mDatas.size() != 0) {
	    mListView.setVisibility(View.VISIBLE);
	    mEmptyView.setVisibility(View.GONE);
	    mAdapter = new LocalArtistAlbumDetailAdapter(this, mDatas);
	    mListView.setAdapter(mAdapter);
	} else {
	    showEmpty();
	}
    }

    /**
     * Called by the adapter after it has removed the selected items. An empty list shows only the
     * empty view; otherwise edit mode and select-all are switched off and the count refreshed,
     * e.g. 10 songs with 3 deleted shows 7.
     */
    public void afterDeleteAction(boolean isEmpty) {
       if (isEmpty) {
           showEmpty();
	} else {
	    toggleInEditionMode(false);
	    toggleSelectAll(false);
	    // The adapter has already removed the deleted items from the shared list; this redraws
	    // the rows and the count.
	    mAdapter.notifyDataSetChanged();
	    mCountDescription.setText(getResources().getString(R.string.local_list_count_description_music, String.valueOf(mDatas.size())));
	}
    }

    /**
     * Only the views change here; mDatas is left as it is.
     */
    private void showEmpty() {
	mListView.setVisibility(View.GONE);
	mEmptyView.setVisibility(View.VISIBLE);
	mCountDescription.setText(getResources().getString(R.string.local_list_count_description_music, "0"));
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    // The select-all row and its button share one case and do nothing outside edit mode.
	    case R.id.list_select_group:
	    case R.id.list_btn_all_select:
		if (mIsEditMode) {
		    mIsSelectAll = !mIsSelectAll;
		    updateSelectAll();
		    if(mEditionModeCallback != null) {
			mEditionModeCallback.onSelectAllActived(mIsSelectAll);
		    }
		}
		break;

	    case R.id.local_list_top_btn_first:
		// Delete opens the confirm dialog only in edit mode with at least one row selected.
		if (mIsEditMode && (mAdapter != null && mAdapter.getSelectedCount() > 0)) {
		    showConfirmBox();
		}
		break;

	    case R.id.local_list_top_btn_second:
		// The second button switches between edit and finish, and the adapter is told so that it
		// resets every item's flags and clears the selection.
		mIsEditMode = !mIsEditMode;
		updateEditionMode();
		if (mEditionModeCallback != null) {
		    mEditionModeCallback.onEditionModeChanged(mIsEditMode);
		}
		break;

	    default:
		break;
	}
    }

    private void showConfirmBox() {
	FragmentManager fragmentManager = getActivity().getFragmentManager();
	// A dialog already registered under the same tag is reused; the callback is set again on every
	// call so it points at this fragment.
	mConfirmboxFragment = (LocalConfirmBox) fragmentManager.findFragmentByTag("confirm_box");
	if (mConfirmboxFragment == null) {
	    mConfirmboxFragment = new LocalConfirmBox();
	    Bundle bundle = new Bundle();
	    bundle.putString("title_msg", getString(R.string.local_delete_title));
	    bundle.putString("content_msg", getString(R.string.local_delete_content));
	    mConfirmboxFragment.setArguments(bundle);
	}
	mConfirmboxFragment.setCallback(new LocalConfirmBox.Callback() {
	    @Override
	    public void onOkClick() {
		// On confirm the buttons leave edit mode first; the adapter then deletes the selected
		// songs and calls back into afterDeleteAction.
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
	mConfirmboxFragment.show(fragmentManager, "confirm_box");
    }

    public void playLocalMusicList(int position, List<LocalData> datas) {
	// An empty or null list, or a position outside it, is only logged.
	if(datas == null || datas.size() == 0 || position >= datas.size() || position < 0) {
	    LogUtil.w(TAG, "playLocalMusicList error because of data is null or other! "
		    + "{position = " + position + "| datas = " + datas + "}");
	    return;
	}
        MusicList musicList = new MusicList();
        musicList.setErrorCode(50000);

        // Every non-null item is converted to Music in list order, and playback starts at the
        // given index of the resulting list.
        for (int i = 0; i < datas.size(); i++) {
            LocalData data = datas.get(i);
            if(data != null) {
        	Music music = data.convert();
        	musicList.addItem(music);
            }
        }

        AudioPlayHelper.playMusicList(position, musicList);
    }

    /**
     * Implemented by the adapter, which receives edit-mode changes, select-all toggles and
     * confirmed deletions through it.
     */
    interface OnEditionModeCallback {
	void onEditionModeChanged(boolean isEdtionMode);
	void onSelectAllActived(boolean isSelected);
	void onDeleteSelectActived();
    }

    /**
     * Only one callback is held; a later registration replaces the earlier one.
     */
    void setOnEditionModeCallback(OnEditionModeCallback callback) {
	mEditionModeCallback = callback;
    }
}
