/*
 * Null-tolerant checks on collections: a null collection counts as empty with size 0, and a null
 * list has no valid index.
 */
package com.baidu.music.common.utils;

import java.util.Collection;
import java.util.List;

public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * True when list holds an element at index.
	 */
	public static boolean isAvailable(List<?> list, int index) {
		return list != null && index >= 0 && index < list.size();
	}

	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}
}
