/*
 * A WebView that gets the same settings whichever constructor inflates it, because each
 * constructor calls init() after the super constructor.
 */
package com.baidu.music.pad.widget.hybird;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 活动页面用的 WebView：打开 JavaScript 和 DOM 存储，页面按宽度适配，滚动条不占位置。
 */
public class HybridWebView extends WebView {

	public HybridWebView(Context context) {
		super(context);
		init();
	}

	public HybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The wide viewport honours the page's viewport meta tag, and overview mode then zooms out
		// so that a wide page first fits the view's width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Inside-overlay scrollbars are drawn over the content instead of taking padding.
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}
}
