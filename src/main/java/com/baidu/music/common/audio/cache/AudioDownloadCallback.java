/*
 * Receives the stages of one audio download: start, with whether a cache file was used, then byte
 * progress, and then failure, cancellation or completion.
 */
package com.baidu.music.common.audio.cache;

public interface  AudioDownloadCallback {
	
	void onDownloadStart(boolean useCache);
	void onDownloadProgress(long downloadSize, long totalSize);
	void onDownloadFailed(long downloadSize, long totalSize, int errorCode);
	void onDownloadCancelled(long downloadSize, long totalSize);
	void onDownloadComplete(long downloadSize);
}
