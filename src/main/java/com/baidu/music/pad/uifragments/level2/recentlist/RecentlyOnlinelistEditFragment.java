/*
 * Shows the recent online list in two modes on one ListView: a read-only adapter with an Edit
 * button, and an edit adapter with select-all, Delete and Complete controls. The fragment obtains
 * the controller in onAttach and registers itself as its observer. onDataLoad asks the controller
 * for the list, and the callback stores the controller's shared list, which both adapters then
 * wrap. Controller change notifications are posted to the UI thread, where they refresh the count
 * and, on INCREASE, rebuild whichever mode is showing. A visible Complete button marks edit mode.
 * onDestroy unregisters the observer and closes any open confirm dialog.
 */
package com.baidu.music.pad.uifragments.level2.recentlist;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.uifragments.level1.home.LocalConfirmBox;
import com.baidu.music.pad.uifragments.level2.recentlist.RecentlyOnlinelistController.DataSetObserver;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.LinkedList;

public class RecentlyOnlinelistEditFragment extends WorkFragment implements RecentlyOnlinelistController.RecentlyOnlineListener, RecentlyOnlinelistController.DataSetObserver, RecentlyMusicListEditAdapter.ItemSelectedChange {

	protected static final String TAG = RecentlyOnlinelistEditFragment.class.getSimpleName();
	private ListView mListView;
	private TextView mCount;
	private RecentlyOnlinelistController controller;
	private LinkedList<Music> musicList;
	private View mEmptyDataView;
	private ImageView mTopGroupBackground;
	private TextView mEmptyTxtView;
	private ImageView mSelectedAllBtn;
	private View mAllitemsLayout;
	private Button mDelBtn;
	private Drawable mTopDrawable;
	private Button mCompleteBtn;
	private Button mEditButton;
	private LocalConfirmBox mConfirmboxFragment;
	private RecentlyMusicListEditAdapter editAdapter;
	private RecentlyMusicListAdapter showAdapter; 

	/**
	 * The fragment width comes from a dimension resource scaled by WindowUtil.
	 */
	public static WorkFragment newInstance() {
		RecentlyOnlinelistEditFragment worker = new RecentlyOnlinelistEditFragment();
		float computeSize = WindowUtil.computeSize(R.dimen.local_list_top_width);
		worker.setScaledWidth((int) computeSize);
		worker.initFragment(worker);
		return worker;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires an "argument" extra holding a UIIntentEntry whose data extra is the header
		// drawable.
		UIIntentEntry entry = (UIIntentEntry) bundle.get("argument");
		mTopDrawable = (Drawable) entry.getDataExtra();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The singleton keeps whatever context it is first given, so passing the application
		// context keeps the activity out of it.
		controller = RecentlyOnlinelistController.getInstance(activity.getApplicationContext());
		controller.registeDataSetObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.recently_edit_music_list_layout, container, false);
		return view;
	}

	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		mTopGroupBackground = (ImageView) view.findViewById(R.id.list_top_background);
		if (mTopDrawable != null) {
			mTopGroupBackground.setImageDrawable(mTopDrawable);
		}
		mListView = (ListView) view.findViewById(R.id.recently_edit_list_listview);
		mAllitemsLayout = view.findViewById(R.id.recently_edit_allitems_layout);
		mCount = (TextView) view.findViewById(R.id.recently_edit_list_top_songcount);
		mSelectedAllBtn = (ImageView) view.findViewById(R.id.recently_edit_allitems_choice);
		// Tapping the row flips select-all according to the button's current activated state, then
		// redraws the list.
		mAllitemsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedAllBtn.isActivated()) {
					editAdapter.selectAll(false);
					mSelectedAllBtn.setActivated(false);
				} else {
					editAdapter.selectAll(true);
					mSelectedAllBtn.setActivated(true);
				}
				editAdapter.notifyDataSetChanged();
			}
		});
		mDelBtn = (Button) view.findViewById(R.id.recently_edit_list_top_btn_delete);
		mDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing selected means no dialog is shown.
				if (editAdapter.getSelectIds().isEmpty()) {
					return;
				}
				FragmentManager fm = getActivity().getFragmentManager();
				// Reuses a confirm box already attached under the same tag rather than always
				// creating a new one.
				mConfirmboxFragment = (LocalConfirmBox) fm.findFragmentByTag("confirm_box");
				if (mConfirmboxFragment == null) {
					mConfirmboxFragment = new LocalConfirmBox();
				}
				mConfirmboxFragment.setCallback(new LocalConfirmBox.Callback() {

					@Override
					public void onOkClick() {
						// The controller removes the ids from the shared list at once, so
						// switching back to show mode below already reflects the smaller list and
						// count.
						LinkedList<String> delIds = editAdapter.getSelectIds();
						if (!delIds.isEmpty()) {
							controller.deleteFromRecently(delIds);
						}
						editAdapter.clearSelId();
						mSelectedAllBtn.setActivated(false);
						if(showAdapter != null){
							mListView.setAdapter(showAdapter);
						}
						loadMusicListAdapter();
					}

					@Override
					public void onCancelClick() {
					}
				});
				Bundle bundle = new Bundle();
				bundle.putString("title_msg", getString(R.string.local_delete_title));
				bundle.putString("content_msg", getString(R.string.recently_delete_content));
				mConfirmboxFragment.setArguments(bundle);
				mConfirmboxFragment.show(fm, "confirm_box");
			}
		});
		mCompleteBtn = (Button) view.findViewById(R.id.recently_edit_list_top_btn_complete);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Complete leaves edit mode without deleting and discards the current selection.
				loadMusicListAdapter();
				editAdapter.clearSelId();
				mSelectedAllBtn.setActivated(false);
			}
		});
		mEditButton = (Button) view.findViewById(R.id.recently_show_list_top_btn_edit);
		mEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMusiclistEditAdapter();
			}
		});
		WindowUtil.resizeRecursivelyWithPadding(view);
	}

	@Override
	public void onDataLoad(Bundle bundle) {
		super.onDataLoad(bundle);
		// The result arrives asynchronously in onGetRecentlyMusiclist.
		controller.getRecentlyMusicList(this);
	}

	private void showEmptyDataView() {
		// The stub is inflated only the first time, and later calls just change visibility.
		if (mEmptyDataView == null) {
			ViewStub stub = (ViewStub) getContentView().findViewById(R.id.empty_data_layout_1);
			LogUtil.d(TAG, "showEmptyData");
			stub.inflate();
			mEmptyDataView = getContentView().findViewById(R.id.empty_data_view);
			mEmptyTxtView = (TextView) getContentView().findViewById(R.id.empty_text);
			SpannableStringBuilder styledTxt = new SpannableStringBuilder("没有歌曲，\n快去在线音乐听歌吧！");
			styledTxt.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					LevelController.getInstance().setCurrentTab(2);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setARGB(255, 39, 156, 233);
					ds.setFakeBoldText(true);
					ds.setUnderlineText(true);
				}
			}, 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			mEmptyTxtView.setText(styledTxt);
			mEmptyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		mEmptyDataView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyDataView() {
		if (mEmptyDataView != null) {
			mEmptyDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGetRecentlyMusiclist(LinkedList<Music> list) {
		LogUtil.d(TAG, "onGetRecentlyMusiclist");
		hideLoading();
		musicList = list;
		loadMusicListAdapter();
	}

	/**
	 * Show mode hides every edit control. The adapter is created once over the shared list, and
	 * setting it again makes the ListView redraw with the list's current contents.
	 */
	private void loadMusicListAdapter() {
		mSelectedAllBtn.setVisibility(View.GONE);
		mAllitemsLayout.setVisibility(View.GONE);
		mCompleteBtn.setVisibility(View.GONE);
		mDelBtn.setVisibility(View.GONE);
		mCount.setText(new StringBuilder().append(musicList.size()).toString());
		if (!musicList.isEmpty()) {
			mEditButton.setVisibility(View.VISIBLE);
			hideEmptyDataView();
			if(showAdapter == null){
				showAdapter = new RecentlyMusicListAdapter(getActivity(), R.layout.common_topic_list_item_layout, musicList);
			}
			mListView.setAdapter(showAdapter);
		} else {
			mEditButton.setVisibility(View.GONE);
			showEmptyDataView();
		}
	}
	
	/**
	 * Edit mode mirrors loadMusicListAdapter with the controls reversed, and it builds the edit
	 * adapter only once.
	 */
	private void loadMusiclistEditAdapter() {
		mEditButton.setVisibility(View.GONE);
		mSelectedAllBtn.setVisibility(View.VISIBLE);
		mAllitemsLayout.setVisibility(View.VISIBLE);
		mCompleteBtn.setVisibility(View.VISIBLE);
		mDelBtn.setVisibility(View.VISIBLE);
		mCount.setText(new StringBuilder().append(musicList.size()).toString());
		if (!musicList.isEmpty()) {
			hideEmptyDataView();
			if(editAdapter == null){
				editAdapter = new RecentlyMusicListEditAdapter(getActivity(), R.layout.recently_online_list_edit_item_layout, musicList,this);
			}
			mListView.setAdapter(editAdapter);
		} else {
			showEmptyDataView();
		}
	}

	@Override
	public void onChange(final int flag) {
		UiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mCount != null) {
					mCount.setText("" + controller.count());
				}
				if (mEmptyDataView != null && flag == DataSetObserver.INCREASE && mEmptyDataView.getVisibility() == View.VISIBLE && controller.count() != 0) {
					mEmptyDataView.setVisibility(View.GONE);
				}
				if (mEditButton != null && flag == DataSetObserver.INCREASE && mEditButton.getVisibility() == View.GONE && controller.count() != 0) {
					mEditButton.setVisibility(View.VISIBLE);
				}
				// Rebuilds only on INCREASE and only while attached. A visible Complete button
				// means edit mode, so that mode is rebuilt rather than replaced.
				if (isAdded() && musicList != null && mCompleteBtn != null && flag == DataSetObserver.INCREASE) {
					if (mCompleteBtn.getVisibility() == View.VISIBLE) {
						loadMusiclistEditAdapter();
					} else {
						loadMusicListAdapter();
					}
				}

			}
		});
	}

	@Override
	public void onItemSelectChange() {
		// Select-all lights up only when every row is selected. For example, 3 of 3 selected
		// activates it, and 2 of 3 deactivates it.
		if(editAdapter.getSelectIds().size() == editAdapter.getCount()){
			mSelectedAllBtn.setActivated(true);
		}else{
			mSelectedAllBtn.setActivated(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the observer stops the controller from calling back into a destroyed fragment.
		controller.registeDataSetObserver(null);
		if (mConfirmboxFragment != null) {
			mConfirmboxFragment.finish();
			mConfirmboxFragment = null;
		}
	}

}
