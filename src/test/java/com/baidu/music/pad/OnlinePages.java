/*
 * Helpers for tests of the online screens, each wait built on Host.waitFor with the shared WAIT
 * limit. open binds services, waits for the music service, builds FrameworkActivity, waits for the
 * home tab and clicks a tab switch. page waits until a page of the given class is shown with a
 * view, and then waits for each given text. find walks the view tree, tap sends a touch down and
 * up, and login signs in through AccountManager.
 */
package com.baidu.music.pad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.base.TabFragment;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.sapi2.account.AccountType;

import org.robolectric.Robolectric;

/** Glue for the tests of the online screens: the main screen on a tab, pages, texts, touches. */
public final class OnlinePages {

	/**
	 * 30 s, the limit for every wait in this class.
	 */
	private static final long WAIT = 30000;

	/** Launches the main screen as the program does and taps the tab switch with this id. */
	public static FrameworkActivity open(int tabSwitchId) {
		Host.bindServices();
		// The activity is built only after MusicServiceController holds a service.
		assertTrue(Host.waitFor(() -> MusicServiceController.getService() != null, WAIT));
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> LevelController.getInstance().getCurrentTab() == TabFragment.TAB_HOME, WAIT));
		// The click happens only after the home tab is current.
		activity.findViewById(tabSwitchId).performClick();
		return activity;
	}

	/** Waits for a page of this class to be the one shown. */
	public static <T extends WorkFragment> T page(Activity activity, Class<T> cls) {
		WorkFragment page = Host.waitFor(() -> {
			WorkFragment shown = Host.shownPage(activity);
			// A page whose view is still null does not count, since its texts are searched next;
			// returning null keeps the wait going.
			return cls.isInstance(shown) && shown.getView() != null ? shown : null;
		}, WAIT);
		assertNotNull(cls.getSimpleName() + " shown", page);
		return cls.cast(page);
	}

	/** Waits for a page of this class, then for these texts on it. */
	public static <T extends WorkFragment> T page(Activity activity, Class<T> cls, String... texts) {
		T page = page(activity, cls);
		for (String text : texts) {
			// Each text gets its own full WAIT, one after another.
			assertTrue("'" + text + "' on " + cls.getSimpleName(),
					Host.waitFor(() -> find(page.getView(), text) != null, WAIT));
		}
		return page;
	}

	/** The first visible TextView under root showing exactly this text, or null. */
	public static TextView find(View root, String text) {
		// An invisible view hides its whole subtree, so text inside a GONE group is never found.
		// The search is depth-first, with children in index order.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares only the characters, so styled text with the same characters
		// matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger put down and lifted at (x, y) of the view. */
	public static void tap(View view, float x, float y) {
		// Both events share the down time now; the up event is stamped 50 ms later at the same
		// point, with meta state 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Signs in through the app's AccountManager (the account seeded by sapi.accounts, see SapiHelper). */
	public static void login(String user, String password) {
		AccountManager.getInstance().login(AccountType.NORMAL, user, password, null);
		// Sign-in counts as done once AccountManager has a non-null BDUSS.
		assertTrue("signed in", Host.waitFor(() -> AccountManager.getInstance().getBduss() != null, WAIT));
	}

	private OnlinePages() {
	}
}
