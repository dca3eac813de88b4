/*
 * Downloads one song over HTTP into a temporary file, optionally resuming after the bytes already
 * stored by sending a Range header, and reports each stage to an AudioDownloadListener. run() lets
 * the job start only when it is neither running nor finished, then download() sends the GET,
 * checks the status and writes each chunk at offset mDownloadSize through a RandomAccessFile.
 * Callers prepare a rerun with reset() for a fresh start or resume() to continue. cancel() sets a
 * flag that the read loop checks, and a canceled run deletes the temporary file.
 */
package com.baidu.music.audio.player;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.FileUtil;
import com.baidu.music.common.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 播放页专用歌曲下载任务 以HTTP方式将歌曲下载到临时文件
 * 
 *
 */

public class AudioDownloadJob extends Job {

	private static final String TAG = AudioDownloadJob.class.getSimpleName();

	/** 缓冲区大小:10k */
	private static final int BUFFER_SIZE = 10 * 1024;

	/** 以HTTP命令查询时 重要Key */
	public static final String RANGE = "RANGE";

	/**
	 * isCanceled is set by cancel() and also after a 403 or 405 reply, and either way the
	 * temporary file is deleted at the end of download().
	 */
	protected AudioDownloadListener listener;
	protected boolean isRunning;
	/**
	 * Set only when the total size is known and fully written; reset() does not clear it, so a
	 * finished job returns at once from any later run().
	 */
	protected boolean isFinished;
	protected boolean isCanceled;

	// 是否断点续传
	private boolean isResume = false;

	// 下载URL
	private String mDownloadUrl;
	// 临时下载存储路径
	private String mTempFile;
	// 当前已下载size
	private long mDownloadSize;
	// 当前分段size
	private long mContentSize;
	// 当前文件 size
	private long mSongSize;
	// 默认为0
	protected int priority = 0;
	protected long timeStamp;

	// HttpClient
	private DefaultHttpClient mHttpClient;

	/**
	 * 初始化<DownLoadJob>对象
	 * 
	 * @param downloadUrl
	 *            下载URL
	 * @param filename
	 *            下载后存储路径
	 * @param listener
	 *            AudioDownloadListener
	 */
	public AudioDownloadJob(String downloadUrl, String filename, AudioDownloadListener listener) {
		this.mDownloadUrl = downloadUrl;
		this.listener = listener;
		this.mTempFile = filename;
	}

	/**
	 * reset
	 */
	public void reset() {
		// Clears resume and progress, so the next run requests the whole file and replaces the
		// temporary file; isRunning and isFinished stay as they are.
		this.isCanceled = false;
		this.isResume = false;
		this.mDownloadSize = 0;
	}

	@Override
	public void cancel() {
		// The read loop checks the flag only between reads, so a read in progress finishes first.
		super.cancel();
		this.isCanceled = true;
	}

	public boolean isCancel() {
		return isCanceled;
	}

	public void setListener(AudioDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// 防止同一任务被重复执行
		synchronized (AudioDownloadJob.class) {
			// The lock is the class object, so this check-and-set is serialized across all
			// instances.
			if (isRunning || isFinished) {
				LogUtil.d(TAG, "is download .....");
				return;
			}
			isRunning = true;
		}
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		// 空判断
		if (TextUtil.isEmpty(mDownloadUrl)) {
			if (listener != null && !isCanceled) {
				listener.onFail(this, new Exception(" url is null "));
			}
		} else {
			try {
				isFinished = false;
				download();
			} catch (Throwable e) {
				// download() catches Exception itself, so this handles only throwables that escape
				// it, such as a failing close in its finally block.
				if (listener != null) {
					if (isCanceled) {
						listener.onCancel(this, e);
					} else {
						listener.onFail(this, e);
					}
				}
			}
			isRunning = false;
		}

	}

	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * 以断点续传方式继续下载
	 */
	public void resume() {
		// mDownloadSize is kept, so the next download() sends a Range header starting at that
		// offset.
		this.isResume = true;
		this.isCanceled = false;
		// 临时文件已不存在时从头下载
		if (!new File(mTempFile).exists()) {
			this.mDownloadSize = 0;
		}
	}

	/**
	 * 下载实现
	 */
	private void download() throws Exception {
		LogUtil.v(TAG, "download() ---> begin");
		if (listener != null) {
			listener.onPrepare(this);
		}
		HttpGet httpGet = new HttpGet(mDownloadUrl);
		// 当前文件下载进度设定(断点续传)
		if (isResume) {
			String strRange = "bytes=" + mDownloadSize + "-";
			httpGet.setHeader(RANGE, strRange);
		}
		RandomAccessFile downloadFile = null;
		InputStream input = null;
		try {
			mHttpClient = HttpHelper.createHttpClientSimple();
			HttpResponse res = mHttpClient.execute(httpGet);

			HttpEntity resEntity = res.getEntity();
			int status = res.getStatusLine().getStatusCode();
			// 获取文件内容长度
			long sizeLong = resEntity.getContentLength();
			this.mContentSize = sizeLong;
			// On resume the content length covers only the remaining part. For example, 204800
			// already stored plus a length of 3000000 gives a total of 3204800. An unknown length
			// of -1 leaves the total unknown (-1).
			mSongSize = mContentSize < 0 ? -1 : mDownloadSize + mContentSize;
			// 回调onStart
			if (listener != null) {
				// onStart fires before the status is checked; a zero content length skips
				// everything below, so nothing is written and neither onComplete nor onFail is
				// called.
				listener.onStart(this);
			}
			// 下载处理
			if (sizeLong != 0) {
				// 403 forbidden
				if (status == 403) {
					httpGet.abort();
					if (listener != null) {
						listener.onFail(this, new Throwable("get forbidden url,can't get content!!"));
					}
					// Marking the job canceled makes the finally block delete the temporary file.
					isCanceled = true;
					return;
				}
				// 405 not allowed
				if (status == 405) {
					httpGet.abort();
					if (listener != null) {
						listener.onFail(this, new Throwable("get unvailable url,can't get content!!"));
					}
					isCanceled = true;
					return;
				}
				// Any other status outside 200 to 299 fails without the cancel flag, so an
				// existing temporary file is kept.
				if (status < 200 || status >= 300) {
					httpGet.abort();
					if (listener != null) {
						listener.onFail(this, new Throwable("unexpected http status " + status));
					}
					return;
				}
				// 服务器未返回分段内容时从头下载
				if (isResume && status != 206) {
					// The server ignored the range and sent the whole body, for example status 200
					// with 3000000 bytes, so progress restarts at 0, the total becomes 3000000,
					// and the old file is deleted below.
					mDownloadSize = 0;
					mSongSize = mContentSize;
					isResume = false;
				}
				// 取得 InputStream
				input = res.getEntity().getContent();
				// 创建读写文件
				// 非断点续传时删除已存在的文件
				File f = new File(mTempFile);
				if (f.exists() && !isResume) {
					f.delete();
				}
				downloadFile = new RandomAccessFile(mTempFile, "rw");
				// 不进行断点续传则使用设定文件Size
				if (!isResume && downloadFile != null && mContentSize > 0) {
					// Preallocates the file to the full length on a fresh download.
					downloadFile.setLength(mContentSize);
				}
				// 循环读取数据并写入文件
				byte buffer[] = new byte[BUFFER_SIZE];
				synchronized (this) {
					// When the written size equals the total, one more read is still made so that
					// it returns -1 and onComplete fires; for example, at 3204800 of 3204800 the
					// condition still holds.
					while ((!isCanceled) && (mSongSize < 0 || mSongSize >= mDownloadSize)) {
						int size = input.read(buffer);
						if (size < 0) {
							// 读取完毕
							if (mSongSize < 0) {
								// With an unknown total, the bytes read become the total, so the
								// finally block can mark the job finished.
								mSongSize = mDownloadSize;
							}
							if (listener != null) {
								listener.onComplete(this, null);
							}
							break;
						}
						// Seeking to mDownloadSize makes resumed data follow the bytes already in
						// the file.
						downloadFile.seek(mDownloadSize);
						downloadFile.write(buffer, 0, size);
						// 下载进度加算
						mDownloadSize += size;
						if (listener != null) {
							listener.onUpdateProgress(this, mDownloadSize, mSongSize);
						}
					}// end while
				}
			}
		} catch (IllegalArgumentException e) {
			// Each catch aborts the request and reports through onFail, so these exceptions do not
			// reach run().
			e.printStackTrace();
			httpGet.abort();
			onError(e);
		} catch (IOException e) {
			e.printStackTrace();
			httpGet.abort();
			onError(e);
		} catch (Exception e) {
			e.printStackTrace();
			httpGet.abort();
			onError(e);
		} finally {
			if (downloadFile != null) {
				downloadFile.close();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mSongSize >= 0 && mDownloadSize >= mSongSize) {
				isFinished = true;
			}
			// Also covers the 403 and 405 replies, which set the cancel flag.
			if (isCancel()) {
				FileUtil.deleteFile(mTempFile);
			}

			LogUtil.v(TAG, "download() ---> end");
		}
	}

	private void onError(Throwable e) {
		if (listener != null) {
			listener.onFail(this, e);
		}
	}

	/**
	 * A run calls onPrepare, then onStart, then onUpdateProgress for each chunk and onComplete at
	 * end of stream; onFail reports errors, and onCancel comes only from run() when a throwable
	 * escapes while the job is canceled.
	 */
	public interface AudioDownloadListener {

		void onPrepare(AudioDownloadJob downLoadJob);

		void onStart(AudioDownloadJob downLoadJob);

		void onUpdateProgress(AudioDownloadJob downLoadJob, long downloadSize, long songSize);

		void onComplete(AudioDownloadJob downLoadJob, Object resultObj);

		void onFail(AudioDownloadJob downLoadJob, Throwable resultObj);

		void onCancel(AudioDownloadJob downLoadJob, Object resultObj);

	}

}
