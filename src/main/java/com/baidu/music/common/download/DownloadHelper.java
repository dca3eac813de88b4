/*
 * Gathers the download module's shared settings: the save directory, buffer size, progress
 * thresholds, limits on downloads and threads, and message codes. Its static methods sort an int
 * status code into the running, pending, success or error band.
 */
package com.baidu.music.common.download;

import android.os.Environment;

import java.io.File;

/**
 * 下载参数
 */

public class DownloadHelper {
    public static final String TAG = "DownloadHelper";

    public static final String FILE_SEPARATOR = File.separator;
    public static final String FILENAME_SEQUENCE_SEPARATOR = "-";

    // Default user agent
    public static final String DEFAULT_USER_AGENT = "BaiduMp3DownloadManager";

    // Default download dir
    public static String DEFAULT_DL_SUBDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/download";
    /**
     * Built once from DEFAULT_DL_SUBDIR when the class loads, so a later setDirPath changes the
     * string but not this File.
     */
    public static final File DOWNLOAD_DIRECTORY = new File(DEFAULT_DL_SUBDIR);
    public static final int BUFFER_SIZE = 1024 * 4;
    public static final String TEMP = "temp";
    public static final String TEMP_POSTFIX = ".temp";
    public static final String NOTIFICAION_ID = "notify_id";
    public static final int MAX_DOWNLOADS = 30;
    public static final int MAX_DOWNLOAD_THREADS = 5;
    public static final int DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED = 100;
    public static final int DOWNLOAD_MESSAGE_DATA_CHANGED = 101;
    public static final int DOWNLOAD_MESSAGE_STATUS_PAUSE = 102;
    public static final int DOWNLOAD_MESSAGE_PROGRESS_CHANGED = 103;
    public static final int DOWNLOAD_MESSAGE_PROGRESS_FINISH = 104;
    public static final int DOWNLOAD_MESSAGE_STATUS_RESUME = 105;
    public static final int DOWNLOAD_MESSAGE_STATUS_RUNNING = 106;
    public static final int DOWNLOAD_MESSAGE_ERROR = 107;
    public static final int DOWNLOAD_MESSAGE_START = 110;
    public static final int MIN_PROGRESS_STEP = 4096;
    public static final long MIN_PROGRESS_TIME = 1000;

    /**
     * Also accepts 301, which has no named constant in DownloadStatus; 193 (STATUS_RUNNING_PAUSED)
     * does not count as running.
     */
    public static boolean isStatusRunning(int statusCode) {
        return statusCode == DownloadStatus.STATUS_RUNNING
                || statusCode == 301;
    }

    public static boolean isStatusPending(int statusCode) {
        return statusCode == DownloadStatus.STATUS_PENDING;
    }

    /**
     * The 200–299 band also holds 201 (STATUS_ALREADY_EXIST), 202 (STATUS_DOWNLOAD_ERROR), 210 and
     * 211, so each of them counts as success here.
     */
    public static boolean isStatusSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Covers 400–599 only, so the custom codes 600–602 are not errors by this test.
     */
    public static boolean isStatusError(int statusCode) {
        return statusCode >= 400 && statusCode < 600;
    }

    public static boolean isStatusClientError(int statusCode) {
        return statusCode >= 400 && statusCode < 500;
    }

    public static boolean isStatusServerError(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }

    /**
     * True for the success band or the error band; for example, 200 and 490 give true, while 192
     * and 600 give false.
     */
    public static boolean isStatusCompleted(int statusCode) {
        return statusCode >= 200 && statusCode < 300
                || statusCode >= 400 && statusCode < 600;
    }

    /**
     * 外部需要修改下载保存路径时使用
     * @param path 外部设置的下载保存路径
     */
    public static void setDirPath(String path) {
        // Only the string changes; DOWNLOAD_DIRECTORY keeps the path it was built with.
        DEFAULT_DL_SUBDIR = path;
    }
}
