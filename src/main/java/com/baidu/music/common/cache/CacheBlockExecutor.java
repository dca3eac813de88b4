/*
 * One method, so it can be a small anonymous class handed the manager to act on.
 */
package com.baidu.music.common.cache;

import com.baidu.music.common.cache.unfinish.CacheManager;

/**
 * What a cache does with the CacheManager when it is full (e.g. trims or clears its entries).
 */
public interface CacheBlockExecutor {
	public void onExecute(CacheManager manager);
}
