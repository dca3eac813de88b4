package com.baidu.music.common.audio.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.audiofocus.MutexAudioLock;
import com.baidu.music.common.audio.listener.OnMusicServiceErrorListener;
import com.baidu.music.common.audio.listener.OnMusicServiceFlushListener;
import com.baidu.music.common.audio.listener.OnMusicServicePlayListChangeListener;
import com.baidu.music.common.audio.listener.OnMusicServicePrepareListener;
import com.baidu.music.common.audio.listener.OnMusicServiceSeekToListener;
import com.baidu.music.common.audio.listener.OnMusicServiceStateChangeListener;
import com.baidu.music.common.audio.model.AudioQuality;
import com.baidu.music.common.audio.model.MusicServiceConstant;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.audio.model.Playable;
import com.baidu.music.common.audio.player.IPlayer;
import com.baidu.music.common.audio.taglib.SupportedFileFormat;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.phone.App;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound service that drives one IPlayer through initial, prepare, flush and play, and relays the
 * player's callbacks to registered listeners. Each change is recorded in mMusicState by
 * dispatchStateChange before listeners are told, so the guards in prepare(), play(), flush(),
 * pause() and stop() read the last state dispatched.
 */
public class MusicService extends Service implements MusicServiceConstant,
		IPlayer.OnPlayerCompletionListener, IPlayer.OnPlayerErrorListener,
		IPlayer.OnPlayerFlushListener, IPlayer.OnPlayerPrepareListener,
		IPlayer.OnPlayerSeekListener {

	/**
	 * log tag info
	 */
	private static final String TAG = MusicService.class.getSimpleName();

	/**
	 * debug mode
	 */
	private static final boolean DEBUG_MODE = true;

	/**
	 * action of play nearly next music
	 */
	private static final int ACTION_NEXT = 0x01;

	/**
	 * action of play nearly previous music
	 */
	private static final int ACTION_PREVIOUS = 0x02;

	/**
	 * action of flushing playable music
	 */
	private static final int ACTION_FLUSHING = 0x04;

	/**
	 * action of preparing playable music
	 */
	private static final int ACTION_PREPARING = 0x03;

	/**
	 * action of seeking playable music
	 */
	private static final int ACTION_SEEKING = 0x05;

	/**
	 * flush and play state mash
	 */
	private static final int ACTION_MASH = 0x00ff;

	/**
	 * signal of flush and play state mash
	 */
	private static final int SIGN_MASH = 0xff00;

	/**
	 * signal about need to flush and play
	 */
	private static final int SIGN_NEED_FLUSH_AND_PLAY = 0x100;

	/**
	 * signal about is flushed
	 */
	private static final int SIGN_FLUSHED = 0x100;

	/**
	 * Refill thresholds used once a flush has completed, picked by song quality in
	 * selectBufferBlockSize.
	 */
	public static final int BUFFER_BLOCK_SIZE_FOR_HIGH = 60 * 1024;
	public static final int BUFFER_BLOCK_SIZE_FOR_MEDIUM = 40 * 1024;
	public static final int BUFFER_BLOCK_SIZE_FOR_LOW = 20 * 1024;

	/**
	 * The medium size is the fallback in selectFirstBlockSize when the format or bitrate has no
	 * table entry.
	 */
	public static final int FIRST_BLOCK_SIZE_FOR_HIGH = 180 * 1024;
	public static final int FIRST_BLOCK_SIZE_FOR_MEDIUM = 120 * 1024;
	public static final int FIRST_BLOCK_SIZE_FOR_LOW = 100 * 1024;

	/**
	 * The intent broadcast on service update
	 */
	public static final String INTENT_UPDATE = App.getPackageName()
			+ "_ServiceUpdate";

	/**
	 * Keys are the bitrate as a decimal string, since selectFirstBlockSize builds the key as
	 * getBitrate() + "". A bitrate of 128 looks up "128" and gets 80 KB.
	 */
	public static final Map<String, Integer> STREAM_PLAYER_FIRST_BLOCK_MP3 = new HashMap<String, Integer>();
	public static final Map<String, Integer> STREAM_PLAYER_FIRST_BLOCK_AAC;
	static {
		STREAM_PLAYER_FIRST_BLOCK_MP3.put("192", 120 * 1024); // 192
		STREAM_PLAYER_FIRST_BLOCK_MP3.put("128", 80 * 1024); // 128
		STREAM_PLAYER_FIRST_BLOCK_MP3.put("64", 40 * 1024); // 64
		STREAM_PLAYER_FIRST_BLOCK_MP3.put("24", 15 * 1024); // 24
		STREAM_PLAYER_FIRST_BLOCK_AAC = new HashMap<String, Integer>();
		STREAM_PLAYER_FIRST_BLOCK_AAC.put("64", 120 * 1024); // 64
		STREAM_PLAYER_FIRST_BLOCK_AAC.put("24", 120 * 1024); // 24
	}

	/** the handler use to receive and dispatch service command */
	private static MusicServiceQueue mQueue;

	/** the service connection */
	private IMusicServiceConnection mConnection;

	/** audio focus object to make service has audio focus lock */
	private MutexAudioLock mAudioLock = new MutexAudioLock(this);

	/** audio manager to control audio */
	private AudioManager mAudioManager;

	/** the music state of the service */
	private int mMusicState;

	/** the music player to play the song */
	private IPlayer mCurrentPlayer;

	/** the playable object to play */
	private Playable mCurrentPlayable;

	/** the buffered size in the duration */
	private float mBufferedSizePreTime;

	/** the next buffer block size */
	private int mBufferBlockSize;

	/** the pre buffered size */
	private float mPreBufferedSize;

	private int mPreBitrate;

	private long mPreLoadTakeTime;

	/**
	 * Stream volume read when a fade-out starts; startFadeInVolume starts from this value.
	 */
	private int mFadeOutVolume;

	/**
	 * Media button component registered on API 8 and above.
	 */
	private ComponentName mbCN;

	/** the music service state related listener */
	private List<OnMusicServicePlayListChangeListener> mPlayListChangeListeners = new ArrayList<OnMusicServicePlayListChangeListener>();
	private List<OnMusicServiceErrorListener> mErrorListeners = new ArrayList<OnMusicServiceErrorListener>();
	private List<OnMusicServiceFlushListener> mFlushListeners = new ArrayList<OnMusicServiceFlushListener>();

	private List<OnMusicServicePrepareListener> mPrepareListeners = new ArrayList<OnMusicServicePrepareListener>();
	private List<OnMusicServiceStateChangeListener> mStateChangeListeners = new ArrayList<OnMusicServiceStateChangeListener>();
	private List<OnMusicServiceSeekToListener> mSeekToListeners = new ArrayList<OnMusicServiceSeekToListener>();

	private List<OnServiceUpdateListener> mServiceUpdateListeners = new ArrayList<OnServiceUpdateListener>();

	/** the service handler use to process ui work */
	private static Handler mServiceHandler;

	public interface OnServiceUpdateListener {
		void onServiceUpdate();
	}

	/**
	 * Handed to clients through onBind. The connection stored here is what getConnection()
	 * returns.
	 */
	public class MusicBinder extends Binder {

		public void setMusicServiceConnection(IMusicServiceConnection connection) {
			mConnection = connection;
		}

		MusicService getService() {
			return MusicService.this;
		}
	}

	private MusicBinder mBinder = new MusicBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate ...");

		// start service queuer
		log("start service queuer ...");
		// The handler runs on the main looper, so volume changes and update broadcasts run on the
		// main thread. It must exist before the queue, which is given it.
		mServiceHandler = new ServerHandler(this, getMainLooper());
		mQueue = new MusicServiceQueue("MusicServiceQueue", this,
				mServiceHandler);
		mQueue.start();

		// init audio manager
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// register command receiver
		mCommandReceiver.registerServiceCommand();

		// registerMediaButtonEventReceiver is API 8. Older releases use a dynamic receiver at
		// priority 9000 instead, and onDestroy unregisters it only under the same version check.
		if (Build.VERSION.SDK_INT >= 8) {
			mbCN = new ComponentName(getPackageName(),
					MediaButtonIntentReceiver.class.getName());
			mAudioManager.registerMediaButtonEventReceiver(mbCN);
		} else {
			// register media button receiver
			IntentFilter mediaButtonFilter = new IntentFilter();
			mediaButtonFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonFilter.setPriority(9000);
			registerReceiver(mMediaButtonReceiver, mediaButtonFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand ...");
		log("startId = " + startId);
		log("service = " + this);
		if (intent != null) {
			log("intent = " + intent.toUri(flags));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy...");
		mServiceHandler = null;
		mQueue.quit();
		mAudioLock.unregisterAudioFocusListener();
		mCommandReceiver.unregisterServiceCommand();
		mCommandReceiver = null;
		if (Build.VERSION.SDK_INT < 8) {
			unregisterReceiver(mMediaButtonReceiver);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * this field use to record current process
	 */
	private int flags;

	private static final int MSG_VOLUME_FADE_IN = 0;
	private static final int MSG_VOLUME_FADE_OUT = 1;

	private static final class ServerHandler extends Handler {

		private MusicService mService;

		private ServerHandler(MusicService service, Looper looper) {
			super(looper);
			mService = service;
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first. The switch below then acts on msg.what whether or not
			// a callback also handled it.
			super.dispatchMessage(msg);

			switch (msg.what) {
			case MSG_VOLUME_FADE_IN:
			case MSG_VOLUME_FADE_OUT: {
				AudioManager mAudioManager = (AudioManager) mService
						.getSystemService(Context.AUDIO_SERVICE);
				// arg1 is the target stream volume. Flags of 0 set it without showing volume UI.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						msg.arg1, 0);
				break;
			}
			case SIGN_NEED_FLUSH_AND_PLAY: {
				// dispatch event handler to ui layer
				if (mService.isPlaying()) {
					mService.dispatchServiceUpdate();
					Intent intent = new Intent(INTENT_UPDATE);
					mService.sendStickyBroadcast(intent);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * dispatch the player service update event
	 */
	private void dispatchServiceUpdate() {
		for (OnServiceUpdateListener listener : mServiceUpdateListeners) {
			listener.onServiceUpdate();
		}
	}

	/**
	 * dispatch the player service state changed
	 * 
	 * @param state
	 */
	private void dispatchStateChange(int state) {
		log("dispatchStateChange...");
		log("state = " + state);
		mMusicState = state;
		// Listeners are iterated with for-each, so a listener that adds or removes itself during
		// dispatch throws ConcurrentModificationException.
		for (OnMusicServiceStateChangeListener listener : mStateChangeListeners) {
			listener.onStateChanged(this, state);
		}
	}

	/**
	 * dispatch the player service error
	 * 
	 * @param error
	 * @param extra
	 */
	private void dispatchError(int error, int extra) {
		log("dispatchError...");
		for (OnMusicServiceErrorListener listener : mErrorListeners) {
			listener.onError(this, error, extra);
		}
	}

	/**
	 * dispatch the music flush event
	 * 
	 * @param percent
	 */
	private void dispatchFlush(int percent) {
		log("dispatchFlush...");
		for (OnMusicServiceFlushListener listener : mFlushListeners) {
			listener.onFlushed(this, percent);
		}
	}

	/**
	 * dispatch the play is prepared event
	 */
	private void dispatchPrepared() {
		log("dispatchPrepared...");
		for (OnMusicServicePrepareListener listener : mPrepareListeners) {
			listener.onPrepared(this);
		}
	}

	/**
	 * dispatch the current player service play list change event
	 * 
	 * @param list
	 */
	private void dispatchPlayListChange(PlayList list) {
		log("dispatchPlayListChange...");
		for (OnMusicServicePlayListChangeListener listener : mPlayListChangeListeners) {
			listener.onPlayListChanged(this, list);
		}
	}

	/**
	 * dispatch the current player service seek to one position event
	 * 
	 * @param toPosition
	 */
	private void dispatchSeeked(int toPosition) {
		log("dispatchSeeked...");
		for (OnMusicServiceSeekToListener listener : mSeekToListeners) {
			listener.onSeeked(this, toPosition);
		}
	}

	/**
	 * initial the audio player service
	 * 
	 * @param playable
	 */
	void initial(Playable playable) {
		log("initial...");
		if (playable == null) {
			LogUtil.e(TAG,
					"Initial error! Make sure the playable is not null.");
			return;
		}

		log("initial start...");
		log("playable = " + playable.toString());

		boolean isPrePlayable = true;
		// mean a new playable
		if (playable.equals(mCurrentPlayable)) {
			isPrePlayable = false;
		}

		log("isPrePlayable ? " + isPrePlayable);

		if (isPrePlayable) {
			if (playable instanceof PlayList) {
				// For a play list, nextIndex() moves its cursor and the item at that index becomes
				// the current playable. The player still comes from the list itself.
				int currentPos = ((PlayList) playable).nextIndex();
				mCurrentPlayable = ((PlayList) playable).getPlayable(currentPos);
				log("initial playlist...");
				log("playlist currentPos = " + currentPos);
			} else {
				mCurrentPlayable = playable;
			}

			// select player
			mCurrentPlayer = playable.getMusicPlayer();

			if (mCurrentPlayer == null) {
				LogUtil.e(
						TAG,
						"Initial error! Make sure the playable(the playable's type:"
								+ playable.getPlayerType()
								+ ") have a IMusicPlayer to play.");
				// Returns before any state change, so mMusicState keeps its previous value.
				return;
			}
			mCurrentPlayer.getPlayList().clear();
			// The current playable must be a PlayFile here, or the cast throws ClassCastException.
			mCurrentPlayer.getPlayList().add((PlayFile) mCurrentPlayable);

			mCurrentPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			mCurrentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mCurrentPlayer.setOnPlayerCompletionListener(this);
			mCurrentPlayer.setOnPlayerErrorListener(this);
			mCurrentPlayer.setOnPlayerFlushListener(this);
			mCurrentPlayer.setOnPlayerPrepareListener(this);
			mCurrentPlayer.setOnPlayerSeekListener(this);
		}

		if (!mCurrentPlayer.isIdle()) {
			mCurrentPlayer.reset();
		}
		log("mCurrentPlayable = " + mCurrentPlayable.toString());
		// set data source
		// When setting the data source fails with an I/O error, the error is reported instead, and
		// prepare() is refused.
		if (setDataSource()) {
			dispatchStateChange(STATE_INITIALED);
		}
	}

	/**
	 * set datasource to the player
	 */
	private boolean setDataSource() {

		log("setDataSource ...");

		Uri url = mCurrentPlayable.getFileUri();
		if (url == null) {
			throw new IllegalArgumentException(
					"The PlayFile's fileuri is null!");
		}

		log("setDataSource url = " + url.toString());
		// Only file, http, https and content schemes pass. Anything else throws before the player
		// is reset.
		if (!isValidUri(url)) {
			throw new IllegalArgumentException("The PlayFile's fileuri["
					+ url.toString() + "] is invalid!");
		}
		IPlayer player = getMusicPlayer();
		log("getMusicPlayer = " + player);

		if (!player.isIdle()) {
			player.reset();
		}

		FileDescriptor fd = mCurrentPlayable.getFileDescriptor();
		log("getFileDescriptor = " + fd);

		String path = mCurrentPlayable.getFilePath();
		log("getFilePath = " + path);

		long filesize = mCurrentPlayable.getFileSize();
		log("getFileSize = " + filesize);

		try {
			if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(url.getScheme())) {
				player.setDataSource(BaseApplication.getAppContext(), url);
			} else if ("http".equalsIgnoreCase(url.getScheme())
					|| "https".equalsIgnoreCase(url.getScheme())) {
				if (fd != null) {
					// With a local file descriptor, the player gets the bytes already on disk
					// (file.length()) and the full size (filesize) separately. If the path names a
					// missing file, no data source is set at all.
					if (path != null) {
						File file = new File(path);
						if (file.exists()) {
							player.setDataSource(fd, file.length(), filesize);
						}
					} else {
						// Flushes pending writes on the descriptor before the player reads from
						// it.
						fd.sync();
						player.setDataSource(fd);
					}
				} else {
					player.setDataSource(url.toString());
				}
			} else {
				player.setDataSource(this, url);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return false;
		}

		log("setDataSource end...");
		return true;
	}

	/**
	 * prepare the playable to play,and be used after
	 * initial(playable) or stop().
	 */
	void prepare() {
		log("prepare ...");
		log("mMusicState = " + mMusicState);
		// Allowed only right after initial() (state 2) or stop() (state 11).
		if (mMusicState != STATE_INITIALED
				&& mMusicState != STATE_STOP) {
			LogUtil.e(
					TAG,
					"prepare() after initial() or stop() method to use and only be used at one time.");
			return;
		}

		try {
			mCurrentPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// State 3 and ACTION_PREPARING are set even if prepare() threw, because the exception is
		// only printed.
		dispatchStateChange(STATE_PREPARING);
		// the service is doing!
		flags |= ACTION_PREPARING;
		log("prepare end...");
	}

	/**
	 * start or resume play the song,the method be called after
	 * flush() or pause() or onCompletion().</br>
	 */
	void play() {
		log("play ...");
		log("mMusicState = " + mMusicState);
		// Accepted states are the ones set by onPrepared (4), a complete flush (6), pause (10) and
		// completion (12).
		if (mMusicState != STATE_PREPARED
				&& mMusicState != STATE_FLUSHED
				&& mMusicState != STATE_PAUSE
				&& mMusicState != STATE_PLAYEND) {
			LogUtil.w(TAG,
					"play() after flush() or pause() or onCompletion() method to use.");
			return;
		}
		// If focus is refused, play() returns without starting the player or changing state.
		if (!mAudioLock.requestAudioFocus()) {
			LogUtil.w(TAG, "the audio focus is other app");
			return;
		}
		mCurrentPlayer.start();
		mQueue.startInternalLoopUpdate();
		dispatchStateChange(STATE_PLAY);
		log("play end...");
	}

	/**
	 * perform the flush operation ,be used after onPrepared() or pause().
	 */
	void flush() {
		log("flush ...");
		log("mMusicState = " + mMusicState);
		if (mMusicState != STATE_PREPARED
				&& mMusicState != STATE_PAUSE) {
			LogUtil.e(TAG, "flush() after onPrepared() or pause() method to use.");
			return;
		}

		// Must run before the player flushes, so bufferedCanPlay compares against the threshold
		// for this pass: first-block size before any completed flush, quality-based size after
		// one.
		updateBufferSize();

		// Before the player flushes: a player that reports at once (LocalPlayer, 100) is flushed
		// already when flush() returns.
		dispatchStateChange(STATE_FLUSHING);
		flags |= ACTION_FLUSHING;

		mCurrentPlayer.flush();
		log("flush end...");
	}

	/**
	 * pause the song,the method be called after play().
	 */
	void pause() {
		log("pause ...");
		log("mMusicState = " + mMusicState);
		if (mMusicState != STATE_PLAY) {
			LogUtil.w(TAG, "pause() after play() method to use.");
			return;
		}
		mCurrentPlayer.pause();
		dispatchStateChange(STATE_PAUSE);
		log("pause end...");
	}

	/**
	 * stop playing the song.
	 */
	void stop() {
		log("stop ...");
		log("mMusicState = " + mMusicState);
		if (mMusicState != STATE_PREPARED
				&& mMusicState != STATE_PLAY
				&& mMusicState != STATE_PAUSE) {
			LogUtil.w(TAG, "pause() after play() method to use.");
			return;
		}
		mCurrentPlayer.stop();
		dispatchStateChange(STATE_STOP);
		log("stop end...");
	}

	/**
	 * move to the next song of the play list and prepare it.
	 */
	void next() {
		log("next ...");
		log("mMusicState = " + mMusicState);
		if (mCurrentPlayable == null) {
			LogUtil.w(TAG, "next() after initial() method to use.");
			return;
		}

		dispatchStateChange(STATE_NEXT);
		flags |= ACTION_NEXT;

		// nextIndex() advances the list cursor, and getPlayingFile() then returns the new entry.
		// The index itself is only logged.
		int nextIndex = mCurrentPlayable.getPlayList().nextIndex();
		log("nextIndex = " + nextIndex);
		initial(mCurrentPlayable.getPlayList().getPlayingFile());
		prepare();

		log("next end...");
	}

	void previous() {
		log("previous ...");
		log("mMusicState = " + mMusicState);
		if (mCurrentPlayable == null) {
			LogUtil.w(TAG, "previous() after initial() method to use.");
			return;
		}

		dispatchStateChange(STATE_PREVIOUS);
		flags |= ACTION_PREVIOUS;

		// previousIndex() moves the cursor back the same way.
		int previousIndex = mCurrentPlayable.getPlayList().previousIndex();
		log("previousIndex = " + previousIndex);
		initial(mCurrentPlayable.getPlayList().getPlayingFile());
		prepare();

		log("previous end...");
	}

	void seek(int pos) {
		log("seek ...");
		log("pos = " + pos);
		mCurrentPlayer.seekTo(pos);
		dispatchStateChange(STATE_SEEKING);
		flags |= ACTION_SEEKING;
		log("seek end...");
	}

	void quickForwardSearch() {
		LogUtil.w(TAG, "current version not support.");
	}

	void quickBackwardSearch() {
		LogUtil.w(TAG, "current version not support.");
	}

	void release() {
		log("release ...");
		mCurrentPlayer.release();
		dispatchStateChange(STATE_RELEASED);
		log("release end...");
	}

	void changePlayList(PlayList newPlayList) {
		log("changePlayList ...");
		log("newPlayList = " + newPlayList);
		// The player is stopped only if it is playing, then always reset before the list is
		// swapped.
		if (mCurrentPlayer.isPlaying()) {
			mCurrentPlayer.stop();
		}
		mCurrentPlayer.reset();
		mCurrentPlayer.getPlayList().changePlayList(newPlayList);
		dispatchPlayListChange(mCurrentPlayer.getPlayList());
		log("changePlayList end...");
	}

	void add(PlayFile playable) {
		log("add ...");
		log("playable = " + playable);
		mCurrentPlayer.getPlayList().add(playable);
		dispatchPlayListChange(mCurrentPlayer.getPlayList());
		log("add end...");
	}

	void delete(PlayFile playable) {
		log("delete ...");
		log("playable = " + playable);
		boolean result = mCurrentPlayer.getPlayList().remove(playable);

		log("result = " + result);
		if (result) {
			dispatchPlayListChange(mCurrentPlayer.getPlayList());
		}
		log("delete end...");
	}

	void insert(int index, PlayFile playable) {
		log("insert ...");
		log("index = " + index);
		log("playable = " + playable);
		mCurrentPlayer.getPlayList().insert(index, playable);
		dispatchPlayListChange(mCurrentPlayer.getPlayList());
		log("insert end...");
	}

	void clear() {
		log("clear ...");
		if (mCurrentPlayer.isPlaying()) {
			mCurrentPlayer.stop();
		}
		mCurrentPlayer.reset();
		mCurrentPlayer.getPlayList().clear();
		log("clear end...");
	}

	/**
	 * add the service update listener
	 * 
	 * @param listener
	 */
	public void addUpdateListener(OnServiceUpdateListener listener) {
		// Adding a listener twice has no effect, and removing one that is absent does nothing.
		if (!mServiceUpdateListeners.contains(listener)) {
			mServiceUpdateListeners.add(listener);
		}
	}

	/**
	 * remove the service update listener
	 * 
	 * @param listener
	 */
	public void removeUpdateListener(OnServiceUpdateListener listener) {
		if (mServiceUpdateListeners.contains(listener)) {
			mServiceUpdateListeners.remove(listener);
		}
	}

	/**
	 * add the service play list change listener
	 * 
	 * @param listener
	 */
	public void addPlayListChangeListener(
			OnMusicServicePlayListChangeListener listener) {
		if (!mPlayListChangeListeners.contains(listener)) {
			mPlayListChangeListeners.add(listener);
		}
	}

	/**
	 * remove the service play list change listener
	 * 
	 * @param listener
	 */
	public void removePlayListChangeListener(
			OnMusicServicePlayListChangeListener listener) {
		if (mPlayListChangeListeners.contains(listener)) {
			mPlayListChangeListeners.remove(listener);
		}
	}

	/**
	 * add the service error listener
	 * 
	 * @param listener
	 */
	public void addErrorListener(OnMusicServiceErrorListener listener) {
		if (!mErrorListeners.contains(listener)) {
			mErrorListeners.add(listener);
		}
	}

	/**
	 * remove the service error listener
	 * 
	 * @param listener
	 */
	public void removeErrorListener(OnMusicServiceErrorListener listener) {
		if (mErrorListeners.contains(listener)) {
			mErrorListeners.remove(listener);
		}
	}

	/**
	 * add the service flush listener
	 * 
	 * @param listener
	 */
	public void addFlushListener(OnMusicServiceFlushListener listener) {
		if (!mFlushListeners.contains(listener)) {
			mFlushListeners.add(listener);
		}
	}

	/**
	 * remove the service flush listener
	 * 
	 * @param listener
	 */
	public void removeFlushListener(OnMusicServiceFlushListener listener) {
		if (mFlushListeners.contains(listener)) {
			mFlushListeners.remove(listener);
		}
	}

	/**
	 * add the service prepare listener
	 * 
	 * @param listener
	 */
	public void addPrepareListener(OnMusicServicePrepareListener listener) {
		if (!mPrepareListeners.contains(listener)) {
			mPrepareListeners.add(listener);
		}
	}

	/**
	 * remove the service prepare listener
	 * 
	 * @param listener
	 */
	public void removePrepareListener(OnMusicServicePrepareListener listener) {
		if (mPrepareListeners.contains(listener)) {
			mPrepareListeners.remove(listener);
		}
	}

	/**
	 * add the service state change listener
	 * 
	 * @param listener
	 */
	public void addStateChangeListener(
			OnMusicServiceStateChangeListener listener) {
		if (!mStateChangeListeners.contains(listener)) {
			mStateChangeListeners.add(listener);
		}
	}

	/**
	 * remove the service state change listener
	 * 
	 * @param listener
	 */
	public void removeStateChangeListener(
			OnMusicServiceStateChangeListener listener) {
		if (mStateChangeListeners.contains(listener)) {
			mStateChangeListeners.remove(listener);
		}
	}

	/**
	 * add the service seek to listener
	 * 
	 * @param listener
	 */
	public void addSeekListener(OnMusicServiceSeekToListener listener) {
		if (!mSeekToListeners.contains(listener)) {
			mSeekToListeners.add(listener);
		}
	}

	/**
	 * remove the service seek to listener
	 * 
	 * @param listener
	 */
	public void removeSeekListener(OnMusicServiceSeekToListener listener) {
		if (mSeekToListeners.contains(listener)) {
			mSeekToListeners.remove(listener);
		}
	}

	@Override
	public void onSeeked(IPlayer mp, int toPos) {
		log("onSeeked ...");
		log("toPos" + toPos);
		dispatchSeeked(toPos);
		dispatchStateChange(STATE_SEEKED);
		// remove the task
		flags &= ~ACTION_SEEKING;
		log("onSeeked end...");
	}

	@Override
	public void onPrepared(IPlayer mp) {
		log("onPrepared ...");
		dispatchStateChange(STATE_PREPARED);
		dispatchPrepared();
		// remove the task
		flags &= ~ACTION_PREPARING;

		// flush the song
		flush();
		log("onPrepared end...");
	}

	@Override
	public void onFlushed(IPlayer mp, int percent) {
		log("onFlushed ...");
		log("percent = " + percent);

		dispatchFlush(percent);
		// buffer completed
		if (percent >= 100) {
			// remove the flush task
			flags &= ~ACTION_FLUSHING;
			// set flushed complete signal
			flags |= SIGN_FLUSHED;
			dispatchStateChange(STATE_FLUSHED);
		} else { // buffered enought动态判断缓存的速度确定开始播放的时机,采用两种策略:
					// 1.第一次由准备状态进入缓存状态只有当缓存一定的字节数据开始播放
			// 2.缓存之后只要有缓存的数据播放就一直播下去
			if (bufferedCanPlay(percent)) {
				log("buffered can play!");
				// flags keeps task bits in the low byte (ACTION_MASH) and signal bits in the high
				// byte (SIGN_MASH). Tasks are set when started and cleared by the matching
				// callback.
				int sing = flags & ACTION_MASH;
				// only remove the state change
				if ((sing & ACTION_NEXT) == 0 && (sing & ACTION_PREVIOUS) == 0) {
					log("reflushed to play");
					// remove the flush flag
					flags &= ~SIGN_FLUSHED;
					play();
				} else {
					log("next or previous to play");
					// remove the task
					flags &= ~ACTION_NEXT;
					flags &= ~ACTION_PREVIOUS;
					// buffer completed play the song after cut the song
					play();
				}
			}
		}
		log("onFlushed end...");
	}

	@Override
	public void onError(IPlayer mp, int ErrorNo, int extra) {
		log("onError ...");
		log("error no = " + ErrorNo);
		dispatchError(ErrorNo, extra);
		dispatchStateChange(STATE_ERROR);
		log("onError end...");
	}

	@Override
	public void onCompletion(IPlayer mp) {
		log("onCompletion ...");
		// A completion that arrives before the position reaches the duration, or at position 0, is
		// handled as a buffer underrun. The service flushes again instead of reporting state 12.
		if (needToFlushAndPlayAgain()) {
			log("need to flush and play again...");
			flags |= SIGN_NEED_FLUSH_AND_PLAY;
			if (mMusicState == STATE_PLAY) {
				pause();
			}
			flush();
		} else {
			dispatchStateChange(STATE_PLAYEND);
			log("onCompletion end...");
		}
	}

	public long preLoadTakeTime() {
		return mPreLoadTakeTime;
	}

	public int preBitrate() {
		return mPreBitrate;
	}

	/**
	 * receive the action requested
	 * 
	 * @param method
	 */
	public void doAction(int method) {
		log("doAction ...");
		log("method = " + method);
		doAction(method, null);
		log("doAction end...");
	}

	/**
	 * receive the action requested
	 * 
	 * @param method
	 * @param obj
	 */
	public void doAction(int method, Object obj) {
		log("doAction ...");
		log("method = " + method);
		log("obj = " + obj);
		doAction(method, obj, null);
		log("doAction end...");
	}

	/**
	 * receive the action requested
	 * 
	 * @param method
	 * @param obj
	 * @param extral
	 */
	public void doAction(int method, Object obj, Bundle extral) {
		log("doAction ...");
		log("method = " + method);
		log("obj = " + obj);
		log("extral = " + extral);

		// All doAction overloads end here. Nothing runs directly in the caller's call.
		mQueue.dispatchMethod(method, obj, extral);

		log("doAction end...");
	}

	/**
	 * if current song is playing now
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		// Returns false before any player has been selected.
		return mCurrentPlayer != null ? mCurrentPlayer.isPlaying() : false;
	}

	/**
	 * if current song is pause now
	 * 
	 * @return
	 */
	public boolean isPaused() {
		return mCurrentPlayer != null ? mCurrentPlayer.isPaused() : false;
	}

	/**
	 * if buffered can play
	 * 
	 * @param percent
	 * @return
	 */
	private boolean bufferedCanPlay(int percent) {

		log("bufferedCanPlay ...");

		log("percent = " + percent);

		// Worked example: 25 percent of a 400 KB file gives 100 KB buffered.
		float currentBufferedSize = percent
				* mCurrentPlayer.getSong().getFileSize() / 100L;
		log("currentBufferedSize = " + currentBufferedSize);
		int sing = flags & SIGN_MASH;
		if ((sing & SIGN_FLUSHED) == 0) {
			log("first to flush ...");
			// First flush: the whole buffered amount counts, and it is kept as the baseline.
			mBufferedSizePreTime = currentBufferedSize;
			mPreBufferedSize = currentBufferedSize;
		} else {
			log("reflush ...");
			// Later flushes count only the growth since that first baseline, which is never
			// updated here. With a 80 KB baseline and 160 KB now, 80 KB counts against the block
			// size.
			mBufferedSizePreTime = currentBufferedSize - mPreBufferedSize;

		}

		log("mBufferedSizePreTime = " + mBufferedSizePreTime);
		log("mBufferBlockSize = " + mBufferBlockSize);
		log("mPreBufferedSize = " + mPreBufferedSize);
		log("bufferedCanPlay end...");
		return mBufferedSizePreTime >= mBufferBlockSize ? true : false;
	}

	/**
	 * check if need to flush and play again
	 * 
	 * @return
	 */
	private boolean needToFlushAndPlayAgain() {

		log("needToFlushAndPlayAgain ...");
		int duration = mCurrentPlayer.getDuration();
		log("duration = " + duration);
		int currentPos = mCurrentPlayer.getCurrentPosition();
		log("currentPos = " + currentPos);
		if (currentPos == 0 || currentPos < duration) {
			log("needToFlushAndPlayAgain end...");
			return true;
		}
		return false;
	}

	/**
	 * update the buffer size
	 */
	private void updateBufferSize() {
		log("updateBufferSize...");
		int sing = flags & SIGN_MASH;
		// After a completed flush, the smaller quality-based blocks apply (20, 40 or 60 KB).
		// Before one, the per-format first blocks apply.
		if ((sing & SIGN_FLUSHED) != 0) {
			log("reflush to get buffer block size ");
			mBufferBlockSize = selectBufferBlockSize(mCurrentPlayer.getSong()
					.getQuality());
		} else {
			log("first to get buffer block size ");
			mBufferBlockSize = selectFirstBlockSize();
		}
		log("mBufferBlockSize = " + mBufferBlockSize);
		log("updateBufferSize end...");
	}

	public IMusicServiceConnection getConnection() {
		return mConnection;
	}

	public IPlayer getMusicPlayer() {
		return mCurrentPlayer;
	}

	/**
	 * @return the music state
	 */
	public int getMusicState() {
		return mMusicState;
	}

	public PlayList getPlayList() {
		// Returns null until initial() has set a current playable.
		return mCurrentPlayable != null ? mCurrentPlayable.getPlayList() : null;
	}

	/**
	 * select buffer block size according to the song quality
	 * 
	 * @param quality
	 * @return
	 */
	private int selectBufferBlockSize(AudioQuality quality) {

		log("selectBufferBlockSize...");

		int blockSize = BUFFER_BLOCK_SIZE_FOR_MEDIUM;
		// quality must not be null. Switching on a null enum throws NullPointerException. Values
		// outside the three cases keep the medium size.
		switch (quality) {
		case LOW:
			blockSize = BUFFER_BLOCK_SIZE_FOR_LOW;
			break;
		case MEDIUM:
			blockSize = BUFFER_BLOCK_SIZE_FOR_MEDIUM;
			break;
		case HIGH:
			blockSize = BUFFER_BLOCK_SIZE_FOR_HIGH;
			break;
		default:
			break;
		}

		log("quality = " + quality);
		log("blockSize = " + blockSize);
		log("selectBufferBlockSize end...");
		return blockSize;
	}

	private int selectFirstBlockSize() {
		log("selectFirstBlockSize...");

		Integer blockSize = null;
		String currSongBitrate = mCurrentPlayer.getSong().getBitrate() + "";

		log("currSongBitrate = " + currSongBitrate);

		String currSongFormat = mCurrentPlayer.getSong().getFileExtension();

		log("currSongFormat = " + currSongFormat);

		// Only MP3 and M4A suffixes have tables. M4A uses the AAC table, where both known bitrates
		// map to 120 KB.
		if (SupportedFileFormat.MP3.getFilesuffix().equalsIgnoreCase(
				currSongFormat)) {
			blockSize = STREAM_PLAYER_FIRST_BLOCK_MP3.get(currSongBitrate);
		} else if (SupportedFileFormat.M4A.getFilesuffix().equalsIgnoreCase(
				currSongFormat)) {
			blockSize = STREAM_PLAYER_FIRST_BLOCK_AAC.get(currSongBitrate);
		}

		log("blockSize = " + blockSize);
		// Unknown format or bitrate, such as MP3 at 320, falls back to 120 KB.
		if (blockSize == null) {
			blockSize = FIRST_BLOCK_SIZE_FOR_MEDIUM;
		}

		log("blockSize = " + blockSize);

		log("selectFirstBlockSize end...");

		return blockSize;
	}

	public void startFadeInVolume() {
		for (int i = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); i < mFadeOutVolume; i = i + 3) {
			Message msg = mServiceHandler.obtainMessage();
			msg.what = MSG_VOLUME_FADE_IN;
			msg.arg1 = Math.min(i + 3, mFadeOutVolume);
			mServiceHandler.sendMessageDelayed(msg, 200);
		}
	}

	public void startFadeOutVolume() {
		// The starting volume is stored so a later fade-in can return to it. A volume of 9 posts
		// targets 6, 3 and 0.
		mFadeOutVolume = ((AudioManager) getSystemService(AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		for (int i = mFadeOutVolume; i > 0; i = i - 3) {
			Message msg = mServiceHandler.obtainMessage();
			msg.what = MSG_VOLUME_FADE_OUT;
			msg.arg1 = i - 3;
			// Every step is posted with the same 200 ms delay, counted from the moment it is
			// posted.
			mServiceHandler.sendMessageDelayed(msg, 200);
		}
	}

	private boolean isValidUri(Uri uri) {
		String scheme = uri.getScheme();
		return scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)
				|| scheme.equalsIgnoreCase("http")
				|| scheme.equalsIgnoreCase("https")
				|| scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT);
	}

	/**
	 * audio player general log
	 * 
	 * @param msg
	 */
	void log(String msg) {
		LogUtil.d(TAG, "[audiocore]" + msg);
	}

	/**
	 * the media button event broadcast receiver
	 */
	private MediaButtonIntentReceiver mMediaButtonReceiver = new MediaButtonIntentReceiver();

	/**
	 * the music service command receiver
	 */
	private MusicServiceCommandReceiver mCommandReceiver = new MusicServiceCommandReceiver(
			this);

}
