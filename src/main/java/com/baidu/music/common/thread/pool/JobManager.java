/*
 * Singleton general-purpose pool: 1 core thread that never times out, extra threads up to 8 kept
 * for 3 seconds, and room for 3 waiting jobs. Each new Job points to this pool until put assigns
 * another.
 */
package com.baidu.music.common.thread.pool;

/**
 * @Connotation distribute various thread task
 * @TotalThread 8 normal job thread
 */
public class JobManager extends ThreadPool{
	protected static final String TAG = "JobManager";
	private static final int MAX_THREAD_COUNT = 8;
	
	private static JobManager instance;
	
	private JobManager(){
		super(1, MAX_THREAD_COUNT, false, 3, Thread.NORM_PRIORITY, 3);
	}

	public static JobManager getInstance() {
		if (instance == null) {
			synchronized (JobManager.class) {
				if (instance == null) {
					instance = new JobManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * common job tasks
	 */
	public static void submit(Job job) {
		getInstance().put(job);
	}

	public static void stop() {
		getInstance().shutdown();
	}
}
