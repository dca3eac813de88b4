/*
 * Backs an Android list view with a source list of items, wrapping each item in a ViewObject that
 * carries a Bundle of extra per-row state. The wrapper list, not the source list, drives getCount,
 * getItem and getView, and notifyDataSetChanged rebuilds it from the source, carrying each item's
 * extras over by object identity. getView inflates the item layout only for rows without a view to
 * reuse, gets a holder from the subclass, and rebinds that holder to the row's position on every
 * call. The add and remove methods edit the source list and then notify.
 */
package com.baidu.music.pad.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseViewHolderAdapter<T, V extends BaseViewHolderAdapter.ViewHolder> extends BaseAdapter {

	/**
	 * Pairs one source item with a Bundle that holders can use to keep row state across rebinds
	 * and data refreshes.
	 */
	public class ViewObject<T> {
		public T mData;
		public Bundle mExtraData;

		public ViewObject(T data) {
			mData = data;
			mExtraData = new Bundle();
		}

		/**
		 * Copies the given extras into a new Bundle, so this wrapper does not share later writes
		 * with the old one; a null bundle gives empty extras.
		 */
		public ViewObject(T data, Bundle bundle) {
			mData = data;
			if (bundle != null) {
				mExtraData = new Bundle(bundle);
			} else {
				mExtraData = new Bundle();
			}
		}
	}

	/**
	 * Inner class, so getData and getExtraData look up the enclosing adapter's current wrappers
	 * through the stored position instead of caching an item.
	 */
	public abstract class ViewHolder {
		int mPosition;
		BaseViewHolderAdapter mAdapter;

		public ViewHolder(BaseViewHolderAdapter adapter) {
			mAdapter = adapter;
		}

		/**
		 * getView calls this on every bind, new or recycled, so mPosition matches the row being
		 * shown before update runs.
		 */
		void updateInternal(int position) {
			mPosition = position;
			update(position, mAdapter.getItem(position));
		}

		public abstract void create(int position, View convertView,
				ViewGroup parent);

		public abstract void update(int postion, Object data);

		public int getPosition() {
			return mPosition;
		}

		public BaseViewHolderAdapter getAdapter() {
			return mAdapter;
		}

		public Bundle getExtraData() {
			return getViewObject(mPosition).mExtraData;
		}

		public T getData() {
			return getItem(mPosition);
		}
	}

	private Context mContext;
	private int mItemLayoutResId;
	private List<T> mOriginalData;
	private List<ViewObject<T>> mViewData;

	/**
	 * Rebuilds the wrappers on every notifyDataSetChanged, before the observers hear of it, so
	 * direct edits to the source list appear only after a notify and a list view reads the new
	 * count.
	 */
	@Override
	public void notifyDataSetChanged() {
		LogUtil.d(getClass().getSimpleName(), "onDataSetChanged() ....");
		fillViewData(mOriginalData);
		super.notifyDataSetChanged();
	}

	/**
	 * Builds a fresh list, then swaps its contents into the same mViewData instance. A null source
	 * returns early and leaves the previous wrappers unchanged. When wrappers already exist, each
	 * item reuses the extras of the first old wrapper holding the very same object; for example,
	 * source [a, b] with old wrappers [a{x=1}] gives [a{x=1}, b{}].
	 */
	private void fillViewData(List<T> originalData) {
		List<ViewObject<T>> tempList = new ArrayList<ViewObject<T>>();
		ViewObject<T> viewObject;
		if (null == mViewData) {
			mViewData = new ArrayList<ViewObject<T>>();
		}
		if (null == originalData) {
			return;
		}
		if (mViewData.isEmpty()) {
			for (T data : originalData) {
				viewObject = new ViewObject<T>(data);
				tempList.add(viewObject);
			}
		} else {
			for (T data : originalData) {
				viewObject = contain(data);
				if (viewObject != null) {
					tempList.add(new ViewObject<T>(data, viewObject.mExtraData));
				} else {
					tempList.add(new ViewObject<T>(data));
				}
			}
		}
		mViewData.clear();
		mViewData.addAll(tempList);
	}

	/**
	 * List中通过对列数据对象引用标志来查找是否存在
	 */
	private ViewObject<T> contain(T item) {
		ViewObject<T> viewObject = null;
		Iterator<ViewObject<T>> iterator = mViewData.iterator();
		while (iterator.hasNext()) {
			viewObject = iterator.next();
			// Compares references, not equals, so an equal but distinct object starts with empty
			// extras.
			if (viewObject.mData == item) {
				return viewObject;
			}
		}
		return null;
	}

	/**
	 * This is the only fill done outside notifyDataSetChanged; later fills happen only on a
	 * notify.
	 */
	public BaseViewHolderAdapter(Context context, int resource, List<T> data) {
		mContext = context;
		mItemLayoutResId = resource;
		mOriginalData = data;
		fillViewData(data);
	}

	@Override
	public int getCount() {
		// The constructor creates mViewData even for a null source, so this then reads 0.
		return mViewData != null ? mViewData.size() : 0;
	}

	@Override
	public T getItem(int position) {
		if (mViewData != null && position >= 0 && position < mViewData.size()) {
			return mViewData.get(position).mData;
		}
		return null;
	}

	public ViewObject<T> getViewObject(int position) {
		if (mViewData != null && position >= 0 && position < mViewData.size()) {
			return mViewData.get(position);
		}
		return null;
	}

	public List<T> getListData() {
		return mOriginalData;
	}

	public List<ViewObject<T>> getViewListData() {
		return mViewData;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when an item before it is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.d("getView() ..... position = " + position);
		V v = null;
		if (convertView == null) {
			// Inflated without a parent, then resized through WindowUtil before the holder's
			// create sees it.
			convertView = LayoutInflater.from(mContext).inflate(
					mItemLayoutResId, null);
			v = getViewHolder();
			WindowUtil.resizeRecursively(convertView);
			v.create(position, convertView, parent);
			convertView.setTag(v);
		} else {
			// A recycled row carries the holder that was set as its tag when it was first
			// inflated.
			v = (V) convertView.getTag();
		}
		LogUtil.d("getView() ..... update " + position);
		// Runs for new and recycled rows alike, so update must fully refresh a row for its new
		// position.
		v.updateInternal(position);
		return convertView;
	}

	public abstract V getViewHolder();

	public Context getContext() {
		return mContext;
	}

	/**
	 * Removes source entries identical to each given one and drops their wrappers; it notifies
	 * only if the source list changed.
	 */
	public void removeEntrys(List<T> removeEntrys) {
		if (removeEntrys == null || removeEntrys.isEmpty()) {
			return;
		}
		boolean sendUpdate = false;
		for (T removeEntry : removeEntrys) {
			T item;
			for (int i = 0; i < mOriginalData.size(); i++) {
				item = mOriginalData.get(i);
				if (item == removeEntry) {
					mOriginalData.remove(item);
					sendUpdate = true;
				}
			}
			ViewObject<T> viewObject;
			for (int i = 0; i < mViewData.size(); i++) {
				viewObject = mViewData.get(i);
				if (viewObject.mData == removeEntry) {
					viewObject.mData = null;
					mViewData.remove(viewObject);
				}
			}
		}
		if (sendUpdate) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Finds the entry with equals through indexOf but drops wrappers by identity; the notify then
	 * rebuilds the wrappers from the source.
	 */
	public void removeEntry(T removeEntry) {
		int index = mOriginalData.indexOf(removeEntry);
		if (index != -1) {
			mOriginalData.remove(index);
			ViewObject<T> viewObject;
			for (int i = 0; i < mViewData.size(); i++) {
				viewObject = mViewData.get(i);
				if (viewObject.mData == removeEntry) {
					viewObject.mData = null;
					mViewData.remove(viewObject);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Skips an entry the source already contains by equals; the new wrapper starts with empty
	 * extras.
	 */
	public void addEntry(T newEntry) {
		if (!mOriginalData.contains(newEntry)) {
			mOriginalData.add(newEntry);
			mViewData.add(new ViewObject<T>(newEntry));
			notifyDataSetChanged();
		}
	}
}
