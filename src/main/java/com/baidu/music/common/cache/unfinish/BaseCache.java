/*
 * Abstract base for caches that forwards building, parsing, size queries and block executors to
 * the shared CacheManager singleton, which the constructor obtains once. Subclasses supply the URI
 * scheme and may override the extension, root directory and size limit.
 */
package com.baidu.music.common.cache.unfinish;

import android.net.Uri;

import com.baidu.music.common.cache.CacheBlockExecutor;

public abstract class BaseCache implements Cacheable {
	private static final int MAX_AVAILABLE_SIZE = 1024 * 1024;
	private static final String DEFAULT_EXTENSION = ".cache";

	private String cacheLocal;
	private String cacheExtension;
	private long cacheSize;
	private CacheBlockExecutor mCacheBlockExecutor;
	private CacheManager mCacheManager;

	protected BaseCache() {
		cacheExtension = DEFAULT_EXTENSION;
		mCacheManager = CacheManager.getInstance();
	}

	@Override
	public String getCacheLocal() {
		return cacheLocal;
	}
	
	@Override
	public String getCacheExtension() {
		return cacheExtension;
	}
	
	@Override
	public final void build() {
		mCacheManager.submitCache(this);
	}
	
	@Override
	public final Cacheable parseCache() {
		return mCacheManager.getCacheObject();
	}

	@Override
	public long getCacheSize(Uri cache) {
		// The size is stored in cacheSize as well as returned, so the field holds the last value
		// queried through this method.
		cacheSize = mCacheManager.getCacheSize(cache);
		return cacheSize;
	}

	@Override
	public long maxAvailableCacheSize() {
		return MAX_AVAILABLE_SIZE;
	}
	
	@Override
	public void setCacheBlockExecutor(CacheBlockExecutor executor){
		// A null executor is ignored, which keeps any executor set earlier on both this cache and
		// the manager.
		if (executor != null) {
			this.mCacheBlockExecutor = executor;
			mCacheManager.setCacheBlockExecutor(mCacheBlockExecutor);
		}
	}
	
	@Override
	public String getCacheRootDirectory(){
		return null;
	}
}
