/*
 * Holds the gallery items and builds their ComboGallery in a Job on UiLoadThreadPool, started from
 * the constructor. The job gets a gallery from the view holder and binds this adapter and the
 * intent listener to it, then onPostRun reports "ComboGallery" to the layout callback. onDestroy
 * cancels the job, so a run that has not yet begun creates nothing.
 */
package com.baidu.music.pad.view;

import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.online.recommend.RecommendViewHolder;
import com.baidu.music.uiaction.OnUIIntentListener;

import java.util.ArrayList;
import java.util.List;

public class ComboGalleryAdapter {
	
	private List<IComboGalleryItem> mList;
	private ComboGallery mComboGallery;
	private LayoutAdapterCallback mCallback;
	private RecommendViewHolder mViewHolder;
	private OnUIIntentListener mOnUIIntentListener;
	private Job job;
	
	public ComboGalleryAdapter(ArrayList<IComboGalleryItem> list, 
			RecommendViewHolder holder, LayoutAdapterCallback callback,
			OnUIIntentListener l) {
		// Every field is set before createView, because the job reads them.
		mList = list;
		mViewHolder = holder;
		mCallback = callback;
		mOnUIIntentListener = l;
		createView();
	}

	private void createView() {
		job = new Job() {
			@Override
			protected void run() {
				if (!isCanceled()) {
					mComboGallery = mViewHolder.createComboGallery();
					mComboGallery.setAdapter(ComboGalleryAdapter.this);
					mComboGallery.setOnUIIntentListener(mOnUIIntentListener);
				}
			}

			@Override
			protected void onPostRun() {
				mCallback.onCallback("ComboGallery");
			}
		};
		UiLoadThreadPool.submit(job);
	}
	
	public IComboGalleryItem getItem(int index) {
		return !CollectionUtil.isAvailable(mList, index) ? null : mList.get(index);
	}

	public List<IComboGalleryItem> getData() {
		return mList;
	}
	
	public int getCount() {
		return CollectionUtil.size(mList);
	}
	
	/**
	 * Swaps only the list reference; nothing here tells the gallery to reload.
	 */
	public void setData(ArrayList<IComboGalleryItem> pics) {
		mList = pics;
	}

	public void onDestroy() {
		if (job != null) {
			job.cancel();
		}
	}
}
