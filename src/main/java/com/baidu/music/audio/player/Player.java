/*
 * Common base for audio players that holds an AudioPlayer and the listeners, while subclasses
 * supply start, pause, release, seek and position. Position reporting is a self-repeating Handler
 * message: startRetrievePosition() posts it, each tick passes position() to the PlayListener and
 * re-posts after 1000 ms, and stopRetrievePosition() ends the chain. reset() and stop() swallow
 * IllegalStateException, so they may be called in any player state.
 */
package com.baidu.music.audio.player;

import android.os.Handler;
import android.os.Message;

import com.baidu.music.common.audio.player.BufferEntry;
import com.baidu.util.audiocore.AudioPlayer;

/**
 * Define some common behavior for audio player: start, pause, seek, stop,
 * reset, release and periodic position updates.
 * 
 *
 */
public abstract class Player {
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_PAUSE = 2;
    public static final int PLAYER_STATE_STOP = 3;
    public static final int PLAYER_STATE_COMPLETE = 4;
    public static final int PLAYER_STATE_URL_FAIL = 5;

    protected static final int USER_ACTION_NONE = 0;
    protected static final int USER_ACTION_PLAY = 1;
    protected static final int USER_ACTION_PAUSE = 2;
    protected static final int USER_ACTION_STOP = 3;

    private static final int MSG_RETRIEVE_POSITION = 0;

    /**
     * Delay between position ticks, in milliseconds.
     */
    private static final int RETRIEVE_POSITION_INTERVAL = 1000;

    /**
     * Protected and not final, so subclasses may swap in a new instance.
     */
    protected AudioPlayer mAudioPlayer = new AudioPlayer();

    protected PlayListener mPlayListener;

    protected OnCompleteListener mOnCompleteListener;

    public void setOnPlayListener(PlayListener listener) {
        this.mPlayListener = listener;
    }

    /**
     * Starts true, so no ticks run until startRetrievePosition() is called.
     */
    private boolean mRetrievePositionStoped = true;

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * Player, and position() is called on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Player.MSG_RETRIEVE_POSITION:
                    getPosition();
                    // Each tick queues the next one. Only stopRetrievePosition() ends the chain,
                    // by setting the stopped flag and removing the pending message.
                    if (!mRetrievePositionStoped)
                        handler.sendEmptyMessageDelayed(Player.MSG_RETRIEVE_POSITION,
                                RETRIEVE_POSITION_INTERVAL);
                    break;
            }
        };
    };

    protected void startRetrievePosition() {
        mRetrievePositionStoped = false;
        // The first tick runs without delay; later ones are queued by the handler itself.
        handler.sendEmptyMessage(MSG_RETRIEVE_POSITION);
    }

    private void getPosition() {
        // Whatever position() returns, including a negative error value, is passed on unchanged.
        int position = position();
        if (null != mPlayListener)
            mPlayListener.onPositionUpdate(position);
        if (mRetrievePositionStoped)
            return;
    }

    protected void stopRetrievePosition() {
        mRetrievePositionStoped = true;
        // The flag stops a tick already running from re-posting, and removeMessages drops the one
        // already queued.
        handler.removeMessages(MSG_RETRIEVE_POSITION);
    }

    public interface OnCompleteListener {
        void onCompletion();
    }

    public interface PlayListener {
        /**
         * Status codes passed to onSave.
         */
        public static final int SAVE_STATUS_SUCCESS = 0;
        public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
        public static final int SAVE_STATUS_ERROR_FAIL = -2;

        void onGetDuration(int duration);

        void onPositionUpdate(int position);

        void onBufferingUpdate(BufferEntry bufferEntry);

        void onBufferingEnd();

        void onPrepared();

        void onStarted();

        void onStop();

        void onPaused();

        /** 音频播放异常 返回值： true表示 捕获了异常处理，不让Android系统处理; false表示 没有捕获，由Android系统弹出错误提示框 */
        boolean onError(int errorType);

        void onBlocked();

        void onSave(int status, String downloadUrl);

    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mOnCompleteListener = listener;
    }

    public AudioPlayer getAudioPlayer() {
        return mAudioPlayer;
    }

    public void removeOnPlayListener() {
        this.mPlayListener = null;
    }

    public void removeOnCompleteListener() {
        this.mOnCompleteListener = null;
    }

    protected void reset() {
        if (mAudioPlayer != null) {
            try {
                mAudioPlayer.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (mAudioPlayer != null) {
            try {
                mAudioPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void start();

    public abstract void pause();

    public abstract void release();

    public abstract int seek(int whereto);

    public abstract int position();
}
