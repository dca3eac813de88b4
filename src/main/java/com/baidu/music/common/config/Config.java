/*
 * Global constants and mutable flags for the music app: network encoding, debug and monkey-test
 * switches, image cache paths, a blocked recommendation channel and an animation toggle.
 */
package com.baidu.music.common.config;

import java.io.File;

public class Config {

	
	// ==========================================
	// Sys
	// ==========================================
	// 网络编码
	public static String ENCODING = "UTF-8";
	// 是否测试
	public static boolean DEBUG_MODE = true;

	/**
	 * These flags are public and non-final, so any code can change them at runtime.
	 */
	public static boolean DEBUG_FOR_MONKEY = false;
	public static boolean DEBUG_FOR_MONKEY_ONLINE_ONLY = false;
	public static boolean DEBUG_FOR_MONKEY_ONLINE_ONLY_NO_TOP = false;
	public static boolean DEBUG_FOR_MONKEY_ONLINE_ONLY_NO_PLAYER = false;
	
	// 配置cache路径
	public final static String IMAGEFECHER_CACHE_PATH = "BaiduMusicPad/image";
	public final static String IMAGE_CACHE_PATH = "/sdcard/baidu/music/pad/image";
	public final static String PATH_IMAGE = "image";
	public final static String PATH_IMAGE_FILE_FOCUS = "focus";

	/**
	 * With Android's "/" separator this evaluates to "/image/focus".
	 */
	public final static String PATH_IMAGE_FOCUS = File.separator+ PATH_IMAGE + File.separator+ PATH_IMAGE_FILE_FOCUS;
	// 软件推荐非法渠道号
	public final static String SOFTWARE_RECOMMEND_FORBID_CHANNEL = "1316a";
	
	// 是否使用动画
	public static  boolean USE_ANIMAION=true;
}
