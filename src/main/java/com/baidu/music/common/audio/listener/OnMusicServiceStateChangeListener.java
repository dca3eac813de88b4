/*
 * Callback reporting a music service's new state as an int code.
 */
package com.baidu.music.common.audio.listener;

import com.baidu.music.common.audio.core.MusicService;

public interface OnMusicServiceStateChangeListener {
    void onStateChanged(MusicService musicService, int state);
}
