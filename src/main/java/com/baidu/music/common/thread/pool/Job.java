package com.baidu.music.common.thread.pool;

import android.os.Message;

import com.baidu.music.common.log.LogUtil;

public abstract class Job {
	protected static final String TAG = "Job";
	
	private static int count = 0; 	//used to number job names
	private String mName;	//job name
	private boolean mFinished;		//job finish
	private ThreadPool mThreadPool;	//thread pool in running
	private boolean mCanceled; 	//thread cancel
	/**
	 * Milliseconds; zero or less sends no timeout message.
	 */
	private long mMaxTime = 30000; //set execute time
	
	public Job() {
		mName = "Job-" +count++;
		// Defaults to JobManager until put assigns the pool that runs the job; cancel goes to this
		// pool.
		mThreadPool = JobManager.getInstance();
	}
	
	/**
	 * Handle entity function
	 */
	protected abstract void run();
	
	public void cancel() {
		if (mThreadPool != null) {
			mThreadPool.remove(this);
		}
		mCanceled = true;
	}
	
	public boolean isCanceled() {
		return mCanceled;
	}
	
	public long getMaxTime() {
		return mMaxTime;
	}
	
	public void setMaxTime(long time) {
		this.mMaxTime  = time;
	}
	
	//runs the job and reports timeout and finish to the pool's handler
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.d(TAG, mName+" "+mThreadPool.getClass().getSimpleName()+" begin to run queue.size = "+mThreadPool.mPool.getQueue().size()
					+"  active thread = "+mThreadPool.mPool.getActiveCount()+" total tasks = "+mThreadPool.mPool.getTaskCount()
					+" Pool.size = "+mThreadPool.mPool.getPoolSize());
			
			long time = getMaxTime();
			
			// Queued before run, so onTimeOut fires on the main thread if run outlasts mMaxTime.
			if (time > 0) {
				Message msg = mThreadPool.getHandler().obtainMessage(ThreadPool.MSG_TIMEOUT, Job.this);
				mThreadPool.getHandler().sendMessageDelayed(msg, time);	//send alert message to UI thread 
			}
			
			try {
				Job.this.run();
			} finally {
				LogUtil.d(TAG, mName + " finished");
				mFinished = true;
				mThreadPool.getHandler().sendMessage(mThreadPool.getHandler().obtainMessage(ThreadPool.MSG_FINISHED, Job.this));
			}
		}
	};
	
	public Runnable getRunnable() {
		return mRunnable;
	}
	
	/**
	 * Callback on the main thread after the job has run
	 */
	protected void onPostRun() {
	}
	
	public boolean isFinish() {
		return mFinished;
	}
	
	/**
	 * Called on the main thread when the job times out
	 */
	public void onTimeOut() {
		
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}

	public final void setThreadPool(ThreadPool pool) {
		mThreadPool = pool;
	}
	
	public void purge() {
	    // Canceled and finished together keep the handler from calling onTimeOut or onPostRun.
	    this.mCanceled = true;
	    this.mFinished = true;
	    this.mThreadPool = null;
	}
}
