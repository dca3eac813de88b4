/*
 * Binds to MusicService and forwards player and playlist calls to it once bound. bindMusicService
 * starts the bind, and onServiceConnected stores the service from its binder and fires the
 * OnBindCallBack. From then on each forwarding method calls straight through; before that, or
 * after a disconnect, they do nothing and the getters return null or 0. onServiceDisconnected
 * releases playback, stops the service and clears the reference. The controller field is only held
 * for callers and is never passed to the service.
 */
package com.baidu.music.common.audio.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.music.common.audio.controller.IMusicServiceController;
import com.baidu.music.common.audio.listener.OnMusicServiceErrorListener;
import com.baidu.music.common.audio.listener.OnMusicServiceFlushListener;
import com.baidu.music.common.audio.listener.OnMusicServicePlayListChangeListener;
import com.baidu.music.common.audio.listener.OnMusicServicePrepareListener;
import com.baidu.music.common.audio.listener.OnMusicServiceSeekToListener;
import com.baidu.music.common.audio.listener.OnMusicServiceStateChangeListener;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.audio.model.Playable;
import com.baidu.music.common.audio.player.IPlayer;
import com.baidu.music.common.log.LogUtil;

public class MusicServiceConnection implements IMusicServiceConnection {
	private static final String TAG = MusicServiceConnection.class.getSimpleName();
	/**
	 * Constant true, so log() writes every message at debug level.
	 */
	private static final boolean DEBUG_MODE = true;
	private Context mContext;
	private MusicService mService;
	private OnBindCallBack mOnBindCallBack;

	private IMusicServiceController mController;

	/**
	 * True from the first bindService call until unbindMusicService; it decides whether a later
	 * bindMusicService binds again or only delivers extras.
	 */
	private boolean binded;

	public MusicServiceConnection(Context context) {
		mContext = context;
	}

	@Override
	public void setOnBindCallBack(OnBindCallBack call) {
		mOnBindCallBack = call;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log("...onServiceConnected");
		// The binder is cast to MusicService.MusicBinder, which works only when the service runs
		// in this process and returns that binder type.
		mService = ((MusicService.MusicBinder) service).getService();
		log("binded and got it! .....");
		if (mOnBindCallBack != null) {
			mOnBindCallBack.onBind();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log("...onServiceDisconnected");
		if (mOnBindCallBack != null) {
			mOnBindCallBack.onUnbind();
		}
		// Only a playing service is released before stopSelf; a paused or stopped one goes
		// straight to stopSelf. Nulling the reference afterward makes every forwarding call a
		// no-op until the next connect.
		if (mService.isPlaying()) {
			mService.release();
		}
		mService.stopSelf();
		mService = null;
	}

	@Override
	public void bindMusicService(Bundle param) {
		log("bindMusicService .....");
		Intent intent = new Intent(mContext, MusicService.class);
		if (param != null) {
			intent.putExtras(param);
		}
		// Once bound, a repeat call sends the bundle through startService instead, so the running
		// service gets the new extras without a second binding. For example, two calls with
		// bundles A and B cause one bindService with A and one startService with B.
		if (binded) {
			log("just send bundle to service");
			mContext.startService(intent);
		} else {
			log("real bind service");
			// BIND_AUTO_CREATE creates the service if it is not running; BIND_ABOVE_CLIENT and
			// BIND_IMPORTANT raise the priority the system gives the service's process relative to
			// this client.
			mContext.bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
			binded = true;
		}
	}

	@Override
	public void unbindMusicService() {
		if (binded) {
			log("unbindMusicService! .....");
			// Only the flag is reset here; mService keeps its reference, because only
			// onServiceDisconnected clears it.
			mContext.unbindService(this);
			binded = false;
		}
	}

	@Override
	public MusicService getMusicService() {
		return mService;
	}

	@Override
	public IPlayer getMusicPlayer() {
		return mService != null ? mService.getMusicPlayer() : null;
	}

	@Override
	public int getMusicState() {
		// Returns 0 while unbound, which callers cannot tell apart from a bound service that
		// reports state 0.
		return mService != null ? mService.getMusicState() : 0;
	}

	@Override
	public PlayList getPlayList() {
		return mService != null ? mService.getPlayList() : null;
	}

	@Override
	public void initial(Playable playable) {
		if (mService != null) {
			mService.initial(playable);
		}
	}

	@Override
	public void prepare() {
		if (mService != null) {
			mService.prepare();
		}
	}

	@Override
	public void flush() {
		if (mService != null) {
			mService.flush();
		}
	}

	@Override
	public void play() {
		if (mService != null) {
			mService.play();
		}
	}

	@Override
	public void pause() {
		if (mService != null) {
			mService.pause();
		}
	}

	@Override
	public void stop() {
		if (mService != null) {
			mService.stop();
		}
	}

	@Override
	public void next() {
		if (mService != null) {
			mService.next();
		}
	}

	@Override
	public void previous() {
		if (mService != null) {
			mService.previous();
		}
	}

	@Override
	public void seek(int msec) {
		if (mService != null) {
			mService.seek(msec);
		}
	}

	@Override
	public void quickForwardSearch() {
		if (mService != null) {
			mService.quickForwardSearch();
		}
	}

	@Override
	public void quickBackwardSearch() {
		if (mService != null) {
			mService.quickBackwardSearch();
		}
	}

	@Override
	public void release() {
		if (mService != null) {
			mService.release();
		}
	}

	@Override
	public void changePlayList(PlayList playlist) {
		if (mService != null) {
			mService.changePlayList(playlist);
		}
	}

	@Override
	public void add(PlayFile pf) {
		if (mService != null) {
			mService.add(pf);
		}
	}

	@Override
	public void delete(PlayFile pf) {
		if (mService != null) {
			mService.delete(pf);
		}
	}

	@Override
	public void insert(int index, PlayFile pf) {
		if (mService != null) {
			mService.insert(index, pf);
		}
	}

	@Override
	public void clear() {
		if (mService != null) {
			mService.clear();
		}
	}

	/**
	 * The listener goes to the service's add method. If this is called before binding, the
	 * listener is dropped rather than kept for later, so listeners must be set after onBind fires.
	 */
	@Override
	public void setPlayListChangeListener(OnMusicServicePlayListChangeListener listener) {
		if (mService != null) {
			mService.addPlayListChangeListener(listener);
		}
	}

	@Override
	public void removePlayListChangeListener(OnMusicServicePlayListChangeListener listener) {
		if (mService != null) {
			mService.removePlayListChangeListener(listener);
		}
	}

	@Override
	public void setErrorListener(OnMusicServiceErrorListener listener) {
		if (mService != null) {
			mService.addErrorListener(listener);
		}
	}

	@Override
	public void removeErrorListener(OnMusicServiceErrorListener listener) {
		if (mService != null) {
			mService.removeErrorListener(listener);
		}

	}

	@Override
	public void setFlushListener(OnMusicServiceFlushListener listener) {
		if (mService != null) {
			mService.addFlushListener(listener);
		}
	}

	@Override
	public void removeFlushListener(OnMusicServiceFlushListener listener) {
		if (mService != null) {
			mService.removeFlushListener(listener);
		}
	}

	@Override
	public void setPrepareListener(OnMusicServicePrepareListener listener) {
		if (mService != null) {
			mService.addPrepareListener(listener);
		}
	}

	@Override
	public void removePrepareListener(OnMusicServicePrepareListener listener) {
		if (mService != null) {
			mService.removePrepareListener(listener);
		}
	}

	@Override
	public void setStateChangeListener(OnMusicServiceStateChangeListener listener) {
		if (mService != null) {
			mService.addStateChangeListener(listener);
		}
	}

	@Override
	public void removeStateChangeListener(OnMusicServiceStateChangeListener listener) {
		if (mService != null) {
			mService.removeStateChangeListener(listener);
		}
	}

	@Override
	public void setSeekListener(OnMusicServiceSeekToListener listener) {
		if (mService != null) {
			mService.addSeekListener(listener);
		}
	}

	@Override
	public void removeSeekListener(OnMusicServiceSeekToListener listener) {
		if (mService != null) {
			mService.removeSeekListener(listener);
		}
	}

	@Override
	public IMusicServiceController getMusicServiceController() {
		return mController;
	}

	/**
	 * Stored only for getMusicServiceController; nothing in this class uses it.
	 */
	@Override
	public void setMusicServiceController(IMusicServiceController controller) {
		mController = controller;
	}

	void log(String msg) {
		if (DEBUG_MODE) {
			LogUtil.d(TAG, "[audiocore] " + msg);
		}
	}
}
