package com.baidu.music.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.baidu.music.common.log.LogStatistics;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.log.actions.StartLogAction;
import com.baidu.util.audiocore.AudioPlayer;

import java.io.IOException;

/**
 * Wrapper of AudioPlayer
 * 
 *
 */
public class LocalPlayer extends Player {

    private static final String TAG = "LocalPlayer";

    private boolean mIsInitialized = false;
    private boolean mHasError = false;
    /**
     * Set by seek() so that the start() it triggers is not counted as a new local play.
     */
    private boolean mIsSeekToStart;

    private Context mContext;
    
    /**
     * Interface definition of a callback to be invoked when playback start
     *success from a file or URL.
     * 
     */
    public interface OnPreparedListener {
        /**
         * Called when the async playback sart success
         */
        void onPrepared();
    }

    /**
     * Interface definition of a callback to be invoked indicating that
     * playback is complete.
     * 
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during
         * playback.
         */
        void onCompletion();
    }

    /**
     * Interface definition of a callback to be invoked indicating that an
     * error occurred during an asynchronous operation.
     * 
     */
    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    /**
     * Among these states, position() checks only STOPPED.
     */
    private int mStatus = NOT_STARTED;

    private static final int NOT_STARTED = 0;
    private static final int STOPPED = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;

    public LocalPlayer(Context context) {
        mContext = context;
        mAudioPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        action = (StartLogAction) new LogStatistics.LogActionBuilder<>().obtainLogAction("start");
    }

    public void setDataSource(final String path){
		try {
			// reset() clears mHasError and mIsInitialized before the new source is set.
			reset();
			// The prepared callback is cleared, so success here is visible only through
			// isInitialized().
			mAudioPlayer.setOnPreparedListener(null);
			mAudioPlayer.setOnCompletionListener(mOnCompletionListener);
			mAudioPlayer.setOnErrorListener(mOnErrorListener);
			// 设置播放源
			if (path.startsWith("content://")) {
				mAudioPlayer.setDataSource(mContext, Uri.parse(path));
			} else {
				mAudioPlayer.setDataSource(path);
			}
			mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mAudioPlayer.prepare();
		} catch (IOException e) {
			mIsInitialized = false;
			e.printStackTrace();
			return;
		} catch (IllegalArgumentException e) {
			mIsInitialized = false;
			e.printStackTrace();
			return;
		}
		mIsInitialized = true;
	}
    
    
    /**
     * prepare() runs synchronously on the calling thread. On success it reports the duration,
     * starts the once-per-second position polling, and then calls the prepared callback directly.
     * On IOException or IllegalArgumentException it returns early, and none of these steps happen.
     */
    public void setDataSourceAsync(final String path) {
		LogUtil.d(TAG, "+++setDataSourceAsync,path:" + path);
		try {
			reset();
			mAudioPlayer.setOnPreparedListener(null);
			mAudioPlayer.setOnCompletionListener(mOnCompletionListener);
			mAudioPlayer.setOnErrorListener(mOnErrorListener);
			// 设置播放源
			if (path.startsWith("content://")) {
				mAudioPlayer.setDataSource(mContext, Uri.parse(path));
			} else {
				mAudioPlayer.setDataSource(path);
			}
			mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mAudioPlayer.prepare();
			int duration = mAudioPlayer.getDuration();
			if (mPlayListener != null) {
				mPlayListener.onGetDuration(duration);
			}
			startRetrievePosition();
		} catch (IOException e) {
			mIsInitialized = false;
			e.printStackTrace();
			return;
		} catch (IllegalArgumentException e) {
			mIsInitialized = false;
			e.printStackTrace();
			return;
		}
		// Invoked directly, not registered, so this call is what sets mIsInitialized to true and
		// forwards onPrepared.
		if (mOnPreparedlistener != null) {
			mOnPreparedlistener.onPrepared(mAudioPlayer);
		}
	}

    
    StartLogAction action ;

    /**
     * {@link AudioPlayer.OnCompletionListener} callback used to notify
     * mOnCompleteListener
     */
    AudioPlayer.OnCompletionListener mOnCompletionListener = new AudioPlayer.OnCompletionListener() {

        public void onCompletion(AudioPlayer mp) {
            if (mOnCompleteListener != null) {
                mOnCompleteListener.onCompletion();
            }
        }
    };

    AudioPlayer.OnPreparedListener mOnPreparedlistener = new AudioPlayer.OnPreparedListener() {

		public void onPrepared(AudioPlayer mediaplayer) {
			mIsInitialized = true;
			if (mPlayListener != null) {
				mPlayListener.onPrepared();
			}
		}
	};

    /**
     * {@link AudioPlayer.OnErrorListener} callback used to notify
     * mPlayListener
     */
    AudioPlayer.OnErrorListener mOnErrorListener = new AudioPlayer.OnErrorListener() {

        // Any error sets mHasError, so duration(), position() and seek() return -1 until reset()
        // or a new data source.
        public boolean onError(AudioPlayer mp, int what, int extra) {
            mHasError = true;
            // Both branches release the player and replace it with a new, empty one. A new
            // setDataSource call is needed, and it also reattaches the completion and error
            // listeners.
            switch (what) {
                case 100:
                    // 释放并重建播放器
                    mIsInitialized = false;
                    mAudioPlayer.release();
                    mAudioPlayer = new AudioPlayer();
                    // The partial wake lock is set again on the new instance.
                    mAudioPlayer.setWakeMode(LocalPlayer.this.mContext, PowerManager.PARTIAL_WAKE_LOCK);
                    break;
                default:
                	mIsInitialized = false;
        	        mAudioPlayer.release();
        	        mAudioPlayer = new AudioPlayer();
        	        mAudioPlayer.setWakeMode(LocalPlayer.this.mContext, PowerManager.PARTIAL_WAKE_LOCK);
                	break;
            }
            // With no listener, true is returned, so the error counts as handled.
            return mPlayListener != null ? mPlayListener.onError(what) : true;
        }
    };

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.music.audio.player.Player#reset()
     */
    @Override
    public void reset() {
        mIsInitialized = false;
        mHasError = false;
        mAudioPlayer.reset();
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.music.audio.player.Player#start()
     */
    @Override
    public void start() {
        mAudioPlayer.start();
      
        //这里进行写统计日志
		if(action!=null){
			// Only a start() that did not come from seek() is counted in the play statistics.
			if(!mIsSeekToStart){
				action.increaseLocalPlayCount();
			}
		}
		mIsSeekToStart = false;
        mStatus = PLAYING;
        if (mPlayListener != null) {
            mPlayListener.onStarted();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.music.audio.player.Player#pause()
     */
    @Override
    public void pause() {
        mAudioPlayer.pause();
        mStatus = PAUSED;
        if (mPlayListener != null) {
            mPlayListener.onPaused();
        }
    }

    /**
     * Unlike start(), this does not change the play count. onStarted is sent only if the player
     * reports that it is playing.
     */
    public void resume() {
        mAudioPlayer.start();
        mStatus = PLAYING;
        if (mAudioPlayer.isPlaying() && mPlayListener != null) {
            mPlayListener.onStarted();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.music.audio.player.Player#stop()
     */
    @Override
    public void stop() {
        // Errors from stopping are ignored, so the STOPPED state and onStop are always delivered.
        try {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }
        } catch (Exception e) {
        }
        mStatus = STOPPED;
        if (mPlayListener != null) {
            mPlayListener.onStop();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.music.audio.player.Player#release()
     */
    @Override
    public void release() {
    	// stop() runs first, so listeners get onStop before the release.
    	stop();
        mAudioPlayer.release();
        mIsInitialized = false;
    }

    /**
     * same as class AudioPlayer
     * 
     * @throws IOException
     * @exception IllegalStateException if it is called in an invalid state
     * 
     * @see android.media.MediaPlayer#prepare()
     */
    public void prepare() throws IllegalStateException, IOException {
        if (mAudioPlayer != null)
            mAudioPlayer.prepare();
    }

    /**
     * same as class AudioPlayer
     * 
     * @throws IOException
     * @exception IllegalStateException if it is called in an invalid state
     * 
     * @see android.media.MediaPlayer#prepareAsync()
     */
    public void prepareAsync() throws IllegalStateException, IOException {
        if (mAudioPlayer != null)
            mAudioPlayer.prepareAsync();
    }

    /**
     * same as class AudioPlayer
     * 
     * @exception IllegalStateException if it is called in an invalid state
     * 
     * @see android.media.MediaPlayer#isPlaying()
     */
    public boolean isPlaying() {
        return mAudioPlayer.isPlaying();
    }

    /**
     * same as class AudioPlayer
     * 
     * @see android.media.MediaPlayer#getDuration()
     */
    public int duration() {
        // Returns -1 when an error is pending or the source is not prepared.
        if (!mHasError && isInitialized()) {

            int duration = mAudioPlayer.getDuration();
            return duration;
        } else
            return -1;
    }

    /**
     * same as class AudioPlayer
     * 
     * @see android.media.MediaPlayer#getCurrentPosition()
     */
    public int position() {
        // Returns -1 after an error and 0 once stopped, without querying the player.
        if (mHasError) {
            return -1;
        } else if (mStatus == STOPPED) {
            return 0;
        } else {
        	 int p = mAudioPlayer.getCurrentPosition();
        	return p;
        }
    }

    /**
     * same as class AudioPlayer
     * 
     * @exception IllegalStateException if it is called in an invalid state
     * 
     * @see android.media.MediaPlayer#seekTo(msec)
     */
    public int seek(int whereto) {
        // Returns -1 on error. Otherwise it returns the requested position and always resumes
        // playback through start(), even if the player was paused.
        if (mHasError) {
            whereto = -1;
        } else {
            mAudioPlayer.seekTo(whereto);
            
            mIsSeekToStart = true;
            start();
        }

        return whereto;
    }

    /**
     * same as class AudioPlayer
     * 
     * @see android.media.MediaPlayer#setVolume(float, float);
     */
    public void setVolume(float vol) {
        mAudioPlayer.setVolume(vol, vol);
    }

    /**
     * same as class AudioPlayer
     * 
     * @see android.media.MediaPlayer#getAudioSessionId();
     */
    public int getSessionId() {
        // 在低于9的版本中不支持此功能
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? mAudioPlayer.getAudioSessionId() : 0;
    }
}
