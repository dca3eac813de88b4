/*
 * Turns headset and media key broadcasts into playback actions on AudioPlayController.
 * procMediaBtnIntent maps each key to a command, tracks press and release times in static fields,
 * and posts delayed messages to a static Handler. The handler then checks userEvent to decide
 * whether to toggle play, skip or go back. On the hook key, a quick second press becomes next and
 * a hold of about one second becomes previous; other keys act 300 ms after release. A separate
 * headset plug receiver registers for media buttons again on plug-in and pauses on unplug.
 */
package com.baidu.music.common.audio.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playlist2;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

	public static final String TAG = "MediaButtonIntentReceiver";

	public static final String CMD_PRE_MEDIABUTTON = "previous_mediabutton";// 前一曲
	public static final String CMD_NEXT_MEDIABUTTON = "next_mediabutton";// 后一曲
	public static final String CMD_PAUSE_MEDIABUTTON = "pause_mediabutton";// 暂停
	public static final boolean DEBUG = true;

	/**
	 * Delay in ms before a single press runs, which leaves time for a second press to cancel it.
	 */
	private static final int MESSAGE_DELY = 300;

	/**
	 * Event time of the first down of the current press, in the KeyEvent time base; 0 means no
	 * press is open.
	 */
	private static long mLastKeyDownTime = 0;
	/**
	 * Wall-clock time of the latest down, used to spot a second press within 1000 ms.
	 */
	private static long mLastDownTime = 0;

	private static long mlastKeyUpTime = 0;
	/**
	 * Stays true while the key is held, so repeated down events do not re-arm the long-press
	 * timer.
	 */
	private static boolean mDown = false;
	/* 存放用户操作：按下后为DOWN_ONE_EVENT，抬起后为DOWN_DOUBLE_EVENT */
	private static int userEvent = 0;
	
	/**
	 * Set when the long-press timer fired while the key was still held, so the following release
	 * does not also post a single press.
	 */
	private static boolean isLong = false; 
	/**
	 * True when this press came less than 1000 ms after the previous press, while its single press
	 * was still pending.
	 */
	private static boolean isDouble = false;

	/**
	 * These serve both as Handler message codes and as values of userEvent. userEvent holds
	 * DOWN_ONE_EVENT while the key is held and DOWN_DOUBLE_EVENT after release.
	 */
	interface MediaEvent {
		int DOWN_OTHER_EVENT = 4;
		// 双击
		int DOWN_DOUBLE_EVENT = 2;
		// 长按
		int DOWN_LONG_EVENT = 3;
		// 单击
		int DOWN_ONE_EVENT = 1;
	}

	/**
	 * Bound to the looper of the thread that initializes this class, because it uses the
	 * no-argument Handler constructor.
	 */
	private static Handler mMediaButtonHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Context context = (Context) msg.obj;
			Bundle bun = msg.getData();
			String command = bun.getString("cmd");
			switch (msg.what) {
			// Next and previous act at once. The play/pause toggle runs only if userEvent still
			// shows a release, so a key pressed again before the delay ran out is ignored here.
			case MediaEvent.DOWN_ONE_EVENT: {
				Log.d("MediaButtonIntentReceiver", "one click;command is:" + command);
				if (command.equals(CMD_NEXT_MEDIABUTTON)) {
					onNext();
					userEvent = 0;
				} else if (command.equals(CMD_PRE_MEDIABUTTON)) {
					onPre();
					userEvent = 0;
				} else {
					if (userEvent == MediaEvent.DOWN_DOUBLE_EVENT) {
						Log.d("moon", "onPlay()");
						onPlay();
						removeMessages(MediaEvent.DOWN_ONE_EVENT);
					}
					userEvent = 0;
				}
				break;
			}
			// Skips to next only if the key is up again. It also clears isLong, so an earlier hold
			// cannot suppress the next single press.
			case MediaEvent.DOWN_DOUBLE_EVENT:
				Log.d("MediaButtonIntentReceiver", "double click:");
				if (userEvent == MediaEvent.DOWN_DOUBLE_EVENT) {
					Log.d("moon", "onNext()");
					onNext();
				}
				removeMessages(MediaEvent.DOWN_DOUBLE_EVENT);
				userEvent = 0;
				
				isLong = false;
				break;
			// Fires 1000 ms after a hook press and moves to previous only while userEvent still
			// reads DOWN_ONE_EVENT, meaning no release has come yet.
			case MediaEvent.DOWN_LONG_EVENT:
				Log.d("MediaButtonIntentReceiver", "long click:");
				if (userEvent == MediaEvent.DOWN_ONE_EVENT) {

					Log.d("moon", "onPre()");
					onPre();
					isLong = true;
				}
				removeMessages(MediaEvent.DOWN_LONG_EVENT);
				userEvent = 0;
				break;

			default:
				break;
			}
		}

	};
	private static BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state extra is 1 when a headset is plugged in; a missing extra reads as 0 and
			// counts as removal.
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				Log.d("moon", "Intent.ACTION_HEADSET_PLUG");
				int state = intent.getIntExtra("state", 0);
				Log.d("MediaButton", ">>ACTION_HEADSET_PLUG");
				// 插入耳机
				if (intent.getIntExtra("state", 0) == 1) {

					Log.d("moon", "插入耳机");
					regMediaBtnEventReceiver(context);
				}
				if (AudioPlayController.isPlaying() && (state == 0)) {
					Log.d("moon", "拔出耳机");
					AudioPlayController.pause();
				}

			}
		}
	};

	static MediaButtonIntentReceiver mMediaButtonReceiver = new MediaButtonIntentReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MediaButtonIntentReceiver", "onReceive");
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			procMediaBtnIntent(context, intent);
		}
	}

	/**
	 * 处理MediaButton
	 * 仅考虑播放和暂停按钮(找不到只有播放或者只有暂停的按钮)，故将PLAYPAUSE和PLAY都处理为播放/暂停，不处理STOP
	 */
	public void procMediaBtnIntent(Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// During a ringing or active call, keys are left alone and the broadcast is not aborted,
		// so other receivers still get it.
		if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// 通话中不处理
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		int keycode = event.getKeyCode();
		int action = event.getAction();
		long eventtime = event.getEventTime();
		Log.d("MediaButtonIntentReceiver", "control_play()>>keycode:" + keycode + ";action:" + action);

		String command = null;

		// The hook key and every play/pause variant map to the same toggle command. Any other key
		// leaves command null, and the intent passes through untouched.
		switch (keycode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
			command = CMD_PAUSE_MEDIABUTTON;
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			command = CMD_PAUSE_MEDIABUTTON;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = CMD_PRE_MEDIABUTTON;
			Log.d("moon", "KeyEvent.KEYCODE_MEDIA_PREVIOUS");
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = CMD_NEXT_MEDIABUTTON;
			break;

		}

		if (command != null) {

			// Action 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP.
			if (action == 0) {// 按下
				Log.e("MediaButtonIntentReceiver", "DOWN");
				
				if((System.currentTimeMillis() - mLastDownTime) < 1000
						&& mMediaButtonHandler.hasMessages(MediaEvent.DOWN_ONE_EVENT)){
					isDouble = true;
				}else{
					isDouble = false;
				}
				mLastDownTime = System.currentTimeMillis();
				
				// A press within 500 ms of the last release cancels that release's pending single
				// press, because this press may become a double.
				if (System.currentTimeMillis() - mlastKeyUpTime < 500) {
					mMediaButtonHandler.removeMessages(MediaEvent.DOWN_ONE_EVENT);
				}
				// Only the first down of a hold counts; key repeats arrive with mDown already
				// true.
				if (mDown == false) {
					if (mLastKeyDownTime == 0) {
						mLastKeyDownTime = eventtime;
					}
					mDown = true;
					// 禁掉长按操作，用上一个，下一个取代

					if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {

						Message msg = mMediaButtonHandler.obtainMessage(MediaEvent.DOWN_LONG_EVENT);
						Bundle bun = new Bundle();
						bun.putString("cmd", CMD_PRE_MEDIABUTTON);
						msg.setData(bun);
						msg.obj = context;
						removeEvent();
						// Posts the long-press check 1000 ms ahead after clearing any pending
						// message, so only one gesture is queued at a time.
						mMediaButtonHandler.sendMessageDelayed(msg, 1000);

					}

					userEvent = MediaEvent.DOWN_ONE_EVENT;

				}

			} else {
				if (action == 1) {// 抬起
					// Marks the key as released; the handler cases read this to tell a finished
					// press from one still held.
					userEvent = MediaEvent.DOWN_DOUBLE_EVENT;
					Log.i("MediaButtonIntentReceiver", "UP");

					if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {

						long nowKeyUpTime = System.currentTimeMillis();
						Log.d("MediaButtonIntentReceiver", "up:>>" + mlastKeyUpTime + "," + (nowKeyUpTime - mlastKeyUpTime)
								+ ", isDouble ="+isDouble);

						// A release counts as a double press only if the last release was under
						// 900 ms ago and this press came under 1000 ms after the previous one,
						// before its single press ran.
						// Example: release at 200 ms, press at 400, release at 600 gives 400 ms
						// and 400 ms, so the track skips to next.
						if ((mlastKeyUpTime == 0) || ((nowKeyUpTime - mlastKeyUpTime) >= 900) || isDouble == false) {
							// A press held 1500 ms or longer posts nothing on release. Otherwise a
							// single press is queued, unless the long press already acted.
							if (eventtime - mLastKeyDownTime < 1500) {
								if(isLong == false){
									Message msg = mMediaButtonHandler.obtainMessage(MediaEvent.DOWN_ONE_EVENT, context);
									Bundle bun = new Bundle();
									bun.putString("cmd", command);
									msg.setData(bun);
									msg.obj = context;
									removeEvent();
									mMediaButtonHandler.sendMessageDelayed(msg, MESSAGE_DELY);
								}
								isLong = false;

							}

						} else {
							Message msg = mMediaButtonHandler.obtainMessage(MediaEvent.DOWN_DOUBLE_EVENT, context);
							Bundle bun = new Bundle();
							bun.putString("cmd", command);
							msg.setData(bun);
							msg.obj = context;
							removeEvent();
							// Sent to the front of the queue so the double press is handled ahead
							// of anything already waiting.
							mMediaButtonHandler.sendMessageAtFrontOfQueue(msg);
						}

					} else {
						// Non-hook keys never form double or long presses: each release queues one
						// single press after 300 ms.
						Message msg = mMediaButtonHandler.obtainMessage(MediaEvent.DOWN_ONE_EVENT, context);
						Bundle bun = new Bundle();
						bun.putString("cmd", command);
						msg.setData(bun);
						msg.obj = context;
						removeEvent();
						mMediaButtonHandler.sendMessageDelayed(msg, MESSAGE_DELY);
						Log.d("moon", "click dely");

					}

					// Closes the press. The next down records a fresh start time, and this release
					// time feeds the next double-press test.
					mLastKeyDownTime = 0;
					mlastKeyUpTime = System.currentTimeMillis();

				}
				// Cleared for any action other than down, so the next down starts a new press.
				mDown = false;
			}
			// Keeps lower-priority receivers from also handling a key this class has taken.
			bdAbortBroadcast();

		}
	}

	private void bdAbortBroadcast() {
		try {
			// abortBroadcast applies only to ordered broadcasts; any exception it raises is
			// printed rather than thrown.
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the current playlist position first if the player is not ready, then toggles
	 * between pause and start.
	 */
	private static void onPlay() {
		if (!AudioPlayController.isPrepared()) {
			AudioPlayController.prepare(Playlist2.getCurrentPosition());
		}
		if (AudioPlayController.isPlaying()) {
			AudioPlayController.pause();
		} else {
			AudioPlayController.start();
		}
	}

	private static void onNext() {
		AudioPlayController.next();
		return;
	}

	private static void onPre() {
		AudioPlayController.prev();
		return;
	}

	public static void regHeadsetReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(mHeadsetReceiver, filter);

	}

	public static void unRegHeadsetReceiver(Context context) {
		context.unregisterReceiver(mHeadsetReceiver);
	}

	public static void regMediaBtnEventReceiver(Context context) {
		try {
			Log.d("moon", "regMediaBtnEventReceiver");
			// From Froyo on, the component is registered with AudioManager. Older systems register
			// the static instance at runtime with priority 9000, so it gets the ordered broadcast
			// ahead of lower-priority receivers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				ComponentName mbCN = new ComponentName(context.getPackageName(), MediaButtonIntentReceiver.class.getName());
				mAudioManager.registerMediaButtonEventReceiver(mbCN);
			} else {
				IntentFilter mediaButtonFilter = new IntentFilter();
				mediaButtonFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonFilter.setPriority(9000);
				context.registerReceiver(mMediaButtonReceiver, mediaButtonFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void unRegMediaBtnEventReceiver(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				AudioManager mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				ComponentName mediaBtnCN = new ComponentName(context.getApplicationContext().getPackageName(), MediaButtonIntentReceiver.class.getName());
				mAudioManager.unregisterMediaButtonEventReceiver(mediaBtnCN);
			} else {
				// unregisterReceiver throws if the static instance was not registered; that
				// exception, and any Error, is caught and printed.
				context.unregisterReceiver(mMediaButtonReceiver);
			}
			Log.d("moon", "unRegMediaBtnEventReceiver");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every pending gesture, so a new message replaces the queued one instead of adding to
	 * it.
	 */
	static void removeEvent() {
		mMediaButtonHandler.removeMessages(MediaEvent.DOWN_LONG_EVENT);
		mMediaButtonHandler.removeMessages(MediaEvent.DOWN_DOUBLE_EVENT);
		mMediaButtonHandler.removeMessages(MediaEvent.DOWN_ONE_EVENT);
	}
}
