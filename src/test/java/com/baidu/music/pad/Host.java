/*
 * Support for Robolectric tests of the app. startServer runs OnlineStubServer, bindServices makes
 * the app's bindService calls reach real MusicService instances, and waitFor advances the main
 * looper in step with real time so that both looper posts and work on the app's threads can
 * finish. Tests call startServer in @BeforeClass and bindServices before building an activity.
 * forgetDataCache resets the cached answers, and shownPage reports which level page is visible.
 */
package com.baidu.music.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.common.cache.DataCache;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.stub.OnlineStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * The host's part that Robolectric leaves to the test: the online stand-in, the app's own
 * services behind its bindService calls, and time for the main looper and the app's threads.
 */
public final class Host {

	/**
	 * Polled by waitFor after each 20 ms step of the looper.
	 */
	public interface Condition {
		boolean met();
	}

	/** Starts the online stand-in and sets the property WebConfig reads: before the app is made. */
	public static String startServer() {
		// The IOException is wrapped so callers need no throws clause.
		try {
			return OnlineStubServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates both engines' MusicService and hands their binders to the app's bindService calls. */
	public static void bindServices() {
		// The native runtime looks up the NIO buffer classes once, on whichever thread comes first;
		// a worker thread that the app interrupts may fail that look-up: load them here first.
		java.nio.DoubleBuffer.allocate(1).asReadOnlyBuffer();
		java.nio.FloatBuffer.allocate(1).asReadOnlyBuffer();
		java.nio.LongBuffer.allocate(1).asReadOnlyBuffer();
		java.nio.ShortBuffer.allocate(1).asReadOnlyBuffer();
		java.nio.IntBuffer.allocate(1).asReadOnlyBuffer();
		java.nio.CharBuffer.allocate(1).asReadOnlyBuffer();
		// Two MusicService classes from different packages, one for each engine, are bound the
		// same way.
		bind(com.baidu.music.audio.core.MusicService.class);
		bind(com.baidu.music.common.audio.core.MusicService.class);
		// the application bound before the test could hand the binder: it binds again, as it would
		MusicServiceController.init(RuntimeEnvironment.getApplication());
	}

	private static void bind(Class<? extends Service> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, cls);
		// Robolectric creates the service and runs its lifecycle. The binder from onBind is then
		// registered for an intent naming this class, so a later bindService for that class
		// receives it.
		Service service = Robolectric.setupService(cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, cls), service.onBind(intent));
	}

	/**
	 * Runs the main looper, its clock going on with real time while the app's threads work,
	 * until the condition holds.
	 */
	public static boolean waitFor(Condition condition, long millis) {
		// Deadline in wall-clock milliseconds. The looper's own clock moves 20 ms on each pass.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is tested before the deadline, so it always gets at least one check,
			// even when millis is 0 or time has already run out.
			if (condition.met()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
	}

	/** Like waitFor, until the supplier gives a value; null when the time ran out. */
	public static <T> T waitFor(Supplier<T> supplier, long millis) {
		// A one-element array holds the latest value, because the lambda can only capture
		// effectively final locals.
		Object[] value = new Object[1];
		// A non-null value ends the wait. On timeout value[0] holds the last null result, so null
		// is returned.
		waitFor(() -> (value[0] = supplier.get()) != null, millis);
		@SuppressWarnings("unchecked")
		T t = (T) value[0];
		return t;
	}

	/** Runs the main looper for a while of real time. */
	public static void idle(long millis) {
		// A condition that never holds makes the looper run for the full time.
		waitFor(() -> false, millis);
	}

	/** Forgets the answers the app keeps (DataCache, in memory and on disk), as a new install. */
	public static void forgetDataCache() {
		try {
			// The static sInstance field is cleared by reflection and the data_cache directory
			// under the cache dir is deleted. A missing field or a failed delete becomes an
			// IllegalStateException.
			Field instance = DataCache.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
			FileUtils.deleteDirectory(new File(RuntimeEnvironment.getApplication().getCacheDir(), "data_cache"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The level page now on the screen: the last visible WorkFragment. */
	public static WorkFragment shownPage(Activity activity) {
		WorkFragment top = null;
		// Fragments are scanned in the manager's order and the last visible WorkFragment wins; the
		// result is null when none is visible.
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment instanceof WorkFragment && fragment.isVisible()) {
				top = (WorkFragment) fragment;
			}
		}
		return top;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can see it; waitFor itself keeps
			// looping until its deadline.
			Thread.currentThread().interrupt();
		}
	}

	private Host() {
	}
}
