/*
 * Callback fired when a music service changes play list, giving the service and the fromPlayList
 * argument.
 */
package com.baidu.music.common.audio.listener;

import com.baidu.music.common.audio.core.MusicService;
import com.baidu.music.common.audio.model.PlayList;

public interface OnMusicServicePlayListChangeListener {
    void onPlayListChanged(MusicService musicService, PlayList fromPlayList);
}
