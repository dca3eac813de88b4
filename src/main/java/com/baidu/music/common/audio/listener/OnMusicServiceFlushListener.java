/*
 * Callback reporting a music service's flush progress as a percent value.
 */
package com.baidu.music.common.audio.listener;

import com.baidu.music.common.audio.core.MusicService;

public interface OnMusicServiceFlushListener {
    void onFlushed(MusicService musicService, int percent);
}
