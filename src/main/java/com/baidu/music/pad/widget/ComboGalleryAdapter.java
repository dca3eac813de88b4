/*
 * Holds the gallery's item list and builds the ComboGallery for it asynchronously. The constructor
 * submits a job to the UI load pool. The job asks the view holder for a gallery, binds this
 * adapter and the intent listener to it, and then reports "ComboGallery" to the layout callback.
 * Lookups return null for indices outside the list.
 */
package com.baidu.music.pad.widget;

import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.uifragments.level1.recommend.RecommendViewHolder;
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
			OnUIIntentListener listener) {
		mList = list;
		mViewHolder = holder;
		mCallback = callback;
		mOnUIIntentListener = listener;
		createView();
	}

	private void createView() {
		job = new Job() {
			@Override
			protected void run() {
				// A job already cancelled by onDestroy builds no gallery.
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
		return !CollectionUtil.isAvailable(mList, index) ? null : mList
				.get(index);
	}

	public List<IComboGalleryItem> getData() {
		return mList;
	}

	public int getCount() {
		return CollectionUtil.size(mList);
	}

	/**
	 * Only swaps the list reference. Views that have already loaded keep the old data until the
	 * gallery's setAdapter runs again.
	 */
	public void setData(ArrayList<IComboGalleryItem> list) {
		mList = list;
	}

	public void onDestroy() {
		if (job != null) {
			job.cancel();
		}
	}
}
