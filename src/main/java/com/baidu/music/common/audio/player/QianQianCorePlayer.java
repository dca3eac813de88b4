/*
 * Adapts the AudioPlayer class from com.baidu.util.audiocore to the IPlayer contract, forwarding
 * playback, data-source and callback traffic the same way as MediaCorePlayer but without local
 * state flags. It also maps effect settings onto the engine: setEffect copies balance, bass,
 * per-band EQ, EQ levels and surround from an IEffect, attachAuxEffect picks an EQ preset by
 * index, and setAuxEffectSendLevel gives every EQ band one gain. Engine callbacks come back into
 * this object and go to the stored listeners, while onInfo is only logged. Video calls log a
 * warning and defer to BasePlayer.
 */
package com.baidu.music.common.audio.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baidu.music.common.audio.effect.IEffect;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.log.LogUtil;
import com.baidu.util.audiocore.AudioPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Implements all six AudioPlayer callback interfaces so that initListener can register this one
 * object for each of them.
 */
public abstract class QianQianCorePlayer extends BasePlayer implements
        AudioPlayer.OnBufferingUpdateListener, AudioPlayer.OnCompletionListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnInfoListener, AudioPlayer.OnPreparedListener,
        AudioPlayer.OnSeekCompleteListener {
    private static final String TAG = QianQianCorePlayer.class.getSimpleName();
    // 创建底层对象
    private AudioPlayer mAudioPlayer;

    /**
     * Local listener copies that the engine callbacks read; a null entry skips forwarding, and in
     * onError it also makes the return value false.
     */
    private IPlayer.OnPlayerCompletionListener playerCompletionListener;
    private IPlayer.OnPlayerErrorListener playerErrorListener;
    private IPlayer.OnPlayerPrepareListener playerPrepareListener;
    private IPlayer.OnPlayerSeekListener playerSeekListener;
    private IPlayer.OnPlayerFlushListener playerFlushListener;

    private IEffect mEffect;
    private PlayList mPlayList;

    public QianQianCorePlayer() {
        log("QianQianCorePlayer constructor");
        // Built in the constructor after the log call; this one engine serves the object's whole
        // life, and release does not replace it.
        mAudioPlayer = new AudioPlayer();
        initListener();
        initPlayList();
    }

    private void initPlayList() {
        mPlayList = new PlayList("");
    }

    /** 获取播放器 */
    public AudioPlayer getQianQianPlayer() {
        return mAudioPlayer;
    }

    private void initListener() {
        mAudioPlayer.setOnBufferingUpdateListener(this);
        mAudioPlayer.setOnCompletionListener(this);
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnInfoListener(this);
        mAudioPlayer.setOnPreparedListener(this);
        mAudioPlayer.setOnSeekCompleteListener(this);
    }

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

    /**
     * Stores e first and then reads every value back from it, so a null e is stored and then
     * throws NullPointerException on the first read. Band levels are applied before setEQLevels,
     * so the array from getEQLevels is the last EQ setting made: with 5 bands, setEQBandLevel runs
     * for indices 0 to 4, then setEQLevels runs.
     */
    @Override
    public void setEffect(IEffect e) {
        mEffect = e;
        mAudioPlayer.setBalanceLevel(mEffect.getBalanceLevel());
        mAudioPlayer.setBassLevel(mEffect.getBassLevel());
        // The loop runs over the effect's own band count rather than the engine's.
        short qitem = mEffect.getEQNumberOfBands();
        for (short i = 0; i < qitem; i++) {
            mAudioPlayer.setEQBandLevel(i, mEffect.getEQBandLevel(i));
        }
        mAudioPlayer.setEQLevels(mEffect.getEQLevels());
        mAudioPlayer.setSurroundLevel(mEffect.getSurroundLevel());
    }

    @Override
    public PlayList getPlayList() {
        return mPlayList;
    }

    @Override
    public void attachAuxEffect(int effectId) {
        // BasePlayer receives the raw id before the narrowing and range check below.
        super.attachAuxEffect(effectId);
        // Narrowing keeps only the low 16 bits, so 3 and 65539 both select preset 3; a negative or
        // out-of-range index is ignored without any error.
        short preset = (short) effectId;
        short count = mAudioPlayer.getEQNumberOfPresets();
        if (preset >= 0 && preset < count) {
            mAudioPlayer.useEQPreset(preset);
        }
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
     * All three state queries depend only on isPlaying, so a player that is not playing reports
     * idle, paused and stopped at once, and a playing one reports none of them.
     */
    @Override
    public boolean isIdle() {
        return !mAudioPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return !mAudioPlayer.isPlaying();
    }

    @Override
    public boolean isStop() {
        return !mAudioPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mAudioPlayer.pause();
    }

    @Override
    public void prepareAsync() {
        mAudioPlayer.prepareAsync();
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        mAudioPlayer.prepare();
    }

    /**
     * There is no local state to clear, because the state queries above follow the engine
     * directly.
     */
    @Override
    public void release() {
        mAudioPlayer.release();
    }

    @Override
    public void reset() {
        mAudioPlayer.reset();
    }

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
        // BasePlayer receives the raw float before any conversion or range check.
        super.setAuxEffectSendLevel(level);

        // Float to short goes through int and then keeps the low 16 bits, so 300.7f becomes 300,
        // while 66000f wraps to 464 and passes the range test below.
        short sd = (short) level;
        // 设置均衡器的数值在-1500至1500之间
        if (sd > -1500 && sd < 1500) {
            // 获取整个均衡器波段的数量
            short bands = mAudioPlayer.getEQNumberOfBands();
            //创建一个整形数组，用来保存均衡器的增益值
            int[] levels = new int[bands];
            
            // Every band gets the same gain: with sd 300 and 5 bands, levels becomes {300, 300,
            // 300, 300, 300}. Values of ±1500 or beyond skip the update entirely because both
            // bounds are exclusive.
            for (int i = 0; i < levels.length; i++) {
                levels[i] = sd;
            }
            mAudioPlayer.setEQLevels(levels);
        }
    }

    @Override
    public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException {
        mAudioPlayer.setDataSource(path);
    }

    /**
     * The headers map is dropped and only context and uri reach the engine.
     */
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

    @Override
    public void start() {
        mAudioPlayer.start();
    }

    @Override
    public void stop() {
        mAudioPlayer.stop();
    }

    /**
     * Reports the position read from the callback's engine argument once the seek finishes, not
     * the value that was requested.
     */
    @Override
    public void onSeekComplete(AudioPlayer mp) {
        if (playerSeekListener != null) {
            playerSeekListener.onSeeked(this, mp.getCurrentPosition());
        }
    }

    @Override
    public void onPrepared(AudioPlayer mp) {
        if (playerPrepareListener != null) {
            playerPrepareListener.onPrepared(this);
        }
    }

    @Override
    public boolean onInfo(AudioPlayer mp, int what, int extra) {
        LogUtil.w(TAG, "onInfo what=" + what + " extra=" + extra);
        return false;
    }

    /**
     * Returns true only when a listener received the error.
     */
    @Override
    public boolean onError(AudioPlayer mp, int what, int extra) {
        if (playerErrorListener != null) {
            playerErrorListener.onError(this, what, extra);
            return true;
        }
        return false;
    }

    @Override
    public void onCompletion(AudioPlayer mp) {
        if (playerCompletionListener != null) {
            playerCompletionListener.onCompletion(this);
        }
    }

    /**
     * Passes the engine's buffering percentage through unchanged.
     */
    @Override
    public void onBufferingUpdate(AudioPlayer mp, int percent) {
        if (playerFlushListener != null) {
            playerFlushListener.onFlushed(this, percent);
        }
    }

    /**
     * Comes from the playlist, not from the data source given to the engine, so the two can differ
     * if the list is not kept in step.
     */
    @Override
    public PlayFile getSong() {
        return mPlayList.getPlayingFile();
    }
}
