/*
 * Sets up the StatService analytics library once: app key, the original channel id, session
 * timeout, log send delay and an upload strategy tied to app start. Debug output is on only in
 * non-release builds.
 */
package com.baidu.music.common.log.platform;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.preference.SystemSetting;
import com.baidu.music.common.utils.ProductChannelHelper;

public class BaiduMTJ {
	public static void open(final Context context, final String appKey) {
		StatService.setAppKey(appKey);
		String channelID = ProductChannelHelper.getInstance()
				.getChannelIdOfOriginal();
		StatService.setAppChannel(context, channelID, true);
		StatService.setOn(context, 1);
		StatService.setSessionTimeOut(30);
		StatService.setLogSenderDelayed(10);
		StatService
				.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1,
						SystemSetting.getInstance().getOnlyUseWifi());
		StatService.setDebugOn(!App.isReleaseVersion());
	}
}
