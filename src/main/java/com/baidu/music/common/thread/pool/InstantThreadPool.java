package com.baidu.music.common.thread.pool;

/**
 * @Connotation use for one job thread, different from JobManager, if new job
 *              submit, the old one will cancel immediately
 */
public class InstantThreadPool extends ThreadPool {
    protected static final String TAG = "InstantThreadPool";
    private static InstantThreadPool instance;

    private InstantThreadPool() {
        // One thread and an unbounded queue; since submit purges first, only the newest job is
        // kept.
        super(1, 1, 0, Thread.NORM_PRIORITY);
    }

    public static InstantThreadPool getInstance() {
        if (instance == null) {
            synchronized (InstantThreadPool.class) {
                if (instance == null) {
                    instance = new InstantThreadPool();
                }
            }
        }
        return instance;
    }

    public static void submit(Job job) {
        // A running old job is interrupted, not just dequeued.
        getInstance().purge();	//cancel all old job first
        getInstance().put(job);		//put new one
    }

    public static void stop() {
        getInstance().shutdown();
    }
}
