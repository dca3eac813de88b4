/*
 * Singleton pool for UI loading jobs. It registers with ThreadManager, is rebuilt by restart, and
 * serves as DataRequestThreadPool's second overflow target.
 */
package com.baidu.music.common.thread.pool;

import com.baidu.music.common.thread.ThreadManager;

/**
 * Thread pool for UI loading jobs
 */
public class UiLoadThreadPool extends ThreadPool {
	protected static final String TAG = UiLoadThreadPool.class.getSimpleName();
	private static UiLoadThreadPool instance;
	
	private UiLoadThreadPool() {
		// Queue capacity is 1. Once the 3 core threads are busy and one job is waiting, the next
		// job starts an extra thread, up to 10, at MAX_PRIORITY.
		super(3, 10, 2, Thread.MAX_PRIORITY, 1);
		
		ThreadManager.getInstance().addThreadPool(this);
	}

	public static UiLoadThreadPool getInstance() {
		if (instance == null) {
			synchronized (UiLoadThreadPool.class) {
				if (instance == null) {
					instance = new UiLoadThreadPool();
				}
			}
		}
		return instance;
	}
	
	@Override
	protected void resetInstance() {
		super.resetInstance();
		
		instance = null;
		getInstance();
	}

	public static void submit(Job job) {
		getInstance().put(job);
	}
	
	public static void stop() {
		getInstance().shutdown();
	}

	public static void clear() {
		getInstance().purge();
	}
}
