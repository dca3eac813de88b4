/*
 * Holds one play-mode int, loaded and saved through the inherited fill and save calls.
 */
package com.baidu.music.common.preference;

public class PlayModeSetting extends Setting {

    private int mode;

    public int loadPlayMode() {
        fill("mode", this);
        return mode;
    }

    public void savePlayMode(int mode) {
        this.mode = mode;
        save("mode", this);
    }
}
