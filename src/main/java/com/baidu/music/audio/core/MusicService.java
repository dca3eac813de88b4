/*
 * An Android service that hosts playback and routes commands to it. onCreate registers the
 * controller's receiver for the two alarm actions, an SD-card callback, and the media-button and
 * headset receivers. onDestroy unregisters the same set and then tears down the shared
 * MusicServiceHandler. Clients bind to get a MusicBinder, and its sendMessage passes each Message
 * to that handler. The handler runs the message on its own thread, so callers never wait on the
 * players.
 */
package com.baidu.music.audio.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.common.R;
import com.baidu.music.common.audio.core.MediaButtonIntentReceiver;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.SdcardReceiver;
import com.baidu.music.common.utils.ToastUtil;

public class MusicService extends Service {
    private static final String TAG = MusicService.class.getSimpleName();

    private final MusicBinder binder = new MusicBinder();

    /**
     * Taken when the service object is constructed. getInstance builds the HandlerThread and both
     * players the first time, and again after MusicServiceHandler.destroy() has cleared the
     * singleton.
     */
    private MusicServiceHandler handler = MusicServiceHandler.getInstance();

    private SdcardReceiver mSdcardReceiver = new SdcardReceiver();
    public static final String ALARM_ALERT = "com.android.deskclock.ALARM_ALERT";
    public static final String ALARM_DONE = "com.android.deskclock.ALARM_DONE";

    /**
     * On unmount, playback is stopped through the controller and a toast is shown; the mounted
     * event does nothing.
     */
    private SdcardReceiver.Callback callback = new SdcardReceiver.Callback() {
        @Override
        public void onUnmounted() {
            AudioPlayController.stop();
            ToastUtil.showShortToast(R.string.common_sdcard_unmounted);
        }

        @Override
        public void onMounted() {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(ALARM_ALERT);
        commandFilter.addAction(ALARM_DONE);
        // The receiver object must be the same one passed to unregisterReceiver in onDestroy, so
        // both calls fetch it from AudioPlayController.
        registerReceiver(AudioPlayController.getBroadcaseReceiver(), commandFilter);
        mSdcardReceiver.register(this, callback);
        // 注册线控事件监听
        MediaButtonIntentReceiver.regMediaBtnEventReceiver(getApplicationContext());
        // 注册耳机插拔事件监听
        MediaButtonIntentReceiver.regHeadsetReceiver(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayController.unregisterAudioFocusListener();
        unregisterReceiver(AudioPlayController.getBroadcaseReceiver());
        mSdcardReceiver.unRegister(this);
        // 注销线控事件监听
        MediaButtonIntentReceiver.unRegMediaBtnEventReceiver(getApplicationContext());
        // 注销耳机插拔事件监听
        MediaButtonIntentReceiver.unRegHeadsetReceiver(getApplicationContext());
        // Quits the playback thread and releases both players that construction made.
        MusicServiceHandler.destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The message is only queued here. handleMessage runs later on the handler's looper thread,
     * not on the caller's thread.
     */
    public void sendMessage(Message msg) {
        LogUtil.d(TAG, "sendMessage msg : " + msg.what);
        handler.sendMessage(msg);
    }

    /**
     * Local binder handed out by onBind. Clients in the same process cast the IBinder to this
     * type, and getService is package-private.
     */
    public class MusicBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }

        public void sendMessage(Message message) {
            MusicService.this.sendMessage(message);
        }
    }
}
