/*
 * Wraps the system audio-focus calls for the music service. requestAudioFocus() builds one focus
 * listener on first use and asks for music-stream focus with up to three attempts.
 * unregisterAudioFocusListener() abandons focus with that listener and drops it. The listener
 * pauses playback when focus is lost during play, and resumes it and takes back media buttons when
 * focus returns after such a loss. Both system calls lock on the class object, so they are
 * serialized across all instances.
 */
package com.baidu.music.common.audio.audiofocus;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.baidu.music.common.audio.core.MediaButtonIntentReceiver;
import com.baidu.music.common.audio.core.MusicService;
import com.baidu.music.common.log.LogUtil;

public class MutexAudioLock {

	private MusicService mService;
	private static final String TAG = MutexAudioLock.class.getSimpleName();
	private final int requestAudioFocusCount = 3;
	private AudioManager mAudioManager;
	/**
	 * Set only when a loss paused active playback. A later gain resumes playback only when this is
	 * true, so a pause made while focus was held is not undone by regaining focus.
	 */
	private boolean isLossAudioFocus = false;

	/**
	 * Held as Object and cast at each use; non-null means a listener is installed and will be
	 * reused by later requests.
	 */
	private Object audioChangeListener;

	public MutexAudioLock(MusicService context) {
		mService = context;
	}

	/**
	 * 当前是否可以播放
	 */
	public boolean requestAudioFocus() {
		// Below API 8 no focus request is made and playback is allowed.
		boolean ret = true;
		// audio focus
		if (Build.VERSION.SDK_INT >= 8) {
			if (audioChangeListener == null) {
				audioChangeListener = new AudioManager.OnAudioFocusChangeListener() {

					@Override
					public void onAudioFocusChange(int focusChange) {
						switch (focusChange) {
						case 1:
							if (mService.isPaused() && isLossAudioFocus) {
								Log.v("musicplayservice", "--- receiver --- AUDIOLOCK_GAIN_FOCUS  ");
								isLossAudioFocus = false;
								mService.doAction(4);
								mAudioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
								// 重新接管媒体按键
								mAudioManager.registerMediaButtonEventReceiver(new ComponentName(
										mService.getPackageName(), MediaButtonIntentReceiver.class.getName()));
							}
							Log.v("mutexaudio", "--- send broadcast AUDIOLOCK_LOSS_FOCUS");
							break;
						case -2:
						case -1:
							// Both loss values act only while playing, so a loss that arrives
							// while already paused leaves the flag false and a later gain does
							// nothing.
							if (mService.isPlaying()) {
								LogUtil.v(TAG, "--- receiver --- AUDIOLOCK_LOSS_FOCUS  ");
								isLossAudioFocus = true;
								mService.doAction(6);
							}
							break;
						case -3:
							LogUtil.v(TAG, "--- receiver --- AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK  ");
							mService.startFadeInVolume();
							break;
						}
					}
				};
			}
			ret = requestAudioFocus((AudioManager.OnAudioFocusChangeListener) audioChangeListener);
		}

		return ret;
	}

	/**
	 * 取消播放权利的监听
	 */
	public void unregisterAudioFocusListener()
	{
		if (Build.VERSION.SDK_INT >= 8)
		{
			if (audioChangeListener != null)
			{
				abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) audioChangeListener);
				// Clearing the field makes the next requestAudioFocus() create and register a
				// fresh listener.
				audioChangeListener = null;
			}
		}
	}

	/**
	 * 当前播放请求监听，有焦点时可以继续播放
	 */
	public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener l) {
		synchronized (MutexAudioLock.class) {
			int count = 0;
			// Denials and exceptions both count toward the limit of 3, and any grant returns true
			// at once. Example: a denial, an exception and another denial reach count 3 and return
			// false.
			do {
				LogUtil.d(TAG, "in MutexAudioLock  requestAudioFocus count =  " + count);
				try {
					mAudioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
					if (mAudioManager.requestAudioFocus(l, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						return true;
					} else
						count++;
				} catch (Exception e) {
					count++;
					LogUtil.d(TAG, "in MutexAudioLock  requestAudioFocus error");
					e.printStackTrace();
				}
			} while (count < requestAudioFocusCount);

			return false;
		}
	}

	/**
	 * 删除播放的监听权利
	 */
	public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener l) {
		LogUtil.d(TAG, "in MutexAudioLock  abandonAudioFocus ");
		synchronized (MutexAudioLock.class) {
			try {
				mAudioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.abandonAudioFocus(l);
			} catch (Exception e) {
				LogUtil.d(TAG, "in MutexAudioLock  abandonAudioFocus  error");
				e.printStackTrace();
			}
		}
	}


}
