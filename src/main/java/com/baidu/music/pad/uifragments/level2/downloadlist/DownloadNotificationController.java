/*
 * Reflects download events from DownloadController in the status bar. One lasting notification,
 * built in init, uses a RemoteViews with a running layout and a finished layout. Each update
 * changes its views and reposts it under NOTIFY_ID, so the status bar keeps one entry. Pending,
 * complete and error events also send a one-off ticker through showStatusInfo and choose between
 * the two layouts by pending-queue size. The instance is a lazily created singleton tied to the
 * first Context passed in.
 */
package com.baidu.music.pad.uifragments.level2.downloadlist;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.download.DownloadNotificationListener;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;

public class DownloadNotificationController implements DownloadNotificationListener {

    private static final String TAG = DownloadNotificationController.class
            .getSimpleName();

    private Context context;

    private NotificationManager manager;

    private Notification notification;

    private DownloadController controller;

    /**
     * Every repost of the lasting notification uses this id; it is also the request code of its
     * PendingIntent.
     */
    private int NOTIFY_ID = 1572;

    private static DownloadNotificationController instance;

    /**
     * Synchronized so two first callers cannot create two instances; any later Context argument is
     * ignored.
     */
    public static synchronized DownloadNotificationController getInstance(
            Context context) {
        if (instance == null) {
            instance = new DownloadNotificationController(context);
        }
        return instance;
    }

    private DownloadNotificationController(Context context) {
        this.context = context;
        controller = DownloadController.getInstance(context);
        init();
    }

    /**
     * Builds the lasting notification: it cancels when tapped, opens FrameworkActivity, and starts
     * with the running layout shown, which matches runningLayoutVisiable starting true.
     */
    private void init() {
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String appName = context.getPackageName();
        RemoteViews views = new RemoteViews(appName,
                R.layout.download_status_notification_layout);

        notification = new Notification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = views;
        notification.icon = R.drawable.information_icon;
        Intent notificationIntent = new Intent(context,
                FrameworkActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                NOTIFY_ID, notificationIntent, 0);
        notification.contentIntent = contentIntent;
        notification.contentView.setViewVisibility(
                R.id.status_bar_download_running_layout, View.VISIBLE);
        notification.contentView.setViewVisibility(
                R.id.status_bar_download_finished_layout, View.GONE);

    }

    /**
     * Posts a short notification under an id taken from the clock and cancels it at once. The
     * ticker text is sent without leaving a second entry beside the lasting one.
     */
    private void showStatusInfo(String text) {
        int notification_id = (int) System.currentTimeMillis();
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.download_status_show_once_layout);
        views.setImageViewResource(R.id.nc_notify_icon,
                R.drawable.information_icon);
        views.setTextViewText(R.id.nc_notyify_text, text);

        int icon = R.drawable.information_icon;
        CharSequence tickerText = text;
        long when = System.currentTimeMillis();

        Notification notification2 = new Notification(icon, tickerText, when);
        notification2.contentView = views;
        notification2.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent("com.baidu.music.pad.android.VIEW_UIMAIN")
                        .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 0);
        notification2.contentIntent = contentIntent;
        manager.notify(notification_id, notification2);
        manager.cancel(notification_id);
    }

    /**
     * Second text line: with 3 queued it reads "3首等待下载"; with 0 it falls back to "下载中". The
     * notification is reposted either way.
     */
    private void refreshCountInfo() {
        String pendingInfo = "下载中";

        int pendingSize = controller.getPendingQueueSize();
        if (pendingSize > 0) {
            pendingInfo = new StringBuilder().append(pendingSize).append("首等待下载").toString();
        }
        notification.contentView.setTextViewText(
                R.id.status_bar_download_text2, pendingInfo);
        refreshNotification();
    }

    /**
     * Records which layout the lasting notification shows, so refreshContentView reposts only when
     * the layout actually changes.
     */
    private boolean runningLayoutVisiable = true;

    /**
     * Example: the queue drops from 1 to 0 while the running layout is shown, so the finished
     * layout replaces it. Another 0 reading after that does nothing until the queue is non-zero
     * again.
     */
    private void refreshContentView() {
        int downSize = controller.getPendingQueueSize();
        if (downSize <= 0 && runningLayoutVisiable) {
            notification.contentView.setViewVisibility(
                    R.id.status_bar_download_running_layout, View.GONE);
            notification.contentView.setViewVisibility(
                    R.id.status_bar_download_finished_layout, View.VISIBLE);
            runningLayoutVisiable = false;
            refreshNotification();
        } else if (downSize > 0 && !runningLayoutVisiable) {
            notification.contentView.setViewVisibility(
                    R.id.status_bar_download_running_layout, View.VISIBLE);
            notification.contentView.setViewVisibility(
                    R.id.status_bar_download_finished_layout, View.GONE);
            runningLayoutVisiable = true;
            refreshNotification();
        }
    }

    private void refreshNotification() {
        manager.notify(NOTIFY_ID, notification);
    }

    // ----------------------- override DownloadNotificationListener
    // methods-------------------- //

    @Override
    public void downloadPending(DownloadEntry entry) {
        LogUtil.d(TAG, "downloadPending");
        // Ticker text wraps the track title in double angle brackets, followed by the queued
        // notice.
        StringBuilder ribbonBuff = new StringBuilder().append("<<").append(entry.getTrackTitle()).append(">>");
        ribbonBuff.append("加入下载队列");
        showStatusInfo(ribbonBuff.toString());
        refreshCountInfo();
        refreshContentView();
    }

    @Override
    public void downloadStart(DownloadEntry entry) {
        LogUtil.d(TAG, "downloadStart");
        // First text line shows "title-artist" for the track just started; refreshCountInfo then
        // updates the queue line and reposts.
        notification.contentView.setTextViewText(R.id.status_bar_download_text1, new StringBuilder().append(entry.getTrackTitle()).append("-")
                .append(entry.getArtist()).toString());
        refreshNotification();
        refreshCountInfo();
    }

    /**
     * Pause, delete and resume events leave the notification as it is.
     */
    @Override
    public void downloadPause(DownloadEntry entry) {
    }

    @Override
    public void downloadDelete(DownloadEntry entry) {
    }

    @Override
    public void downloadResume(DownloadEntry entry) {
    }

    @Override
    public void downloadProgerss(DownloadEntry entry) {
        long currentBytes = entry.getCurrentBytes();
        long totalBytes = entry.getTotalBytes();
        LogUtil.d(TAG, "downloadProgerss current = " + currentBytes + " total = " + totalBytes);
        // A zero total skips the update, which avoids dividing by zero. The percent is computed in
        // long before the int cast. For example, 512 of 2048 bytes gives 25, which sets the bar
        // and shows "25%".
        if (totalBytes != 0) {
            notification.contentView.setProgressBar(
                    R.id.status_bar_download_progress, 100,
                    (int) (currentBytes * 100 / totalBytes), false);

            notification.contentView.setTextViewText(
                    R.id.status_bar_download_progress_show,
                    new StringBuilder().append((int) (currentBytes * 100 / totalBytes)).append("%").toString());

            refreshNotification();
        }
    }

    @Override
    public void downloadComplete(DownloadEntry entry) {
        LogUtil.d(TAG, "downloadComplete");
        StringBuilder ribbonBuff = new StringBuilder().append("<<").append(entry.getTrackTitle()).append(">>");
        ribbonBuff.append("下载完成");
        showStatusInfo(ribbonBuff.toString());
        refreshCountInfo();
        refreshContentView();
    }

    @Override
    public void downloadError(DownloadEntry entry, int error) {
        StringBuilder ribbonBuff = new StringBuilder().append("<<").append(entry.getTrackTitle()).append(">>");
        ribbonBuff.append("下载错误");
        showStatusInfo(ribbonBuff.toString());
        refreshCountInfo();
        refreshContentView();
    }

}
