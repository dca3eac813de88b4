/*
 * Checked exception whose message is always the fixed not-cached text.
 */
package com.baidu.music.common.cache.exception;

public class CacheUncachedException extends Exception{
	public String getMessage(){
		return "Data not cached!..";
	}
}
