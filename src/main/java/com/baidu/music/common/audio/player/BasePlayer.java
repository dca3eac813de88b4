/*
 * Gives IPlayer a base in which each implemented method does nothing: queries answer 0, false or
 * null, and commands, data-source setters, the effect setter and the listener setters are ignored.
 * Subclasses override just the calls their engine supports and must still supply getSong and
 * flush, which stay abstract. The log helper writes debug lines tagged with the concrete subclass
 * name.
 */
package com.baidu.music.common.audio.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baidu.music.common.audio.effect.IEffect;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.log.LogUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public abstract class BasePlayer implements IPlayer {
    /**
     * getClass() runs on the actual object, so log lines carry the subclass name, such as
     * LocalPlayer, rather than BasePlayer.
     */
    private final String TAG = getClass().getSimpleName();
    
    /**
     * A compile-time constant; while it is true, every log call goes out through LogUtil.d.
     */
    private final static boolean DEBUG_MODE = true;

    @Override
    public void attachAuxEffect(int effectId) {
        
    }
    
    /**
     * Reports 0 until a subclass overrides it, as do the other numeric queries below.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }
    
    @Override
    public int getCurrentPosition() {
        return 0;
    }
    
    @Override
    public int getDuration() {
        return 0;
    }
    
    @Override
    public int getVideoHeight() {
        return 0;
    }
    
    @Override
    public int getVideoWidth() {
        return 0;
    }
    
    @Override
    public boolean isLooping() {
        return false;
    }
    
    /**
     * Every state query answers false, so a player that overrides none of them counts as neither
     * idle, playing, paused nor stopped.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }
    
    @Override
    public boolean isIdle() {
        return false;
    }
    
    @Override
    public boolean isPaused() {
        return false;
    }
    
    @Override
    public boolean isStop() {
        return false;
    }
    
    @Override
    public void pause() {
    }
    
    @Override
    public void prepareAsync() {
    }
    
    /**
     * Declares the checked IOException but throws nothing here, which lets subclasses that do I/O
     * throw it.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
    }
    
    @Override
    public void release() {
    }
    
    @Override
    public void reset() {
    }
    
    @Override
    public void seekTo(int msec) {
    }
    
    @Override
    public void setAudioSessionId(int sessionId) {
    }
    
    @Override
    public void setAudioStreamType(int streamtype) {
    }
    
    @Override
    public void setAuxEffectSendLevel(float level) {
    }
    
    /**
     * Each setDataSource overload accepts and discards its source, so a subclass that plays
     * anything must override the overload its callers use.
     */
    @Override
    public void setDataSource(FileDescriptor fd)
            throws IllegalArgumentException, IllegalStateException, IOException {
    }
    
    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IllegalArgumentException, IllegalStateException, IOException {
    }

    @Override
    public void setDataSource(String path) throws IllegalArgumentException,
            IllegalStateException, IOException {
    }

    @Override
    public void setDataSource(Context context, Uri uri)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
    }

    @Override
    public void setDataSource(Context context, Uri uri,
            Map<String, String> headers) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
    }
    
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }
    
    @Override
    public void setLooping(boolean looping) {
    }
    
    @Override
    public void setNextMediaPlayer(IPlayer next) {
    }
    
    @Override
    public void setVideoScalingMode(int mode) {
    }

    @Override
    public void setSurface(Surface surface) {
    }
    
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }
    
    @Override
    public void setWakeMode(Context context, int mode) {
    }
    
    @Override
    public void start() {
    }
    
    @Override
    public void stop() {
    }
    
    /**
     * The listener setters keep no reference, so no completion, error, prepare, seek or flush
     * callback is delivered unless a subclass overrides them.
     */
    @Override
    public void setOnPlayerCompletionListener(
            OnPlayerCompletionListener listener) {

    }

    @Override
    public void setOnPlayerErrorListener(OnPlayerErrorListener listener) {

    }

    @Override
    public void setOnPlayerPrepareListener(OnPlayerPrepareListener listener) {

    }

    @Override
    public void setOnPlayerSeekListener(OnPlayerSeekListener listener) {

    }

    @Override
    public void setOnPlayerFlushListener(OnPlayerFlushListener listener) {

    }
    
    @Override
    public void setEffect(IEffect effect) {
    }
    
    /**
     * Returns null even after setEffect, since setEffect stores nothing.
     */
    @Override
    public IEffect getEffect() {
        return null;
    }
    
    @Override
    public PlayList getPlayList() {
        return null;
    }
    
    /**
     * Prefixes each message with [audiocore] and writes it at debug level under TAG.
     */
    protected void log(String msg) {
        if (DEBUG_MODE) {
            LogUtil.d(TAG, "[audiocore]" + msg);
        }
    }
}
