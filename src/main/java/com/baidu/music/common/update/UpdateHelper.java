/*
 * Drives the in-app upgrade flow. checkNewVersion fetches the server's update description and
 * turns its errno into an update type. showApkExistUpdateDialog reuses an already-downloaded
 * package whose versionName matches the server's version, and update starts a background download
 * otherwise. The static status field guards against parallel downloads: update sets it to UPDATING
 * on the caller's thread, and the download job's finally block resets it to NONE. The job streams
 * the package to the path from getApkDownloadPath, reports progress and the result through one
 * status-bar notification, and on success hands the file to installSoftware.
 */
package com.baidu.music.common.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.R;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.DataAcquirer;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.common.utils.StringUtils;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    /**
     * 无更新
     */
    public static final int NONE = 0x00;

    /**
     * 正在更新
     */
    public static final int UPDATING = 1;

    /**
     * 强制更新
     */
    public static final int UPDATE_TYPE_FORCE = 1;

    /**
     * 选择更新
     */
    public static final int UPDATE_TYPE_OPTION = 2;

    /**
     * 升级状态：没有升级，或者已完成；正在升级
     */
    public static int status = NONE;

    /**
     * Without a network connection it only shows a toast. If a download is already running it also
     * only shows a toast, so at most one job exists at a time. Otherwise it marks the state as
     * UPDATING, flashes a one-off notification and submits the job to the pool. An empty download
     * URL falls back to the check-new-update URL from the app config.
     */
    public static void update(final Context cxt, String downloadurl, String version) {
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showNetFailToast(cxt);
            return;
        }
        if (UpdateHelper.status == UPDATING) {
            Toast.makeText(cxt, R.string.common_update_toast_downloading_apk, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Set before submission so a second call made while the job is still starting already
            // sees UPDATING.
            UpdateHelper.status = UPDATING;
            UpdateHelper.informOnceOnly(cxt, cxt.getString(R.string.common_update_notify_downloading_apk));
            String url = downloadurl;
            if (StringUtils.isEmpty(downloadurl)) {
                LogUtil.d(TAG, "download url is null.");
                url = BaseApplication.getAppConfig().getCheckNewUpdateUrl();
            } else {
                LogUtil.d(TAG, "download url is: " + url);
            }
            UpdateDownloadRunnable runnable = new UpdateDownloadRunnable(cxt, url, version);
            DataRequestThreadPool.submit(runnable);
        }
    }

    /**
     * Uses a fresh id taken from the clock cast to int, posts the notification and cancels it at
     * once, so the message appears as a ticker alert and leaves no entry behind.
     */
    public static void informOnceOnly(Context context, String message) {
        int notification_id = (int) System.currentTimeMillis();
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.common_layout_statusbar_update_download);
        views.setImageViewResource(R.id.nc_notify_icon, R.drawable.large_information_icon);
        views.setTextViewText(R.id.nc_notyify_text, message);
        int icon;
        if (Build.VERSION.SDK_INT > 10) {
            icon = R.drawable.ic_launcher;
        } else {
            icon = R.drawable.ic_launcher;
        }
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();

        // Set the icon, scrolling text and timestamp
        Notification status = new Notification(icon, tickerText, when);
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        status.contentView = views;
        status.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // The wrapped intent names no component; it only gives the notification a content intent.
        status.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager nNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nNotificationManager.notify(notification_id, status);
        nNotificationManager.cancel(notification_id);
    }

    /**
     * Runs the request synchronously and returns the parsed UpdateInfo, or null when acquire
     * yields null. The errno is compared case-insensitively with the two known codes: force gives
     * type 1, option gives type 2. Any other code leaves updateType at its default 0, which makes
     * isUpdateForce and isUpdateOption both false.
     */
    public static UpdateInfo checkNewVersion(final Context context) {
        DataAcquirer<UpdateInfo> dataAcquirer = new DataAcquirer<UpdateInfo>();
        String url = BaseApplication.getAppConfig().getCheckNewUpdateUrl();

        LogUtil.d(TAG, "check new version url = " + url);
        UpdateInfo checkVersionInfo = dataAcquirer.acquire(context, url, new UpdateInfo());

        if (checkVersionInfo != null && UpdateInfo.ERRNO_UPDATE_FORCE.equalsIgnoreCase(checkVersionInfo.getErroNumber())) {
            checkVersionInfo.setUpdateType(UPDATE_TYPE_FORCE);
        } else
            if (checkVersionInfo != null && UpdateInfo.ERRNO_UPDATE_OPTION.equalsIgnoreCase(checkVersionInfo.getErroNumber())) {
                checkVersionInfo.setUpdateType(UPDATE_TYPE_OPTION);
            }
        return checkVersionInfo;
    }

    public static void installSoftware(String apkpath) {

        if (TextUtil.isEmpty(apkpath)) {
            return;
        }

        File apkfile = new File(apkpath);
        if (!apkfile.exists()) {
            ToastUtil.showLongToast(BaseApplication.getAppContext(), "安装文件不存在");
            return;
        }

        LogUtil.d(TAG, "STATUS_COMPLETED:" + apkpath);
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.parse("file://" + apkpath), "application/vnd.android.package-archive");
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(installIntent);
    }

    /**
     * Returns the cached package path only when the server reports a force or optional update and
     * the file for that version exists with an internal versionName equal to the server's version
     * string; otherwise it returns null. A cached file whose versionName differs, or is null
     * because the archive cannot be read, is deleted. Example: server version "5.0" with a cached
     * file whose versionName is "5.0" returns its path, while versionName "4.9" deletes the file
     * and returns null.
     */
    public static String showApkExistUpdateDialog(Activity context, UpdateInfo mCheckVersionInfo) {

        String version = mCheckVersionInfo != null ? mCheckVersionInfo.getVersion() : null;
        if (mCheckVersionInfo != null
                && !StringUtils.isEmpty(version)
                && (mCheckVersionInfo.isUpdateForce() || mCheckVersionInfo.isUpdateOption())) {

            String apkpath = getApkDownloadPath(mCheckVersionInfo.getVersion());
            File apkFile = new File(apkpath);
            if (!StringUtils.isEmpty(version) && apkFile.exists()) {//apk已经下载，可以直接安装
                if (version.equals(getApkVersionCode(apkpath))) {
                    return apkpath;
                } else {
                    try {
                        apkFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the archive's versionName as parsed by the package manager, not its numeric
     * versionCode, and null when the file cannot be parsed as a package.
     */
    public static String getApkVersionCode(String archiveFilePath) {
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        String version = null;
        if (info != null) {
            version = info.versionName;
        }
        return version;
    }

    /**
     * For example, version "5.0" gives the download cache path followed by /BaiduMusicPad5.0.apk.
     * Both the downloader and the reuse check build the path here, so changing the pattern changes
     * which cached files are found.
     */
    public static String getApkDownloadPath(String version) {
        return new StringBuilder(String.valueOf(EnvironmentUtilities.getTingDownloadCachePath())).append(File.separator)
                .append("BaiduMusicPad").append(version).append(".apk").toString();
    }

    /**
     * Background job that downloads one package to mFullName and keeps a single notification, with
     * id 1789, up to date with its progress and result.
     */
    static class UpdateDownloadRunnable extends Job {
        private String mUrl;

        private String mFilePath;

        /**
         * Used only as the notification title; the constructor and run may overwrite it, but the
         * bytes are always written to mFullName.
         */
        private String mFileName = "BaiduMusicPad.apk";
        
        private String mFullName;

        private long mDownloadSize;

        private long mTotalSize;

        /**
         * Zero means no progress notification has been shown yet, which lets the first one through
         * the throttle.
         */
        private long mLastShowNotificationTime = 0;

        private static final int STATUS_COMPLETED = 1;

        private static final int STATUS_ERROR = 2;

        private Context mContext;

        private NotificationManager mNotificationManager;

        private Notification mNotification = null;

        private static final int NOTIFICATION_ID = 1789;

        private static final int BUFFER_SIZE = 1024 * 40; // 每次存储40K

        public UpdateDownloadRunnable(Context cxt, String url, String version) {
            mContext = cxt;
            mUrl = url;
            mFilePath = EnvironmentUtilities.getTingDownloadCachePath();
            mFileName = "BaiduMusicPad" + version + ".apk";
            mFullName = getApkDownloadPath(version);
            LogUtil.d("Job", "mUrl = " + mUrl);
        }

        @Override
        public void run() {
            FileOutputStream out = null;
            InputStream instream = null;
            try {
                URI uri = new URI(mUrl);
                
                // A name guessed from the URL replaces the title only when it ends in .apk; it
                // does not change where the file is stored.
                String filename = URLUtil.guessFileName(mUrl, null, null);
				if (filename.endsWith(".apk")) {
					// file name of Download Cache Path
					mFileName = filename;
				}
                HttpGet request = new HttpGet(uri);
               
                DefaultHttpClient client = HttpHelper.createHttpClientSimple();

                HttpResponse response = client.execute(request);
                // Both 200 and 206 count as success; any other status reports an error without
                // reading the body.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        || response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                    HttpEntity resEntity = response.getEntity();
                    // Length announced by the response; the completeness check after the loop
                    // compares the byte count against it.
                    mTotalSize = resEntity.getContentLength();
                    if (!EnvironmentUtilities.checkEnoughSpaceSdcard()) { // 空间不足
                        this.notifyStatus(STATUS_ERROR);
                        ToastUtil.showLongToast(R.string.common_no_space);
                        return;
                    }

                    this.notifyProgress(mDownloadSize, mTotalSize);

                    instream = resEntity.getContent();

                    // Passing false truncates any older file at the same path.
                    out = new FileOutputStream(this.mFullName, false);

                    /*
                     * Read from the Inputstream and write to the
                     * FileOutPutstream
                     */
                    byte[] buf = new byte[BUFFER_SIZE];
                    int size = 0;

                    // read returns -1 at the end of the stream; a return of 0 just loops again.
                    while ((size = instream.read(buf)) >= 0) {

                        out.write(buf, 0, size);
                        mDownloadSize += size;

                        this.notifyProgress(mDownloadSize, mTotalSize);
                    }
                    instream.close();
                    out.close();
                    instream = null;
                    out = null;

                    // Only an exact match between bytes written and the announced length counts as
                    // complete, which also starts installation; a shorter body ends in the error
                    // notification.
                    if (mDownloadSize == mTotalSize) {
                        this.notifyStatus(STATUS_COMPLETED);
                    } else {
                        this.notifyStatus(STATUS_ERROR);
                    }
                } else {
                    this.notifyStatus(STATUS_ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a malformed URI or an I/O error, ends in the error
                // notification.
                this.notifyStatus(STATUS_ERROR);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                        out = null;
                    }

                    if (instream != null) {
                        instream.close();
                        instream = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Runs on success, on failure and on the early return for lack of space, so update
                // can always start a new download afterwards.
                UpdateHelper.status = NONE;
            }
        }

        private void updateNotification() {
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }

        private void cancelNotification() {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }

        /**
         * Cancels the progress notification and re-posts the same id with AUTO_CANCEL, replacing
         * the progress bar with a status text. On completion, tapping the notification opens the
         * installer for mFullName, and installSoftware is also called right after the notification
         * is posted.
         */
        private void notifyStatus(final int status) {
            if (mNotification == null) {
                initNotification();
            }
            cancelNotification();

            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.contentView.setViewVisibility(R.id.processbar_layout, View.GONE);
            mNotification.contentView.setViewVisibility(R.id.text_layout, View.VISIBLE);
            if (status == STATUS_COMPLETED) {
                LogUtil.d("Job", "download completed.");
                // 点击通知安装下载的apk
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(mFullName));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
                mNotification.contentIntent = pi;
                mNotification.contentView.setTextViewText(R.id.status, "下载完成");

            } else if (status == STATUS_ERROR) {
                LogUtil.d("Job", "download error.");
                this.setNullIntent();
                mNotification.contentView.setTextViewText(R.id.status, "下载失败");
            }
            updateNotification();
            
            if (status == STATUS_COMPLETED) {
            	UpdateHelper.installSoftware(mFullName);
            }

        }

        /**
         * Lets an update through on the first call and then at most once every 1500 ms, so the 40
         * KB reads do not each post a notification. Example: 204800 of 1024000 bytes gives
         * 204800*100/1024000 = 20, shown as a 20% bar and as the text 20%.
         */
        private void notifyProgress(long downloadSize, long totalSize) {
            if (mNotification == null) {
                initNotification();
            }
            if ((mLastShowNotificationTime == 0)
                    || ((System.currentTimeMillis() - mLastShowNotificationTime) > 1500)) {
                mLastShowNotificationTime = System.currentTimeMillis();
                LogUtil.d("Job", "download progress: " + (downloadSize * 100 / totalSize));

                this.setNullIntent();
                mNotification.flags = Notification.FLAG_INSISTENT;
                mNotification.contentView.setViewVisibility(R.id.processbar_layout, View.VISIBLE);
                mNotification.contentView.setViewVisibility(R.id.text_layout, View.GONE);
                int percent = (int) (downloadSize * 100 / totalSize);
                mNotification.contentView.setProgressBar(R.id.download_progress, 100, percent,
                        false);

                mNotification.contentView.setTextViewText(R.id.percent, new StringBuilder("" + percent)
                        .append("%").toString());
                updateNotification();
            }
        }

        /**
         * Called lazily by both notifiers, which check for null first, so it runs once per job.
         */
        private void initNotification() {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotification = new Notification();
            RemoteViews views = new RemoteViews(mContext.getPackageName(),
                    R.layout.common_layout_notification_update);
            mNotification.contentView = views;
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.icon = R.drawable.information_icon;
            mNotification.contentView.setTextViewText(R.id.file_name, mFileName);
        }

        /**
         * Replaces any earlier content intent, such as the installer intent, with one that wraps
         * an empty Intent.
         */
        private void setNullIntent() {
            Intent i = new Intent();
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, 0);
            mNotification.contentIntent = pi;
        }
    }

}
