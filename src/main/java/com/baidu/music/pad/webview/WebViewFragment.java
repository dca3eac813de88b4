/*
 * Shows one web page in a hybrid web view with a title bar, back, forward and refresh buttons, a
 * collapsible button strip, a spinning loading image and an error panel. Every page load passes
 * through mHandler. A URL message resets the state, checks the network and starts the load. The
 * web view client later posts success or failure, and each ends in a finish message that redraws
 * the buttons and panels from mState. A delayed timeout message tagged with a load counter marks
 * the page failed unless success arrives first or a newer load has started.
 */
package com.baidu.music.pad.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.AnimationUtil;
import com.baidu.music.common.utils.WebViewUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.widget.hybird.BaseWebChromeClient;
import com.baidu.music.pad.widget.hybird.BaseWebViewClient;
import com.baidu.music.pad.widget.hybird.HybridWebView;

public class WebViewFragment extends WorkFragment implements
		View.OnClickListener {

	/**
	 * checkViewState acts only on LOADING, LOAD_SUCCESS and LOAD_FAIL; any other value leaves the
	 * panels as they are.
	 */
	private static final int STATE_NONE = -1;
	private static final int STATE_LOADING = 0;
	private static final int STATE_LOAD_SUCCESS = 1;
	private static final int STATE_EMPTY = 2;
	private static final int STATE_LOAD_FAIL = 3;

	private static final int MSG_PAGE_LOAD_SUCCESS = 1;
	private static final int MSG_PAGE_LOAD_URL = 2;
	private static final int MSG_PAGE_LOAD_FAIL = 3;
	private static final int MSG_PAGE_LOAD_FINISH = 4;
	private static final int MSG_PAGE_LOAD_REFRESH = 5;
	private static final int MSG_PAGE_LOAD_TIME_OUT = 6;

	/**
	 * Holds this value while no error has been reported since the current load began;
	 * onPageFinished posts success only while it does.
	 */
	private static final int ERROR_CODE_SUCCESS = 200;

	/**
	 * Timeout in milliseconds, so 15 seconds.
	 */
	private static final int TIME_OUT = 15000;

	private final String TAG = "ActivityActivity";

	private HybridWebView mWebView;
	private View mViewError;
	private View mImgBtnBack;
	private ImageView mImgLoading;
	private TextView mTitleView;
	private ImageButton mImgBtnHome;
	private ImageButton mImgBtnForward;
	private ImageButton mImgBtnBackward;
	private ImageButton mImgBtnRefresh;
	private ImageButton mImgBtnShow;
	private LinearLayout mLayoutWidgets;
	private Button mBtnReload;

	private Animation.AnimationListener mFlipUpAnimationListener;
	private Animation.AnimationListener mFlipDownAnimationListener;

	/**
	 * True from loadUrl until the finish message; while true the refresh button is disabled.
	 */
	private boolean mLoading;
	private int mState = STATE_NONE;
	private String mCurrentUrl;
	private int mErrorCode = ERROR_CODE_SUCCESS;

	/**
	 * Raised by every loadUrl call, and each timeout message carries the value it had when posted.
	 * If loads 1 and 2 have started and the timeout tagged 1 arrives, mLoadCount is 2, so that
	 * timeout is ignored.
	 */
	private int mLoadCount = 0;

	/**
	 * The URL is written straight into the field, so it must be set here before onCreate reads it.
	 */
	public static WebViewFragment newInstance(String url) {
		WebViewFragment fragment = new WebViewFragment();
		fragment.setWidth(R.dimen.common_list_width);
		fragment.mCurrentUrl = url;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no URL there is nothing to show, so the fragment closes at once.
		if (TextUtils.isEmpty(mCurrentUrl)) {
			finish();
		} else {
			checkValiableUrl();
		}
	}

	private void checkValiableUrl() {
		// Runs once per onCreate, appending the client marker and login parameter to the URL given
		// to newInstance.
		mCurrentUrl += "?&from=androidpad&" + WebConfig.PARAM_BDUSS;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_container, container,
				false);
		WindowUtil.resizeRecursively(view);
		return view;
	}

	@Override
	public void onViewSetup(View view, Bundle saveInstanceState) {
		super.onViewSetup(view, saveInstanceState);
		mTitleView = (TextView) view.findViewById(R.id.title_bar_title);
		mTitleView.setText("活动详情");
		mWebView = (HybridWebView) view.findViewById(R.id.webview);
		mWebView.getSettings().setSupportZoom(true); 
		mWebView.setWebViewClient(new InnerWebViewClient(getActivity()));
		mWebView.setWebChromeClient(new BaseWebChromeClient(getActivity()));
		// Returning false lets the web view still receive the touch for scrolling and links.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			// 触摸网页时收起控件栏
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hide();
				return false;
			}
		});

		mViewError = view.findViewById(R.id.error);
		mImgBtnBack = view.findViewById(R.id.title_bar);
		mImgBtnBackward = (ImageButton) view.findViewById(R.id.backward);
		mImgBtnForward = (ImageButton) view.findViewById(R.id.forward);
		mImgBtnRefresh = (ImageButton) view.findViewById(R.id.refresh);
		mBtnReload = (Button) view.findViewById(R.id.btn_reload);
		mImgBtnShow = (ImageButton) view.findViewById(R.id.show);
		mImgBtnHome = (ImageButton) view.findViewById(R.id.close);
		mLayoutWidgets = (LinearLayout) view.findViewById(R.id.widget);
		mImgLoading = (ImageView) view.findViewById(R.id.img_loading);

		mImgBtnBack.setOnClickListener(this);
		mImgBtnBackward.setOnClickListener(this);
		mImgBtnForward.setOnClickListener(this);
		mImgBtnRefresh.setOnClickListener(this);
		mBtnReload.setOnClickListener(this);
		mImgBtnShow.setOnClickListener(this);
		mImgBtnHome.setOnClickListener(this);

		// At the start of flip-up the show button hides; the strip becomes visible only once the
		// animation ends.
		mFlipUpAnimationListener = new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				mLayoutWidgets.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				mImgBtnShow.setVisibility(View.GONE);
			}
		};

		// At the end of flip-down the strip is removed and the show button returns so it can be
		// opened again.
		mFlipDownAnimationListener = new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				mImgBtnShow.setVisibility(View.VISIBLE);
				mLayoutWidgets.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {

			}
		};
	}

	@Override
	public void onDataLoad(Bundle savedInstanceState) {
		super.onDataLoad(savedInstanceState);
		// The first load takes the same handler path as later link clicks, so it gets the same
		// state reset and timeout.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_LOAD_URL,
				mCurrentUrl));
	}

	@Override
	public boolean onBackPressed() {
		// Always consumed; this closes the page level instead of stepping back through web
		// history, which only onKeyDown does.
		previousLevel();
		return true;
	}

	public void onClick(View v) {
		// Before onViewSetup has run there is no web view, so any click just closes the fragment.
		if (mWebView == null) {
			finish();
		} else {
			switch (v.getId()) {
			case R.id.title_bar:
			case R.id.close:
				previousLevel();
				break;
			case R.id.show:
				show();
				break;
			case R.id.backward:
				backward();
				break;
			case R.id.forward:
				forward();
				break;
			case R.id.refresh:
			case R.id.btn_reload:
				refresh();
				break;
			}
		}
	}

	private void loadUrl(String url) {
		// The timeout is posted before the load starts and carries the incremented counter, so
		// only the newest load's timeout can mark a failure.
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(MSG_PAGE_LOAD_TIME_OUT, ++mLoadCount, 0), TIME_OUT);
		mWebView.loadUrl(url);
		mLoading = true;
	}

	private void backward() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	private void forward() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	private void refresh() {
		mHandler.sendEmptyMessage(MSG_PAGE_LOAD_REFRESH);
	}

	private void checkBtnState() {
		// Called after every state change so the buttons follow the web view's history and the
		// loading flag.
		mImgBtnBackward.setEnabled(mWebView.canGoBack());
		mImgBtnForward.setEnabled(mWebView.canGoForward());
		mImgBtnRefresh.setEnabled(!mLoading);
	}

	/**
	 * In the loading state the web view's visibility is untouched, so a page shown earlier stays
	 * visible under the spinner.
	 */
	private void checkViewState() {
		switch (mState) {
		case STATE_LOADING:
			showAnimationLoading();
			mViewError.setVisibility(View.GONE);
			break;
		case STATE_LOAD_SUCCESS:
			hideAnimationLoading();
			mViewError.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			break;
		case STATE_LOAD_FAIL:
			hideAnimationLoading();
			mViewError.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			break;
		}
	}

	private void showAnimationLoading() {
		mImgLoading.setVisibility(View.VISIBLE);
		final Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading_dialog_round);
		mImgLoading.startAnimation(anim);
	}

	private void hideAnimationLoading() {
		mImgLoading.clearAnimation();
		mImgLoading.setVisibility(View.GONE);
	}

	private void hide() {
		// Touches repeat quickly, so the strip flips down only while it is shown, which avoids
		// restarting the animation.
		if (mLayoutWidgets.isShown()) {
			AnimationUtil.flipDown(mLayoutWidgets, mFlipDownAnimationListener);
		}
	}

	private void show() {
		AnimationUtil.flipUp(mLayoutWidgets, mFlipUpAnimationListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// The hardware back key walks web history first and falls back to the default handling
		// only when no earlier page exists.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		// Drops the pending timeout so it cannot post a finish that redraws views after the
		// fragment is destroyed.
		mHandler.removeMessages(MSG_PAGE_LOAD_TIME_OUT);
		if (mWebView != null) {
			// Teardown errors are printed and swallowed so super.onDestroy still runs.
			try {
				mWebView.clearView();
				mWebView.freeMemory();
				mWebView.destroy();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		super.onDestroy();
	}

	private class InnerWebViewClient extends BaseWebViewClient {

		public InnerWebViewClient(Activity activity) {
			super(activity);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			LogUtil.d(TAG, "shouldOverrideUrlLoading url : " + url);
			// Links not taken by checkExtendRedirect are sent to the handler as a new load.
			// Returning true in every case stops the web view navigating on its own, so each
			// navigation resets the state and starts a fresh timeout.
			boolean result = WebViewUtil.checkExtendRedirect(mActivityRef,
					webview, url);
			if (!result) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_LOAD_URL, url));
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A failed load still reaches onPageFinished, so this check keeps a recorded error
			// from being overwritten by success; the success message is delayed 500 ms.
			if (mErrorCode == ERROR_CODE_SUCCESS) {
				mHandler.sendEmptyMessageDelayed(MSG_PAGE_LOAD_SUCCESS, 500);
				LogUtil.d(TAG, "onPageFinished ");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Stored before the failure message so a later onPageFinished for the same load sees
			// the error and posts nothing.
			mErrorCode = errorCode;
			LogUtil.d(TAG, "onReceivedError errorCode : " + errorCode);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_LOAD_FAIL,
					Integer.valueOf(errorCode)));
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGE_LOAD_URL:
				// Ignores messages without a String URL and those arriving before the web view
				// exists.
				if (msg.obj instanceof String && mWebView != null) {
					String loadUrl = (String) msg.obj;
					mCurrentUrl = loadUrl;
					LogUtil.d(TAG, "load url : " + loadUrl);
					mState = STATE_LOADING;
					mErrorCode = ERROR_CODE_SUCCESS;
					// Offline, no load starts, so no timeout is posted and the error panel is
					// shown at once.
					if (!NetworkUtil.isNetworkConnected()) {
						mState = STATE_LOAD_FAIL;
					} else {
						loadUrl(loadUrl);
					}
					hideLoading();
					checkBtnState();
					checkViewState();
				}
				break;
			case MSG_PAGE_LOAD_SUCCESS:
				mState = STATE_LOAD_SUCCESS;
				// Takes the address the web view ended on, so a later refresh reloads the page
				// after any redirects.
				mCurrentUrl = mWebView.getUrl();
				// The load succeeded, so its pending timeout must not mark it failed afterwards.
				mHandler.removeMessages(MSG_PAGE_LOAD_TIME_OUT);
				mHandler.sendEmptyMessage(MSG_PAGE_LOAD_FINISH);
				break;
			case MSG_PAGE_LOAD_FAIL:
				mState = STATE_LOAD_FAIL;
				// Failure and timeout both end in the finish message, which clears mLoading and
				// redraws the buttons and panels.
				mHandler.sendEmptyMessage(MSG_PAGE_LOAD_FINISH);
				break;
			case MSG_PAGE_LOAD_FINISH:
				mLoading = false;
				checkBtnState();
				checkViewState();
				break;
			case MSG_PAGE_LOAD_REFRESH:
				mState = STATE_LOADING;
				mErrorCode = ERROR_CODE_SUCCESS;
				if (!NetworkUtil.isNetworkConnected()) {
					mState = STATE_LOAD_FAIL;
				} else {
					// Reloads mCurrentUrl, which is either the last requested URL or the one
					// recorded on success.
					loadUrl(mCurrentUrl);
				}
				checkBtnState();
				checkViewState();
				break;
			case MSG_PAGE_LOAD_TIME_OUT:
				int count = msg.arg1;
				// Acts only if no later loadUrl has raised the counter since this timeout was
				// posted.
				if (count == mLoadCount) {
					mState = STATE_LOAD_FAIL;
					mHandler.sendEmptyMessage(MSG_PAGE_LOAD_FINISH);
				}
				break;
			default:
				break;
			}
		}
	};
}
