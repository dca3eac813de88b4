/*
 * Static facade between callers and the playback service. Public commands such as prepare, start,
 * pause, next, prev, seek and stop become Message objects with fixed what codes and go to
 * MusicServiceController, unless the user lock is on. Player events arrive through the shared
 * PlayListener and are reposted onto callbackHandler, where they update playState before reaching
 * every registered AudioPlayListener. start and stop first win audio focus through MutexAudioLock,
 * whose change listener pauses and resumes playback, and a broadcast receiver does the same around
 * alarm events.
 */
package com.baidu.music.audio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.baidu.music.audio.audiofocus.MutexAudioLock;
import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.audio.player.Player;
import com.baidu.music.audio.player.Player.PlayListener;
import com.baidu.music.common.R;
import com.baidu.music.common.audio.player.BufferEntry;
import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.log.LogUtil;

import java.util.HashSet;

/**
 * 统一的播放控制类，所有播放接口统一从这里控制
 * 
 */
public class AudioPlayController {
	private final static String TAG = AudioPlayController.class
			.getSimpleName();

	public static interface AudioPlayListener {
		public void onPositionUpdate(int position);

		public void onError(int error);

		public void onStarted();

		public void onPaused();
		
		public void onStoped();

		public void onBuffer(BufferEntry entry);
		
		public void onGetDuration(int duration);
		
		public void onBufferEnd();
	}

	/**
	 * Registered observers; since this is a HashSet, adding the same listener twice registers it
	 * once, and notification order is unspecified.
	 */
	private static HashSet<AudioPlayListener> set = new HashSet<AudioPlayController.AudioPlayListener>();
	private static BufferEntry mBufferEntry;
	private static PlayListener mPlayListener;
	private static BroadcastReceiver mCommandIntentReceiver;
	// 1: playing, 2: paused, 3: stopped
	private static int playState = 0;
	/**
	 * Stays Integer.MAX_VALUE until the player reports a duration through onGetDuration.
	 */
	private static int duration = Integer.MAX_VALUE;
	/** prepare : ready to play (or play next) */
	private static boolean mPrepared = false;
	/**
	 * User play lock: while true, commands sent through sendMessage(msg) are dropped with a toast,
	 * and only startWithoutLock bypasses it.
	 */
	private static boolean mPlayLocked = false;

	/**
	 * notify player change song.
	 * 
	 * @param position
	 *            ,the new position which in playing list
	 */
	public static void prepare(int position) {
		LogUtil.d(TAG, "prepare position : " + position);
		final Message msg = Message.obtain();
		// Command codes used in this class: 0 prepare, 1 start, 2 pause, 3 next, 4 prev, 5 seek,
		// 10 stop.
		msg.what = 0;
		msg.arg1 = position;
		sendMessage(msg);
	}

	/**
	 * play next song
	 */
	public static void next() {
		next(1);
	}

	/**
	 * play previous song
	 */
	public static void prev() {
		prev(1);
	}

	/**
	 * play next song, skipping the given count
	 */
	public static void next(int position) {
		final Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = position;
		//? the lock return if locked
		sendMessage(msg);
	}

	/**
	 * play previous song
	 */
	public static void prev(int position) {
		final Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = position;
		//? the lock return if locked
		sendMessage(msg);
	}

	/**
	 * Stop current play
	 */
	public static void stop() {
		// Stop also needs audio focus: if MutexAudioLock gives up after its three tries, the stop
		// command is never sent.
		if(!registerAudioFocusListener()){
			return;
		}
		final Message msg = Message.obtain();
		msg.what = 10;
		sendMessage(msg);
	}
	
	/**
	 * Start current play with Lock care
	 */
	public static void start() {
		if(!registerAudioFocusListener()){
			return;
		}
		final Message msg = Message.obtain();
		msg.what = 1;
		sendMessage(msg);
	}

	/**
	 * Start current play with out Lock care
	 */
	public static void startWithoutLock() {
		if(!registerAudioFocusListener()){
			return;
		}
		final Message msg = Message.obtain();
		msg.what = 1;
		// Same start command as start(), but with careLock false it goes out even while the user
		// lock is on; onPrepared relies on this to begin playback after a song is prepared.
		sendMessage(msg,false);
	}

	/**
	 * Pause current play
	 */
	public static void pause() {
		final Message msg = Message.obtain();
		msg.what = 2;
		sendMessage(msg);
	}

	/**
	 * Seek player to assigned time
	 * 
	 * @param position
	 *            ,assigned time
	 */
	public static void seek(int position) {
		final Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = position;
		sendMessage(msg);
		LogUtil.d(TAG, "seek to position = " + position);
	}

	private static void sendMessage(Message msg) {
		sendMessage(msg, true);
	}

	private static void sendMessage(Message msg, boolean careLock) {
		// A dropped message is recycled because it never reaches the service; the caller gets no
		// return value, only the toast.
		if (careLock && mPlayLocked) {
			msg.recycle();
			TipHelper.showToastTip(R.string.play_tip_locked_toast);
		} else {
			MusicServiceController.sendMessage(msg);
		}
	}

	public static PlayListener getPlayListener() {
		return mPlayListener;
	}

	private static void createPlayListener() {
		mPlayListener = new PlayListener() {

			@Override
			public void onSave(int status, String path) {
			}

			@Override
			public void onPrepared() {
				LogUtil.d(TAG, "PlayListener.onPrepared");
				// Marks the player ready, then starts playback past the user lock, still subject
				// to audio focus.
				mPrepared = true;
				startWithoutLock();
			}

			@Override
			public boolean onError(int errorType) {
				// Returns false for every error type, and nothing in this class calls
				// AudioPlayListener.onError.
				return false;
			}

			@Override
			public void onBufferingUpdate(BufferEntry entry) {
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						MSG_CALL_BACK_BUFFER_UPDATE, entry));
			}

			@Override
			public void onBufferingEnd() {
				// Runs on the player's calling thread rather than through callbackHandler, and
				// flags only the last entry stored by onBufferUpdate; before any buffer update it
				// does nothing.
				if(mBufferEntry != null) {
					mBufferEntry.setEnd(true);
				}
			}

			@Override
			public void onBlocked() {
				// A blocked player reaches listeners as a pause, which also sets playState to
				// paused.
				callbackHandler.sendEmptyMessage(MSG_CALL_BACK_PAUSED);//? BLOCKED
			}
			@Override
			public void onStop(){
				// Cleared at once on the reporting thread, before the stopped event is delivered.
				mPrepared = false;
				callbackHandler.sendEmptyMessage(MSG_CALL_BACK_STOPED);
			}

			@Override
			public void onStarted() {
				LogUtil.d(TAG, "PlayListener.OnStarted");
				callbackHandler.sendEmptyMessage(MSG_CALL_BACK_STARTED);
			}

			@Override
			public void onPaused() {
				LogUtil.d(TAG, "PlayListener.OnPaused");
				callbackHandler.sendEmptyMessage(MSG_CALL_BACK_PAUSED);
			}

			@Override
			public void onPositionUpdate(int position) {
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						MSG_CALL_BACK_POSITION_UPDATE, position, 0));
			}

			@Override
			public void onGetDuration(int position) {
				// Stored immediately, so getDuration returns it even before listeners receive it
				// on the handler.
				duration = position;
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						MSG_CALL_BACK_DURATION_GET, position, 0));
			}
		};
	}
	/**
	 * Callback codes for callbackHandler only; 1, 2 and 10 repeat command codes, but they go to a
	 * different handler.
	 */
	private static final int MSG_CALL_BACK_POSITION_UPDATE = 7;
	private static final int MSG_CALL_BACK_DURATION_GET = 8;
	private static final int MSG_CALL_BACK_BUFFER_UPDATE = 9;
	private static final int MSG_CALL_BACK_STOPED = 10;
	private static final int MSG_CALL_BACK_STARTED = 1;
	private static final int MSG_CALL_BACK_PAUSED = 2;

	/**
	 * 把外部player转过来的回调都转一层，经Handler分发给监听者
	 */
	private static Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL_BACK_BUFFER_UPDATE: 
                final BufferEntry entry = (BufferEntry) msg.obj;
                onBufferUpdate(entry);
				break;
			case MSG_CALL_BACK_STARTED: 
				onStart();
				break;
			case MSG_CALL_BACK_PAUSED:
				onPause();
				break;
			case MSG_CALL_BACK_STOPED:
				onStop();
				break;
			case MSG_CALL_BACK_POSITION_UPDATE: {
				final int position = msg.arg1; 
				onUpdatePosition(position);
				break;
			}
			case MSG_CALL_BACK_DURATION_GET: {
				final int dur = msg.arg1; 
				onGetDuration(dur);
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Set only when a focus loss paused active playback, so that only such a pause is undone when
	 * focus returns.
	 */
	private static boolean isLossAudioFocus = false;

	private static void onStop(){
		playState = Player.PLAYER_STATE_STOP;
		for (AudioPlayListener l : set) {
			l.onStoped();
		}
	}
	
	private static void onStart() {
		playState = Player.PLAYER_STATE_PLAY;
		for (AudioPlayListener l : set) {
			l.onStarted();
		}
	}

	private static void onPause() {
		playState = Player.PLAYER_STATE_PAUSE;
		for (AudioPlayListener l : set) {
			l.onPaused();
		}
	}

	private static void onGetDuration(final int position) {
		for (AudioPlayListener l : set) {
			l.onGetDuration(position);
		}
	}

	private static void onBufferUpdate(final BufferEntry entry) {
		if(mBufferEntry != entry) {
			// Kept so that onBufferingEnd and getBufferEntry can reach the latest entry.
			mBufferEntry = entry;
		}
		
		for (AudioPlayListener l : set) {
			l.onBuffer(entry);
		}
	}

	private static void onUpdatePosition(final int position) {
		for (AudioPlayListener l : set) {
			l.onPositionUpdate(position);
		}
	}

	public static void addListener(AudioPlayListener l) {
		set.add(l);
	}

	public static void removeListener(AudioPlayListener l) {
		set.remove(l);
	}

	public static void clearListener() {
		set.clear();
	}

	public static boolean isPlaying() {
		return playState == Player.PLAYER_STATE_PLAY;
	}
	
	public static boolean isPaused() {
		return playState == Player.PLAYER_STATE_PAUSE;
	}

	/**
	 * is player ready to play(or play next)
	 *
	 * @return
	 */
	public static boolean isPrepared() {
		return mPrepared;
	}

	public static BufferEntry getBufferEntry() {
		return mBufferEntry;
	}
	
	/**
	 * return finish play time length. Integer.MAX_VALUE if not exists.
	 * @return
	 */
	public static int getDuration() {
		return duration;
	}
	
	/**
	 * check is player locked. 
	 * @return
	 */
	public static boolean isLocked() {
		return mPlayLocked;
	}
	
	/**
	 * 
	 * @return true if locked. @see {@link #isLocked()}
	 */
	public static boolean checkLocked() {
		// Same result as isLocked, but also shows the locked toast when it returns true.
		if(mPlayLocked){
			TipHelper.showToastTip(R.string.play_tip_locked_toast);
		}
		return mPlayLocked;
	}
	/**
	 * lock the player
	 */
	public static void lock() {
		mPlayLocked = true;
	}
	/**
	 * unlock the player
	 */
	public static void unlock() {
		mPlayLocked = false;
	}
	
	/**
	 * toggle lock state
	 * @return 
	 * 		true if locked;
	 * 		false if unlocked.
	 */
	public static boolean toggleLock() {
		mPlayLocked = !mPlayLocked;
		return mPlayLocked;
	}

	static {
		// Static initializers run in textual order, so the PlayListener and the receiver exist
		// from class load on, after callbackHandler is already set.
		createPlayListener();
		createBroadcastReceiver();
	}
	
	public static BroadcastReceiver getBroadcaseReceiver(){
		return mCommandIntentReceiver;
	}
	
	private static void createBroadcastReceiver(){
		 mCommandIntentReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					// An alarm pauses only active playback; when it ends, start is sent whenever
					// the state is paused, and that start still checks audio focus and the user
					// lock.
					if ("com.android.deskclock.ALARM_ALERT".equals(action)) {
						// Handle background music playing when sound alarm
						// occurs.
						if (isPlaying()) {
							pause();
						}
					} else if ("com.android.deskclock.ALARM_DONE".equals(action)) {
						// Handle background music playing when dismiss or snooze alarm.
						if (isPaused()) {
							start();
						}
					}
				}
			};
	}
	
	private static boolean registerAudioFocusListener() {
		boolean supportAudioFocus = true;
		// Audio focus APIs exist from API level 8, and on older devices this returns true without
		// any request.
		if (Build.VERSION.SDK_INT >= 8) {
			// Made once and reused, so repeated start and stop calls request focus with the same
			// object until unregisterAudioFocusListener clears it.
			if(audioChangeListener==null){
				audioChangeListener = new OnAudioFocusChangeListener() {
					public void onAudioFocusChange(int focusChange) {
						switch (focusChange) {
						case AudioManager.AUDIOFOCUS_GAIN:
							// Resumes only after a pause this listener caused; the flag is cleared
							// before start, so if start then fails on focus or the lock, playback
							// stays paused.
							if (isPaused() && isLossAudioFocus) {
								LogUtil.v("audioplaycontrol", "--- receiver --- AUDIOLOCK_GAIN_FOCUS  ");
								isLossAudioFocus = false;
								start();
							}
							break;

						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
							LogUtil.v("audioplaycontrol", "--- receiver --- AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK  ");
							// Ducking is handled as a pause without setting isLossAudioFocus, so
							// regaining focus afterwards does not resume.
							pause();
							break;
						case AudioManager.AUDIOFOCUS_LOSS:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							// Only active playback is paused and flagged; focus lost while already
							// paused leaves the flag false.
							if (isPlaying()) {
								LogUtil.v("audioplaycontrol", "--- receiver --- AUDIOLOCK_LOSS_FOCUS  ");
								isLossAudioFocus = true;
								pause();
							}
							break;

						default:
							break;
						}
					}
				};
			}
			supportAudioFocus = MutexAudioLock.getInstance().requestAudioFocus(audioChangeListener);
		}
		return supportAudioFocus;
	}
		
	
	private static OnAudioFocusChangeListener audioChangeListener = null;
	public static void unregisterAudioFocusListener() {
		if (Build.VERSION.SDK_INT >= 8 && audioChangeListener!=null) {
			MutexAudioLock.getInstance().abandonAudioFocus(
					audioChangeListener);	
			// Nulling it makes the next registerAudioFocusListener build a new listener.
			audioChangeListener = null;
		}
	}

}
