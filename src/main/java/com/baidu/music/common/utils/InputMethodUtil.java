/*
 * Shows or hides the soft keyboard for one EditText through the InputMethodManager system service.
 */
package com.baidu.music.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtil {

	/**
	 * Shows the soft keyboard for editText (giving it focus), or hides it.
	 */
	public static void setInputMethodVisibility(Context context, EditText editText,
			boolean visible) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			// The view takes focus first so the keyboard opens for it.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes by the window token, so editText must be attached to a window.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
