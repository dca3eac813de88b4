/*
 * Application subclass that gives BaseApplication this build's config and app objects, routes all
 * download progress to the status bar notification controller, and shuts down playback and
 * background work in destoryApplication.
 */
package com.baidu.music.pad.base.config;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.AppConfig;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.player.PlayerFactory;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.thread.pool.DownloadThreadPool;
import com.baidu.music.common.thread.pool.ImageThreadPool;
import com.baidu.music.common.thread.pool.InstantThreadPool;
import com.baidu.music.common.thread.pool.JobManager;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.pad.uifragments.level2.downloadlist.DownloadNotificationController;

/**
 * The application of this build: BaiduMusicApp and BaiduMusicConfig; on exit it releases the
 * playlist thread, the cached players and the thread pools.
 */
public class BaiduMusicApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// the status bar notification follows every download, whichever screen started it
		DownloadController.getInstance(this).setNotificationListener(DownloadNotificationController.getInstance(this));
	}

	@Override
	public AppConfig initAppConfig() {
		// Returns a new instance on each call.
		return new BaiduMusicConfig();
	}

	@Override
	public App initApp() {
		return new BaiduMusicApp();
	}

	@Override
	public void destoryApplication() {
		// The playlist and the player cache are released first, then the job manager and each
		// thread pool are stopped in turn.
		Playlist2.destroy();
		PlayerFactory.release();
		JobManager.stop();
		DataRequestThreadPool.stop();
		DatabaseThreadPool.stop();
		DownloadThreadPool.stop();
		ImageThreadPool.stop();
		InstantThreadPool.stop();
		UiLoadThreadPool.stop();
	}
}
