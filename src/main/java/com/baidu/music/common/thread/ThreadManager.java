/*
 * Keeps one shared list of thread pools so a single closeAndRelease call can shut them all down.
 * Pools such as DownloadThreadPool add themselves to it from their constructors.
 */
package com.baidu.music.common.thread;

import com.baidu.music.common.thread.pool.ThreadPool;

import java.util.Vector;

/**
 * Keeps the registered thread pools so they can be shut down together
 */
public class ThreadManager {
	private static ThreadManager sInstance;
	private Vector<ThreadPool> mPools = new Vector<ThreadPool>();

	private ThreadManager() {
	}

	public static ThreadManager getInstance() {
		if (sInstance == null) {
			synchronized (ThreadManager.class) {
				if (sInstance == null) {
					sInstance = new ThreadManager();
				}
			}
		}
		return sInstance;
	}

	public void addThreadPool(ThreadPool pool) {
		if (!mPools.contains(pool)) {
			mPools.add(pool);
		}
	}
	
	/**
	 * Shuts down each pool, which also purges its queued and running jobs, then empties the list
	 * so pools added later start a fresh set.
	 */
	public void closeAndRelease(){
		for (ThreadPool pool : mPools) {
			if (pool != null) {
				pool.shutdown();
			}
		}
		mPools.clear();
	}
}
