/*
 * Contract that every cache kind implements: the scheme and extension it uses, where it stores
 * data, how it is built and parsed, and its size limits.
 */
package com.baidu.music.common.cache.unfinish;

import android.net.Uri;

import com.baidu.music.common.cache.CacheBlockExecutor;

public interface Cacheable {
	public static final int INFINITY_SIZE = -1;
	
	public String getUriScheme();
	
	public String getCacheExtension();

	public String getCacheLocal();
	
	public String getCacheRootDirectory();
	
	public void build();
	
	public Object parseCache();

	public void setCacheBlockExecutor(CacheBlockExecutor executor);
	
	/**
	 * 获取缓存占用空间大小
	 */
	public long getCacheSize(Uri cache);
	
	/**
	 * 最大可用缓存空间
	 */
	public long maxAvailableCacheSize();
}
