/*
 * Drives the three log actions (start, play, download) through the app's lifecycle. open() clears
 * them, registers them in a shared static set and records a launch; two seconds later a background
 * task sends every action if the network is up and any row is stored in the log table. close()
 * records the exit, then sends every registered action, or saves each one when offline so the next
 * open() can send it. mOCLock keeps the delayed send and close() from running at the same time.
 * LogActionBuilder finds a registered action by name.
 */
package com.baidu.music.common.log;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.actions.DownloadLogAction;
import com.baidu.music.common.log.actions.PlayLogAction;
import com.baidu.music.common.log.actions.StartLogAction;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.utils.DeviceUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 日志信息统计
 * 
 */
public class LogStatistics {

	private static final String TAG = LogStatistics.class.getSimpleName();
	private static LogStatistics mInstance;
	/**
	 * Read once when the class loads; when true, LogWorkMan.sendUrl only logs each URL and reports
	 * it as sent without making a request.
	 */
	public static boolean TEST = App.isQATest();
	/**
	 * Shared with LogActionBuilder; it is created by the constructor, so it stays null until
	 * getInstance() first runs.
	 */
	private static Set<ILogAction> actions;

	private static StartLogAction mStartLogAction = new StartLogAction();
	private static PlayLogAction mPlayLogAction = new PlayLogAction();
	private static DownloadLogAction mDownloadLogAction = new DownloadLogAction();

	/**
	 * Held by both the delayed old-record send and close(), so one waits for the other to finish.
	 */
	private Object mOCLock = new Object();

	private LogStatistics() {
		actions = new HashSet<ILogAction>();
	}

	public static LogStatistics getInstance() {
		if (mInstance == null) {
			mInstance = new LogStatistics();
		}
		return mInstance;
	}

	/**
	 * 
	 * <p>
	 * This method is used to present the active state of the app.
	 * </p>
	 * <p>
	 * <b>应用的open操作,应该在应用启动时,发送未发的老的open日志和play日志.</b>
	 * <p>
	 * <b>拼出新的open日志url,加入当前actions,若网络正常,发送这些url.</b>
	 * </p>
	 * 
	 */
	public void open() {
		// Clearing before registering means each open() starts the actions from empty data;
		// re-adding the same objects to the HashSet adds no duplicates.
		initialLog();
		if (mStartLogAction != null) {
			mStartLogAction.recordAppLaunch();
			mStartLogAction.setSystemVersion(DeviceUtil.getSdkVersion());
		}
		// The two-second delay and the AsyncTask keep the database query and network calls off the
		// UI thread during launch.
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				sendOldRecords();
			}
		}, 2 * 1000);
	}

	private void sendOldRecords() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				synchronized (mOCLock) {
					log("open want to send old logs.....");
					if (NetworkUtil.isNetworkConnected()) {
						// The count covers all rows, whatever their action, so a single stored row
						// leads to send() on every registered action.
						if (hasOldRecords()) {
							log("do send old logs.....");
							sendRecords();
						}
					}
					return null;
				}
			}
		}.execute();
	}
	
	public static void log(String msg ){
		LogUtil.d(TAG, "[worklog] " + msg);
		LogUtil.writeToCache("worklog", "[worklog] "+ msg);
	}

	private void initialLog() {

		mPlayLogAction.clear();
		mStartLogAction.clear();
		mDownloadLogAction.clear();

		actions.add(mPlayLogAction);
		actions.add(mStartLogAction);
		actions.add(mDownloadLogAction);
	}

	private void sendRecords() {
		for (ILogAction item : actions) {
			if (item != null) {
				item.send();
			}
		}
	}

	/**
	 * Runs count(*) over the log table and returns true only for a count above zero; a null cursor
	 * or any exception leaves the result false, and the cursor is always closed.
	 */
	private boolean hasOldRecords() {
		ContentResolver cr = BaseApplication.getAppContext()
				.getContentResolver();
		String[] projection = new String[] { "count(*)" };
		Cursor cursor = null;
		boolean ret = false;
		try {
			cursor = cr.query(MusicDB.LogDataColumns.getLogDataUri(),
					projection, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				log("how many old logs in db ? cout = " + count);
				if (count > 0) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * <p>
	 * <b>应用的close操作,应该在应用退出时,发送未发的老的close日志和download日志.</b>
	 * <p>
	 * <b>拼出新的close和download日志url,若网络正常,发送之前和它们;否则存起来待open操作中发送.</b>
	 * </p>
	 * 
	 */
	public void close() {
		synchronized (mOCLock) {
			if (mStartLogAction != null) {
				mStartLogAction.recordAppExit();
			}
			log("close to send ....");

			// When offline, records are saved instead, so the next open() finds them in the table
			// and sends them.
			if (NetworkUtil.isNetworkConnected()) {
				sendRecords();
			} else {
				saveRecords();
			}
		}
	}

	private void saveRecords() {
		for (ILogAction item : actions) {
			if (item != null) {
				item.save();
			}
		}
	}

	public static StartLogAction getStartLogAction() {
		return mStartLogAction;
	}

	public static PlayLogAction getPlayLogAction() {
		return mPlayLogAction;
	}

	public static DownloadLogAction getDownloadLogAction() {
		return mDownloadLogAction;
	}

	/**
	 * T is the type the caller expects; the cast is unchecked, so a wrong T fails with
	 * ClassCastException at the caller's assignment, not here.
	 */
	public static class LogActionBuilder<T extends ILogAction> {

		@SuppressWarnings("unchecked")
		public T obtainLogAction(final String actionName) {
			// An empty name is rejected before any lookup.
			if (TextUtil.isEmpty(actionName)) {
				throw new IllegalArgumentException(
						"log action 's name is empty..");
			}
			T result = null;
			Iterator<ILogAction> iterator = actions == null ? null : actions
					.iterator();
			while (iterator != null && iterator.hasNext()) {
				ILogAction logAction = iterator.next();
				// Matches on getActionName(); the first action in set order with that name wins.
				if (actionName.equals(logAction.getActionName())) {
					result = (T) logAction;
					break;
				}
			}
			// without initialized actions, null is returned instead of failing
			if (result == null && actions != null) {
				throw new IllegalStateException(
						"Can't find the "
								+ actionName
								+ " 's LogAction object! Please check the initialLog() method had add in the action map.");
			}
			return result;
		}
	}

}
