/*
 * Shows one playlist by its id: a header with the cover, title, listen and like counts, tags and
 * description, and the track list below it. onCreate takes the playlist from the UI intent entry
 * and finishes the fragment when none is given. onDataLoad asks PlaylistController for the
 * PlaylistInfo. The callbacks only post MSG_UPDATE_UI or MSG_EMPTY_VIEW to mWorkHandler, so all
 * view changes happen in handleMessage through updateUI or showEmptyView. isAvailableView keeps
 * the header buttons inactive until data has been shown.
 */
package com.baidu.music.pad.uifragments.level2.playlist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.common.model.Playlist;
import com.baidu.music.common.model.PlaylistInfo;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level1.playlist.PlaylistController;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class PlaylistDetailFragment extends WorkFragment implements View.OnClickListener {
	/**
	 * These are message codes for mWorkHandler, and handleMessage dispatches on them.
	 */
	private static final int MSG_EMPTY_VIEW = 0x01;
	private static final int MSG_UPDATE_UI = 0x02;
	
	private TextView mEmptyView;
	private ListView mListView;
	private PlaylistDetailAdapter mAdapter;
	private PlaylistController mController;
	private Playlist mPlaylist;
	private PlaylistInfo mPlaylistDetailInfo;
	
	private ImageView mBackground;
	private ImageView mAvatarImage;
	private ImageView mBtnFav;
	private ImageView mBtnPlay;
	private TextView mTitle;
	private TextView mListenCount;
	private TextView mLikeCount;
	private TextView mDetailDesc;
	private TextView mTags;
	private ImageFetcherParams mParams;
	/**
	 * This is set true by updateUI and false when showEmptyView shows the empty text, and onClick
	 * ignores the header buttons while it is false.
	 */
	private boolean isAvailableView;

	public static PlaylistDetailFragment newInstance() {
		PlaylistDetailFragment fragment = new PlaylistDetailFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with a null parent, so the container does not supply layout params
		// for the root.
		View view = inflater.inflate(R.layout.playlist_detail_layout, null);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIIntentEntry entry = getUIIntentEntry();
		// The extra may hold a full Playlist or some other object; anything else leaves mPlaylist
		// null here.
		mPlaylist = entry.getDataExtra() instanceof Playlist ? (Playlist) entry.getDataExtra() : null;
		if (mPlaylist == null && entry.getDataKey() != null) {
			// the recommend gallery sends only the list id (its extra is the focus code)
			mPlaylist = new Playlist();
			mPlaylist.mId = entry.getDataKey();
		}
		// With neither an extra nor a key there is no id to load, so the fragment finishes before
		// the controller is built.
		if (mPlaylist == null) {
			finish();
			return;
		}
		// Header images are centre-cropped, and these params are shared by every header load.
		mParams = new ImageFetcherParams.Builder()
		.setLoadedScaleType(ImageView.ScaleType.CENTER_CROP)
		.build();
		mController = new PlaylistController();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		WindowUtil.resizeRecursively(view);
		mBackground = (ImageView) view.findViewById(R.id.listview_header_img_bg);
		mAvatarImage = (ImageView) view.findViewById(R.id.listview_header_img_avatar);
		mTitle = (TextView) view.findViewById(R.id.listview_header_txt_title1);
		mListenCount = (TextView) view.findViewById(R.id.playlist_listen_count);
		mLikeCount = (TextView) view.findViewById(R.id.playlist_love_count);
		mBtnFav = (ImageView) view.findViewById(R.id.listview_header_action1);
		mBtnPlay = (ImageView) view.findViewById(R.id.listview_header_action2);
		mTags = (TextView) view.findViewById(R.id.listview_header_txt_title3);
		mDetailDesc = (TextView) view.findViewById(R.id.listview_header_bottom);
		mListView = (ListView)view.findViewById(R.id.playlist_detail_list_music_list);
		mEmptyView = (TextView)view.findViewById(R.id.playlist_detail_list_header_txt_empty);
		mBtnFav.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
	}
	
	@Override
	public void onDataLoad(Bundle savedInstanceState) {
		super.onDataLoad(savedInstanceState);
		loadPlaylistInfo();
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_EMPTY_VIEW:
			showEmptyView();
			break;
		case MSG_UPDATE_UI:
			updateUI();
			break;
		default:
			break;
		}
	}
	
	private void loadPlaylistInfo() {
		// mId must be a decimal integer string such as "123", or parseInt throws
		// NumberFormatException.
		int listId = Integer.parseInt(mPlaylist.mId);
		mController.getPlaylistInfo(listId, new PlaylistController.OnGetPlaylistInfoCallback() {

			@Override
			public void onGetData(PlaylistInfo listInfo) {
				// A null result and an unavailable result are both treated as an empty playlist.
				if(listInfo==null || !listInfo.isAvailable()){
					mWorkHandler.sendEmptyMessage(MSG_EMPTY_VIEW);
				}else{
					// The result is stored before the message is posted, because updateUI reads
					// this field.
					mPlaylistDetailInfo = listInfo;
					mWorkHandler.sendEmptyMessage(MSG_UPDATE_UI);
				}
			}

			@Override
			public void onError() {
				mWorkHandler.sendEmptyMessage(MSG_EMPTY_VIEW);
			}
			
		});
	}
	
	private void updateUI() {
		// Any network-fail or empty view is cleared first, then the header and list are filled,
		// the loading view is hidden, and only then do the buttons become active.
		checkEmptyView();
		updateHeader();
		updateListView();
		hideLoading();
		isAvailableView = true;
	}
	
	private void updateListView() {
		// The adapter is built once, around the first PlaylistInfo. Later calls attach it to a
		// recreated list view if needed and redraw it with notifyDataSetChanged.
		if(mAdapter == null){
			mAdapter = new PlaylistDetailAdapter(getActivity(), mPlaylistDetailInfo);
			mListView.setAdapter(mAdapter);
		}else{
			if(mListView.getAdapter() == null){
				mListView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateHeader() {
		ImageFetcherUseHelper.loadImage(mPlaylistDetailInfo.getPicLink(), mBackground, mParams);
		// When an image loaded with these params completes with a bitmap, the same bitmap is also
		// shown as the avatar.
		mParams.setCallback(new ImageFetcherParams.Callback() {

			@Override
			public void onCompleted(ImageView imageView, Bitmap bitmap) {
				if(bitmap != null){
					mAvatarImage.setImageBitmap(bitmap);
				}
			}
			
		});
		mTitle.setText(mPlaylistDetailInfo.title);
		mListenCount.setText(mPlaylistDetailInfo.listeNum);
		mLikeCount.setText(mPlaylistDetailInfo.collectNum);
		mTags.setText(mPlaylistDetailInfo.tag);
		mDetailDesc.setText(mPlaylistDetailInfo.desc);
		// The controller sets the favourite button's state for this list id.
		mController.checkPlaylistFavState(getActivity(), mBtnFav, mPlaylistDetailInfo.listId);
	}
	
	private void checkEmptyView() {
		if(isShowNetworkFail()){
			hideNetworkFail();
		}
		if(mEmptyView.getVisibility()==View.VISIBLE){
			mEmptyView.setVisibility(View.GONE);
		}
		if(mListView.getVisibility()!=View.VISIBLE){
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showEmptyView() {
		// With no network the network-fail view is shown instead, and isAvailableView is left
		// unchanged.
		if(!NetworkUtil.isNetworkConnected()){
			showNetworkFail();
		}else{
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.setText(R.string.playlist_list_empty);
			isAvailableView = false;
		}
	}

	@Override
	public void onClick(View v) {
		if(isAvailableView){
			switch (v.getId()) {
			case R.id.listview_header_action1://收藏歌单
				// The controller toggles the saved state of this playlist, and onToggle shows the
				// new state through setActivated.
				mController.toggleFavoritePlaylist(getActivity(), mBtnFav, Integer.parseInt(mPlaylist.mId), mPlaylistDetailInfo, new PlaylistController.OnToggleFavoriteCallback() {
					
					@Override
					public void onToggle(boolean state) {
						mBtnFav.setActivated(state);
					}
					
					@Override
					public void onError() {
						
					}
				});
				break;
			case R.id.listview_header_action2://播放全部
				// Play all starts the whole list from index 0.
				AudioPlayHelper.playMusicList(0, mPlaylistDetailInfo.convertMusicList());
				break;
			default:
				break;
			}
		}
	}
}
