/*
 * Runs a sleep timer for playback through two broadcasts that this same receiver handles.
 * sendStartAction broadcasts the start action with a delay in milliseconds. onReceive turns that
 * delay into an elapsed-realtime alarm, which later broadcasts the stop action. The stop action
 * pauses playback and clears the sleep settings, but only while the timer setting is still on.
 */
package com.baidu.music.pad.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.music.audio.controller.AudioPlayController;

public class SleepTimeReceiver extends BroadcastReceiver {
	private static final String ACTION_START = "com.baidu.music.pad.setting.start_time";
	private static final String ACTION_STOP = "com.baidu.music.pad.setting.stop_time";
	private static final String EXTRA_TIME = "trigger_time";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (ACTION_START.equals(action)) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent pendIntent = new Intent(ACTION_STOP);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
			// a new start replaces the earlier alarm instead of adding a second one.
			PendingIntent operation = PendingIntent.getBroadcast(context, 0,
					pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			long triggerAtTime = intent.getLongExtra(EXTRA_TIME, 0);
			// The extra is a relative delay, and adding the current elapsed time makes it
			// absolute: a 1,800,000 ms delay sent at elapsed time 5,000,000 fires at 6,800,000.
			triggerAtTime += SystemClock.elapsedRealtime();

			if (triggerAtTime != 0) {
				am.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
						operation);
			}
		} else if (ACTION_STOP.equals(action)) {
			// Checking the setting means a stop that arrives after the user has turned the timer
			// off changes nothing.
			if (MusicPadSetting.getInstance().isOpenTimeSleep()) {
				if (AudioPlayController.isPlaying()) {
					AudioPlayController.pause();
				}
				MusicPadSetting.getInstance().setOpenTimeSleep(false);
				MusicPadSetting.getInstance().setSleepTimeStartPos(0L);
			}
		}
	}

	public static void sendStartAction(Context context, long delayTime) {
		Intent intent = new Intent(ACTION_START);
		intent.putExtra(EXTRA_TIME, delayTime);
		context.sendBroadcast(intent);
	}

	/**
	 * Triggers the stop branch at once, without waiting for the alarm.
	 */
	public static void sendStopAction(Context context) {
		Intent intent = new Intent(ACTION_STOP);
		context.sendBroadcast(intent);
	}
}
