/*
 * Holds an optional listener and tracks every Job it submits to the data request pool, so release
 * can cancel them all and drop the listener.
 */
package com.baidu.music.pad.base.view;

import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.Job;

import java.util.ArrayList;

public class BaseController {

	private IControllerListener mControllerListener;
	private ArrayList<Job> jobList = new ArrayList<Job>();

	public void setControllerListener(IControllerListener l) {
		mControllerListener = l;
	}

	public IControllerListener getControllerListener() {
		return mControllerListener;
	}

	public void submit(Job job) {
		jobList.add(job);
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Only stops tracking the job; it is not cancelled.
	 */
	public void remove(Job job) {
		jobList.remove(job);
	}

	public void release() {
		for (Job job : jobList) {
			job.cancel();
		}
		mControllerListener = null;
	}

	public static interface IControllerListener {

	}
}
