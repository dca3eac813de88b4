/*
 * Listens for broadcasts and, when the action is the recently-add one, takes the Music object
 * serialized under the "music" extra and passes it to the RecentlyOnlinelistController singleton,
 * obtained with the application context, so the song is recorded as recently played; any other
 * action is only logged.
 */
package com.baidu.music.pad.uifragments.level2.recentlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;

public class RecentlyReceiver  extends BroadcastReceiver {
	
	private static final String TAG=RecentlyReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG,"++++RecentlyReceiver ,action:" + action);
		
		if(action.equals("com.baidu.pad.recently.add")){
			//添加歌曲
			Bundle extras = intent.getExtras(); 
			Music music =(Music)extras.getSerializable("music"); 
			RecentlyOnlinelistController recentlyOnlinelistController = RecentlyOnlinelistController.getInstance(context.getApplicationContext());
			recentlyOnlinelistController.addToRecentlyPlay(music);
		}
	}
}
