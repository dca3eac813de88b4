/*
 * Turns app-scoped broadcasts into playback calls on the owning MusicService. The service creates
 * the receiver and calls registerServiceCommand to listen for ACTION_COMMAND, then
 * unregisterServiceCommand to stop listening. onReceive reads the integer under PARAM_COMMAND and
 * maps it to play, pause, next, previous, stop or a toggle.
 */
package com.baidu.music.common.audio.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.phone.App;

public class MusicServiceCommandReceiver extends BroadcastReceiver {
	public static final int ACTION_COMMAND_NONE = 0;
	public static final int ACTION_COMMAND_PLAY = 1;
	public static final int ACTION_COMMAND_PAUSE = 2;
	public static final int ACTION_COMMAND_NEXT = 3;
	public static final int ACTION_COMMAND_PREVIOUS = 4;
	public static final int ACTION_COMMAND_STOP = 5;
	public static final int ACTION_COMMAND_TOGGLE_PLAY_OR_PAUSE = 6;

	/**
	 * The action is prefixed with the app's package name, so senders must build it the same way;
	 * PARAM_COMMAND is derived from it in turn.
	 */
	public static final String ACTION_COMMAND = App.getPackageName() + "_service_command";
	public static final String PARAM_COMMAND = ACTION_COMMAND + "_param";

	private MusicService mService;
	private static final String TAG = MusicServiceCommandReceiver.class.getSimpleName();
	
	public MusicServiceCommandReceiver(MusicService service) {
		super();
		mService = service;
	}
	
	public void registerServiceCommand() {
		IntentFilter intent = new IntentFilter(ACTION_COMMAND);
		mService.registerReceiver(this, intent);
	}
	
	/**
	 * Android throws IllegalArgumentException if this receiver is not currently registered, so
	 * each call must follow a registerServiceCommand.
	 */
	public void unregisterServiceCommand() {
		mService.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_COMMAND.equals(action)) {
            // A missing extra reads as 0, ACTION_COMMAND_NONE, which matches no case, so nothing
            // happens.
            int command = intent.getIntExtra(PARAM_COMMAND, 0);
            LogUtil.i(TAG, "Send command[" + command + "] to service!");
            switch (command) {
                case ACTION_COMMAND_PLAY:
                    mService.play();
                    break;
                case ACTION_COMMAND_PAUSE:
                    mService.pause();
                    break;
                case ACTION_COMMAND_NEXT:
                    mService.next();
                    break;
                case ACTION_COMMAND_PREVIOUS:
                    mService.previous();
                    break;
                case ACTION_COMMAND_STOP:
                    mService.stop();
                    break;
                case ACTION_COMMAND_TOGGLE_PLAY_OR_PAUSE:
                	// The toggle pauses when playing and resumes when paused; in any other state,
                	// such as stopped, it does nothing.
                	if (mService.isPlaying()) {
                		mService.pause();
                	} else if (mService.isPaused()) {
                		mService.play();
                	}
                default:
                    break;
            }
		}
	}

}
