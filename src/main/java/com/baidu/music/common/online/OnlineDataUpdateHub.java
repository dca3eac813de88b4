/*
 * Keeps a static set of listeners and, when notifyMusicUpdate is called with a changed Music,
 * calls onUpdateMusic on each registered one. The set is a HashSet, so registering the same
 * listener twice stores it once.
 */
package com.baidu.music.common.online;

import com.baidu.music.common.model.Music;

import java.util.HashSet;
import java.util.Iterator;

public class OnlineDataUpdateHub {
	public interface DataUpdateListener {
		void onUpdateMusic(Music music);
	}

	private static HashSet<DataUpdateListener> set = new HashSet<DataUpdateListener>();

	/**
	 * 添加监听器
	 * 
	 * @param l
	 */
	public static void addListener(DataUpdateListener l) {
		set.add(l);
	}

	/**
	 * 移除监听器
	 * 
	 * @param l
	 */
	public static void removeListener(DataUpdateListener l) {
		set.remove(l);
	}

	/**
	 * 更新Music时由外部调用，用来通知相应页面刷新数据.
	 * 
	 * @param music
	 */
	public static void notifyMusicUpdate(Music music) {
		Iterator<DataUpdateListener> iterator = set.iterator();
		while (iterator.hasNext()) {
			DataUpdateListener l = iterator.next();
			l.onUpdateMusic(music);
		}
	}
}
