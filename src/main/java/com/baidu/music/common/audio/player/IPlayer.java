/*
 * Defines the player contract for the audio code: the lifecycle of Android's MediaPlayer (set a
 * data source, prepare, start, pause, seek, stop, reset, release) plus idle, paused and stopped
 * queries, an attached IEffect, the current PlayFile and PlayList, and flush. Events come back
 * through the five nested listener interfaces, each of which is handed the reporting player.
 */
package com.baidu.music.common.audio.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baidu.music.common.audio.effect.IEffect;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public interface IPlayer {
    
    public static interface OnPlayerCompletionListener {
        void onCompletion(IPlayer player);
    }

    public static interface OnPlayerErrorListener {
        void onError(IPlayer player, int what, int extra);
    }
    
    public static interface OnPlayerPrepareListener {
        void onPrepared(IPlayer player);
    }

    public static interface OnPlayerSeekListener {
        void onSeeked(IPlayer player, int position);
    }

    public static interface OnPlayerFlushListener {
        void onFlushed(IPlayer player, int percent);
    }
    
    void attachAuxEffect(int effectId);
    
    int getAudioSessionId();
    
    int getCurrentPosition();
    
    int getDuration();
    
    int getVideoHeight();
    
    int getVideoWidth();
    
    boolean isLooping();
    
    boolean isPlaying();
    
    boolean isIdle();
    
    boolean isPaused();
    
    boolean isStop();
    
    void pause();
    
    void prepareAsync();
    
    void prepare() throws IllegalStateException, IOException;
    
    void release();
    
    void reset();
    
    void seekTo(int msec);
    
    void setAudioSessionId(int sessionId);
    
    void setAudioStreamType(int streamtype);
    
    void setAuxEffectSendLevel(float level);
    
    /**
     * The file descriptor overloads take either the whole file or only length bytes starting at
     * offset.
     */
    void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException;
    
    void setDataSource(FileDescriptor fd, long offset, long length) throws IllegalArgumentException, IllegalStateException, IOException;
    
    void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException;
    
    void setDataSource(Context context, Uri uri) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
    
    /**
     * This URI overload also passes request headers as a name-to-value map.
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
    
    void setDisplay(SurfaceHolder sh);
    
    void setLooping(boolean looping);
    
    /**
     * Takes another IPlayer rather than a platform MediaPlayer, so chaining works between
     * implementations of this interface.
     */
    void setNextMediaPlayer(IPlayer next);
    
    void setVideoScalingMode(int mode);

    void setSurface(Surface surface);
    
    void setVolume(float leftVolume, float rightVolume);
    
    void setWakeMode(Context context, int mode);
    
    void start();
    
    void stop();
    
    /**
     * Each setter takes one listener; BasePlayer stores none of them.
     */
    void setOnPlayerCompletionListener(OnPlayerCompletionListener listener);
    
    void setOnPlayerErrorListener(OnPlayerErrorListener listener);
    
    void setOnPlayerPrepareListener(OnPlayerPrepareListener listener);
    
    void setOnPlayerSeekListener(OnPlayerSeekListener listener);
    
    void setOnPlayerFlushListener(OnPlayerFlushListener listener);
    
    void setEffect(IEffect effect);
    
    IEffect getEffect();
    
    PlayFile getSong();
    
    PlayList getPlayList();
    
    /**
     * BasePlayer leaves this and getSong unimplemented, so each concrete player supplies them;
     * LocalPlayer implements it as a buffering update of 100.
     */
    void flush();
}
