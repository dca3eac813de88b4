/*
 * Lazily created singleton subclass of ThreadPool for cache work; the private constructor fixes
 * its settings, so getInstance is the only way to obtain it.
 */
package com.baidu.music.common.cache.unfinish;

import com.baidu.music.common.thread.pool.ThreadPool;

public class CacheThreadPool extends ThreadPool {
	private static CacheThreadPool sInstance;

	private CacheThreadPool() {
		super(3, 5, 4, 1);
	}

	public static CacheThreadPool getInstance() {
		if (null != sInstance) {
			return sInstance;
		}
		synchronized (CacheThreadPool.class) {
			if (null == sInstance) {
				sInstance = new CacheThreadPool();
			}
		}
		return sInstance;
	}

}
