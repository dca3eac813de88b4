/*
 * Callback telling that a music service finished a seek, with the position in ms.
 */
package com.baidu.music.common.audio.listener;

import com.baidu.music.common.audio.core.MusicService;

public interface OnMusicServiceSeekToListener {
    void onSeeked(MusicService musicService, int ms);
}
