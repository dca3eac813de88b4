/*
 * Shows the recently played online songs in a list with a normal mode and an edit mode, and lets
 * the user delete a selection of them. On attach it takes the shared controller and registers
 * itself as the data observer. View setup then asks the controller for the list, which comes back
 * through onGetRecentlyMusiclist and fills the normal-mode adapter. The Edit button swaps in the
 * selection adapter, while the Complete button and a confirmed delete swap back. Both adapters are
 * built once on demand from the musicList field, and onChange keeps the song count and empty view
 * in step with the controller's count.
 */
package com.baidu.music.pad.musichome.recentlist;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.frame.LevelController;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.musichome.LocalConfirmBox;

import java.util.LinkedList;

public class RecentlyOnlinelistEditFragment extends WorkFragment implements RecentlyOnlinelistController.RecentlyOnlineListener, RecentlyOnlinelistController.DataSetObserver , RecentlyMusicListEditAdapter.ItemSelectedChange {

	protected static final String TAG = RecentlyOnlinelistEditFragment.class.getSimpleName();

	private ListView mListView;

	private View mAllitemsLayout;

	private TextView mCount;

	private RecentlyMusicListAdapter showAdapter;

	private RecentlyMusicListEditAdapter editAdapter;

	/**
	 * Set by onGetRecentlyMusiclist. Both mode loaders read its size without a null check, so they
	 * rely on that first callback having run.
	 */
	private LinkedList<Music> musicList;

	private RecentlyOnlinelistController controller;

	private View mEmptyDataView;

	private TextView mEmptyTxtView;

	private Button mEditButton;

	private ImageView mSelectedAllBtn;

	private Button mDelBtn;

	private Button mCompleteBtn;

	/**
	 * Kept so onDestroy can close a confirm dialog that is still showing.
	 */
	private LocalConfirmBox mConfirmboxFragment;

	/**
	 * Scales the fragment width from the local_list_top_width dimension before the frame's
	 * initFragment call.
	 */
	public static WorkFragment newInstance() {
		RecentlyOnlinelistEditFragment fragment = new RecentlyOnlinelistEditFragment();
		float reSize = WindowUtil.computeSize(R.dimen.local_list_top_width);
		fragment.setScaledWidth((int) reSize);
		fragment.initFragment(fragment);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		controller = RecentlyOnlinelistController.getInstance(activity
				.getApplicationContext());
		// This registration is undone in onDestroy. Because onChange can arrive as soon as this
		// runs, before any view exists, onChange null-checks its views.
		controller.registeDataSetObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.recently_edit_music_list_layout, container, false);
		return view;
	}
	
	@Override
	public void onViewSetup(View view) {
		super.onViewSetup(view);
		
		mListView = (ListView)view.findViewById(R.id.recently_edit_list_listview);
		mAllitemsLayout = view.findViewById(R.id.recently_edit_allitems_layout);
		
		mCount = (TextView)view.findViewById(R.id.recently_edit_list_top_songcount);
		mSelectedAllBtn = (ImageView)view.findViewById(R.id.recently_edit_allitems_choice);
		
		// Toggles select-all from the image's activated state, then redraws the rows. This row is
		// made visible only in edit mode, which is also when editAdapter gets built.
		mAllitemsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectedAllBtn.isActivated()) {
					editAdapter.selectAll(false);
					mSelectedAllBtn.setActivated(false);
				} else {
					editAdapter.selectAll(true);
					mSelectedAllBtn.setActivated(true);
				}
				editAdapter.notifyDataSetChanged();
			}
		});
		
		mDelBtn = (Button)view.findViewById(R.id.recently_edit_list_top_btn_delete);
		
		mDelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing selected the tap does nothing and no dialog appears.
				if (!editAdapter.getSelectIds().isEmpty()) {
					FragmentManager fm = getActivity().getFragmentManager();
					// Reuses a confirm box already attached under the confirm_box tag instead of
					// creating another.
					mConfirmboxFragment = (LocalConfirmBox)fm.findFragmentByTag("confirm_box");
					if (mConfirmboxFragment == null) {
						mConfirmboxFragment = new LocalConfirmBox();
					}
					mConfirmboxFragment.setCallback(new LocalConfirmBox.Callback() {
						@Override
						public void onOkClick() {
							// Ids are read again when OK is pressed. After deletion, the selection
							// and the select-all state are cleared.
							LinkedList<String> delIds = editAdapter.getSelectIds();
							if (!delIds.isEmpty()) {
								controller.deleteFromRecently(delIds);
							}
							editAdapter.clearSelId();
							mSelectedAllBtn.setActivated(false);
							// Reattaching showAdapter and then reloading returns the list to
							// normal mode. The reload also hides the edit buttons and shows the
							// empty view if no songs remain.
							if (showAdapter != null) {
								mListView.setAdapter(showAdapter);
							}
							loadMusicListAdapter();
						}
						
						@Override
						public void onCancelClick() {}
					});
					Bundle args = new Bundle();
					args.putString("title_msg", getString(R.string.local_delete_title));
					args.putString("content_msg", getString(R.string.recently_delete_content));
					mConfirmboxFragment.setArguments(args);
					mConfirmboxFragment.show(fm, "confirm_box");
				}
			}
		});
		
		mCompleteBtn = (Button)view.findViewById(R.id.recently_edit_list_top_btn_complete);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves edit mode without deleting. The normal layout returns and any selection
				// is dropped, so the next edit starts blank.
				loadMusicListAdapter();
				editAdapter.clearSelId();
				mSelectedAllBtn.setActivated(false);
			}
		});
		
		mEditButton = (Button)view.findViewById(R.id.recently_show_list_top_btn_edit);
		
		mEditButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMusiclistEditAdapter();
			}
		});
		
		//添加这句之后，view会有padding
		WindowUtil.resizeRecursivelyWithPadding(view);
		
		// The loading indicator stays until onGetRecentlyMusiclist hides it; this fragment is the
		// listener for that result.
		showLoading();
		
		controller.getRecentlyMusicList(this);
	}
	
	/**
	 * 显示空布局
	 */
	private void showEmptyDataView() {
		// The stub is inflated only on first use; later calls just make the cached view visible
		// again.
		if (mEmptyDataView == null) {
			ViewStub stub = (ViewStub) getContentView().findViewById(R.id.empty_data_layout_1);
			LogUtil.d(TAG, "showEmptyData");
			stub.inflate();
			mEmptyDataView = getContentView().findViewById(R.id.empty_data_view);
			mEmptyTxtView = (TextView) getContentView().findViewById(R.id.empty_text);
			SpannableStringBuilder ssb = new SpannableStringBuilder("没有歌曲，\n快去在线音乐听歌吧！");
			
			// Characters 8 to 12 of the message, the words for online music, become a bold
			// underlined link that switches the level controller to tab 2.
			ssb.setSpan(new ClickableSpan() {
				
				@Override
				public void onClick(View widget) {
					LevelController.getInstance().setCurrentTab(2);
				}
				
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setARGB(0xff, 0x27, 0x9c, 0xe9);
					ds.setFakeBoldText(true);
					ds.setUnderlineText(true);
				}
				
			}, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mEmptyTxtView.setText(ssb);
			// LinkMovementMethod is what lets taps on the span reach its onClick.
			mEmptyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		mEmptyDataView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏空布局
	 */
	private void hideEmptyDataView() {
		// There is nothing to hide if the empty view was never inflated.
		if (mEmptyDataView != null) {
			mEmptyDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGetRecentlyMusiclist(LinkedList<Music> musics) {
		LogUtil.d(TAG, "onGetRecentlyMusiclist");
		hideLoading();
		// The received list is stored by reference and handed to each adapter when that adapter is
		// created.
		musicList = musics;
		loadMusicListAdapter();
	}

	/**
	 * Normal mode hides every edit control and shows the song count, then shows either the list
	 * with the Edit button or the empty view. For example, with 3 songs the count reads 3 and Edit
	 * shows; with 0 songs Edit hides and the empty message appears.
	 */
	private void loadMusicListAdapter() {
		mSelectedAllBtn.setVisibility(View.GONE);
		mAllitemsLayout.setVisibility(View.GONE);
		mCompleteBtn.setVisibility(View.GONE);
		mDelBtn.setVisibility(View.GONE);
		mCount.setText(new StringBuilder(String.valueOf(musicList.size())).toString());
		if (!musicList.isEmpty()) {
			mEditButton.setVisibility(View.VISIBLE);
			hideEmptyDataView();
			// Created once; later calls reattach the same adapter.
			if (showAdapter == null) {
				showAdapter = new RecentlyMusicListAdapter(getActivity().getApplicationContext(), 
						R.layout.common_topic_list_item_layout, musicList);
			}
			mListView.setAdapter(showAdapter);
		} else {
			mEditButton.setVisibility(View.GONE);
			showEmptyDataView();
		}
	}
	
	/**
	 * Edit mode shows the select-all row and the Complete and Delete buttons, then attaches the
	 * selection adapter. If the list is empty, the empty view shows instead, while the edit
	 * controls stay visible.
	 */
	private void loadMusiclistEditAdapter() {
		mEditButton.setVisibility(View.GONE);
		mSelectedAllBtn.setVisibility(View.VISIBLE);
		mAllitemsLayout.setVisibility(View.VISIBLE);
		mCompleteBtn.setVisibility(View.VISIBLE);
		mDelBtn.setVisibility(View.VISIBLE);
		mCount.setText(new StringBuilder(String.valueOf(musicList.size())).toString());
		if (!musicList.isEmpty()) {
			hideEmptyDataView();
			if (editAdapter == null) {
				editAdapter = new RecentlyMusicListEditAdapter(getActivity().getApplicationContext(), 
						R.layout.recently_online_list_edit_item_layout, musicList, this);
			}
			mListView.setAdapter(editAdapter);
		} else {
			showEmptyDataView();
		}
	}
	
	/**
	 * The count label always follows controller.count(). Only type 1 with a non-zero count hides a
	 * visible empty view and reveals a hidden Edit button; any other type updates just the count.
	 */
	@Override
	public void onChange(int type) {
		if (mCount != null) {
			mCount.setText("" + controller.count());
		}
		
		if (mEmptyDataView != null && type == 1 && mEmptyDataView.getVisibility() == View.VISIBLE
				&& controller.count() != 0) {
			mEmptyDataView.setVisibility(View.GONE);
		}
		
		//添加了歌曲编辑按钮也要显示出来
		if (mEditButton != null && type == 1 && mEditButton.getVisibility() == View.GONE
				&& controller.count() != 0) {
			mEditButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemSelectChange() {
		// Select-all turns on only when every row is selected. For example, 4 of 5 selected leaves
		// it off, and selecting the fifth turns it on.
		if(editAdapter.getSelectIds().size() == editAdapter.getCount()) {
			mSelectedAllBtn.setActivated(true);
		} else {
			mSelectedAllBtn.setActivated(false);
		}
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Registers null in place of this fragment, undoing the registration made in onAttach.
    	controller.registeDataSetObserver(null);
    	
    	// Closes a confirm dialog that is still open and drops the reference.
    	if (mConfirmboxFragment != null) {
    		mConfirmboxFragment.finish();
    		mConfirmboxFragment = null;
    	}
    }
	
}
