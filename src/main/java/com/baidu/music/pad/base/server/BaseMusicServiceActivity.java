/*
 * Activity base that, while being created, gets the music service connection from a new controller
 * proxy, binds the service with the bundle returned by a subclass hook, and keeps a common
 * controller; quitApp later unbinds that same connection.
 */
package com.baidu.music.pad.base.server;

import android.os.Bundle;

import com.baidu.music.common.audio.controller.BaseMusicServiceController;
import com.baidu.music.common.audio.core.IMusicServiceConnection;
import com.baidu.music.pad.UserActivity;

public abstract class BaseMusicServiceActivity extends UserActivity {

	IMusicServiceConnection mMusicServiceConnection;
	BaseMusicServiceController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMusicServiceConnection = BaseMusicServiceController.createProxy()
				.getConnection();
		// Subclasses override onInitMusicService to pass binding extras; the default null is
		// handed straight to bindMusicService.
		Bundle bundle = onInitMusicService();
		mMusicServiceConnection.bindMusicService(bundle);
		mController = getCommonMusicServiceController();
	}

	/**
	 * Must only run after onCreate, which is what sets the connection this unbinds.
	 */
	public final void quitApp() {
		mMusicServiceConnection.unbindMusicService();
	}

	protected Bundle onInitMusicService() {
		return null;
	}

	public BaseMusicServiceController getMusicServiceController() {
		return BaseMusicServiceController.getController();
	}

	/**
	 * 获取常用的的控制类 提供所有最常用的功能。
	 * 
	 * @return
	 */
	public CommonMusicServiceController getCommonMusicServiceController() {
		// Each call builds a new controller and calls useMe on it before returning, so repeated
		// calls give separate instances.
		CommonMusicServiceController controller = new CommonMusicServiceController();
		controller.useMe();
		return controller;
	}
}
