/*
 * Turns the three notification button broadcasts into commands on AudioPlayController; any other
 * action is ignored.
 */
package com.baidu.music.pad.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.phone.App;

public class NotifyReceiver extends BroadcastReceiver{
	// The package name is written out: the host may create this receiver before the application.
	public static final String ACTION_PLAYER_PREV = "com.baidu.music.pad.player.prev";
	public static final String ACTION_PLAYER_PLAY_OR_PAUSE = "com.baidu.music.pad.player.playtoggle";
	public static final String ACTION_PLAYER_NEXT = "com.baidu.music.pad.player.next";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(NotificationUpdater.TAG, "action = "+action);
		if(ACTION_PLAYER_NEXT.equals(action)){
			AudioPlayController.next();
		}else if(ACTION_PLAYER_PREV.equals(action)){
			AudioPlayController.prev();
		}else if(ACTION_PLAYER_PLAY_OR_PAUSE.equals(action)){
			// If nothing is prepared, the toggle prepares the playlist's current position instead
			// of toggling; otherwise it pauses when playing and starts when not.
			if(!AudioPlayController.isPrepared()){
				AudioPlayController.prepare(Playlist2.getCurrentPosition());
			}else if(AudioPlayController.isPlaying()){
				AudioPlayController.pause();
			}else{
				AudioPlayController.start();
			}
		}
	}
}
