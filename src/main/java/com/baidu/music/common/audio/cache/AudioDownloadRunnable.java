/*
 * Downloads one audio URL on the instant thread pool into a temp file and reports each stage
 * through an AudioDownloadCallback. Each request resumes with an HTTP Range header from the bytes
 * already held. run() skips a job that is running or already finished. doInBackground then either
 * finishes at once from a non-empty ".cache" file or repeats requests, up to three times, until
 * the byte count reaches the total. A first start checks external free space and a 30 MiB cache
 * budget, deleting the oldest cache files when needed. After a failure, resume() clears the cancel
 * flag and the error code, so a new run continues from the same offset without a second start
 * event.
 */
package com.baidu.music.common.audio.cache;

import android.os.Environment;
import android.os.StatFs;

import com.baidu.music.common.audio.player.StreamPlayer;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.FlowRateManagement;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.thread.pool.InstantThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class AudioDownloadRunnable extends Job {

	/**
	 * 30 MiB, or 31,457,280 bytes: the ceiling for the cache directory size plus the incoming
	 * file.
	 */
	public static final long MAX_CACHE_SIZE = 30l * 1024 * 1024;
	public static final String RANGE = "Range";

	private static final String TAG = AudioDownloadRunnable.class.getSimpleName();
	private static final boolean DEBUG = true;
	private static final int MAX_RETRY_COUNT = 3;
	private static final int BUFFER_SIZE = 10 * 1024;
	public static final String CACHE_POSTFIX = ".cache";

	private String mDownloadUrl;
	private String mTempFileName;
	private String mCacheFileName;
	/**
	 * Volatile so a cancel() from another thread is seen between reads and between retries. Every
	 * internal error sets it too, which ends the retry loop.
	 */
	private volatile boolean mCancelled = false;
	private AudioDownloadCallback mCallback;
	private long mTotalSize;
	private long mDownloadSize;
	private long mCacheSize;
	/**
	 * Set by resume(); when true, doInBackground skips both the start event and the space check.
	 */
	private volatile boolean mResume = false;
	private int mErrorCode = 0;
	protected boolean mIsFinished;
	protected boolean mIsRunning;

	public AudioDownloadRunnable(String downloadUrl, String fileName, AudioDownloadCallback callback) {
		mCallback = callback;
		mDownloadUrl = downloadUrl;
		mTempFileName = fileName;
		mCacheFileName = mTempFileName + CACHE_POSTFIX;
		debug("AudioDownloadRunnable() filename=" + fileName);
		setThreadPool(InstantThreadPool.getInstance());
	}

	private void debug(String message) {
		if (DEBUG) {
			LogUtil.d(TAG, "[audiocore]" + message);
		}
	}

	public void setCallback(AudioDownloadCallback callback) {
		mCallback = callback;
	}

	@Override
	public void cancel() {
		mCancelled = true;
	}

	public boolean isFinished() {
		return mIsFinished;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public Job start() {
		InstantThreadPool.submit(this);
		return this;
	}

	@Override
	public void run() {
		// The lock is the class object, so it guards only this check-and-set, across all jobs. A
		// job that completed never runs again, while a failed one may run again after resume().
		synchronized (AudioDownloadRunnable.class) {
			if (mIsRunning || mIsFinished) {
				return;
			}
			mIsRunning = true;
		}
		mIsFinished = false;
		doInBackground();
		mIsRunning = false;
	}

	private void doInBackground() {
		if (errorDownloadUrl()) {
			debug("doInBackground() empty url, return ");
			return;
		}

		// A non-empty ".cache" file counts as a full download: the callback gets start(true), one
		// progress event at full size and complete, and the job marks itself cancelled.
		if (hasCacheFile()) {
			debug("doInBackground() has cache file");
			onDownloadStart(true);
			onDownloadProgress(mDownloadSize, mTotalSize);
			onDownloadComplete(mDownloadSize);
			// 直接认为完成
			mCancelled = true;
			return;
		} else {
			if (!mResume) {
				debug("doInBackground() not resume, first start.");
				onDownloadStart(false);
			} else {
				debug("doInBackground() resume from failed.");
			}
		}

		HttpClient httpclient = HttpHelper.createHttpClientSimple2();
		int retryCount = 0;
		// A pass repeats only when it ended short of the total without an error or cancel, such as
		// a stream that closed early. Every error path sets mCancelled, which ends the loop at
		// once.
		while (!mCancelled && retryCount < MAX_RETRY_COUNT && !isDownloadComplete()) {
			boolean isRetry = retryCount > 0;
			debug("doInBackground enter while loop,  isRetry=" + isRetry + " retryCount=" + retryCount);
			HttpResponse response;
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				checkCacheSize();

				response = httpclient.execute(createRequest(mDownloadUrl));
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				if (statusCode == HttpStatus.SC_OK) {
					// A 200 reply carries the whole file, so any held bytes are discarded and
					// writing restarts at offset 0.
					mDownloadSize = 0;
				}
				// The total is the held bytes plus this reply's length. Example: resuming at
				// 1,000,000 bytes with a 206 reply of 4,000,000 gives 5,000,000. An unknown length
				// (-1) keeps the total at -1.
				mTotalSize = length < 0 ? -1 : mDownloadSize + length;

				if (!mResume) {
					// When space runs short, the checks below try to free twice the file size.
					long needSize = 2 * mTotalSize;
					debug("first start, check cache size");
					if (!checkCacheSpace(needSize)) {
						// 空间不足，下载失败
						mCancelled = true;
						debug("doInBackground first start, check cache size, no free space ,download failed.");
						onDownloadFailed(mDownloadSize, mTotalSize, mErrorCode);
						return;
					}
				}

				if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					debug("doInBackground statusCode is " + statusCode + " length=" + length + " mDownloadSize="
							+ mDownloadSize + " mTotalSize=" + mTotalSize);
					raf = new RandomAccessFile(mTempFileName, "rw");
					// Presizes the file to the full length (or to the held bytes when the length is
					// unknown) and seeks past the bytes already written, so resumed data lands at
					// the right offset.
					raf.setLength(length < 0 ? mDownloadSize : mTotalSize);
					raf.seek(mDownloadSize);
					is = response.getEntity().getContent();
					byte[] buffer = new byte[BUFFER_SIZE];
					int readed = 0;
					debug("doInBackground enter inner read data while loop");
					debug("doInBackground start reading data from inputstream...");
					// read returns -1 at end of stream, which ends the loop; a cancel between
					// chunks ends it too.
					while (!mCancelled && (readed = is.read(buffer)) > 0) {
						raf.write(buffer, 0, readed);
						mDownloadSize = mDownloadSize + readed;
						onDownloadProgress(mDownloadSize, mTotalSize);
						// 统计流量
						if (FlowRateManagement.addFlowRate(readed)) {
							mErrorCode = 1024;
							mCancelled = true;
							debug("doInBackground data is over flowrate, cancel it, break.");
						}
					}
					// With no declared length, a read that ran to end of stream defines the total,
					// which lets isDownloadComplete succeed.
					if (length < 0 && !mCancelled) {
						mTotalSize = mDownloadSize;
					}
					debug("doInBackground end reading data.");
					debug("doInBackground exit inner read data while loop");
				} else {
					// A 403 reply maps to 1280 and any other status to 1536. Either one cancels
					// the job, so no retry follows.
					if (statusCode == HttpStatus.SC_FORBIDDEN) {
						mErrorCode = 1280;
					} else {
						mErrorCode = 1536;
					}
					mCancelled = true;
					debug("doInBackground statucCode is " + statusCode + " , cancel request, break.");
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				debug("IllegalArgumentException " + e.toString());
				mErrorCode = 256;
				mCancelled = true;
			} catch (IOException e) {
				e.printStackTrace();
				debug("IOException " + e.toString());
				mErrorCode = 512;
				mCancelled = true;
			} catch (Exception e) {
				e.printStackTrace();
				debug("Exception " + e.toString());
				mErrorCode = 768;
				mCancelled = true;
			} finally {
				forceClose(raf);
				forceClose(is);
			}

			debug("doInBackground exit while loop");
			retryCount++;
		}

		debug("doInBackground download is finish ,notify result");
		// Only completion sets mIsFinished. A cancelled run sends onDownloadCancelled and then
		// onDownloadFailed, so a listener sees both.
		if (isDownloadComplete()) {
			mIsFinished = true;
			onDownloadComplete(mDownloadSize);
		} else {
			if (mCancelled) {
				onDownloadCancelled(mDownloadSize, mTotalSize);
			}
			onDownloadFailed(mDownloadSize, mTotalSize, mErrorCode);
		}

	}

	private void checkCacheSize() {
		debug("checkCacheSize() ");
		mCacheSize = getTotalCacheSize();
	}

	private boolean hasCacheFile() {
		File file = new File(mCacheFileName);
		if (file.exists() && file.length() > 0) {
			mTotalSize = file.length();
			mDownloadSize = file.length();
			debug("hasCacheFile() true ");
			return true;
		}
		debug("hasCacheFile() false ");
		return false;
	}

	private HttpGet createRequest(String url) throws URISyntaxException {

		// A fresh "&lid=" value is appended on every attempt. A Range header is added only when
		// bytes are held, for example "bytes=1000000-".
		String requesturl = url + "&lid=" + getTimeStamp();
		LogUtil.d(TAG, "url: " + requesturl);
		URI uri = new URI(requesturl);
		HttpGet httpget = new HttpGet(uri);
		long range = getRange();
		if (range > 0l) {
			httpget.setHeader(RANGE, "bytes=" + range + "-");
		}
		return httpget;
	}

	private long getRange() {
		return mDownloadSize;
	}

	private String getTimeStamp() {
		double ran = Math.random();
		// The current time in milliseconds times a random factor in [0, 1), printed with four
		// decimals after a "16_" prefix.
		double timestamp = System.currentTimeMillis() * ran;
		return "16_" + String.format("%.4f", timestamp);
	}

	private boolean isDownloadComplete() {
		// Both sizes must be positive, so an unknown total of -1 or an empty download never counts
		// as complete.
		return mDownloadSize > 0 && mTotalSize > 0 && mDownloadSize >= mTotalSize;
	}

	private boolean errorDownloadUrl() {
		if (StringUtils.isEmpty(mDownloadUrl)) {
			if (!mCancelled) {
				// An empty URL reports failure with code 0 unless the job is already cancelled,
				// and it always stops the run.
				onDownloadFailed(mDownloadSize, mTotalSize, 0);
			}
			return true;
		}
		return false;
	}

	private void forceClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void resume() {
		mResume = true;
		mCancelled = false;
		mErrorCode = 0;
		debug("resume mDownloadSize=" + mDownloadSize);
	}

	/**
	 * 
	 * @param needSize
	 *            额外需要的空间
	 * @return true允许下载 false不允许下载
	 */
	private boolean checkCacheSpace(long needSize) {
		// 1、检查外存空间、删除cache文件
		long freeSpace = getFreeSpace();
		// The first check compares free external space with the file size; if space is short, it
		// deletes old cache files and checks again. The second keeps the cache size plus the file
		// size within MAX_CACHE_SIZE. Example: 25 MiB cached plus an 8 MiB file exceeds 30 MiB, so
		// up to 16 MiB of the oldest files are deleted before the final check. Either failure sets
		// error 1 and cancels.
		if (freeSpace < mTotalSize) {
			long deleteSize = deleteCacheFiles(needSize);
			mCacheSize -= deleteSize;
			freeSpace = getFreeSpace();
			if (freeSpace < mTotalSize) {
				mErrorCode = 1;
				mCancelled = true;
				return false;
			}
		}
		// 2、检查cache空间、删除cache文件
		if (mCacheSize + mTotalSize > MAX_CACHE_SIZE) {
			long deleteSize = deleteCacheFiles(needSize);
			mCacheSize -= deleteSize;
		}

		if (mCacheSize + mTotalSize > MAX_CACHE_SIZE) {
			mErrorCode = 1;
			mCancelled = true;
			return false;
		}

		return true;
	}

	private long deleteCacheFiles(long length) {
		long deleteSize = 0;
		// Keyed by last-modified time so iteration runs oldest first. Files that share a timestamp
		// overwrite each other, leaving only one of them as a candidate.
		TreeMap<Long, File> tm = new TreeMap<Long, File>();
		File file = new File(StreamPlayer.CACHE_PATH2);
		File[] subFile = file.listFiles();
		// 缓存目录不存在或不可读
		if (subFile == null) {
			return deleteSize;
		}
		int fileNum = subFile.length;
		for (int i = 0; i < fileNum; i++) {
			tm.put(subFile[i].lastModified(), subFile[i]);
		}

		Set<Long> set = tm.keySet();
		Iterator<Long> it = set.iterator();
		// Stops once the deleted bytes reach the requested length, so it can overshoot by up to
		// one file.
		while (it.hasNext() && deleteSize < length) {
			Long key = it.next();
			File objValue = tm.get(key);
			File tempFile = objValue;
			deleteSize += tempFile.length();
			if (!tempFile.delete()) {
				// A failed delete leaves the file in place, so its length is taken back out of the
				// count.
				deleteSize -= tempFile.length();
			}
		}
		return deleteSize;
	}

	private static long getTotalCacheSize() {
		File tempDir;
		long cachSize = 0;
		try {
			tempDir = new File(StreamPlayer.CACHE_PATH2);
			// Any exception while measuring the directory counts as an empty cache.
			cachSize = FileUtils.sizeOfDirectory(tempDir);
		} catch (Exception e) {
			cachSize = 0;
		}

		return cachSize;

	}

	/**
	 * 获取剩余可用外存大小
	 */
	private static long getFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Bytes available on external storage: the available blocks times the block size.
		return availableBlocks * blockSize;
	}

	/**
	 * Each callback wrapper drops the event when no callback is set, and setCallback may swap the
	 * receiver between events.
	 */
	private void onDownloadStart(boolean useCache) {
		if (mCallback != null) {
			debug("onDownloadStart useCache=" + useCache);
			mCallback.onDownloadStart(useCache);
		}
	}

	private void onDownloadProgress(long downloadSize, long totalSize) {
		if (mCallback != null) {
			mCallback.onDownloadProgress(downloadSize, totalSize);
		}
	}

	private void onDownloadComplete(long downloadSize) {
		if (mCallback != null) {
			debug("onDownloadComplete downloadSize=" + downloadSize);
			mCallback.onDownloadComplete(downloadSize);
		}
	}

	private void onDownloadFailed(long downloadSize, long totalSize, int errorCode) {
		if (mCallback != null) {
			debug("onDownloadFailed downloadSize=" + downloadSize + " errorCode=" + errorCode);
			mCallback.onDownloadFailed(downloadSize, totalSize, errorCode);
		}
	}

	private void onDownloadCancelled(long downloadSize, long totalSize) {
		if (mCallback != null) {
			mCallback.onDownloadCancelled(downloadSize, totalSize);
		}
	}

}
