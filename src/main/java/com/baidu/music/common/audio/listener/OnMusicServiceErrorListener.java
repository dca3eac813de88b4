/*
 * Callback for music service errors, giving the service and two integer codes, what and extra.
 */
package com.baidu.music.common.audio.listener;

import com.baidu.music.common.audio.core.MusicService;

public interface OnMusicServiceErrorListener {
    void onError(MusicService musicService, int what, int extra);
}
