/*
 * Counts mobile-data bytes for the current calendar month in static fields, stores them in the
 * app-private file "traffic" and warns when a configured limit is crossed. start resets the state,
 * reads the limit in megabytes from SystemSetting and loads the stored count, and stop writes the
 * count back. addFlowRate adds bytes only while refreshNetwork has marked the connection as
 * mobile, and it restarts the count when the month changes. It posts messages to a background
 * HandlerThread, which notifies the weakly held listeners and broadcasts ACTION_UP_TRAFFIC_LIMIT.
 * All counters are static, so every caller shares one state.
 */
package com.baidu.music.common.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.Time;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.preference.SystemSetting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 流量管理类
 * 
 */
public class FlowRateManagement {

	public static final String TAG = FlowRateManagement.class.getSimpleName();
	private static final boolean DEBUG = false;

	public static final int FLOW_RATE_WIFI = 0;
	public static final int FLOW_RATE_GPRS = 1;
	public static final int FLOW_RATE_AUTO = 2;

	public static String ACTION_UP_TRAFFIC_LIMIT = "com.ting.action.up_traffic_limit";

	// 数据的单位都是byte.
	private static long mMobileFlowRate = 0;
	/**
	 * Month key built as year*100 + month. Time.month is zero-based, so a month of 11 becomes 12
	 * and the key ends in 12. addFlowRate and refreshMonthDay compare against this key to detect a
	 * new month.
	 */
	private static int mDate = 0;
	/**
	 * While true, crossing the limit makes addFlowRate return true and queue the broadcast.
	 * dealOutOfLimit sets it to false, so later calls return false until start or
	 * setDealOutFlag(true) sets it back.
	 */
	private static boolean mDealOutFlag = true;
	/**
	 * addFlowRate counts bytes only when this is FLOW_RATE_GPRS. refreshNetwork switches it
	 * between WIFI and GPRS, and start resets it to WIFI.
	 */
	private static int mType = FLOW_RATE_WIFI;
	private Context mContext;
	/**
	 * Limit in bytes, where 0 means no limit is checked. A setting of 30 MB gives 30 * 1048576 =
	 * 31457280.
	 */
	private static long mLimit = 0;

	public static final Long MB = 1048576L;
	private static final HandlerThread thread = new HandlerThread(FlowRateManagement.class.getSimpleName());
	private static final int MSG_NOTIFY_FLOWRATE = 0;
	private static final int MSG_NOTIFY_OVER = 1;
	private static Handler mHandler;
	static {
		// The thread is started before its looper is requested, because getLooper on a
		// HandlerThread that has not started returns null.
		thread.start();
		mHandler = new Handler(thread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_NOTIFY_FLOWRATE:
					notifyFlowrateChange();
					break;
				case MSG_NOTIFY_OVER:
					// A message without a Context is dropped, because dealOutOfLimit needs one to
					// send the broadcast.
					if (msg.obj == null) {
						break;
					}
					final Context context = (Context) msg.obj;
					dealOutOfLimit(context);
					break;
				default:
					break;
				}
			}

		};
	}
	private static FlowRateManagement mInstance;

	/**
	 * Only the context from the first call is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public synchronized static FlowRateManagement getInstance(final Context context) {
		if (mInstance == null) {
			mInstance = new FlowRateManagement(context);
		}
		return mInstance;
	}

	private FlowRateManagement(final Context context) {
		this.mContext = context;
	}

	/**
	 * Every static counter is reset before loading, so the count read from the file replaces the
	 * in-memory value rather than adding to it.
	 */
	public void start() {
		mMobileFlowRate = 0;
		mDate = 0;
		mDealOutFlag = true;
		mType = FLOW_RATE_WIFI;
		final SystemSetting systemSetting = SystemSetting.getInstance();
		final boolean startCheck = systemSetting.getTraficRemindCheck();
		if (startCheck) {
			mLimit = systemSetting.getTraficRemind() * MB;
		} else {
			mLimit = 0;
		}
		readmMobileFlowRate(mContext);
	}

	public void stop() {
		writemMobileFlowRate(mContext);
	}

	/**
	 * Held as weak references, so a listener that nothing else keeps alive is collected and stops
	 * receiving callbacks without notice.
	 */
	private static ArrayList<WeakReference<FlowrateChangedListener>> mListeners = new ArrayList<WeakReference<FlowrateChangedListener>>();

	/**
	 * 添加一个流量变化监听器。
	 */
	public synchronized boolean addListener(final FlowrateChangedListener listener) {
		LogUtil.d(TAG, "addListener");
		boolean ret = false;
		if (listener != null) {
			final WeakReference<FlowrateChangedListener> ref = new WeakReference<FlowrateChangedListener>(listener);
			synchronized (mListeners) {
				if (!mListeners.contains(ref)) {
					ret = mListeners.add(ref);
				}
			}
		}
		return ret;
	}

	/**
	 * 删除一个流量变化监听器。
	 */
	public synchronized boolean removeListener(final FlowrateChangedListener listener) {
		LogUtil.d(TAG, "removeListener");
		boolean ret = false;
		if (listener != null) {
			// WeakReference 不重写 equals，需按引用的对象比较
			synchronized (mListeners) {
				// Walks backwards so that removing an entry does not shift the indices still to be
				// visited, and removes every entry that refers to the listener.
				for (int i = mListeners.size() - 1; i >= 0; i--) {
					if (mListeners.get(i).get() == listener) {
						mListeners.remove(i);
						ret = true;
					}
				}
			}
		}

		return ret;
	}

	public static void setFlowrateLimit(final long limit) {
		mLimit = MB * limit;
	}

	public static void refreshNetwork() {
		final Context context = BaseApplication.getAppContext();
		if (context != null) {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network, or with a type other than WiFi or mobile, mType keeps its
			// previous value.
			if (activeNetInfo != null) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					mType = FLOW_RATE_WIFI;
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					mType = FLOW_RATE_GPRS;

				}
			}
		}
	}

	public static void refreshMonthDay() {
		LogUtil.d(TAG, "refreshMonthDay");
		final Time time = new Time();
		time.setToNow();
		final int nowDate = time.year * 100 + (time.month + 1);
		LogUtil.d(TAG, "refreshMonthDay, nowDate=" + nowDate + ", mDate=" + mDate);
		// A new month zeroes the count and notifies listeners directly on the calling thread, not
		// through the handler.
		if (nowDate != mDate) {
			mDate = nowDate;
			mMobileFlowRate = 0;
			notifyFlowrateChange();
		}
	}

	private static void notifyFlowrateChange() {
		if (mListeners != null) {
			final ArrayList<WeakReference<FlowrateChangedListener>> listeners;
			synchronized (mListeners) {
				// Listeners are called on a copy taken under the lock, so a callback can add or
				// remove listeners without disturbing the loop. Entries whose referent was
				// collected yield null and are skipped, but they stay in the list.
				listeners = new ArrayList<WeakReference<FlowrateChangedListener>>(mListeners);
			}
			final int size = listeners.size();
			for (int i = 0; i < size; i++) {
				final FlowrateChangedListener listener = listeners.get(i).get();
				if (listener != null) {
					listener.mobileFlowRateChanged();
				}
			}
		}
	}

	public static void setDealOutFlag(final boolean flag) {
		mDealOutFlag = flag;
	}

	public static boolean dealOutFlag() {
		return mDealOutFlag;
	}

	private void readmMobileFlowRate(final Context context) {
		if (context == null) {
			return;
		}
		final Time time = new Time();
		time.setToNow();
		mDate = time.year * 100 + (time.month + 1);
		// A missing file is created and given a record for the current month, so the read below
		// finds a record to load.
		final File file = new File(context.getFilesDir() + "/traffic");
		if (!file.exists()) {
			try {
				file.createNewFile();
				final FlowRateRecord record = new FlowRateRecord();
				record.setDate(mDate);
				WriteFlowRateRecord(context, record);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		final FlowRateRecord flowByteUsed = FlowRateManagement.ReadFlowRateRecord(context);
		// A count stored for an earlier month is ignored, which leaves mMobileFlowRate at the 0
		// that start set.
		if (mDate == flowByteUsed.getDate()) {
			mMobileFlowRate = flowByteUsed.getGprsFlowRate();
		}

		final int type = NetworkUtil.getConnectType(context);
		if (1 == type) {
			final SystemSetting systemSetting = SystemSetting.getInstance();
			final boolean flag = systemSetting.getTraficRemindCheck();
			if (flag) {
				final Double trafficBytes = Double.valueOf(FlowRateManagement.getTrafficByMB());
				final double limit = systemSetting.getTraficRemind();
			}
		}

	}

	/**
	 * 添加流量消耗值 当返回 true 的时候，表示流量值超过了设置的最大值
	 **/
	public static boolean addFlowRate(final long flowByte) {
		boolean outOfLimit = false;
		final Context context = BaseApplication.getAppContext();
		if (context == null) {
			return outOfLimit;
		}
		if (mType != FLOW_RATE_GPRS) {
			return outOfLimit;
		}
		final Time time = new Time();
		time.setToNow();

		final int nowDate = time.year * 100 + (time.month + 1);
		long temp = mMobileFlowRate;
		if (nowDate == mDate) {
			temp += flowByte;
		} else {
			mDate = nowDate;
			temp = flowByte;
		}
		// A negative total, such as one caused by a negative flowByte, is clamped to 0.
		if (temp < 0) {
			temp = 0;
		}
		mMobileFlowRate = temp;

		if (mLimit == 0) {
			outOfLimit = false;
		} else {
			// The limit counts as crossed only when the total strictly exceeds it. The broadcast
			// is queued only while a mobile network is in use; otherwise mDealOutFlag stays true
			// and every later call over the limit returns true again.
			if (temp > mLimit) {
				if (mDealOutFlag) {
					outOfLimit = true;
					if (NetworkUtil.isUsingMobileNetwork(context) && mHandler != null) {
						final Message msg = mHandler.obtainMessage(MSG_NOTIFY_OVER, context);
						mHandler.sendMessage(msg);
					}
				} else {
					outOfLimit = false;
				}

			} else {
				outOfLimit = false;
			}
		}
		// Every counted call queues a change notification, which the handler thread then delivers
		// to listeners.
		if (mListeners != null && mHandler != null) {
			mHandler.sendEmptyMessage(FlowRateManagement.MSG_NOTIFY_FLOWRATE);
		}

		return outOfLimit;
	}

	private void writemMobileFlowRate(final Context context) {
		final FlowRateRecord flowByteUsed = new FlowRateRecord(1, mMobileFlowRate);
		if (mDate == flowByteUsed.getDate()) {
			WriteFlowRateRecord(BaseApplication.getAppContext(), flowByteUsed);
		} else {
			flowByteUsed.clear();
			flowByteUsed.setDate(mDate);
			WriteFlowRateRecord(context, flowByteUsed);
		}
	}

	private static void dealOutOfLimit(final Context context) {
		final Intent traficLimitIntent = new Intent();
		traficLimitIntent.setAction(ACTION_UP_TRAFFIC_LIMIT);
		context.sendBroadcast(traficLimitIntent);
		setDealOutFlag(false);
	}

	public static String getTrafficByMB() {
		// Formats with two decimals: 1572864 bytes gives 1.50.
		final double mb = mMobileFlowRate / 1048576.0D;
		final DecimalFormat dcmFmt = new DecimalFormat("0.00");
		final String result = dcmFmt.format(mb);
		return result;
	}

	public static long getTrafficByKB() {
		// Integer division drops the remainder: 1536 bytes gives 1.
		final long kb = mMobileFlowRate / 1024;
		return kb;
	}

	private void WriteFlowRateRecord(final Context context, final FlowRateRecord flowRateRecord) {
		FileOutputStream fOut = null;
		DataOutputStream dOut = null;
		try {
			// MODE_PRIVATE replaces the file's contents. The record is an int month key followed
			// by two longs, 20 bytes in all, written in the order ReadFlowRateRecord reads them.
			fOut = context.openFileOutput("traffic", Context.MODE_PRIVATE);
			dOut = new DataOutputStream(fOut);
			dOut.writeInt(flowRateRecord.getDate());
			dOut.writeLong(flowRateRecord.getWifiFlowRate());
			dOut.writeLong(flowRateRecord.getGprsFlowRate());
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// If opening the file failed, there is no stream to close.
			if (dOut == null || fOut == null) {
				return;
			}
			try {
				dOut.close();
				fOut.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static FlowRateRecord ReadFlowRateRecord(final Context context) {
		FileInputStream fIn = null;
		DataInputStream dIn = null;
		final FlowRateRecord dataFlowRate = new FlowRateRecord();
		if (context == null) {
			return dataFlowRate;
		}
		try {
			fIn = context.openFileInput("traffic");
			dIn = new DataInputStream(fIn);
			// Fields are read in the order WriteFlowRateRecord wrote them. A file shorter than 20
			// bytes ends in an EOFException, which leaves the unread fields at the new record's
			// initial values.
			dataFlowRate.setDate(dIn.readInt());
			dataFlowRate.setWifiFlowRate(dIn.readLong());
			dataFlowRate.setGprsFlowRate(dIn.readLong());
		} catch (final FileNotFoundException e) {
			// 文件不存在时返回空记录
		} catch (final IOException e) {
			// 读取失败时返回已读到的部分
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (dIn == null || fIn == null) {
				return dataFlowRate;
			}
			try {
				dIn.close();
				fIn.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return dataFlowRate;
	}

	public interface FlowrateChangedListener {

		/**
		 * 无线流量消耗发生改化
		 */
		public void mobileFlowRateChanged();
	}

}
