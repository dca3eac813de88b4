package com.baidu.music.common.cache;

/**
 * An object DataCache can keep: in memory as it is, on disk as the text buildCacheData gives.
 */
public interface Cacheable {

	/**
	 * Whether the object holds data worth keeping (e.g. a successful reply).
	 */
	public boolean isCacheable();

	/**
	 * The text the object is rebuilt from by parseCacheData.
	 */
	public String buildCacheData();

	/**
	 * Rebuilds an object from text made by buildCacheData; may fill and return this object.
	 */
	public Cacheable parseCacheData(String data);

	/**
	 * Rough size of the object in memory; the memory cache is bounded by the sum of these.
	 */
	public long calculateMemSize();
}
