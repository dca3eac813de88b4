/*
 * Base WebView client that keeps its activity only through a weak reference, so the client does
 * not keep the activity reachable.
 */
package com.baidu.music.pad.widget.hybird;

import android.app.Activity;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class BaseWebViewClient extends WebViewClient {

    protected WeakReference<Activity> mActivityRef;

    public BaseWebViewClient(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

}
