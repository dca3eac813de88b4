/*
 * Mirrors download events in the system status bar. One persistent notification shows the current
 * track, a percentage progress bar and the queue count, and each queue, finish or error event also
 * flashes a one-off ticker message. It is a process-wide singleton built on the first context
 * passed in. init prepares the single Notification, and each event then edits its RemoteViews and
 * re-posts it under the same id, so the entry is updated in place. A flag records whether the
 * running or the finished layout is showing, so the layout is swapped only when it changes.
 */
package com.baidu.music.pad.musichome.downloadlist;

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
import com.baidu.music.pad.frame.FrameworkActivity;

public class DownloadNotificationController implements DownloadNotificationListener{
	private static final String TAG = DownloadNotificationController.class.getSimpleName();
	/**
	 * Fixed id for the persistent notification, so re-posting under it replaces the entry instead
	 * of adding another; it is also the request code of its PendingIntent.
	 */
	private int NOTIFY_ID = 1572;
	private Context context = null;
	private DownloadController controller = null;
	/**
	 * Starts true to match init, which shows the running layout and hides the finished one.
	 */
	private boolean runningLayoutVisiable = true;
	private Notification notification = null;
    private NotificationManager manager = null;
    private static DownloadNotificationController instance = null;
    
    private DownloadNotificationController(Context context) {
    	this.context = context;
    	controller = DownloadController.getInstance(context);
    	init();
    }
    
	/**
	 * Synchronized so that two threads cannot build two instances; later calls ignore their
	 * context and return the first instance.
	 */
	public synchronized static DownloadNotificationController getInstance(Context context) {
		if(instance == null) {
			instance = new DownloadNotificationController(context);
		}
		return instance;
	}
    
    private void init() {
    	
    	manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        RemoteViews contentView = new RemoteViews(context.getPackageName()
                , R.layout.download_status_notification_layout);
        notification = new Notification();
        // Auto-cancel clears the entry when it is tapped, and the tap opens FrameworkActivity
        // through contentIntent.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = contentView;
        notification.icon = R.drawable.information_icon;
        
        Intent notificationIntent = new Intent(context, FrameworkActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;

        notification.contentView.setViewVisibility(R.id.status_bar_download_running_layout, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.status_bar_download_finished_layout, View.GONE);
    }
    
    /**
     * Posts a notification only for its ticker text and cancels it at once, so it does not stay in
     * the list. Its id comes from the clock, so it is separate from NOTIFY_ID and the progress
     * entry is left alone.
     */
    private void showStatusInfo(String text) {
        int notifyId = (int)System.currentTimeMillis();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.download_status_show_once_layout);
        rv.setImageViewResource(R.id.nc_notify_icon, R.drawable.information_icon);
        rv.setTextViewText(R.id.nc_notyify_text, text);
        int icon = R.drawable.information_icon;
        CharSequence tickerText = text;
        long when = System.currentTimeMillis();
        Notification msgNotification = new Notification(icon, tickerText, when);
        msgNotification.contentView = rv;
        msgNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        msgNotification.contentIntent = PendingIntent.getActivity(context, 0, new Intent("com.baidu.music.pad.android.VIEW_UIMAIN")
                    .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 0);
        manager.notify(notifyId, msgNotification);
        
        manager.cancel(notifyId);         
    }
    
    /**
     * The second text line reads downloading while the pending queue is empty; otherwise it gives
     * the count followed by the waiting-to-download suffix, e.g. 3 queued gives "3" plus that
     * suffix.
     */
    private void refreshCountInfo() {
    	String text = "下载中";
    	int size = controller.getPendingQueueSize();
    	if(size > 0) {
    		text = new StringBuilder(String.valueOf(size))
    				.append("首等待下载").toString();
    	}
    	notification.contentView.setTextViewText(R.id.status_bar_download_text2, text);
    	refreshNotification();
    }
    
    /**
     * Switches to the finished layout when the queue empties and back to the running layout when
     * it refills; the flag lets repeated events in the same state skip the notify call.
     */
    private void refreshContentView() {
    	int size = controller.getPendingQueueSize();
    	if(size <= 0 && runningLayoutVisiable) {
    		notification.contentView.setViewVisibility(R.id.status_bar_download_running_layout, View.GONE);
    		notification.contentView.setViewVisibility(R.id.status_bar_download_finished_layout, View.VISIBLE);
    		runningLayoutVisiable = false;
    		refreshNotification();
    	} else if(size > 0 && !runningLayoutVisiable) {
    		notification.contentView.setViewVisibility(R.id.status_bar_download_running_layout, View.VISIBLE);
    		notification.contentView.setViewVisibility(R.id.status_bar_download_finished_layout, View.GONE);
    		runningLayoutVisiable = true;
    		refreshNotification();
    	}
    }
    
    private void refreshNotification() {
    	manager.notify(NOTIFY_ID, notification);
    }
    
	@Override
	public void downloadPending(DownloadEntry entry) {
		LogUtil.d(TAG, "downloadPending");
		String text = "<<"+entry.getTrackTitle()+">>加入下载队列";		
		showStatusInfo(text);
		refreshCountInfo();
		refreshContentView();
	}
	
	@Override
	public void downloadStart(DownloadEntry entry) {
		LogUtil.d(TAG, "downloadStart");
		// The first text line is title-artist; String.valueOf turns a null title into "null"
		// instead of throwing.
		notification.contentView.setTextViewText(R.id.status_bar_download_text1,
				new StringBuilder(String.valueOf(entry.getTrackTitle())).append("-")
				.append(entry.getArtist()).toString());
		refreshNotification();
		refreshCountInfo();
	}
	
	@Override
	public void downloadProgerss(DownloadEntry entry) {
		// The percentage is computed in long before the int cast, so large byte counts do not
		// overflow: 512 of 2048 bytes gives 100*512/2048 = 25, shown as "25%". A zero total skips
		// the update and avoids division by zero.
		long cur = entry.getCurrentBytes();
		long total = entry.getTotalBytes();
		LogUtil.d(TAG, "downloadProgerss current = " + cur + " total = " + total);
		if(total != 0) {
			notification.contentView.setProgressBar(R.id.status_bar_download_progress, 100,
					(int)(100*cur/total),
					false);
			
			notification.contentView.setTextViewText(R.id.status_bar_download_progress_show,
					new StringBuilder(String.valueOf((int)(100*cur/total))).append("%").toString());
			
			refreshNotification();
		}
	}
	
	@Override
	public void downloadComplete(DownloadEntry entry) {
		LogUtil.d(TAG, "downloadComplete");
		String text = "<<"+entry.getTrackTitle()+">>下载完成";		
		showStatusInfo(text);	
		refreshCountInfo();
		refreshContentView();
	}
	
	@Override
	public void downloadError(DownloadEntry entry, int erroCode) {
		String text = "<<"+entry.getTrackTitle()+">>下载错误";		
		showStatusInfo(text);	
		refreshCountInfo();
		refreshContentView();
	}
}
