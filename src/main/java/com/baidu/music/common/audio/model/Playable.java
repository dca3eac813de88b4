/*
 * Describes one playable track: metadata, source (path, URI, file descriptor, size, bitrate,
 * quality), playback state, owning player and playlist, and release. PlayList also implements it,
 * answering each query from its current file, so a whole list can stand in for one track.
 */
package com.baidu.music.common.audio.model;

import android.net.Uri;

import com.baidu.music.common.audio.player.IPlayer;

import java.io.FileDescriptor;

public interface Playable {
    int getId();
    
    String getSongName();
    
    String getSingerName();
    
    String getAlbumName();
    
    int getDuration();
    
    int getCurrentPos();
    
    PlayMode getPlayMode();
    
    AudioLyric getLyric();
    
    IPlayer getMusicPlayer();
    
    PlayList getPlayList();
    
    PlayType getPlayerType();
    
    String getFilePath();
    
    long getFileSize();
    
    String getFileExtension();
    
    int getBitrate();
    
    Uri getFileUri();
    
    AudioQuality getQuality();
    
    int getPreloadSize();
    
    String getSingerImagePath();
    
    String getAlbumImagePath();
    
    int getEffect();
    
    FileDescriptor getFileDescriptor();
    
    void release();
}
