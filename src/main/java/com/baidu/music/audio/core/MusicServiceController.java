/*
 * A static facade that starts and binds MusicService and keeps the binder it returns. init must
 * come first because it stores the Context that every later call uses. sendMessage forwards to the
 * binder only once the connection has arrived and discards messages before then. destroy unbinds
 * and stops the service, while an unexpected disconnect tears down the playback handler.
 */
package com.baidu.music.audio.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import com.baidu.music.common.log.LogUtil;

public class MusicServiceController {
    protected static final String TAG = MusicServiceController.class.getSimpleName();

    /**
     * Set in onServiceConnected and cleared on disconnect or in destroy; null means no usable
     * connection.
     */
    private static MusicService.MusicBinder mBinder;

    private static Context mContext;

    private static ServiceConnection mMusicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "service connected!");
            // The cast holds only because MusicService.onBind returns its MusicBinder within the
            // same process.
            mBinder = (MusicService.MusicBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "service disconnected!");
            // Releases the handler thread and both players so the next getInstance builds fresh
            // ones.
            MusicServiceHandler.destroy();
            mBinder = null;
        }
    };

    /**
     * Returns null until the connection callback has run.
     */
    public static Service getService() {
        return mBinder != null ? mBinder.getService() : null;
    }

    /**
     * 
     * 功能描述: 初始化 <br>
     * 参数列表: @param context <br>
     * 返回值列表:void <br>
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "init");
        mContext = context;
        startService();
    }

    private static void startService() {
        LogUtil.d(TAG, "start service");
        // bindService with flags 0 does not create the service; startService creates it and the
        // pending binding then connects. The binder is still null until the callback runs, so a
        // second init before then binds again.
        if (mBinder == null) {
            Intent i = new Intent(mContext, MusicService.class);
            mContext.bindService(i, mMusicServiceConnection, 0);
            mContext.startService(i);
        }
    }

    public static void destroy() {
        LogUtil.d(TAG, "destroy");
        // If destroy runs before the connection arrives, nothing is unbound or stopped.
        if (mBinder != null) {
            mContext.unbindService(mMusicServiceConnection);
            mContext.stopService(new Intent(mContext, MusicService.class));
            mBinder = null;
        }
    }

    /**
     * 
     * 功能描述: 向播放器发送消息 <br>
     * 参数列表:@param message <br>
     * 返回值列表:void <br>
     */
    public static void sendMessage(Message message) {
        if (mBinder != null) {
            mBinder.sendMessage(message);
        }
    }
}
