/*
 * Robolectric tests of WebViewFragment opened from the recommend gallery's second item. openPage
 * taps the item, waits for the gallery title, and clicks it, returning the shown WebViewFragment.
 * ShadowWebView loads nothing, so the tests call the WebViewClient callbacks by hand and advance
 * the paused main looper with runClock. This lets delayed view changes and the 15 s load time-out
 * run at chosen moments. The tests cover the loading spinner, error view and refresh button,
 * reloading with and without a network, and link handling in the page.
 */
package com.baidu.music.pad.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.music.pad.Host;
import com.baidu.music.pad.OnlinePages;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.base.TabFragment;
import com.baidu.music.pad.uifragments.level1.recommend.RecommendFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** A web focus item of the recommend page opens the in-app web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class WebViewFragmentTest {

	/**
	 * The URL the web item points to, set once in server() from the address Host.startServer
	 * returns. The page adds its own query to it when loading.
	 */
	private static String sUrl;

	@BeforeClass
	public static void server() {
		sUrl = Host.startServer() + "/event/7"; // the catalog's web item on the stand-in
	}

	/** Taps the recommend gallery's web item (type 6, code = URL), as a user does. */
	private static WebViewFragment openPage(FrameworkActivity activity) {
		activity.findViewById(R.id.framework_level_switch_recommend).performClick();
		View recommend = OnlinePages.page(activity, RecommendFragment.class, "New album: Morning Roads").getView();
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) recommend.findViewById(R.id.switcher)).getChildAt(0);
		thumbs.getChildAt(1).performClick(); // the gallery's second item
		assertTrue(Host.waitFor(() -> "Event: Open Air Week".equals(OnlinePages.text(recommend, R.id.txt_title)), 20000));
		recommend.findViewById(R.id.txt_title).performClick();
		// Host.waitFor returns the page once the shown page is a WebViewFragment, otherwise null
		// after 5000 ms, so callers must check it.
		return Host.waitFor(
				() -> Host.shownPage(activity) instanceof WebViewFragment ? (WebViewFragment) Host.shownPage(activity) : null, 5000);
	}

	private static FrameworkActivity launch() {
		Host.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		// the start tab is shown first (LevelController keeps the last activity's tab)
		Host.waitFor(() -> LevelController.getInstance().getCurrentTab() == TabFragment.TAB_HOME, 5000);
		return activity;
	}

	/**
	 * Runs the main looper's tasks that fall due within millis of virtual time. Time-outs and
	 * delayed UI updates only happen through this call.
	 */
	private static void runClock(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int visibility(WebViewFragment page, int id) {
		return page.getView().findViewById(id).getVisibility();
	}

	@Test
	public void webFocusItemOpensPageThatLoadsAndGoesBack() {
		FrameworkActivity activity = launch();
		WebViewFragment page = openPage(activity);
		assertNotNull("web page shown", page);
		assertEquals("活动详情", ((TextView) page.getView().findViewById(R.id.title_bar_title)).getText().toString());
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The loaded URL is sUrl with "?&from=androidpad&bduss=null" appended. Here the bduss
		// value is the literal text "null".
		assertEquals(sUrl + "?&from=androidpad&bduss=null", shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, visibility(page, R.id.img_loading));
		// The refresh button stays disabled while the first load is in progress.
		assertFalse(page.getView().findViewById(R.id.refresh).isEnabled());

		// ShadowWebView never finishes a load by itself, so the finish callback is sent by hand
		// with the URL it loaded.
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		// 600 ms lets the delayed UI update after the finish run before the views are checked.
		runClock(600);
		assertEquals(View.GONE, visibility(page, R.id.img_loading));
		assertEquals(View.GONE, visibility(page, R.id.error));
		assertTrue(page.getView().findViewById(R.id.refresh).isEnabled());
		runClock(20000); // the load's time-out is dropped once the page is in
		assertEquals(View.GONE, visibility(page, R.id.error));

		// Clicking the title bar leaves the web page and shows RecommendFragment again.
		page.getView().findViewById(R.id.title_bar).performClick();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof RecommendFragment, 15000));
	}

	@Test
	public void failedPageShowsErrorAndReloadTriesAgainUnlessOffline() {
		FrameworkActivity activity = launch();
		WebViewFragment page = openPage(activity);
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The error code -2 is WebViewClient.ERROR_HOST_LOOKUP. A finish follows, as WebView sends
		// after a failed load, and the page then shows the error view and hides the web view.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		runClock(600);
		assertEquals(View.VISIBLE, visibility(page, R.id.error));
		assertEquals(View.GONE, visibility(page, R.id.webview));

		// Reload hides the error and shows the spinner within 100 ms, which shows it started a new
		// load.
		page.getView().findViewById(R.id.btn_reload).performClick();
		runClock(100);
		assertEquals(View.GONE, visibility(page, R.id.error));
		assertEquals(View.VISIBLE, visibility(page, R.id.img_loading));
		runClock(15000); // nothing came: the reload times out
		assertEquals(View.VISIBLE, visibility(page, R.id.error));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network info set to null, the device appears offline. Reload then leaves
		// the error view up and shows no spinner.
		shadowOf(cm).setActiveNetworkInfo(null);
		page.getView().findViewById(R.id.btn_reload).performClick();
		runClock(100);
		assertEquals(View.VISIBLE, visibility(page, R.id.error));
		assertEquals(View.GONE, visibility(page, R.id.img_loading));
	}

	@Test
	public void linksLoadInThePageOnlyTheLatestLoadTimesOut() {
		FrameworkActivity activity = launch();
		WebViewFragment page = openPage(activity);
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		// The first load starts when the page opens, at virtual time 0. After 5000 ms a link is
		// handled, and shouldOverrideUrlLoading returning true means the page loads it itself.
		runClock(5000);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://music.example/event/8"));
		runClock(100);
		assertEquals("http://music.example/event/8", shadowOf(web).getLastLoadedUrl());
		// Now at about 15 600 ms, the first load's 15 s time-out would have passed, yet no error
		// shows. The second load started at about 5 100 ms and has had only 10 500 ms.
		runClock(10500); // the first load's 15 s are over, the second's not
		assertEquals(View.GONE, visibility(page, R.id.error));
		// At about 20 600 ms the second load has had 15 500 ms, so its time-out shows the error.
		runClock(5000);
		assertEquals(View.VISIBLE, visibility(page, R.id.error));

		// a link the web view can't open goes to another app
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:dj@music.example"));
		runClock(100);
		assertEquals("http://music.example/event/8", shadowOf(web).getLastLoadedUrl());
		assertEquals("mailto:dj@music.example", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
