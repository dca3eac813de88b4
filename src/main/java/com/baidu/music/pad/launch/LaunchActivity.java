/*
 * Shows a full-screen splash, then opens FrameworkActivity, sometimes by way of an update dialog.
 * onCreate first forwards a wrapped broadcast or keeps an outside data Uri. It then either jumps
 * straight to main when BaseApplication.isAppRunning is set, or shows the splash and calls
 * initSomething. That task runs the scan, playlist load and version check, keeps the splash up at
 * least DURATION_TIME ms, and in onPostExecute picks between jumpToMain and showUpdateDialog. Each
 * dialog button also ends in jumpToMain, which plays the stored Uri and finishes this activity.
 */
package com.baidu.music.pad.launch;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.log.platform.BaiduMTJ;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.update.UpdateHelper;
import com.baidu.music.common.update.UpdateInfo;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.receiver.CommondReceiver;
import com.baidu.music.pad.base.server.BaseMusicServiceActivity;
import com.baidu.music.pad.scan.ScanController;
import com.baidu.music.pad.setting.MusicPadSetting;
import com.baidu.music.pad.setting.UpdateFragment;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("HandlerLeak")
public class LaunchActivity extends BaseMusicServiceActivity {
	/**
	 * Minimum time in ms the splash stays up, counted from the last startTime reset in
	 * initSomething.
	 */
	private static final int DURATION_TIME = 800;
	/**
	 * Delay in ms before finishing, so the fade transition to the main screen can run over the
	 * splash.
	 */
	private static final int DURATION_ANIMATION = 550;
	private ImageView mBackground;
	/**
	 * Set from the "auto_start" extra; when true, showUpdateDialog skips the dialog.
	 */
	private boolean mIsAutoStart;
	/**
	 * Data Uri of the launching intent, kept only when no "action_intent" extra came with it;
	 * jumpToMain hands it to CommondReceiver.playLocal.
	 */
	private Uri mOutSideUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null){
			mIsAutoStart = intent.getBooleanExtra("auto_start", false);
			Intent action =  intent.getParcelableExtra("action_intent");
			if(action != null){
				// the request CommondReceiver handed over goes back to CommondReceiver alone
				action.setComponent(new ComponentName(this, CommondReceiver.class));
				sendBroadcast(action);
			}else{
				mOutSideUri = intent.getData();
				LogUtil.i("play local music from outside mOutSideUri = "+mOutSideUri);
			}
		}
		BaiduMTJ.open(this, "YOUR_MTJ_APP_KEY");
		// An already running app skips the splash and update check and finishes without animation.
		if(BaseApplication.isAppRunning){
			jumpToMain(false);
		}else{
			//全屏显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.launcher_layout);
			mBackground = (ImageView)findViewById(R.id.launch_bg);
			AssetManager asset = this.getAssets();
			try {
				// A failed open only prints the trace, and the splash then shows without this
				// image.
				InputStream in = asset.open("launch.jpg");
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				mBackground.setImageBitmap(bitmap);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			initSomething();
		}
	}
	
	public void initSomething() {
		//update_check
		new AsyncTask<Void, Void, Void>(){
			long startTime;
			UpdateInfo updateInfo;
			@Override
			protected Void doInBackground(Void... arg0) {
				startTime = System.currentTimeMillis();
				// load is run by the UIThread started here, and onPostRun moves startTime forward
				// so the splash waits another DURATION_TIME ms after it. The loop below polls
				// every 100 ms, so the wait can overrun by up to about 100 ms.
				UIThread uiThread = new UIThread(){
					@Override
					public void run() {
						load();
					}
					@Override
					public void onPostRun() {
						startTime = System.currentTimeMillis();
					}
				};
				uiThread.start();
				// wait until DURATION_TIME has passed since the last start time reset
				while(true){
					if(System.currentTimeMillis() - startTime >= DURATION_TIME){
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				return null;
			}
			
			// updateInfo stays null when there is no network, which onPostExecute treats as no new
			// version.
			private void load(){
				ScanController.getInstance().scan();
				Playlist2.load();
				MusicPadSetting.getInstance().setLoadedPlaylist(true);
				if(NetworkUtil.isNetworkConnected(LaunchActivity.this)){
					updateInfo = UpdateHelper.checkNewVersion(LaunchActivity.this);
				}
			}
			
			protected void onPostExecute(Void result) {
				// No info or no new version goes to main. An optional update shows the dialog only
				// when isShowUpdateDialogAgain allows it, and a non-optional update always reaches
				// showUpdateDialog.
				if(updateInfo == null || !updateInfo.hasNewVersion()){
					MusicPadSetting.getInstance().resetCancelUpdateDialogTime();
					MusicPadSetting.getInstance().setHasNewVersion(false);
					jumpToMain(true);
				}else{
					MusicPadSetting.getInstance().setHasNewVersion(true);
					if(updateInfo.isUpdateOption()){
						boolean isCorrectTime = MusicPadSetting.getInstance().isShowUpdateDialogAgain();
						if(isCorrectTime){
							showUpdateDialog(updateInfo);
						}else{
							jumpToMain(true);
						}
					}else{
						showUpdateDialog(updateInfo);
					}
				}
			};
		}.execute();
	}
	
	private void jumpToMain(boolean isAnimation) {
		Intent intent = new Intent(LaunchActivity.this, FrameworkActivity.class);
		startActivity(intent);
		if(mOutSideUri != null){
			CommondReceiver.playLocal(this, mOutSideUri);
		}

		if (isAnimation) {
			overridePendingTransition(R.anim.show_fade_in_from_bottom,
					R.anim.show_fade_out_from_top);
			// After 550 ms the splash bitmap is released and isAppRunning is set, so a later
			// launch takes the no-splash path in onCreate.
			UiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mBackground != null) {
						mBackground.setImageBitmap(null);
					}
					BaseApplication.isAppRunning = true;
					finish();
				}
			}, DURATION_ANIMATION);
		} else {
			finish();
		}

	}
	
	private void showUpdateDialog(UpdateInfo updateInfo){
		// Auto starts never show the dialog and go straight to main.
		if(mIsAutoStart){
			jumpToMain(true);
			return;
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		// An existing fragment under the tag is reused as is, keeping its earlier arguments; only
		// a new one gets this updateInfo.
		UpdateFragment updateFragment = (UpdateFragment)getFragmentManager().findFragmentByTag("update_dialog");
		if(updateFragment == null){
			updateFragment = UpdateFragment.getInstance();
			Bundle bundle = new Bundle();
			bundle.putParcelable("args_update_info", updateInfo);
			updateFragment.setArguments(bundle);
		}
		
		transaction.add(updateFragment, "update_dialog");
		updateFragment.setCallback(new UpdateFragment.Callback() {
			
			@Override
			public void onOKClick() {
				jumpToMain(true);
			}
			
			@Override
			public void onDismiss() {
				jumpToMain(true);
			}
			
			@Override
			public void onCancelClick() {
				jumpToMain(true);
				// Only cancel is recorded in MusicPadSetting; OK and dismiss just leave for main.
				MusicPadSetting.getInstance().addCancelUpdateDialogTime();
			}
		});
		// commitAllowingStateLoss lets the dialog be added even after the activity state was
		// saved.
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
