/*
 * Defines the int codes for a download's state, the user's requested action and the notification
 * state. State codes fall in bands that DownloadHelper tests by range. 189–193 cover the
 * not-started, pending and running states, 200–299 success, and 400–599 errors, while 600 and up
 * are custom song errors outside both tests.
 */
package com.baidu.music.common.download;

public class DownloadStatus {

    public static final int STATUS_UNDOWNLOADED = 189;
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    /**
     * DownloadHelper.isStatusRunning accepts only 192 and 301, so this paused code does not count
     * as running.
     */
    public static final int STATUS_RUNNING_PAUSED = 193;

    public static final int STATUS_BASE_1 = 100;
    // This download has successfully completed.
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_ALREADY_EXIST = 201;
    /**
     * Despite its name, this code falls in the 200–299 band, so isStatusSuccess returns true for
     * it.
     */
    public static final int STATUS_DOWNLOAD_ERROR = 202;
    public static final int STATUS_INVALID_OPERATION_PAUSE = 210;
    public static final int STATUS_INVALID_OPERATION_RESUME = 211;


    public static final int STATUS_BASE_2 = 300;

    // This download can't be performed because of a user-specified action. (pause,delete)
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_UNKNOWN_ERROR = 491;

    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
    public static final int STATUS_HTTP_DATA_ERROR = 495;
    public static final int STATUS_HTTP_EXCEPTION = 496;
    public static final int STATUS_TOO_MANY_REDIRECTS = 497;
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;
    public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499;

    /**
     * These fall in the 500–599 band, so both isStatusError and isStatusServerError return true
     * for them.
     */
    public static final int STATUS_URL_NOT_FOUND = 500;
    public static final int STATUS_FOREIGN_IP = 501;

    /**
     * The codes in this block from 400 to 499 satisfy isStatusClientError.
     */
    public static final int STATUS_BAD_REQUEST = 400;
    public static final int STATUS_NETWORK_NOT_AVAILABLE = 402;
    public static final int STATUS_PRECONDITION_FAILED = 412;
    public static final int STATUS_UNHANDLED_REDIRECT = 493;
    public static final int STATUS_LENGTH_REQUIRED = 411;
    public static final int STATUS_NOT_ACCEPTABLE = 406;

    /*
     * Custom status codes
     */
    public static final int STATUS_SONG_ID_ERR = 600;
    /**
     * Codes from 600 up lie outside every DownloadHelper range, so isStatusError and
     * isStatusCompleted return false for them.
     */
    public static final int STATUS_SONG_COPY_ERR = 601;
    public static final int STATUS_INVALIDATE_DOWNLOAD_LOSSLESS = 602;

    // External control status constants
    public static final int USER_ACTION_NONE = -1;
    /**
     * DownloadEntry.mUserAction takes these values, with USER_ACTION_NONE as -1.
     */
    public static final int USER_ACTION_DOWNLOAD = 0;
    public static final int USER_ACTION_PAUSE = 1;
    public static final int USER_ACTION_RESUME = 2;
    public static final int USER_ACTION_RESTART = 3;
    public static final int USER_ACTION_STOP = 4;

    // Download notify
    public static final int NOTIFIED_STATUS_NONE = 700;
    /**
     * DownloadEntry.mNotifiedStatus takes these values and starts at NOTIFIED_STATUS_NONE.
     */
    public static final int NOTIFIED_STATUS_DOWNLOAD = 701;
    public static final int NOTIFIED_STATUS_PAUSE = 702;

}
