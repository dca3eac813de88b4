/*
 * Shows a page's JavaScript alert() as a platform AlertDialog and reports the user's answer back
 * to the WebView through the JsResult.
 */
package com.baidu.music.pad.widget.hybird;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * The activity is held weakly, as in BaseWebViewClient; it hosts the dialog of a page's alert().
 * Once the activity is gone or finishing, the WebView's own handling applies.
 */
public class BaseWebChromeClient extends WebChromeClient {

	protected WeakReference<Activity> mActivityRef;

	public BaseWebChromeClient(Activity activity) {
		mActivityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		Activity activity = mActivityRef.get();
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every way out of the dialog settles the result. OK confirms, while back
						// or a tap outside cancels. The page's script waits until one of them is
						// called.
						result.confirm();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.show();
		// Returning true tells the WebView that this client owns the alert and will settle the
		// result itself.
		return true;
	}
}
