/*
 * Implements flush by reporting a buffering update of 100.
 */
package com.baidu.music.common.audio.player;

public class LocalPlayer extends MediaCorePlayer {
    @Override
    public void flush() {
        onBufferingUpdate(getQianQianPlayer(), 100);
    }
}
