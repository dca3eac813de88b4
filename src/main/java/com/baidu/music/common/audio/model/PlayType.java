/*
 * Kinds of source a Playable reports from getPlayerType.
 */
package com.baidu.music.common.audio.model;

public enum PlayType {
    TYPE_AUDIO,
    TYPE_STREAM,
    TYPE_RADIO,
    TYPE_VADIO
}
