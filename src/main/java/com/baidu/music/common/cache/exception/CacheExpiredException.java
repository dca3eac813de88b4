/*
 * Checked exception whose message is always the fixed expired-data text.
 */
package com.baidu.music.common.cache.exception;

public class CacheExpiredException extends Exception{
	public String getMessage(){
		return "Data expired in cache!..";
	}
}
