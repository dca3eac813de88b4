/*
 * Cache under the "object" scheme that keeps BaseCache's defaults. Whatever executor is passed, it
 * registers one that calls clearCaches for its scheme, and final stops subclasses from changing
 * that.
 */
package com.baidu.music.common.cache.unfinish;

import com.baidu.music.common.cache.CacheBlockExecutor;

public class ObjectCache extends BaseCache {

	@Override
	public String getUriScheme() {
		return "object";
	}
	
	@Override
	public final void setCacheBlockExecutor(CacheBlockExecutor executor){
		super.setCacheBlockExecutor(new CacheBlockExecutor() {
			
			@Override
			public void onExecute(CacheManager manager) {
				manager.clearCaches(getUriScheme());
			}
		});
	}

}
