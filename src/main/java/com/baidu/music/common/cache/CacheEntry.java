/*
 * A mutable box. DataCache.get reads the object to parse into and, on expiry, overwrites it with
 * the expired one. Only the cache package can set it.
 */
package com.baidu.music.common.cache;

/**
 * Carries an object into DataCache.get: the empty object a disk entry is parsed into, and, when
 * the entry has expired, the expired object back out.
 */
public class CacheEntry {
	private Object mObject;

	public CacheEntry(Object object) {
		mObject = object;
	}

	public Object getObject() {
		return mObject;
	}

	void setObject(Object object) {
		mObject = object;
	}
}
