/*
 * Singleton pool for image loading jobs. It registers with ThreadManager and is rebuilt by
 * restart; clear drops all pending and running jobs.
 */
package com.baidu.music.common.thread.pool;

import com.baidu.music.common.thread.ThreadManager;

/**
 * @Connotation in charge of loading images
 */
public class ImageThreadPool extends ThreadPool {

    protected static final String TAG = "ImageThreadPool";
    private static final int MAX_THREAD_COUNT = 10;
    private static final int KEEP_ALIVE_TIME = 5;
    private static final int CORE_THREAD_COUNT = 4;
    private static ImageThreadPool instance;

    private ImageThreadPool() {
        // Arguments: 4 core threads, up to 10 threads, a 5-second keep-alive for extra threads,
        // priority 4, and CORE_THREAD_COUNT reused as a waiting-queue capacity of 4.
        super(CORE_THREAD_COUNT, MAX_THREAD_COUNT, KEEP_ALIVE_TIME, 4, CORE_THREAD_COUNT);
        ThreadManager.getInstance().addThreadPool(this);
    }

    public static ImageThreadPool getInstance() {
        if (instance == null) {
            synchronized (ImageThreadPool.class) {
                if (instance == null) {
                    instance = new ImageThreadPool();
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

    /**
     * Empties the queue and cancels each tracked job's future with interruption. The pool itself
     * stays usable for later submits.
     */
    public static void clear() {
        getInstance().purge();
    }
}
