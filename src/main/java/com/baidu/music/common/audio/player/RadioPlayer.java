package com.baidu.music.common.audio.player;

/**
 * @package: com.baidu.music.common.audio.player
 * @fileName: RadioPlayer.java
 */
public class RadioPlayer extends StreamPlayer{
  
}
