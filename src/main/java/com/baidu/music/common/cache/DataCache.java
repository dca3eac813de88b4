/*
 * Two-level key/value cache. get tries the in-memory LRU first, then the disk file named from the
 * key, and moves a disk hit into memory; put writes both levels. Each item carries an absolute
 * expiry time. An expired item still reaches the caller through the CacheEntry, together with
 * CacheExpiredException. All public methods lock the single instance, so memory and disk change
 * together.
 */
package com.baidu.music.common.cache;

import android.content.Context;
import android.util.LruCache;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.cache.exception.CacheExpiredException;
import com.baidu.music.common.cache.exception.CacheUncachedException;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.MD5Util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Cache of online data, each entry valid for the time given to put. Entries are kept in memory
 * (bounded by Cacheable.calculateMemSize, dropped by clearMemoryCache) and on disk under the
 * app's cache folder as the object's cache text, so they outlive the process. Only Cacheable
 * objects whose isCacheable() holds are stored.
 */
public class DataCache {
	private static final String TAG = "DataCache";

	private static final String CACHE_DIR = "data_cache";

	/** Bound of the memory cache, in calculateMemSize units. */
	private static final int MAX_MEMORY_SIZE = 2 * 1024 * 1024;

	private static DataCache sInstance;

	private final File mDir;

	/**
	 * sizeOf uses the size fixed in Item, so LruCache evicts the least recently used items once
	 * their sum passes MAX_MEMORY_SIZE.
	 */
	private final LruCache<String, Item> mMemory = new LruCache<String, Item>(MAX_MEMORY_SIZE) {
		@Override
		protected int sizeOf(String key, Item item) {
			return item.size;
		}
	};

	private static class Item {
		final Cacheable object;
		final long expireTime;
		/** taken once: callers may change a cached object (a search result takes its next pages) */
		final int size;

		Item(Cacheable object, long expireTime) {
			this.object = object;
			this.expireTime = expireTime;
			// Clamped to 1..Integer.MAX_VALUE because LruCache needs an int and rejects negative
			// sizes. E.g. a reported size of 0 counts as 1.
			this.size = (int) Math.max(1, Math.min(Integer.MAX_VALUE, object.calculateMemSize()));
		}
	}

	private DataCache(Context context) {
		mDir = new File(context.getCacheDir(), CACHE_DIR);
		mDir.mkdirs();
	}

	/**
	 * context may be null; the application context is used then.
	 */
	public static synchronized DataCache getInstance(Context context) {
		if (sInstance == null) {
			if (context == null) {
				context = BaseApplication.getAppContext();
			}
			// The application context keeps the singleton from holding on to an activity.
			sInstance = new DataCache(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * The object cached under key. From disk it is parsed into entry's object. An expired object
	 * is put into entry and CacheExpiredException thrown; CacheUncachedException when nothing is
	 * cached under key.
	 */
	public synchronized Object get(String key, CacheEntry entry) throws CacheExpiredException,
			CacheUncachedException {
		Item item = mMemory.get(key);
		if (item == null) {
			item = readFromDisk(key, entry);
			if (item == null) {
				throw new CacheUncachedException();
			}
			// A disk hit goes into memory even when expired, so the next get fails the expiry
			// check without reading the file.
			mMemory.put(key, item);
		}
		// A time equal to expireTime still counts as valid.
		if (System.currentTimeMillis() > item.expireTime) {
			entry.setObject(item.object);
			throw new CacheExpiredException();
		}
		return item.object;
	}

	/**
	 * Caches object under key for validTime milliseconds, replacing what was there; an object
	 * that is not cacheable is not stored.
	 */
	public synchronized void put(String key, Object object, long validTime) {
		// Objects that are not cacheable are ignored without error, and a previous entry under key
		// stays as it was.
		if (!(object instanceof Cacheable) || !((Cacheable) object).isCacheable()) {
			return;
		}
		Cacheable cacheable = (Cacheable) object;
		// validTime is relative; e.g. 60000 stores now + 60 s.
		Item item = new Item(cacheable, System.currentTimeMillis() + validTime);
		mMemory.put(key, item);
		writeToDisk(key, item);
	}

	public synchronized void clearMemoryCache() {
		mMemory.evictAll();
	}

	private File getFile(String key) {
		// Keys map to files through MD5Util.encode, not through their raw text.
		return new File(mDir, MD5Util.encode(key));
	}

	/**
	 * The file holds the expire time on its first line and the cache text after it.
	 */
	private void writeToDisk(String key, Item item) {
		String data = item.object.buildCacheData();
		if (data == null) {
			return;
		}
		try {
			FileUtils.writeStringToFile(getFile(key), item.expireTime + "\n" + data, "UTF-8");
		} catch (IOException e) {
			LogUtil.e(TAG, "write " + key, e);
		}
	}

	private Item readFromDisk(String key, CacheEntry entry) {
		File file = getFile(key);
		// Without a Cacheable in entry there is nothing to parse into, so the disk is not read.
		if (!file.isFile() || !(entry.getObject() instanceof Cacheable)) {
			return null;
		}
		try {
			String content = FileUtils.readFileToString(file, "UTF-8");
			int newline = content.indexOf('\n');
			// A file with no newline makes substring throw, and a bad number makes parseLong
			// throw. Both land in the RuntimeException branch, which deletes the file.
			long expireTime = Long.parseLong(content.substring(0, newline));
			Cacheable object = ((Cacheable) entry.getObject()).parseCacheData(content
					.substring(newline + 1));
			// A null parse result counts as a miss.
			return object == null ? null : new Item(object, expireTime);
		} catch (IOException e) {
			LogUtil.e(TAG, "read " + key, e);
		} catch (RuntimeException e) {
			// a damaged file counts as not cached
			LogUtil.e(TAG, "parse " + key, e);
			file.delete();
		}
		return null;
	}
}
