/*
 * Wraps one android.media.MediaPlayer behind the IPlayer contract, sending playback, data-source
 * and audio calls straight to it. The lifecycle methods also write three local flags, and isIdle,
 * isPaused and isStop answer from those flags rather than from the platform player. Platform
 * callbacks come back into this same object and go to whichever listeners the setters last stored,
 * and each setter also hands its listener to BasePlayer. The playlist is built at construction,
 * and getSong reads its current file.
 */
package com.baidu.music.common.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baidu.music.common.audio.effect.IEffect;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.log.LogUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Audio-only adapter from android.media.MediaPlayer to IPlayer. It registers itself for all six
 * MediaPlayer callbacks and passes each one except onInfo, which is only logged, on to the IPlayer
 * listener stored below. Video-related
 * calls only log a warning and defer to BasePlayer.
 */
public abstract class MediaCorePlayer extends BasePlayer implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = QianQianCorePlayer.class.getSimpleName();
    // 创建底层
    private MediaPlayer mAudioPlayer = new MediaPlayer();
    // 添加播放器当前状态标识
    private boolean isIdle = false;// 是否为空闲状态
    /**
     * Only the lifecycle methods below write these flags, each after its platform call returns; at
     * most one of the three is true at a time, and all start false, so a fresh player reports
     * neither idle, paused nor stopped.
     */
    private boolean isPaused = false;// 是否为暂停状态
    private boolean isStop = false;// 是否为停止状态

    /**
     * Local copies that the platform callbacks read; a null entry turns the matching callback into
     * a no-op, and in onError it also makes the return value false.
     */
    private IPlayer.OnPlayerCompletionListener playerCompletionListener;
    private IPlayer.OnPlayerErrorListener playerErrorListener;
    private IPlayer.OnPlayerPrepareListener playerPrepareListener;
    private IPlayer.OnPlayerSeekListener playerSeekListener;
    private IPlayer.OnPlayerFlushListener playerFlushListener;

    private IEffect mEffect;
    private PlayList mPlayList;

    /**
     * The field initializer has already built mAudioPlayer, so initListener can register on it
     * here; initPlayList then gives getPlayList and getSong a non-null list.
     */
    public MediaCorePlayer() {
        initListener();
        initPlayList();
    }

    private void initPlayList() {
        mPlayList = new PlayList("");
    }

    /** 获取播放器 */
    public MediaPlayer getQianQianPlayer() {
        return mAudioPlayer;
    }

    /**
     * Routes all six platform callbacks to this object; MediaPlayer keeps one listener per kind,
     * so setting one directly on the returned player would replace this routing.
     */
    private void initListener() {
        mAudioPlayer.setOnBufferingUpdateListener(this);
        mAudioPlayer.setOnCompletionListener(this);
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnInfoListener(this);
        mAudioPlayer.setOnPreparedListener(this);
        mAudioPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * The listener goes both to BasePlayer and to the local field, and only the local copy is read
     * by the callback here; passing null stops forwarding.
     */
    @Override
    public void setOnPlayerCompletionListener(IPlayer.OnPlayerCompletionListener l) {
        super.setOnPlayerCompletionListener(l);
        playerCompletionListener = l;
    }

    @Override
    public void setOnPlayerErrorListener(IPlayer.OnPlayerErrorListener l) {
        super.setOnPlayerErrorListener(l);
        playerErrorListener = l;
    }

    @Override
    public void setOnPlayerPrepareListener(IPlayer.OnPlayerPrepareListener l) {
        super.setOnPlayerPrepareListener(l);
        playerPrepareListener = l;
    }

    @Override
    public void setOnPlayerSeekListener(IPlayer.OnPlayerSeekListener l) {
        super.setOnPlayerSeekListener(l);
        playerSeekListener = l;
    }

    @Override
    public void setOnPlayerFlushListener(IPlayer.OnPlayerFlushListener l) {
        super.setOnPlayerFlushListener(l);
        playerFlushListener = l;
    }

    /**
     * These getters return the local copies, which match what BasePlayer was last given through
     * the setters above.
     */
    public IPlayer.OnPlayerCompletionListener getPlayerCompletionListener() {
        return playerCompletionListener;
    }

    public IPlayer.OnPlayerErrorListener getPlayerErrorListener() {
        return playerErrorListener;
    }

    public IPlayer.OnPlayerPrepareListener getPlayerPrepareListener() {
        return playerPrepareListener;
    }

    public IPlayer.OnPlayerSeekListener getPlayerSeekListener() {
        return playerSeekListener;
    }

    public IPlayer.OnPlayerFlushListener getPlayerFlushListener() {
        return playerFlushListener;
    }

    @Override
    public IEffect getEffect() {
        return mEffect;
    }

    @Override
    public void setEffect(IEffect e) { //TODO... no realize
    }

    @Override
    public PlayList getPlayList() {
        return mPlayList;
    }

    @Override
    public void attachAuxEffect(int effectId) {
        super.attachAuxEffect(effectId);
    }

    @Override
    public int getAudioSessionId() {
        return mAudioPlayer.getAudioSessionId();
    }

    @Override
    public int getCurrentPosition() {
        return mAudioPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mAudioPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {// 暂不支持
        LogUtil.w(TAG, "Not support!");
        return super.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {// 暂不支持
        LogUtil.w(TAG, "Not support!");
        return super.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return mAudioPlayer.isLooping();
    }

    @Override
    public boolean isPlaying() {
        return mAudioPlayer.isPlaying();
    }

    /**
     * Answers from the flag, so a state change made through getQianQianPlayer() directly is not
     * reflected.
     */
    @Override
    public boolean isIdle() {
        return isIdle;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    /**
     * The flags change only after the platform call returns; if pause throws, the flags keep their
     * previous values.
     */
    @Override
    public void pause() {
        mAudioPlayer.pause();

        isIdle = false;
        isPaused = true;
        isStop = false;
    }

    /**
     * Marks the player idle as soon as preparation is requested, before onPrepared arrives, so
     * isIdle reads true both while preparing and after.
     */
    @Override
    public void prepareAsync() {
        mAudioPlayer.prepareAsync();

        isIdle = true;
        isPaused = false;
        isStop = false;
    }

    /**
     * Gives the same flag result as prepareAsync, but only once synchronous preparation succeeds;
     * an IOException or IllegalStateException leaves the flags as they were.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        mAudioPlayer.prepare();

        isIdle = true;
        isPaused = false;
        isStop = false;
    }

    /**
     * Clears all three flags, so a released player reads exactly like a newly built one.
     */
    @Override
    public void release() {
        mAudioPlayer.release();

        isIdle = false;
        isPaused = false;
        isStop = false;
    }

    /**
     * Reset is reported as idle, the same as after preparation.
     */
    @Override
    public void reset() {
        mAudioPlayer.reset();

        isIdle = true;
        isPaused = false;
        isStop = false;
    }

    /**
     * Leaves the flags untouched; the outcome arrives later through onSeekComplete.
     */
    @Override
    public void seekTo(int msec) {
        mAudioPlayer.seekTo(msec);
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        mAudioPlayer.setAudioSessionId(sessionId);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mAudioPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setAuxEffectSendLevel(float level) {
    }

    @Override
    public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException {
        mAudioPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        LogUtil.w(TAG, "Not support headers, default use setDataSource(Context context, Uri uri)");
        mAudioPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        mAudioPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IllegalArgumentException,
            IllegalStateException, IOException {
        mAudioPlayer.setDataSource(fd, offset, length);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException {
        mAudioPlayer.setDataSource(fd);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        super.setDisplay(sh);
        LogUtil.w(TAG, "Not support !");
    }

    @Override
    public void setLooping(boolean looping) {
        mAudioPlayer.setLooping(looping);
    }

    @Override
    public void setNextMediaPlayer(IPlayer next) {
        super.setNextMediaPlayer(next);
        LogUtil.w(TAG, "Not support !");
    }

    @Override
    public void setVideoScalingMode(int mode) {
        super.setVideoScalingMode(mode);
        LogUtil.w(TAG, "Not support !");
    }

    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
        LogUtil.w(TAG, "Not support !");
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mAudioPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mAudioPlayer.setWakeMode(context, mode);
    }

    /**
     * Clears all three flags, so playback itself can only be seen through isPlaying.
     */
    @Override
    public void start() {
        mAudioPlayer.start();

        isIdle = false;
        isPaused = false;
        isStop = false;
    }

    /**
     * The only method that sets isStop.
     */
    @Override
    public void stop() {
        mAudioPlayer.stop();

        isIdle = false;
        isPaused = false;
        isStop = true;
    }

    /**
     * Reports the position read back from the player at completion, not the msec value that was
     * passed to seekTo.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (playerSeekListener != null) {
            playerSeekListener.onSeeked(this, mediaPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (playerPrepareListener != null) {
            playerPrepareListener.onPrepared(this);
        }
    }

    /**
     * Returning false tells MediaPlayer the info event was not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        LogUtil.w(TAG, "onInfo what=" + what + " extra=" + extra);
        return false;
    }

    /**
     * With a listener set, the error is reported as handled; without one, returning false makes
     * MediaPlayer go on to call onCompletion, which forwards only if a completion listener is set.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (playerErrorListener != null) {
            playerErrorListener.onError(this, what, extra);
            return true;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playerCompletionListener != null) {
            playerCompletionListener.onCompletion(this);
        }
    }

    /**
     * Passes MediaPlayer's buffering percentage through unchanged.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (playerFlushListener != null) {
            playerFlushListener.onFlushed(this, percent);
        }
    }

    /**
     * Comes from the playlist, not from the data source given to the player, so the two differ if
     * setDataSource is called without updating the list.
     */
    @Override
    public PlayFile getSong() {
        return mPlayList.getPlayingFile();
    }
}
