/*
 * Shows a string resource or a literal string as a long toast through ToastUtil.
 */
package com.baidu.music.common.helper;

import com.baidu.music.common.utils.ToastUtil;

public class TipHelper {

	public static void showToastTip(int stringId) {
		ToastUtil.showLongToast(stringId);
	}

	public static void showToastTip(String tipStr) {
		ToastUtil.showLongToast(tipStr);
	}
}
