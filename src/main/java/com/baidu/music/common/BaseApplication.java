/*
 * Abstract Android application base that keeps process-wide state in static fields: the
 * application itself, an AppConfig from the subclass (or a built-in default) and an App object.
 * onCreate fills these, starts the account, log-statistics and music-service components, and
 * registers itself so that every activity lifecycle event is logged. The static getters read that
 * state, so they return null before onCreate and after releaseApp. exit() saves data, shuts the
 * components down on a background thread and then ends the process.
 */
package com.baidu.music.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.log.LogStatistics;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.preference.PreferencesController;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.WindowUtil;

@SuppressLint("NewApi")
public abstract class BaseApplication extends Application implements
		Application.ActivityLifecycleCallbacks {
	/**
	 * Static so that any code can reach these values through the getters. They are set in onCreate
	 * and cleared in releaseApp.
	 */
	private static App mApp;

	private static BaseApplication mApplication;

	private static AppConfig mConfig;

	public static boolean isAppRunning = false;

	@TargetApi(14)
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that static helpers such as getAppContext work for the components
		// started below.
		mApplication = this;
		mConfig = initAppConfig();
		
		// A subclass may return null. The default config then gives an empty update URL, the
		// "setting" preference file and debug mode off.
		if(mConfig == null){
			mConfig = new DefaultAppConfig();
		}

		mApp = initApp();
		
		// An empty anonymous App is used when the subclass gives none, so getApp returns non-null
		// after onCreate.
		if(mApp == null){
			mApp = new App() {};
		}
		AccountManager.getInstance().initial(this.getApplicationContext());
		// Needs mConfig, which the fallback above ensures is non-null.
		LogUtil.setDebugMode(mConfig.getDebugMode());
		LogStatistics.getInstance().open();
		MusicServiceController.init(BaseApplication.this);
		registerActivityLifecycleCallbacks(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Logs the window width before the scale ratio is recomputed for the new configuration.
		LogUtil.d(this.getClass().getSimpleName(), " getWindowWidth : " + WindowUtil.getWindowWidth());
		WindowUtil.computeScaleRatio();
		
		LogUtil.d(this.getClass().getSimpleName(), "[onConfigurationChanged]");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		LogUtil.d(activity.getClass().getSimpleName(), "[onActivityCreated]");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName(), "[onActivityStarted]");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName(), "[onActivityResumed]");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName(), "[onActivityPaused]");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName(), "[onActivityStopped]");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		LogUtil.d(activity.getClass().getSimpleName(), "[onActivitySaveInstanceState]");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName(), "[onActivityDestroyed]");
	}

	public abstract void destoryApplication();

	@TargetApi(14)
	protected static void releaseApp() {
		// The subclass hook runs while mApplication is still set. Afterwards getAppContext,
		// getAppConfig and getApp see null.
		mApplication.destoryApplication();

		mApplication = null;

		mConfig = null;
		
		mApp=null;
	}

	public static Context getAppContext() {
		return mApplication.getApplicationContext();
	}

	public static PreferencesController getPreferenceController(){
		return PreferencesController.getPreferencesController(mApplication, null);
	}
	
	public static App getApp(){
		return mApp;
	}

	public static AppConfig getAppConfig() {
		return mConfig;
	}

	public abstract AppConfig initAppConfig();
	
	public abstract App initApp();

	public static void exit() {
		// Shutdown runs off the calling thread. The playlist and account are saved and the
		// services are closed before releaseApp clears the static state and the process is ended.
		Thread thread = new Thread() {
			public void run() {
				Playlist2.save();
				LogStatistics.getInstance().close();
				MusicServiceController.destroy();
				AccountManager.getInstance().saveAccount();
				releaseApp();
				killProcess();
				// Exits the JVM with status 1 if killProcess has not already ended the process.
				System.exit(1);
			}
		};
		thread.start();
	}

	private static void killProcess() {
		String stringSDK = Build.VERSION.SDK;
		// Build.VERSION.SDK holds the API level as a string. Levels 7 and below ask
		// ActivityManager to kill this package's background processes, while later levels kill
		// this process by its pid.
		if (Integer.valueOf(stringSDK).intValue() <= 7) {
			ActivityManager am = (ActivityManager) BaseApplication
					.getAppContext().getSystemService(
							Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(BaseApplication
					.getAppContext().getPackageName());
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private static class DefaultAppConfig extends AppConfig{

		@Override
		public void onInit() {
			
		}

		@Override
		public String getCheckNewUpdateUrl() {
			return "";
		}

		@Override
		public String getAESEncryptCode() {
			return "YOUR_AES_KEY_16B";
		}
	}
}
