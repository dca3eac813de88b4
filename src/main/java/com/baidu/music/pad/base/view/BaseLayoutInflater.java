/*
 * LayoutInflater bound to the application context rather than an activity; as shown,
 * cloneInContext and inflateSingleton both return null, and mView is a protected slot for
 * subclasses.
 */
package com.baidu.music.pad.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.common.BaseApplication;

public class BaseLayoutInflater extends LayoutInflater {
	protected View mView;

	public BaseLayoutInflater() {
		super(BaseApplication.getAppContext());
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		// no need to use this method from external caller;
		return null;
	}

	public synchronized View inflateSingleton(ViewGroup group) {
		return null;
	}

}
