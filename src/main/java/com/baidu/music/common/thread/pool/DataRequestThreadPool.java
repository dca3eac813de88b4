/*
 * Singleton pool for data requests. When all its core threads are busy, it hands new jobs to
 * DatabaseThreadPool or UiLoadThreadPool if either has an idle core thread. It registers with
 * ThreadManager and rebuilds itself on restart.
 */
package com.baidu.music.common.thread.pool;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.thread.ThreadManager;

public class DataRequestThreadPool extends ThreadPool {
	
	protected static final String TAG = "DataRequestThreadPool";
	private static DataRequestThreadPool instance;
	
	/**
	 * Capacity of the waiting queue. With 4 core threads busy, up to 3 jobs wait; after that,
	 * extra threads start, up to 10.
	 */
	private static int ORIGINAL_QUEUE_SIZE = 3;	//original queue size
	
	private DataRequestThreadPool() {
		super(4, 10, 3, Thread.MAX_PRIORITY-2, ORIGINAL_QUEUE_SIZE);

		// Starts one core thread before the first job arrives.
		mPool.prestartCoreThread();
		ThreadManager.getInstance().addThreadPool(this);
	}

	public static DataRequestThreadPool getInstance() {
		if (instance == null) {
			synchronized (DataRequestThreadPool.class) {
				if (instance == null) {
					instance = new DataRequestThreadPool();
				}
			}
		}
		return instance;
	}
	
	@Override
	protected void resetInstance() {
		super.resetInstance();
		
		// Runs after shutdown during restart. Clearing the field lets getInstance build and
		// register a fresh pool.
		instance = null;
		getInstance();
	}

	/**
	 * submit to DatabaseThreadPool or UiLoadThreadPool if DataRequestThreadPool is full
	 */
	public static void submit(Job job) {
		// Example: 4 jobs active here and 1 of 2 active in DatabaseThreadPool sends the job there.
		// put also binds the job to the chosen pool, so its timeout and finish messages go through
		// that pool's handler.
		if (DataRequestThreadPool.getInstance().mPool.getActiveCount() >= DataRequestThreadPool.getInstance().mPool.getCorePoolSize()	//core thread is full
				&& DatabaseThreadPool.getInstance().mPool.getActiveCount() < DatabaseThreadPool.getInstance().mPool.getCorePoolSize()) {	//DatabaseThreadPool is not use all thread
			DatabaseThreadPool.getInstance().put(job);
			LogUtil.d(TAG, "DatarequestThreadpool has been full , use DatabaseThreadPool");
		} else if (DataRequestThreadPool.getInstance().mPool.getActiveCount() >= DataRequestThreadPool.getInstance().mPool.getCorePoolSize()	//core thread is full
				&& UiLoadThreadPool.getInstance().mPool.getActiveCount() < UiLoadThreadPool.getInstance().mPool.getCorePoolSize()) {	//UiLoadThreadPool is not use all thread
			UiLoadThreadPool.getInstance().put(job);
			LogUtil.d(TAG, "DatarequestThreadpool has been full , use UiLoadThreadPool");
		} else {
			DataRequestThreadPool.getInstance().put(job);
		}
	}

	public static void stop() {
		getInstance().shutdown();
	}
}
