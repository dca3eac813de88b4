/*
 * Checked exception that overrides getMessage, so every instance reports the same scheme-in-use
 * text.
 */
package com.baidu.music.common.cache.exception;

/**
 * 缓存类型已经被其他缓存实例使用
 */
public class CacheUriSameSchemeException extends Exception {
	private static final long serialVersionUID = 1L;

	@Override
	public String getMessage() {
		return "The cache's scheme had been used.";
	}
	
}
