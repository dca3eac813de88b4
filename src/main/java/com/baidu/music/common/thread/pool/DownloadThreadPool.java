/*
 * Singleton pool for downloads: 2 core threads, up to 5 threads, NORM_PRIORITY, at most 4 waiting
 * jobs. It registers with ThreadManager.
 */
package com.baidu.music.common.thread.pool;

import com.baidu.music.common.thread.ThreadManager;

/**
 * @Connotation download data
 */
public class DownloadThreadPool extends ThreadPool {
	protected static final String TAG = DownloadThreadPool.class.getSimpleName();
	/**
	 * Two minutes in milliseconds. It replaces the 30-second default as the delay before Job posts
	 * its timeout message.
	 */
	private static final long TIMEOUT_TIME = 2 * 60 * 1000;
	private static DownloadThreadPool instance;

	private DownloadThreadPool() {
		super(2, 5, false, 0, Thread.NORM_PRIORITY, 4);
		ThreadManager.getInstance().addThreadPool(this);
	}

	public static DownloadThreadPool getInstance() {
		if (instance == null) {
			synchronized (DownloadThreadPool.class) {
				if (instance == null) {
					instance = new DownloadThreadPool();
				}
			}
		}
		return instance;
	}

	/**
	 * set a longer timeout before submitting
	 */
	public static void submit(Job job) {
		job.setMaxTime(TIMEOUT_TIME);
		getInstance().put(job);
	}

	public static void stop() {
		getInstance().shutdown();
	}
}
