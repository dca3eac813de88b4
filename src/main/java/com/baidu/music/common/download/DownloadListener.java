/*
 * Callback contract for one download: start with the total size, progress with speed, status
 * changes, an error code, and completion.
 */
package com.baidu.music.common.download;

/**
 * 下载回调接口
 */
public interface DownloadListener {
	public void onDownloadStart(long totalSize);
	public void onDownloadProgressChanged(long totalSize, long finishedSize, long speed);
	public void onDownloadStatusChanged(long status, int finishedSize);
	public void onDownloadError(int errorCode);

    public void onDownloadComplete();
}
