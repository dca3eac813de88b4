package com.baidu.music.common.thread.pool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.music.common.log.LogUtil;

import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {
	protected static final String TAG = ThreadPool.class.getSimpleName();
	public static final int MSG_TIMEOUT = 1;	//load time out callback the time out callback method
	public static final int MSG_FINISHED = 2;	//MSG_FINISH custom CALLBACK message to UI thread
	
	protected ThreadPoolExecutor mPool;
	/**
	 * Weak keys let a job nothing else references drop out of the map without remove being called.
	 */
	private WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();
	
	//callback, main thread
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Job job = (Job)msg.obj;
			switch (msg.what) {
			case MSG_TIMEOUT:
				// Every timeout cancels the job, finished or not, so a later MSG_FINISHED skips
				// onPostRun; onTimeOut runs only for a pending job.
				if (job != null) {
					//job still pending, notify timeout
					if (!job.isFinish() && !job.isCanceled()) {
						LogUtil.d(TAG, job.getName() + " time out!");
						job.onTimeOut();
					}
					
					//remove timeout job
					job.cancel();
				}
				break;
			case MSG_FINISHED:
				if (job != null && !job.isCanceled()) {
					job.onPostRun();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private ThreadPool() {
	}
	
	public ThreadPool(int coreSize, int maxSize, long keepAliveTime, int priority) {
		// Unbounded queue: the executor only adds threads beyond coreSize when the queue is full,
		// so it stays at coreSize.
		this(coreSize, maxSize, false, keepAliveTime, priority, Integer.MAX_VALUE);
	}
	
	public ThreadPool(int coreSize, int maxSize, long keepAliveTime, int priority, int queueSize) {
		this(coreSize, maxSize, false, keepAliveTime, priority, queueSize);
	}
	
	public ThreadPool(int coreSize, int maxSize, boolean isAllowCoreThreadTimeOut, long keepAliveTime, final int priority, int queueSize) {
		// With a bounded queue, threads beyond coreSize start only once queueSize tasks wait;
		// beyond maxSize with a full queue the task is dropped.
		mPool = new ThreadPoolExecutor(coreSize,		//core thread pool size
				maxSize,		//max thread pool size
				keepAliveTime, TimeUnit.SECONDS,		//keep-alive time for idle threads
				new LinkedBlockingQueue<Runnable>(queueSize),		//blocking queue. different from array queue, two locks, explanation please see API doc
				new ThreadFactory() {		//using for construct new thread
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r);
						t.setPriority(priority);		//set priority
						return t;
					}
				},
				new RejectedExecutionHandler() {
					//trigger after thread shutdown | blocking and full queue
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						//drop the rejected task
						executor.remove(r);
					}
				});
		
		// Core threads stay alive while idle unless the flag is true.
		mPool.allowCoreThreadTimeOut(isAllowCoreThreadTimeOut);
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public void put(Job job) {
		if (job != null) {
			// Set before submit so the runnable's timeout and finish messages go to this pool's
			// handler.
			job.setThreadPool(this);
			
			Future<?> future = mPool.submit(job.getRunnable());		//keep the future so the job can be cancelled
			mThreads.put(job, future);
		}
	}
	
	public void remove(Job job) {
		if (job != null) {
			boolean isRemoved = mPool.remove(job.getRunnable());		//remove JobRunnable
			Future<?> future = mThreads.remove(job);		//remove Job thread saving in the hashmap
			
			// If the runnable could not be dequeued, cancelling the future interrupts a running
			// job or stops a queued one.
			if (!isRemoved) {
				//try to cancel the thread
				if (future != null) {
					future.cancel(true);
				}
				mPool.purge();
			}
			// Marks the job canceled so the handler calls neither onTimeOut nor onPostRun for it.
			job.purge();
		}
	}
	
	/**
	 * Clearing the queue first keeps waiting jobs from starting while tracked ones are
	 * interrupted.
	 */
	synchronized void purge(){
		//cancel unexecuted task
		mPool.getQueue().clear();
		mPool.purge();
		
		if (!mThreads.isEmpty()) {
			Iterator<Job> iterator = mThreads.keySet().iterator();
			while (iterator.hasNext()) {
				Job job = iterator.next();		//job
				Future<?> future = mThreads.get(job);
				LogUtil.d(TAG, "Purge thread pool, "+job.getName()+" removed!");
				if (future != null) {
					future.cancel(true);
				}
			}
			
			//empty all
			mThreads.clear();
		}
	}
	
	public void shutdown() {
		// Executor shutdown alone would still run queued tasks and let running ones finish, so
		// purge comes first.
		purge();
		mPool.shutdown();
	}
	
	/**
	 * restart
	 */
	public void restart() {
		shutdown();
		// A shut-down executor cannot be reused, so subclasses rebuild their singleton in
		// resetInstance.
		resetInstance();
	}
	
	/**
	 * subclasses recreate their singleton here
	 */
	protected void resetInstance() {
	}
}
