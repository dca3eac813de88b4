/*
 * Callback telling that a music service has finished preparing.
 */
package com.baidu.music.common.audio.listener;

import com.baidu.music.common.audio.core.MusicService;

public interface OnMusicServicePrepareListener {
    void onPrepared(MusicService musicService);
}
