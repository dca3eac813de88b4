/*
 * Contract for a log action: check, save, send (sync or async), clear, and build its URL.
 */
package com.baidu.music.common.log;

public interface ILogAction {

	boolean validate();
	
	void save();

	void clear();

	void saveAsync();

	void send();

	void sendAsync();

	String getActionName();
	
	String parseUrl();
}
