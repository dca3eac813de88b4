/*
 * Does the send and save work for log actions, either on the caller's thread or on its own
 * "log_worker" thread through handler messages. doSend first loads the action's stored rows,
 * oldest first, tries each URL and deletes the rows that were sent, then builds the action's
 * current URL, sends it when online and stores it if it was not sent. doSave only stores the
 * current URL. Both share mCurrentRecords and mDeleteRecords, reset on each call, and are
 * synchronized so sync and async callers never mix those lists.
 */
package com.baidu.music.common.log;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.log.actions.BaseLogAction;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 日志操作委托工作管理类
 * 
 */
public class LogWorkMan extends HandlerThread {

	private static LogWorkMan mInstance;
	private static final int MSG_SEND = 16;
	private static final int MSG_SAVE = 17;
	private WorkHandler mHandler;
	/**
	 * Records handled in the current call: stored rows carry their _id, while a new URL carries
	 * recordId -1.
	 */
	private List<Record> mCurrentRecords;
	/**
	 * Stored rows that were sent successfully, waiting for deleteSendedRecordsInDB to remove them.
	 */
	private List<Record> mDeleteRecords;
	/**
	 * While true, performEnd leaves the action's data in place.
	 */
	private boolean mIsSendOldRecord;
	
	private void log(String msg ){
		LogStatistics.log(msg);
	}

	private LogWorkMan() {
		super("log_worker");
		// start() must come before getLooper(), which waits until the worker's looper exists; the
		// handler then runs its messages on that thread.
		start();
		getLooper();
		mHandler = new WorkHandler(getLooper());
		mCurrentRecords = new ArrayList<LogWorkMan.Record>();
		mDeleteRecords = new ArrayList<LogWorkMan.Record>();
	}

	public static LogWorkMan getInstance() {
		if (mInstance == null) {
			mInstance = new LogWorkMan();
		}
		return mInstance;
	}

	/**
	 * 开始同步发送日志
	 * 
	 * @param action
	 */
	public void startSend(BaseLogAction action) {
		doSend(action);
	}

	/**
	 * 开始异步发送日志
	 * 
	 * @param action
	 */
	public void startSendAsync(BaseLogAction action) {
		// The action travels in msg.obj, and WorkHandler passes it to doSend on the worker thread.
		Message msg = mHandler.obtainMessage(MSG_SEND);
		msg.obj = action;
		mHandler.sendMessage(msg);
	}

	private synchronized void doSend(BaseLogAction action) {
		// Both lists are cleared first so leftovers from an earlier call are neither resent nor
		// deleted.
		mCurrentRecords.clear();
		mDeleteRecords.clear();
		obtainOldRecords(action);
		mIsSendOldRecord = false;
		
		if (!mCurrentRecords.isEmpty()) {
			log("do send old records..");
			log("send old step1: send old Records");
			for (int i = 0; i < mCurrentRecords.size(); i++) {
				Record record = mCurrentRecords.get(i);
				if (record != null) {
					record.sended = sendUrl(record.recordUrl);
				}
			}
			log("send old step2: performEnd");
			// Keeps performEnd from clearing the action, so its current data survives to be sent
			// or saved below in this call.
			mIsSendOldRecord = true;
			performEnd(action);
			mIsSendOldRecord = false;
		}

		// An invalid action gets no new URL, but its stored rows have still been retried above.
		if (action.validate()) {
			action.checkValidate();
			String url = action.parseUrl();
			if (NetworkUtil.isNetworkConnected()) {
				log("send step1: obtainCurrentRecord");
				obtainCurrentRecord(url);
				log("send step2: sendCurrentRecords");
				for (int i = 0; i < mCurrentRecords.size(); i++) {
					Record record = mCurrentRecords.get(i);
					if (record != null) {
						record.sended = sendUrl(record.recordUrl);
					}
				}
			} else {
				// Offline, the record is still built with sended false, so performEnd stores it
				// for a later send.
				obtainCurrentRecord(url);
			}
			log("send step3: performEnd");
			performEnd(action);
		} else {
			log("the action " + action.getActionName() + " is invalidate....");
		}
	}

	/**
	 * 开始同步存储日志
	 * 
	 * @param action
	 */
	public void startSave(BaseLogAction action) {
		doSave(action);
	}

	/**
	 * 开始异步存储日志
	 * 
	 * @param action
	 */
	public void startSaveAsync(BaseLogAction action) {
		Message msg = mHandler.obtainMessage(MSG_SAVE);
		msg.obj = action;
		mHandler.sendMessage(msg);
	}

	/**
	 * Builds the current URL and stores it without trying the network; performEnd inserts it
	 * because it stays unsent.
	 */
	private synchronized void doSave(BaseLogAction action) {
		if (action.validate()) {
			action.checkValidate();
			mCurrentRecords.clear();
			log("save step1: obtainCurrentRecord");
			obtainCurrentRecord(action.parseUrl());
			log("save step2: performEnd");
			performEnd(action);
		} else {
			log("the action " + action.getActionName() + " is invalidate....");
		}
	}

	/**
	 * Settles each record: a stored row that was sent (say _id 5) is queued for deletion, and a
	 * stored row that failed (_id 7) is kept. A new record (-1) that failed is inserted, while one
	 * that was sent needs nothing. The list is then emptied.
	 */
	private void performEnd(BaseLogAction action) {
		for (int i = 0; i < mCurrentRecords.size(); i++) {
			Record record = mCurrentRecords.get(i);
			if (record.recordId != -1) {
				if (record.sended) {
					mDeleteRecords.add(record);
				} 
			} else if (!record.sended) {
				log("insert to db!!");
				insertDB(action, record);
			}
		}
		deleteSendedRecordsInDB();
		mCurrentRecords.clear();
		if (!mIsSendOldRecord) {
			action.clear();
		}
		log("perfromEnd success!!");
	}
	
	/**
	 * Builds one delete per row by _id and applies them in one batch; failures are only printed,
	 * and the delete list is cleared either way.
	 */
	private void deleteSendedRecordsInDB() {
		ArrayList<ContentProviderOperation> opretaionList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < mDeleteRecords.size(); i++) {
			Record deleteRecord = mDeleteRecords.get(i);
			ContentProviderOperation operation = ContentProviderOperation
					.newDelete(MusicDB.LogDataColumns.getLogDataUri())
					.withSelection("_id='"
							+ deleteRecord.recordId + "'", null).build();
			opretaionList.add(operation);
			log("add delete db opretation...");
		}
		if (!opretaionList.isEmpty()) {
			try {
				BaseApplication
						.getAppContext()
						.getContentResolver()
						.applyBatch(
								"com.baidu.music.pad.provider",
								opretaionList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			mDeleteRecords.clear();
			opretaionList.clear();
		}
	}

	private void insertDB(ILogAction action, Record record) {
		ContentValues values = new ContentValues();
		values.put("log_data", record.recordUrl);
		values.put("action", action.getActionName());
		// added_time keeps the creation time, which obtainOldRecords sorts on so old rows are
		// resent in order.
		values.put("added_time", record.addTime);
		BaseApplication
				.getAppContext()
				.getContentResolver()
				.insert(MusicDB.LogDataColumns.getLogDataUri(), values);
	}

	private void obtainCurrentRecord(String url) {
		// An empty URL yields no record, so nothing is sent or stored for it.
		if (!TextUtil.isEmpty(url)) {
			Record newRecord = new Record();
			newRecord.recordId = -1;
			newRecord.recordUrl = url;
			newRecord.addTime = System.currentTimeMillis();
			newRecord.sended = false;
			mCurrentRecords.add(newRecord);
		}

	}

	private void obtainOldRecords(ILogAction action) {
		ContentResolver cr = BaseApplication.getAppContext()
				.getContentResolver();

		String selection = "action=?";
		String[] selectionArgs = new String[] { action.getActionName() };

		String[] projection = new String[] { "_id",
				"log_data", "added_time" };
		String orderBy = "added_time" + " ASC ";

		Cursor cursor = cr.query(MusicDB.LogDataColumns.getLogDataUri(),
				projection, selection, selectionArgs, orderBy);
		// moveToFirst followed by the do-while visits every row; rows with an empty URL or time
		// are skipped.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow("_id"));
				String recordUrl = cursor.getString(cursor
						.getColumnIndexOrThrow("log_data"));
				String addTime = cursor.getString(cursor
						.getColumnIndexOrThrow("added_time"));
				if (!TextUtil.isEmpty(recordUrl)
						&& !TextUtil.isEmpty(addTime)) {
					Record oldRecord = new Record();
					// _id and added_time are read as strings and parsed back into numbers for the
					// Record.
					oldRecord.recordId = Integer.parseInt(id);
					oldRecord.recordUrl = recordUrl;
					oldRecord.addTime = Long.parseLong(addTime);
					mCurrentRecords.add(oldRecord);
				}
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns true on HTTP 200, in test mode, or for an empty URL; any other status or thrown
	 * error returns false, so the record stays stored and is retried.
	 */
	private boolean sendUrl(String urlString) {
		boolean result = true;
		if (LogStatistics.TEST) {
			log("send url = " + urlString);
		} else {
			// an empty url counts as sent
			if (TextUtil.isEmpty(urlString)) {
				return result;
			}

			DefaultHttpClient httpClient = HttpHelper.createHttpClientSimple();

			String filtedUrl = filterSpecChars(urlString);
			
			log("filtedUrl = " + filtedUrl);
			
			if(TextUtil.isEmpty(filtedUrl)){
				return result;
			}

			HttpGet request = new HttpGet(filtedUrl);
			try {

				HttpResponse response = httpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				
				log("+++sendUrl,statuscode:" + statusCode + ",url:" + urlString);

				// Only 200 counts; for example, 204 or 302 leaves the record unsent.
				result = statusCode == HttpStatus.SC_OK ? true : false;

			} catch (OutOfMemoryError oom) {

				request.abort();
				result = false;

			} catch (IllegalArgumentException e) {

				log("+++Arg exception trying to execute request for  : "
						+ e);
				request.abort();
				result = false;

			} catch (IOException ex) {

				log("IOException trying to execute request for " + ex);

				request.abort();
				result = false;
			} catch (Exception e) {
				log("Exception trying to execute request for " + e);

				request.abort();
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Encodes spaces as %20 and drops '#', the CJK corner brackets and the full-width space before
	 * the URL goes to HttpGet.
	 */
	private String filterSpecChars(String url) {
		String result = url;
		result = result.replace(" ", "%20");
		result = result.replace("#", "");
		result = result.replace("「", "");
        result = result.replace("」", "");
        result = result.replace("　", "");
        return result;
    }

	class Record {
		int recordId;
		String recordUrl;
		long addTime;
		boolean sended;
	}

	/**
	 * Static, so it holds no reference to the outer instance; it reaches the singleton through
	 * getInstance().
	 */
	private static class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogWorkMan.getInstance().log("msg.what = " + msg.what);
			// Any other message code is ignored.
			switch (msg.what) {
			case MSG_SEND:
				LogWorkMan.getInstance().doSend((BaseLogAction) msg.obj);
				break;
			case MSG_SAVE:
				LogWorkMan.getInstance().doSave((BaseLogAction) msg.obj);
				break;

			default:
				break;
			}
		}

	}
}
