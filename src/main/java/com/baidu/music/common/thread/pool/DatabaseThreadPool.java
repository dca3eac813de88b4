/*
 * Singleton pool for database jobs: 2 core threads, up to 10 threads, a 3-second keep-alive,
 * priority 3 and room for 6 waiting jobs. DataRequestThreadPool also sends overflow jobs here.
 */
package com.baidu.music.common.thread.pool;

/**
 * @Connotation handle Database request
 */
public class DatabaseThreadPool extends ThreadPool {
	private static final int MAX_THREAD_COUNT = 10;
	private static DatabaseThreadPool instance;

	private DatabaseThreadPool() {
		super(2, MAX_THREAD_COUNT, 3, 3, 6);
	}

	public static DatabaseThreadPool getInstance() {
		if (instance == null) {
			synchronized (DatabaseThreadPool.class) {
				if (instance == null) {
					instance = new DatabaseThreadPool();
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
}
