/*
 * Process-wide singleton that every BaseCache obtains in its constructor. Caches submit themselves
 * to it, register executors on it and query sizes through it, and DatabaseCache also uses it to
 * check for and create tables.
 */
package com.baidu.music.common.cache.unfinish;

import android.net.Uri;

import com.baidu.music.common.cache.CacheBlockExecutor;

public class CacheManager {
	private static CacheManager sInstance;

	private CacheManager() {
	}

	public static CacheManager getInstance() {
		if (null != sInstance) {
			return sInstance;
		}
		// The second null check inside the lock keeps two threads that both passed the first check
		// from each creating an instance.
		synchronized (CacheManager.class) {
			if (null == sInstance) {
				sInstance = new CacheManager();
			}
		}
		return sInstance;
	}

	public void setCacheBlockExecutor(CacheBlockExecutor executor){
		
	}
	public void submitCache(Cacheable cacheable) {
		
	}
	
	/**
	 * 获取相应缓存类型缓存大小
	 */
	public long getCacheSize(Uri cache) {
		return 0;
	}
	
	/**
	 * 清除相应类型缓存
	 */
	public void clearCaches(String uriScheme) {
		
	}
	
	public Cacheable getCacheObject() {
		return null;
	}

	public void removeCacheLruSize(String uriScheme, long maxAvailableCacheSize) {
		
	}
	
	public void createTable(String sql) {
		
	}
	
	public boolean checkTable(String databaseName) {
		return false;
	}

}
