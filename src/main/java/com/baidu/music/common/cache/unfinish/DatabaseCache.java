/*
 * Database-backed cache under the "db" scheme that reports INFINITY_SIZE as its limit. Its
 * constructor asks CacheManager whether the table exists and, if it does not, creates it from the
 * subclass's initTable SQL.
 */
package com.baidu.music.common.cache.unfinish;

public abstract class DatabaseCache extends BaseCache {
	CacheManager mCacheManager;
	private String tableName;
	public DatabaseCache(String tableName) {
		this.tableName = tableName;
		checkTableInitial();
	}
	
	private void checkTableInitial() {
		mCacheManager = CacheManager.getInstance();
		boolean initialed = mCacheManager.checkTable(tableName);
		if (!initialed) {
			// initTable runs from the superclass constructor, before subclass fields are
			// initialised, so it must not rely on them.
			String sql = initTable();
			mCacheManager.createTable(sql + new StringBuilder().toString());
		}
	}

	@Override
	public String getUriScheme() {
		return "db";
	}
	
	@Override
	public String getCacheExtension() {
		return ".dbcache";
	}
	
	@Override
	public long maxAvailableCacheSize() {
		return INFINITY_SIZE;
	}
	
	protected String getDatabaseName() {
		return tableName;
	}
	
	public abstract String initTable();
	
}
