/*
 * File cache under the "file" scheme whose location is the root directory followed by the file
 * name, both of which can be changed through setters.
 */
package com.baidu.music.common.cache.unfinish;

import com.baidu.music.common.cache.CacheBlockExecutor;

public class FileCache extends BaseCache {
	private String filename;
	private String cacheRootDirectory;

	public FileCache(String filename) {
		this.cacheRootDirectory = "/.cache/file/";
		this.filename = filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public void setCacheRootDirectory(String cacheRootDirectory) {
		this.cacheRootDirectory = cacheRootDirectory;
	}
	
	@Override
	public String getUriScheme() {
		return "file";
	}

	@Override
	public String getCacheLocal() {
		// No separator is inserted, so the default root "/.cache/file/" with "a.mp3" gives
		// "/.cache/file/a.mp3"; a custom root needs its own trailing slash.
		return getCacheRootDirectory() + filename;
	}
		
	@Override
	public String getCacheRootDirectory() {
		return cacheRootDirectory;
	}
	
	@Override
	public String getCacheExtension() {
		return ".filecache";
	}
	
	@Override
	public long maxAvailableCacheSize() {
		// 500*1024*1024 = 524,288,000 bytes, which still fits in an int before widening to long.
		return 500*1024*1024;
	}
	
	@Override
	public void setCacheBlockExecutor(CacheBlockExecutor executor) {
		// The passed executor is not used; the one registered instead calls removeCacheLruSize for
		// this scheme with a quarter of the limit, 131,072,000 bytes.
		super.setCacheBlockExecutor(new CacheBlockExecutor() {
			
			@Override
			public void onExecute(CacheManager manager) {
				manager.removeCacheLruSize(getUriScheme(), maxAvailableCacheSize() / 4);
			}
		});
	}
}
