/*
 * Drives a mini playback bar: it shows the current track's title, artist and artwork, a progress
 * bar with buffer fill, play/pause/prev/next, a play-mode button, a playlist panel, a volume panel
 * (portrait only), and a full player view inflated lazily from a ViewStub. In onViewCreated the
 * fragment registers itself with AudioPlayController, Playlist2 and PlayMode2, and onDestroyView
 * removes those listeners, so each view creation is paired with one cleanup. Track changes and
 * favorites-database changes are not applied directly; they post messages to the fragment's
 * Handler, which then refreshes the labels or the favorite/download buttons. Whether the player
 * view is showing is kept in mIsPlayViewShow and saved in the instance state. On restore, onStart
 * re-inflates the player view without animation.
 */
package com.baidu.music.pad.minibar;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.PlayMode2;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.audio.player.BufferEntry;
import com.baidu.music.common.database.FavoritesDB;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.LyricPic;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.VolumeUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.common.view.InterceptorTouch;
import com.baidu.music.pad.R;
import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.launch.NotificationUpdater;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.playview.PlayerView;
import com.baidu.music.pad.playview.lyric.LyricPicController;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class MiniBarFragment extends UserFragment implements View.OnClickListener,
		View.OnTouchListener, AudioPlayController.AudioPlayListener, SeekBar.OnSeekBarChangeListener,
		Playlist2.PlaylistListener, LoginWindow.LoginHandler {
	/**
	 * Log tag passed to LogUtil.d in initProgressSeekBar.
	 */
	private static final String TAG = MiniBarFragment.class.getSimpleName();
	private View mViewPanel;
	private View mViewFrame;

	private TextView mTxtMusic;
	private TextView mTxtArtist;
	private TextView mTxtProgressCurrent;
	private TextView mTxtProgressMax;
	private View mBtnPrev;
	private View mBtnPlay;
	private View mBtnNext;

	private View mBtnFavorite;
	private View mBtnDownload;
	private View mBtnPlaylist;

	private ImageView mImgAvatar;

	private SeekBar mSeekBarProgress;
	private SeekBar mSeekBarVolume;

	private View mTitleGroup;
	private PlaylistView mPlaylistView;
	private View mViewVolume;
	private View mBtnVolumeSwitcher;

	/**
	 * The 'what' codes handled by the Handler below. The hide code is sent with a 3000 ms delay
	 * after a volume key press, and it is cancelled when the user touches or toggles the volume
	 * panel.
	 */
	private static final int MSG_HIDE_VOLUME_VIEW = 0;

	private static final int MSG_UPDATE_MUSIC_INFO = 1;

	private static final int MSG_UPDATE_FAV_DOWNLOAD_STATE = 2;

	/**
	 * Built with the no-argument constructor, so it runs messages on the Looper of the thread that
	 * created the fragment. Content-observer and playlist callbacks come through here before they
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_VOLUME_VIEW:
				hideVolumeView();
				break;

			case MSG_UPDATE_MUSIC_INFO:
				performUpdateMusicInfo();
				break;
			case MSG_UPDATE_FAV_DOWNLOAD_STATE:
				updateFavAndDownload();
				break;
			}
		}

	};

	private ImageButton mBtnPlayMode;

	/**
	 * Thumb position saved when a drag starts, put back if the player is not prepared when the
	 * drag ends.
	 */
	private int mPrevProgressPosition;
	/**
	 * True while the user drags the progress thumb. onPositionUpdate then leaves the thumb alone
	 * so the two do not fight.
	 */
	private boolean mIsSeekBarProgressDraging;

	/**
	 * Last maximum passed to setMaxTime, used by setCurrentTime to clamp the elapsed-time label.
	 */
	private int mDuration;
	/**
	 * Whether the full player view is meant to be visible. It is saved in onSaveInstanceState,
	 * decides whether back closes it, and is read in onStart to rebuild the view.
	 */
	private boolean mIsPlayViewShow;

	/**
	 * Stub for the full player view. It is inflated once, by initPlayView on the first tap or by
	 * resumePlayView after a restore; after that mPlayViewContainer is non-null and later taps
	 * only toggle visibility.
	 */
	private ViewStub mPlayViewInflater;

	private PlayerView mPlayerView;

	private View mPlayViewContainer;

	/**
	 * Player view state read from the saved bundle in onCreate, applied to the re-inflated
	 * PlayerView in resumePlayView.
	 */
	private Parcelable mPlayerViewState;

	/**
	 * Receives play-mode changes from any source and updates the thumb through UiThreadHandler.
	 * When the change came from this bar's own button, togglePlayMode has already set the thumb
	 * and raised mIsMinibarToggle, so the post is skipped; the flag is cleared on every callback
	 * either way.
	 */
	PlayMode2.OnPlayModeChangedListener mPlayModeListener = new PlayMode2.OnPlayModeChangedListener() {
		@Override
		public void onPlayModeChanged(int playMode) {
			if(!mIsMinibarToggle){
	            UiThreadHandler.post(new Runnable() {
	                @Override
	                public void run() {
						setPlayModeThumb();
	                }
	            });
			}
			mIsMinibarToggle = false;
		}
	};
	/**
	 * Raised by togglePlayMode just before PlayMode2.toggle, consumed and cleared by
	 * mPlayModeListener.
	 */
	protected boolean mIsMinibarToggle;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		log("onSaveInstanceState// ");
		// Keys must match the ones read back in onCreate.
		outState.putBoolean("isShowPlayview", mIsPlayViewShow);
		if (mPlayerView != null) {
			outState.putParcelable("mPlayerView",
					mPlayerView.onSaveInstanceState());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mIsPlayViewShow = savedInstanceState.getBoolean("isShowPlayview");
			log("mIsPlayViewShow = " + mIsPlayViewShow);
			mPlayerViewState = savedInstanceState.getParcelable("mPlayerView");
		}

		// One show and one hide animation are shared by every open and close. Both report to
		// mAnimationListener, which tells them apart by identity.
		mPlayViewShowIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.show_fade_in_from_bottom);
		mPlayViewShowOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.show_fade_out_from_top);
		mPlayViewShowIn.setAnimationListener(mAnimationListener);
		mPlayViewShowOut.setAnimationListener(mAnimationListener);
		// Lets handleContentObserverChanged refresh the favorite button when favorites change
		// outside this bar.
		registerContentObserverChanged(FavoritesDB.FavoritesMusicColumns.getContentUri());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.minibar_layout, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSeekBarVolume = (SeekBar) view
				.findViewById(R.id.minibar_seek_bar_volume);
		mViewFrame = view.findViewById(R.id.minibar_layout_frame);
		mTxtMusic = (TextView) view.findViewById(R.id.minibar_txt_music_title);
		mTxtArtist = (TextView) view.findViewById(R.id.minibar_txt_artist);
		mTxtProgressCurrent = (TextView) view

		.findViewById(R.id.minibar_txt_progress_current);
		mTxtProgressMax = (TextView) view
				.findViewById(R.id.minibar_txt_progress_max);

		mBtnPlay = view.findViewById(R.id.minibar_bt_play);
		mBtnNext = view.findViewById(R.id.minibar_bt_next);
		mBtnPrev = view.findViewById(R.id.minibar_bt_prev);

		mBtnDownload = view.findViewById(R.id.minibar_bt_download);
		// Favorite and download stay invisible until updateFavAndDownload learns the current
		// item's type.
		mBtnDownload.setVisibility(View.INVISIBLE);
		mBtnFavorite = view.findViewById(R.id.minibar_bt_favorite);
		mBtnFavorite.setVisibility(View.INVISIBLE);
		mBtnPlaylist = view.findViewById(R.id.minibar_bt_playlist);

		mBtnVolumeSwitcher = view.findViewById(R.id.minibar_bt_volume_switcher);
		mBtnPlayMode = (ImageButton) view
				.findViewById(R.id.minibar_bt_playmode);
		// Must come after mBtnPlayMode is found, since it sets that button's image.
		setPlayModeThumb();
		mSeekBarProgress = (SeekBar) view
				.findViewById(R.id.mini_bar_seek_bar_progress);
		mViewPanel = view.findViewById(R.id.minibar_layout_panel);
		mImgAvatar = (ImageView) view.findViewById(R.id.minibar_img_avatar);
		mTitleGroup = view.findViewById(R.id.minibar_layout_music_title);
		mPlaylistView = (PlaylistView) view
				.findViewById(R.id.mini_bar_play_list_view);

		mPlayViewInflater = (ViewStub) view.findViewById(R.id.main_playview);


		mViewFrame.setOnTouchListener(this);
		mViewPanel.setOnTouchListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnPrev.setOnClickListener(this);
		mBtnDownload.setOnClickListener(this);
		mBtnFavorite.setOnClickListener(this);
		mImgAvatar.setOnClickListener(this);
		mTitleGroup.setOnClickListener(this);
		mBtnPlaylist.setOnClickListener(this);
		mBtnPlayMode.setOnClickListener(this);

		AudioPlayController.addListener(this);
		Playlist2.addListener(this);

		// The volume panel views are wired only in portrait. In landscape mViewVolume stays null,
		// so every path that reads it first checks orientation or is reachable only from
		// portrait-only listeners.
		if (isPortrait()) {
			mViewVolume = view.findViewById(R.id.minibar_layout_volume);
			mViewVolume.setOnTouchListener(this);

			mSeekBarVolume.setOnTouchListener(this);
			mBtnVolumeSwitcher.setOnClickListener(this);
		}

		WindowUtil.resizeRecursivelyWithVerticalRatio(view);
		initViewSate();
		initProgressSeekBar();
		initVolumeSeekBar();

		// Posts a message, so the labels and artwork fill in after onViewCreated returns.
		updateMusicInfo();
		PlayMode2.addPlayModeChangedListener(mPlayModeListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds a player view that was open before a restore. The null check keeps the stub
		// from being inflated a second time, which a ViewStub does not allow once it has left its
		// parent.
		if (mIsPlayViewShow && mPlayViewContainer == null) {
			resumePlayView();
		}
	}

	private void initViewSate() {
		mBtnPlay.setActivated(AudioPlayController.isPlaying());
	}

    @Override
    protected void handleContentObserverChanged(boolean selfChange, Uri uri) {
        super.handleContentObserverChanged(selfChange, uri);
        // Changes this app reports as its own are ignored; only the favorites URI triggers a
        // button refresh.
        if (selfChange) {
            return;
        }
        if (FavoritesDB.FavoritesMusicColumns.getContentUri().equals(uri)) {
            handler.sendEmptyMessage(MSG_UPDATE_FAV_DOWNLOAD_STATE);
        }
    }

	/**
	 * init progress seekbar
	 */
	private void initProgressSeekBar() {
		// Seeds max and label from whatever the controller already knows; onGetDuration updates
		// them later.
		int duration = AudioPlayController.getDuration();
		mSeekBarProgress.setMax(duration);
		setMaxTime(duration);

		mSeekBarProgress.setOnSeekBarChangeListener(this);
		BufferEntry buffer = AudioPlayController.getBufferEntry();
		// Fills the secondary (buffer) progress straight away from the controller's current buffer
		// entry.
		onBuffer(buffer);
		float dimen = WindowUtil.getDimen(R.dimen.mini_bar_progress_height);
		// Half the bar's height, applied as a negative bottom margin to pull the bar down by that
		// much. For example, a dimen of 10 gives margin 5 and a bottom margin of -5.
		int margin = (int) (dimen / 2f);
		LogUtil.d(TAG, "initProgressSeekBar margin : " + margin);
		WindowUtil.setViewMarginBottom(mSeekBarProgress, -margin);

	}

	private void setCurrentTime(int progress) {
		if (mTxtProgressCurrent == null) {
			return;
		}
		// Keeps the elapsed label from passing the total. With mDuration 180000, a progress of
		// 181000 shows as 3:00.
		progress = (progress > mDuration ? mDuration : progress);
		String timeString = getTimeString(progress);
		mTxtProgressCurrent.setText(timeString);
	}

	private void setMaxTime(int max) {
		mDuration = max;
		// Total label has the form " / m:ss".
		mTxtProgressMax.setText(" / " + getTimeString(max));
	}

	private String getTimeString(int milseconds) {
		// Non-positive values and Integer.MAX_VALUE both render as 0:00.
		if (milseconds <= 0 || milseconds == Integer.MAX_VALUE) {
			return "0:00";
		}
		// Adding 500 before the integer divide rounds to the nearest second. 65499 ms becomes 65
		// s, which is 1:05; 59500 ms becomes 60 s, which is 1:00. Minutes are not wrapped into
		// hours, so 3700000 ms shows as 61:40.
		milseconds += 500;
		milseconds /= 1000;
		int minute = milseconds / 60;
		int second = milseconds % 60;
		String secondString = "";
		if (second < 10) {
			secondString = (new StringBuilder(String.valueOf(minute))
					.append(":0").append(second)).toString();
		} else {
			secondString = (new StringBuilder(String.valueOf(minute))
					.append(":").append(second)).toString();
		}
		return secondString;
	}

	/**
	 * init volume seekbar
	 */
	private void initVolumeSeekBar() {
		// Bar range and position come from the audio stream, so each step on the bar is one volume
		// step.
		mSeekBarVolume.setMax(VolumeUtil.getMaxVolume());
		mSeekBarVolume.setProgress(VolumeUtil.getStreamVolume());
		mSeekBarVolume.setOnSeekBarChangeListener(this);
	}

	/**
	 * update volume seekbar processbar
	 */
	private void updateVolumeSeekBar() {
		// In portrait, a volume key press reveals the panel and schedules a hide 3000 ms later.
		// Removing pending hides first means repeated presses restart the timer instead of cutting
		// it short.
		if (isPortrait() && !isVolumeViewShown()) {
			showVolumeView();
			handler.removeMessages(MSG_HIDE_VOLUME_VIEW);
			handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME_VIEW, 3000);
		}
		// Runs in landscape too. Setting progress calls onProgressChanged, which writes the same
		// volume back.
		mSeekBarVolume.setProgress(VolumeUtil.getStreamVolume());
	}

	private boolean isVolumeViewShown() {
		// Needs mViewVolume, which is only found in portrait.
		return mViewVolume.getVisibility() == View.VISIBLE;
	}

	/**
	 * toggle VolumeView visibity
	 */
	private void toggleVolumeVisibilty() {
		if (isVolumeViewShown()) {
			hideVolumeView();
		} else {
			showVolumeView();
		}
	}

	/**
	 * hide VolumeView
	 */
	private void hideVolumeView() {
		mViewVolume.setVisibility(View.GONE);
		mBtnVolumeSwitcher.setActivated(false);
	}

	/**
	 * show VolumeView
	 */
	private void showVolumeView() {
		mViewVolume.setVisibility(View.VISIBLE);
		mBtnVolumeSwitcher.setActivated(true);
	}

	/**
	 * set volume
	 */
	private void setVolume(int newVolume) {
		VolumeUtil.setStreamVolume(newVolume);
	}

	/**
	 * decide whether portrait screen
	 */
	private boolean isPortrait() {
		return !WindowUtil.isLandscape();
	}

	/**
	 * listen click event
	 */
	@Override
	public void onClick(View v) {
		// One switch serves every button; the ids must match the views wired in onViewCreated.
		switch (v.getId()) {
		case R.id.minibar_bt_play:
			// Three states. If nothing is prepared, it prepares the playlist's current position.
			// If something is playing, it pauses. Otherwise it starts.
			if (!AudioPlayController.isPrepared()) {
				int currentPosition = Playlist2.getCurrentPosition();
				AudioPlayController.prepare(currentPosition);
			} else if (AudioPlayController.isPlaying()) {
				AudioPlayController.pause();
			} else {
				AudioPlayController.start();
			}
			break;
		case R.id.minibar_bt_prev:
			AudioPlayController.prev();
			break;
		case R.id.minibar_bt_next:
			AudioPlayController.next();
			break;
		case R.id.minibar_img_avatar:
		case R.id.minibar_layout_music_title:
			// Avatar and title open the full player view only when the playlist has items. The
			// first tap inflates it; later taps flip its visibility.
			if(!Playlist2.isEmpty()){
				
				if (mPlayViewContainer == null) {
					initPlayView();
				} else if (mPlayViewContainer.getVisibility() == View.VISIBLE) {
					hidePlayView();
				} else {
					showPlayView();
				}
			}
			break;
		case R.id.minibar_bt_volume_switcher:
			toggleVolumeVisibilty();
			// A manual toggle cancels any pending auto-hide, so the panel stays until the next
			// touch or toggle.
			handler.removeMessages(MSG_HIDE_VOLUME_VIEW);
			break;
		case R.id.minibar_bt_playlist:
			// toggle returns the panel's new visibility, which is mirrored onto the button's
			// activated state.
			boolean showed = mPlaylistView.toggle();
			mBtnPlaylist.setActivated(showed);
			break;
		case R.id.minibar_bt_playmode:
			togglePlayMode();
			break;
		case R.id.minibar_bt_download:{
			Playable2 item = Playlist2.getCurrentItem();
			// Only items of type 1 are downloaded, and they are cast to Music.
			if (item != null && item.getType() == 1) {
				Music music = (Music) item;
				AudioDownloadHelper.download(music);
			}
			} break;
		case R.id.minibar_bt_favorite:{
			// Button width plus its left and right padding, passed to the login window together
			// with the button itself.
			int margin = mBtnFavorite.getWidth() + mBtnFavorite.getPaddingLeft() + mBtnFavorite.getPaddingRight();
			// When logged out, it shows the login window and registers this fragment; onShowLogin
			// unregisters it.
			if (! (AccountManager.getInstance().isLogin())) {
				LoginWindow.getInstance_2().showLogin(getActivity(), mBtnFavorite, margin, 0);
				LoginWindow.getInstance_2().addLoginHandler(this);
			} else {
				favoriteItem();
			}}
			break;
		}
	}

	private void favoriteItem() {
		// Casts the current item to Music. The favorite button is visible only for items that are
		// not type 0.
		Music music = (Music)Playlist2.getCurrentItem();
		FavoriteController favoController = new FavoriteController(getActivity());
		favoController.toggleFavorite(mBtnFavorite, music);
	}

	private Animation mPlayViewShowIn;

	private Animation mPlayViewShowOut;

	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// When showing starts, the player view is resumed but marked not yet showing. The end
			// of the show animation marks it showing.
			if (animation == mPlayViewShowIn && mPlayerView != null) {
				mPlayerView.setShowing(false);
				mPlayerView.resume();
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the show animation, the other levels are hidden through LevelController.
			if (animation == mPlayViewShowIn) {
				LevelController.getInstance().hideAll();
				if (mPlayerView != null) {
					mPlayerView.setShowing(true);
				}
			} else if (animation == mPlayViewShowOut) {
				// The container is set GONE only once the fade-out ends, so the animation stays
				// visible, and then the player view is paused.
				mPlayViewContainer.setVisibility(View.GONE);
				if (mPlayerView != null) {
					mPlayerView.pause();
				}
			}
		}
	};

	/**
	 * Restore path: it inflates without animation, applies the saved state, marks the view showing
	 * and hides other levels at once, because no animation callback will do it.
	 */
	private void resumePlayView() {
		log("resumePlayView...");
		mPlayViewContainer = mPlayViewInflater.inflate();
		mPlayViewContainer.setOnTouchListener(this);
		mPlayerView = (PlayerView) mPlayViewContainer
				.findViewById(R.id.playview_container);
		if (mPlayerViewState != null) {
			mPlayerView.onRestoreInstanceState(mPlayerViewState);
		}
		mPlayerView.setOnCloseClickListener(mCloseClickListener);
		mPlayerView.setShowing(true);
		mPlayerView.resume();
		mIsPlayViewShow = true;
		LevelController.getInstance().hideAll();
	}

	/**
	 * The player view's close button follows the same toggle as tapping the avatar.
	 */
	private PlayerView.OnCloseClickListener mCloseClickListener = new PlayerView.OnCloseClickListener() {
		@Override
		public void onClick(View v) {
			if (mPlayViewContainer.getVisibility() == View.VISIBLE) {
				hidePlayView();
			} else {
				showPlayView();
			}
		}
	};

	/**
	 * if there is no any player view,then init a player view
	 */
	private void initPlayView() {
			// The show animation's start and end callbacks resume the player view and mark it
			// showing. mPlayerView is assigned below, before the next frame, where
			// onAnimationStart is delivered.
			mPlayViewContainer = mPlayViewInflater.inflate();
			mPlayViewContainer.startAnimation(mPlayViewShowIn);
	

		mPlayerView = (PlayerView) mPlayViewContainer
				.findViewById(R.id.playview_container);
		mPlayerView.setOnCloseClickListener(mCloseClickListener);
		// A touch on the player view while the playlist panel is open closes the panel and is
		// reported as intercepted. Otherwise the touch passes through.
		mPlayerView.setInterceptorTouch(new InterceptorTouch() {
			@Override
			public boolean onInterceptor() {
				boolean isIntercepted;
				if (isPlaylistVisible()) {
					isIntercepted = true;
					hidePlaylistView();
				} else {
					isIntercepted = false;
				}
				return isIntercepted;
			}
		});
		mIsPlayViewShow = true;
	}

	private void showPlayView() {
		// Made visible before the animation starts so the fade-in can be seen.
		mPlayViewContainer.setVisibility(View.VISIBLE);
		mIsPlayViewShow = true;
		mPlayViewContainer.startAnimation(mPlayViewShowIn);
	}

	/**
	 * hide player view
	 */
	private void hidePlayView() {
		// The flag clears and other levels come back at once; the container goes GONE only when
		// mPlayViewShowOut ends.
		mIsPlayViewShow = false;
		LevelController.getInstance().showAll();
		mPlayViewContainer.startAnimation(mPlayViewShowOut);
	}

	/**
	 * decide whether playlist view is shown
	 */
	private boolean isPlaylistVisible() {
		// isShown is also false when an ancestor is hidden, not just the panel itself.
		return mPlaylistView == null ? false : mPlaylistView.isShown();
	}

	/**
	 * hide playlist view
	 */
	private void hidePlaylistView() {
		if (mPlaylistView != null) {
			mPlaylistView.hide();
			mBtnPlaylist.setActivated(false);
		}
	}

	private void togglePlayMode() {
		// The flag is raised before toggling so the listener's own update is skipped. The thumb is
		// then set directly here.
		mIsMinibarToggle = true;
		PlayMode2.toggle();
		PlayMode2.showPlayMode();
		setPlayModeThumb();
	}

	private void setPlayModeThumb() {
		int resId = getPlayModeResId();
		mBtnPlayMode.setImageResource(resId);
	}

	/**
	 * Mode 1 maps to the single-track image and mode 2 to random; any other value falls back to
	 * loop.
	 */
	static public int getPlayModeResId() {
		int resId = R.drawable.mini_bar_bt_playmode_loop_selector;
		switch (PlayMode2.getPlayMode()) {
		case 1:
			resId = R.drawable.mini_bar_bt_playmode_single_selector;
			break;
		case 2:
			resId = R.drawable.mini_bar_bt_playmode_random_selector;
			break;
		}
		return resId;
	}

	/**
	 * response touch event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.a(getClass(), "onTouch", event);
		// A touch on the frame or panel closes the volume panel (portrait) and the playlist. A
		// touch on the volume views cancels the pending auto-hide.
		if (v == mViewPanel || v == mViewFrame) {
			if (!WindowUtil.isLandscape() && isVolumeViewShown()) {
				hideVolumeView();
			}
			if (isPlaylistVisible()) {
				hidePlaylistView();
			}
		} else if (v == mViewVolume || v == mSeekBarVolume) {
			handler.removeMessages(MSG_HIDE_VOLUME_VIEW);
		}

		// Returning false lets the touch go on to normal handling, so the seek bar and buttons
		// still work.
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registrations made in onViewCreated and releases the player view if one was
		// inflated.
		AudioPlayController.removeListener(this);
		Playlist2.removeListener(this);
		if (mPlaylistView != null) {
			mPlaylistView.onDestroy();
		}
		if (mPlayerView != null) {
			mPlayerView.release();
		}
		PlayMode2.removePlayModeChangedListener(mPlayModeListener);
	}

	@Override
	public void onBuffer(BufferEntry buffer) {
		// A zero buffer maximum returns early, which avoids dividing by zero.
		if (mSeekBarProgress == null || buffer == null
				|| buffer.getMax() == 0L) {
			return;
		}
		int max = mSeekBarProgress.getMax();
		// Scales the buffered fraction onto the bar's range. For example, 300 of 1000 buffered on
		// a 240000 max gives 72000.
		int second = (int) ((((float) buffer.getCurrent()) / buffer.getMax()) * max);
		mSeekBarProgress.setSecondaryProgress(second);
	}

	@Override
	public void onBufferEnd() {

	}

	@Override
	public void onError(int error) {

	}

	@Override
	public void onStarted() {
		if (mBtnPlay != null) {
			mBtnPlay.setActivated(true);
		}
	}

	@Override
	public void onPaused() {
		if (mBtnPlay != null) {
			mBtnPlay.setActivated(false);
		}
	}

	@Override
	public void onPositionUpdate(int progress) {
		// The time label follows playback even during a drag; only the thumb is held still.
		setCurrentTime(progress);

		if (mSeekBarProgress != null && !mIsSeekBarProgressDraging) {
			mSeekBarProgress.setProgress(progress);
		}
	}

	@Override
	public void onGetDuration(int duration) {
		// Updates the bar range and the total label together so setCurrentTime clamps against the
		// new duration.
		if (mSeekBarProgress != null) {
			mSeekBarProgress.setMax(duration);
			setMaxTime(duration);
		}
	}

	@Override
	public void onStoped() {
		if (mBtnPlay != null) {
			mBtnPlay.setActivated(false);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the volume bar acts while moving; the progress bar seeks when the drag ends.
		if (seekBar == mSeekBarVolume) {
			setVolume(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar == mSeekBarProgress) {
			mPrevProgressPosition = seekBar.getProgress();
			mIsSeekBarProgressDraging = true;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == mSeekBarProgress) {
			// On release: an empty playlist snaps to 0, an unprepared player restores the position
			// saved at drag start, and otherwise the player seeks to the thumb.
			mIsSeekBarProgressDraging = false;
			if (Playlist2.isEmpty()) {
				seekBar.setProgress(0);
			} else if (!AudioPlayController.isPrepared()) {
				seekBar.setProgress(mPrevProgressPosition);
			} else {
				AudioPlayController.seek(seekBar.getProgress());
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back closes the first open layer, in this order: volume panel (portrait), playlist, then
		// the player view. It returns false when nothing was open so the caller can handle back.
		if (!WindowUtil.isLandscape() && mViewVolume.isShown()) {
			mViewVolume.setVisibility(View.GONE);
		} else if (isPlaylistVisible()) {
			hidePlaylistView();
		} else if (mIsPlayViewShow) {
			hidePlayView();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.k(getClass(), "onKeyDown", keyCode, event);
		// Volume up and down act on the key-down action and refresh the bar, which in portrait
		// also pops the volume panel. Back is handed to onBackPressed, and unlisted keys go to the
		// superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			VolumeUtil.increaseVolume();
			updateVolumeSeekBar();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			VolumeUtil.decreaseVolume();
			updateVolumeSeekBar();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE
				|| event.getKeyCode() == KeyEvent.KEYCODE_MUTE) {
			VolumeUtil.toggleMuteVolume();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onBackPressed();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void onChange() {
	}

	@Override
	public void onPlayPositionChange(int position) {
		// A new playlist position refreshes the title, artist, artwork and buttons through the
		// handler.
		updateMusicInfo();
	}

	@Override
	public void onUpdate(int duration, Playable2 music) {

	}

	private void updateMusicInfo() {
		handler.sendEmptyMessage(MSG_UPDATE_MUSIC_INFO);
	}

	private void performUpdateMusicInfo() {
		Playable2 item = Playlist2.getCurrentItem();
		// With no current item the bar shows the app slogan, the default artwork and zeroed times.
		if (item == null) {
			showEmptyView();
		} else {
			Metadata meta = item.getMetadata();
			if (meta != null) {
				updateFavAndDownload();
				// Type 0 items get a full buffer bar.
				if (item.getType() == 0) {
					mSeekBarProgress.setSecondaryProgress(mSeekBarProgress.getMax());
				} else {
					mSeekBarProgress.setSecondaryProgress(mSeekBarProgress.getSecondaryProgress());
				}
				mTxtMusic.setText(meta.getMusicTitle());
				mTxtArtist.setText(meta.getArtistName());
				String trackTitle = meta.getMusicTitle();
				String url = meta.getPlacardUrl();
				log("image-test title = " + trackTitle + " avatar = " + url);
				// With no placard URL, the artwork is looked up on a worker thread by title and
				// artist.
				if (TextUtil.isEmpty(url)) {
//					请求图片缓存
					loadLocalImage(mImgAvatar,meta.getMusicTitle(),meta.getArtistName());
				} else {
					loadImage(url, mImgAvatar, trackTitle, meta.getArtistName(), meta.getAlbumName());
				}
			}
		}

	}

	private void updateFavAndDownload() {
		Playable2 item = Playlist2.getCurrentItem();
		if (item == null) {
			return;
		}
		Metadata meta = item.getMetadata();
		if (meta != null) {
			// Type 0 items hide the favorite and download buttons and show a full buffer bar.
			// Other items show both buttons, take the favorite state from the database, and reset
			// the buffer fill to 0.
			if (item.getType() == 0) {
				mBtnDownload.setVisibility(View.INVISIBLE);
				mBtnFavorite.setVisibility(View.INVISIBLE);
				mSeekBarProgress.setSecondaryProgress(mSeekBarProgress.getMax());
			} else {
				mBtnFavorite.setVisibility(View.VISIBLE);
				mBtnDownload.setVisibility(View.VISIBLE);
				boolean isFav = FavoriteController.isFaved(getActivity(),meta.getSongId(),meta.getMediaStoreId());
				mBtnFavorite.setSelected(isFav);
				mSeekBarProgress.setSecondaryProgress(0);
			}
		}
	}

	private void showEmptyView() {
		mSeekBarProgress.setProgress(0);
		mSeekBarProgress.setSecondaryProgress(0);
		setCurrentTime(0);
		setMaxTime(0);
		// Placeholder text and artwork used whenever the playlist has no current item.
		mTxtMusic.setText(R.string.app_slogan);
		mTxtArtist.setText(R.string.app_slogan_text);
		mImgAvatar.setImageResource(R.drawable.default_bg_small);
	}
	
	/**
	 * 本地查询/请求图片
	 */
	private void loadLocalImage(final ImageView imageView, final String trackTitle, final String artist) {
		// run executes on a DataRequestThreadPool thread and asks LyricPicController for a picture
		// link only when the network is connected over Wi-Fi. onPostRun then loads that link, or
		// shows the default artwork when the link stayed empty.
		Job job = new Job() {
			String url = "";
			int type;
			String name;
			@Override
			protected void run() {
				if (NetworkUtil.isNetworkConnected() && NetworkUtil.isWifi(BaseApplication.getAppContext())) {
					LyricPic lyricPic = LyricPicController.getLyricPic(trackTitle, artist);
					if (lyricPic != null) {
						url = lyricPic.getPicLink();
					}
				}
			}
			
			@Override
			protected void onPostRun() {
				super.onPostRun();
				if (!TextUtil.isEmpty(url)) {
					MiniBarFragment.this.log("image-test local url = " + url);
					MiniBarFragment.this.log("image-test local trackTitle = " + trackTitle);
					ImageFetcherParams mParams = new ImageFetcherParams.Builder()
	                .setLoadingBitmap(R.drawable.default_bg_small).build();
					mParams.setMarkKey(type, name);
					mParams.setCallback(new ImageFetcherParams.Callback() {
						
						@Override
						public void onCompleted(ImageView imageView, Bitmap bitmap) {
							MiniBarFragment.this.log("loadLocalImage onCompleted bitmap = " + bitmap);
							// The result is dropped once the fragment is detached; otherwise the
							// bitmap is also handed to the notification.
							if (getActivity() != null) {
								NotificationUpdater.getInstance().setLarginBitmap(bitmap);
								imageView.setImageBitmap(bitmap);
							}
						}
					});
					ImageFetcherUseHelper.loadImage(url , imageView, mParams);
				} else {
					// Fallback when no picture link was found: default image, centered inside the
					// view.
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageView.setImageResource(R.drawable.default_bg_small);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 通过URL请求图片
	 */
    private void loadImage(final String url, final ImageView iv, String name, String artist, String album) {
        // Requests with an empty URL do nothing, leaving the current image in place.
        if (!TextUtil.isEmpty(url)) {
            ImageFetcherParams mParams = new ImageFetcherParams.Builder()
                    .setLoadingBitmap(R.drawable.default_bg_small).build();
            mParams.setCallback(new ImageFetcherParams.Callback() {

				@Override
				public void onCompleted(ImageView imageView, Bitmap bitmap) {
					log("loadImage onCompleted bitmap = " + bitmap);
					if (getActivity() != null) {
						NotificationUpdater.getInstance().setLarginBitmap(bitmap);
						imageView.setImageBitmap(bitmap);
					}
				}
            	
            });
            // The cache mark key is composed from the title, artist and album.
            mParams.setMarkKey(6, mParams.getMarkKey(6, name),
            		mParams.getMarkKey(1, artist), mParams.getMarkKey(2, album));
            ImageFetcherUseHelper.loadImage(url , iv, mParams);
        }
    }
	@Override
	public void onShowLogin() {
		// When the login window opens, an open player view is closed. This fragment then
		// unregisters, so it must register again on each logged-out favorite tap.
		if (mIsPlayViewShow) {
			hidePlayView();
		}
		LoginWindow.getInstance_2().removeLoginHandler(this);
	}
}
