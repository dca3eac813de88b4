/*
 * Ordering modes switched on by PlayList's nextIndex and previousIndex; setPlayMode changes a
 * constant's int code for every user.
 */
package com.baidu.music.common.audio.model;

public enum PlayMode {
    RANDOM(0),
    ORDER(1),
    SINGLE(2),
    LOOP(3);
    
    private int mPlayMode;

    private PlayMode(int mode) {
       this.mPlayMode = mode;
    }
    
    public int getPlayMode() {
        return this.mPlayMode;
    }
    
    public void setPlayMode(int mode) {
        this.mPlayMode = mode;
    }
}
