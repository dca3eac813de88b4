/*
 * Serializes audio-focus requests for the whole process through one lazily created instance that
 * holds the system AudioManager. requestAudioFocus asks for lasting music-stream focus up to three
 * times, sleeping 500 ms after each refusal, and abandonAudioFocus gives it back. Both lock on the
 * class object, the same monitor the static synchronized getInstance uses, so they never overlap
 * with each other or with instance creation.
 */
package com.baidu.music.audio.audiofocus;

import android.app.Service;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;

/**
 * 互斥的AudioFocus请求：请求系统的AudioFocus，未获得时重试，最多请求requestAudioFocusCount次。
 */
public class MutexAudioLock {
    private static final String TAG = "MutexAudioLock";
    // 最多请求audioFocus的次数
    private final int requestAudioFocusCount = 3;
    private static MutexAudioLock instance;
    // 设备共用的AudioManager
    private AudioManager mAudioManager;

    /**
     * 隐藏构造函数，实力化时进行AudioManager的初始化
     */
    private MutexAudioLock() {
        mAudioManager = (AudioManager) BaseApplication.getAppContext().getSystemService(Service.AUDIO_SERVICE);
    }

    /**
     * 全局单例
     */
    public synchronized static MutexAudioLock getInstance() {
        if (instance == null)
            instance = new MutexAudioLock();
        return instance;
    }

    /**
     * 请求独占AudioFocus，未获得时每隔500毫秒重试
     * 
     * @return true则说明获得独占
     */
    public boolean requestAudioFocus(OnAudioFocusChangeListener l) {
    	synchronized ( MutexAudioLock.class ) {
    		int count = 0;
    		// Trace on constant refusal: count 0, 1 and 2 each make a request and then sleep,
    		// count reaches 3 and the loop breaks, so the caller waits about 1.5 s on the class
    		// lock before getting false.
    		do {
    			LogUtil.d(TAG, "in MutexAudioLock  requestAudioFocus count =  " + count);
    			try {
    				int state = mAudioManager.requestAudioFocus(l, AudioManager.STREAM_MUSIC,
    						AudioManager.AUDIOFOCUS_GAIN);
    				if (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
    					return true;
    				}
    				Thread.sleep(500);
    			} catch (Exception e) {
    				// Any exception, including an interrupt during the sleep, is logged and still
    				// counts as one attempt.
    				LogUtil.d(TAG, "in MutexAudioLock  requestAudioFocus error");
    				e.printStackTrace();
    			}

    			count++;
    			if (count >= requestAudioFocusCount) {
    				break;
    			}
    		} while (true);
    		return false;
    	}
    }

    /**
     * 放弃锁
     */
    public void abandonAudioFocus(OnAudioFocusChangeListener l) {
    	LogUtil.d(TAG, "in MutexAudioLock  abandonAudioFocus ");
    	synchronized (MutexAudioLock.class ) {
    		try {
    				mAudioManager.abandonAudioFocus(l);
    		} catch(Exception e) {
    			LogUtil.d(TAG, "in MutexAudioLock  abandonAudioFocus  error");
    			e.printStackTrace();
    		}
    	}
    }
}
