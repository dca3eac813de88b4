/*
 * Supplies this app's settings to the shared AppConfig base: the update-check address comes from
 * WebConfig, debug mode from Config, and the protocol page and AES code are fixed strings.
 */
package com.baidu.music.pad.base.config;

import com.baidu.music.common.AppConfig;
import com.baidu.music.common.config.Config;
import com.baidu.music.common.config.WebConfig;

public class BaiduMusicConfig extends AppConfig {

	@Override
	public void onInit() {
	}

	public String getProtocolUrl() {
		return "http://passport.baidu.com/protocal.html";
	}

	@Override
	public String getCheckNewUpdateUrl() {
		return WebConfig.getCheckAppVersionUrl();
	}

	@Override
	public boolean getDebugMode() {
		return Config.DEBUG_MODE;
	}

	@Override
	public String getAESEncryptCode() {
		return "YOUR_AES_KEY_16B";
	}
}
