/*
 * Shows one album's details: a header with cover, title, artist and publish date above a list of
 * its songs. onViewCreated builds the list and header. init then reads the album id from the
 * "argument" entry, and either reuses an already loaded album with that id or asks the
 * AlbumController to fetch it. The controller calls back onGetAlbum, which switches between the
 * content and a network-failure state and binds the adapter and header. Header taps come back
 * through onIntentPlay and onIntentRedirect; a redirect opens an artist page.
 */
package com.baidu.music.pad.online.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.frame.WorkFragment;
import com.baidu.music.pad.online.artist.ArtistDetailFragment;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

public class AlbumDetailFragment extends WorkFragment implements
		View.OnTouchListener, AlbumController.AlbumListener, OnUIIntentListener {

	private static final String TAG = AlbumDetailFragment.class
			.getSimpleName();

	private ListView mListView;
	private AlbumDetailHeaderView mHeader;
	private AlbumController mAlbumController;
	private Album mAlbum;

	public static AlbumDetailFragment newInstance() {
		AlbumDetailFragment fragment = new AlbumDetailFragment();
		fragment.setWidth(R.dimen.common_list_width);
		fragment.initFragment(fragment);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.common_detail_list_layout,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (ListView) view
				.findViewById(R.id.common_detail_list_music_list);
		mHeader = new AlbumDetailHeaderView(getActivity());
		// The header is added before any adapter is set, which older ListView versions require.
		mListView.addHeaderView(mHeader);

		// Header play and artist taps are routed back to this fragment.
		mHeader.setOnUIIntentListener(this);

		WindowUtil.resizeRecursively(view);
		view.setOnTouchListener(this);
		init();
	}

	@Override
	protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
		// Every redirect opens an artist page, flagged with from_album.
		WorkFragment fragment = ArtistDetailFragment.newInstance();
		Bundle args = new Bundle();
		args.putBoolean("from_album", true);
		fragment.setArguments(args);
		return fragment;
	}

	private void init() {
		Bundle args = getArguments();
		LogUtil.d(TAG, "init args : " + args);
		if (args != null) {
			UIIntentEntry entry = (UIIntentEntry) args
					.getParcelable("argument");

			boolean fromArist = args.getBoolean("from_artist");
			// When the page is opened from an artist page, the header's artist button is hidden.
			if (fromArist) {
				mHeader.hideArtistIcon();
			}

			if (entry != null) {
				String id = entry.getDataKey();

				// Skips the network when mAlbum already holds a usable album with the requested
				// id; mAlbum outlives the view, so a rebuilt view for the same id rebinds at once.
				if (BaseObject.isAvailable(mAlbum)
						&& !TextUtil.isEmpty(mAlbum.mId)
						&& mAlbum.mId.equals(id)) {
					setAlbumAdapter();
				} else {
					loadAlbum(id);
				}
			}
		}
	}

	private void loadAlbum(String id) {
		mAlbumController.loadAlbum(id);
	}

	private void setAlbumAdapter() {
		AlbumDetailAdapter adapter = new AlbumDetailAdapter(mAlbum);
		mListView.setAdapter(adapter);
		mHeader.setAlbum(mAlbum);
	}

	private void hideContent() {
		mListView.setVisibility(View.GONE);
	}

	private void showContent() {
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected BaseController createController() {
		// Creates the controller once and registers this fragment as its listener, which is how
		// onGetAlbum gets called.
		if (mAlbumController == null) {
			mAlbumController = new AlbumController();
		}
		mAlbumController.setControllerListener(this);
		return mAlbumController;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reports every touch on the root view as handled, so it is not passed on.
		return true;
	}

	@Override
	public boolean onBackPressed() {
		previousLevel();
		return true;
	}

	private void onDataLoadSuccess() {
		LogUtil.d(TAG, "onDataLoadSuccess");
		hideLoading();
		hideNetworkFail();
		showContent();
	}

	private void onDataLoadFail() {
		hideLoading();
		showNetworkFail();
		hideContent();
	}

	@Override
	public void onGetAlbum(Album album) {
		LogUtil.d(TAG, "onGetAlbum : " + album);
		// An unusable album shows the network-failure state and hides the list. A usable one is
		// stored and bound, so a later init with the same id can reuse it.
		if (!BaseObject.isAvailable(album)) {
			onDataLoadFail();
		} else {
			onDataLoadSuccess();
			mAlbum = album;
			setAlbumAdapter();
		}

	}

	@Override
	public void onIntentPlay(UIIntentEntry entry) {
		// The type codes match those the header sends: 2 from the play button with the album id,
		// and 1 from the artist button.
		int type = entry.getDataType();
		String key = entry.getDataKey();
		switch (type) {
		case 2:// 专辑
			AudioPlayHelper.playAlbum(key);
			break;
		case 1:// 歌手
			AudioPlayHelper.playArtist(key);
			break;
		case 3: // 专题
			AudioPlayHelper.playTopic(key);
			break;
		case 7:
			AudioPlayHelper.playCategory(key);
			break;
		default:
			break;
		}

	}

	@Override
	public void onIntentRedirect(UIIntentEntry entry) {
		nextLevel(entry);
	}

}
