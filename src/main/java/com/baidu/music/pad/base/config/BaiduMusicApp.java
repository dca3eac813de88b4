/*
 * Application class for this app; it adds nothing to the shared App base.
 */
package com.baidu.music.pad.base.config;

import com.baidu.music.common.phone.App;

public class BaiduMusicApp extends App {
}
