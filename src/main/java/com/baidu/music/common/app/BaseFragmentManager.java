/*
 * Registers each fragment's current content view as a soft reference under the fragment's runtime
 * class, in one static map shared by the whole process. clearType later empties that class's set
 * and strips the children of any view the collector has not reclaimed, so all registered instances
 * of one class are cleared together.
 */
package com.baidu.music.common.app;

import android.view.ViewGroup;

import java.util.HashMap;
import com.baidu.music.common.log.LogUtil;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 对BaseFragment View的缓存管理，按Fragment类型登记，同一类的一起清空。
 *
 */
public class BaseFragmentManager {

	private static final String TAG = BaseFragmentManager.class.getSimpleName();
	/**
	 * SoftReference keeps the identity equals of Object, so registering the same view twice stores
	 * two entries. A cleared class keeps its key with an empty set.
	 */
	private static HashMap<Class<? extends BaseFragment>, HashSet<SoftReference<ViewGroup>>> map = new HashMap<Class<? extends BaseFragment>, HashSet<SoftReference<ViewGroup>>>();

	public static final String FLAG_DO_NOT_CLEAR_TYPE = "do_not_clear_type";

	public static void register(BaseFragment fragment) {
		HashSet<SoftReference<ViewGroup>> set = map.get(fragment.getClass());
		if (set == null) {
			set = new HashSet<SoftReference<ViewGroup>>();
		}
		// On every call this puts back the existing set for a known class, or installs the new one
		// for a first registration.
		map.put(fragment.getClass(), set);
		ViewGroup group = (ViewGroup) fragment.getContentView();
		set.add(new SoftReference<ViewGroup>(group));
	}

	public static void clearType(BaseFragment workFragment) {
		Class<? extends BaseFragment> clazz = workFragment.getClass();
		LogUtil.d(TAG, "clearyType clazz : " + clazz.getSimpleName());
		HashSet<SoftReference<ViewGroup>> set = map.get(clazz);
		if (set != null) {
			Iterator<SoftReference<ViewGroup>> iter = set.iterator();
			while (iter.hasNext()) {
				SoftReference<ViewGroup> ref = iter.next();
				iter.remove();
				ViewGroup group = ref.get();
				if (group != null) {
					LogUtil.d(TAG, "clearyType clazz : " + clazz.getSimpleName() + " viewgroup : " + group);
					group.removeAllViews();
				}
			}
		}
	}
}
