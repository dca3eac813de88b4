/*
 * Shows one album's detail screen: its tracks in a list under an AlbumDetailHeaderView. onDataLoad
 * reads a UIIntentEntry from the arguments; if mAlbum already has the requested id the list is
 * rebuilt directly, otherwise AlbumController fetches it and calls back onGetAlbum, which switches
 * between the content and network-failure states. Header buttons come back as play or redirect
 * intents, and a redirect opens an ArtistDetailFragment marked as coming from an album.
 */
package com.baidu.music.pad.uifragments.level3.albumdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.uifragments.level3.artistdetail.ArtistDetailFragment;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

public class AlbumDetailFragment extends WorkFragment implements View.OnTouchListener, AlbumController.AlbumListener, OnUIIntentListener {
	private static final String TAG = AlbumDetailFragment.class.getSimpleName();

	private ListView mListView;
	private View mEmptyView;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		super.onCreateView(inflater, container, saveInstanceState);

		View view = inflater.inflate(R.layout.common_detail_list_layout, container, false);

		return view;
	}

	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);

		mListView = (ListView) view.findViewById(R.id.common_detail_list_music_list);
		mHeader = new AlbumDetailHeaderView(getActivity());
		mListView.addHeaderView(mHeader);
		mEmptyView = view.findViewById(R.id.common_detail_list_empty);
		mHeader.setOnUIIntentListener(this);

		WindowUtil.resizeRecursively(view);
		// Together with onTouch returning true, every touch on the root view is consumed here.
		view.setOnTouchListener(this);
	}

	@Override
	public void onDataLoad(Bundle saveInstanceState) {
		super.onDataLoad(saveInstanceState);

		init();
	}

	@Override
	protected WorkFragment onCreateNextFragment(UIIntentEntry intent) {
		WorkFragment fragment = ArtistDetailFragment.newInstance();
		Bundle argument = new Bundle();
		// Marks the artist screen as opened from an album; this screen reads the matching
		// from_artist key in init.
		argument.putBoolean("from_album", true);
		fragment.setArguments(argument);
		return fragment;
	}

	private void init() {
		// 关联上一级，获取数据
		Bundle args = getArguments();
		LogUtil.d(TAG, "init args : " + args);
		if (args != null) {
			// The requested album id comes from the UIIntentEntry stored under the argument key.
			UIIntentEntry arg = (UIIntentEntry) args.getParcelable("argument");
			boolean fromArist = args.getBoolean("from_artist");
			// When opened from an artist screen the header's artist button is hidden.
			if (fromArist) {
				mHeader.hideArtistIcon();
			}

			if (arg != null) {
				String id = arg.getDataKey();
				// The held album is reused only when it is available, has a non-empty id and that
				// id equals the requested key; otherwise it is fetched again. A null entry loads
				// nothing.
				if (BaseObject.isAvailable(mAlbum) && !TextUtil.isEmpty(mAlbum.mId) && mAlbum.mId.equals(id)) {
					setAlbumAdapter();
				} else {
					loadAlbum(id);
				}
			}
		}
	}

	private void loadAlbum(String id) {
		// mAlbumController is assigned only in createController; before that this throws
		// NullPointerException.
		mAlbumController.loadAlbum(id);
	}

	private void setAlbumAdapter() {
		// A null or empty track list shows the empty view instead of the list, and the header is
		// then left unfilled.
		if (mAlbum.getItems() != null && mAlbum.getItems().size() != 0) {
			AlbumDetailAdapter adapter = new AlbumDetailAdapter(getActivity(), mAlbum);
			mListView.setAdapter(adapter);
			mHeader.setAlbum(mAlbum);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	private void hideContent() {
		mListView.setVisibility(View.GONE);
	}

	private void showContent() {
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected BaseController createController() {
		if (mAlbumController == null) {
			mAlbumController = new AlbumController();
		}
		// Registered on every call, so a reused controller still reports to this fragment's
		// onGetAlbum.
		mAlbumController.setControllerListener(this);
		return mAlbumController;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Back always goes up one level and reports the event as handled.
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
		if (!BaseObject.isAvailable(album)) {
			// On failure mAlbum keeps its previous value.
			onDataLoadFail();
		}else{
			// The list is shown before the album is stored; setAlbumAdapter can then hide it again
			// if the album has no tracks.
			onDataLoadSuccess();
			mAlbum = album;
			setAlbumAdapter();
		}
	}

	@Override
	public void onIntentPlay(UIIntentEntry intent) {
		int dataType = intent.getDataType();
		String id = intent.getDataKey();
		// Types 2, 1, 7 and 3 play album, artist, category and topic; any other type is ignored.
		switch (dataType) {
		case 2: // album
			AudioPlayHelper.playAlbum(id);
			break;
		case 1: // artist
			AudioPlayHelper.playArtist(id);
			break;
		case 7: // category
			AudioPlayHelper.playCategory(id);
			break;
		case 3: // topic
			AudioPlayHelper.playTopic(id);
			break;
		}
	}

	@Override
	public void onIntentRedirect(UIIntentEntry intent) {
		nextLevel(intent);
	}
}
