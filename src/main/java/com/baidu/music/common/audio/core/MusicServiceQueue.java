/*
 * Runs MusicService calls on a dedicated background thread and drives a periodic progress tick to
 * a UI handler. dispatchMethod wraps a method code, an object and a Bundle in a message.
 * InternalHandler then runs the matching service call in arrival order, so service work is
 * serialized on this thread. The service, UI handler, handler and tick time are static so the
 * static handler class can reach them, and a newly constructed queue replaces what an earlier one
 * set.
 */
package com.baidu.music.common.audio.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.music.common.audio.model.MusicServiceConstant;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.audio.model.Playable;

public class MusicServiceQueue extends HandlerThread implements MusicServiceConstant {
	private static InternalHandler mInternalHandler;
	private static MusicService mService;
	private boolean isRunning;
	private static Handler mUiHandler;
	private static final int INTERNAL_DELAY_TIME = 1000;
	private static long mStartTime;

	public MusicServiceQueue(String name, MusicService service, Handler uiHandler) {
		super(name);
		mService = service;
		mUiHandler = uiHandler;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		isRunning = true;
		mInternalHandler = new InternalHandler(getLooper());
		// Runs on the new thread before its loop starts. The tick is started only here, so once it
		// stops because playback is not active, only another startInternalLoopUpdate call restarts
		// it.
		startInternalLoopUpdate();
	}

	@Override
	public synchronized void start() {
		if (!isRunning) {
			super.start();
			// getLooper() waits for the new thread's looper, so dispatchMethod can follow at once.
			mInternalHandler = new InternalHandler(getLooper());
		}
	}

	/**
	 * Resets the reference time and posts one immediate tick; the tick keeps itself going only
	 * while a UI handler is set and the service is playing.
	 */
	public void startInternalLoopUpdate() {
		// 开始调用时间
		mStartTime = SystemClock.uptimeMillis();
		mInternalHandler.sendEmptyMessage(INTERNAL_LOOP);
	}

	/**
	 * mInternalHandler exists once start() has returned, so start() must have run first. Seek
	 * reads "param_seek_pos" and insert reads "param_insert_index" from param.
	 */
	public synchronized void dispatchMethod(int method, Object obj, Bundle param) {
		// msg.setData(null) is allowed because getData then returns an empty Bundle, so a seek or
		// insert sent without param reads position or index 0.
		Message msg = mInternalHandler.obtainMessage(method);
		msg.obj = obj;
		msg.setData(param);
		msg.sendToTarget();
	}

	private static class InternalHandler extends Handler {
		public InternalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case METHOD_INITIAL:
					Playable playfile = (Playable) msg.obj;
					mService.initial(playfile);
					break;
				case METHOD_PREPARE:
					mService.prepare();
					break;
				case METHOD_FLUSH:
					mService.flush();
					break;
				case METHOD_PLAY:
					mService.play();
					break;
				case METHOD_SEEK:
					int pos = bundle.getInt("param_seek_pos");
					mService.seek(pos);
					break;
				case METHOD_PAUSE:
					mService.pause();
					break;
				case METHOD_NEXT:
					mService.next();
					break;
				case METHOD_PREVIOUS:
					mService.previous();
					break;
				case METHOD_STOP:
					mService.stop();
					break;
				case METHOD_RELEASE:
					mService.release();
					break;
				case METHOD_ADD:
					PlayFile pfAdd = (PlayFile) msg.obj;
					mService.add(pfAdd);
					break;
				case METHOD_CHANGE_PLAYLIST:
					PlayList newPlayList = (PlayList) msg.obj;
					mService.changePlayList(newPlayList);
					break;
				case METHOD_DELETE:
					PlayFile pfDelete = (PlayFile) msg.obj;
					mService.delete(pfDelete);
					break;
				case METHOD_INSERT:
					PlayFile pf = (PlayFile) msg.obj;
					int index = bundle.getInt("param_insert_index");
					mService.insert(index, pf);
					break;
				case METHOD_CLEAR:
					mService.clear();
					break;
				case INTERNAL_LOOP:
					if (mUiHandler != null && mService.isPlaying()) {
						long _current = SystemClock.uptimeMillis();
						long between = _current - mStartTime;
						mStartTime = _current;
						// Example: started at t=0, the first tick sees 0 ms and reschedules for
						// t=1000. At t=1000 it sees 1000 ms, notifies the UI and posts an
						// immediate tick. That tick sees about 0 ms and waits until t=2000, which
						// gives about one UI message per second.
						if (between >= INTERNAL_DELAY_TIME) {
							mUiHandler.sendEmptyMessage(INTERNAL_LOOP);
							sendEmptyMessage(INTERNAL_LOOP);
						} else {
							sendEmptyMessageDelayed(INTERNAL_LOOP, INTERNAL_DELAY_TIME);
						}
					}
					break;
			}
		}
	}
}
