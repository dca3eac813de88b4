/*
 * Receives broadcasts and, for the recently-add action, reads the serialized Music from the
 * "music" extra and adds it to the recent-play list through the shared controller.
 */
package com.baidu.music.pad.musichome.recentlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;

public class RecentlyReceiver extends BroadcastReceiver {
	private static final String TAG = RecentlyReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		LogUtil.d(TAG, "++++RecentlyReceiver ,action:"+intentAction);
		
		// Any other action is only logged.
		if(intentAction.equals("com.baidu.pad.recently.add")){
			Bundle extras = intent.getExtras();
			Music mMusic = (Music) extras.getSerializable("music");
			RecentlyOnlinelistController mController = RecentlyOnlinelistController.getInstance(context.getApplicationContext());
			mController.addToRecentlyPlay(mMusic);
		}
	}
}
