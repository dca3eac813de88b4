/*
 * Receives lifecycle events for a download, each with its DownloadEntry: pending, start, progress,
 * complete, pause, resume, delete, and error with an int code.
 */
package com.baidu.music.common.download;

public interface DownloadNotificationListener {

    void downloadPending(DownloadEntry info);

    void downloadStart(DownloadEntry info);

    void downloadProgerss(DownloadEntry info);

    void downloadComplete(DownloadEntry info);

    void downloadPause(DownloadEntry info);

    void downloadResume(DownloadEntry info);

    void downloadDelete(DownloadEntry info);

    void downloadError(DownloadEntry info, int error);

}
