/*
 * Contract for the object that binds to the music service and relays commands to it. As an Android
 * ServiceConnection it receives the binding result. It also exposes playback commands, playlist
 * editing and paired set/remove methods for six listener kinds. BaseMusicServiceController
 * registers one bind callback and one controller, then adds its listeners in onBind and removes
 * them in onUnbind.
 */
package com.baidu.music.common.audio.core;

import android.content.ServiceConnection;
import android.os.Bundle;

import com.baidu.music.common.audio.controller.IMusicServiceController;
import com.baidu.music.common.audio.listener.OnMusicServiceErrorListener;
import com.baidu.music.common.audio.listener.OnMusicServiceFlushListener;
import com.baidu.music.common.audio.listener.OnMusicServicePlayListChangeListener;
import com.baidu.music.common.audio.listener.OnMusicServicePrepareListener;
import com.baidu.music.common.audio.listener.OnMusicServiceSeekToListener;
import com.baidu.music.common.audio.listener.OnMusicServiceStateChangeListener;
import com.baidu.music.common.audio.model.MusicServiceConstant;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.audio.model.Playable;
import com.baidu.music.common.audio.player.IPlayer;

public interface IMusicServiceConnection extends
        ServiceConnection, MusicServiceConstant {

    /**
     * The shown controller base class attaches its listeners in onBind and detaches them in
     * onUnbind, so its listener registration follows these calls.
     */
    interface OnBindCallBack {
        public void onBind();

        public void onUnbind();
    }

    public void bindMusicService(Bundle bundle);

    public void unbindMusicService();

    public void setOnBindCallBack(OnBindCallBack onBindCallBack);

    public MusicService getMusicService();

    /**
     * BaseMusicServiceController.createProxy passes its proxy here once, when the proxy is first
     * made.
     */
    public void setMusicServiceController(
            IMusicServiceController musicServiceController);

    public IMusicServiceController getMusicServiceController();

    public void initial(Playable playable);

    public void prepare();

    public void play();

    public void pause();

    public void stop();

    public void flush();

    public void release();

    public void seek(int toPos);

    public void quickForwardSearch();

    public void quickBackwardSearch();

    public PlayList getPlayList();

    public void changePlayList(PlayList playList);

    public void insert(int toIdx, PlayFile playFile);

    public void add(PlayFile playFile);

    public void delete(PlayFile playFile);

    public void next();

    public void previous();

    public int getMusicState();

    public void clear();
    
    public IPlayer getMusicPlayer();

    /**
     * Each set method has a remove counterpart for the same listener type.
     * BaseMusicServiceController passes the same proxy object to both halves of every pair.
     */
    public void setErrorListener(OnMusicServiceErrorListener listener);

    public void removeErrorListener(OnMusicServiceErrorListener listener);

    public void setFlushListener(OnMusicServiceFlushListener listener);

    public void removeFlushListener(OnMusicServiceFlushListener listener);

    public void setPrepareListener(OnMusicServicePrepareListener listener);

    public void removePrepareListener(OnMusicServicePrepareListener listener);

    public void setSeekListener(OnMusicServiceSeekToListener listener);

    public void removeSeekListener(OnMusicServiceSeekToListener listener);

    public void setStateChangeListener(OnMusicServiceStateChangeListener listener);

    public void removeStateChangeListener(OnMusicServiceStateChangeListener listener);

    public void setPlayListChangeListener(OnMusicServicePlayListChangeListener listener);

    public void removePlayListChangeListener(OnMusicServicePlayListChangeListener listener);

}
