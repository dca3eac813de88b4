/*
 * Tests LogStatistics through the app's own startup: services are bound, FrameworkActivity is
 * built, and the beacons that OnlineStubServer recorded are read back. Each test first notes how
 * long the beacon list is, and beacon() and count() scan only from that index, so beacons from
 * earlier tests never count. storedLogs() counts the rows in the MusicDB log table, which hold
 * logs that are waiting to be sent. Sending happens off the test thread, so every check on a
 * beacon goes through Host.waitFor, which runs the main looper until the beacon arrives or time
 * runs out.
 */
package com.baidu.music.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.log.actions.PlayLogAction;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.stub.OnlineStubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The click-log beacons the app sends about its session and its plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LogStatisticsTest {

	/**
	 * The server starts once for the class, before any test builds an activity.
	 */
	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/** The beacons with the given action received after the first `from`. */
	private static Map<String, String> beacon(String action, int from) {
		// Beacons are scanned in arrival order. Returning null while no match exists lets
		// Host.waitFor keep polling instead of failing at once.
		List<Map<String, String>> beacons = OnlineStubServer.getBeacons();
		for (int i = from; i < beacons.size(); i++) {
			if (action.equals(beacons.get(i).get("action"))) {
				return beacons.get(i);
			}
		}
		return null;
	}

	/**
	 * Checks that a beacon went out exactly once, for example that a stored start beacon is not
	 * sent a second time on the next open.
	 */
	private static int count(String action, int from) {
		int n = 0;
		List<Map<String, String>> beacons = OnlineStubServer.getBeacons();
		for (int i = from; i < beacons.size(); i++) {
			n += action.equals(beacons.get(i).get("action")) ? 1 : 0;
		}
		return n;
	}

	private static int storedLogs() {
		// The query has no selection, so every row of the log table is counted; the cursor is
		// closed before the count is returned.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(MusicDB.LogDataColumns.getLogDataUri(), null, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void sessionIsReportedWhenTheAppCloses() {
		// Taken before bindServices and setup, so the start beacon produced by this test's own
		// startup falls inside the scanned range.
		int from = OnlineStubServer.getBeacons().size();
		Host.bindServices();
		Robolectric.buildActivity(FrameworkActivity.class).setup();
		// Gives the startup 300 ms of real time on the main looper before the session is closed.
		Host.idle(300);
		LogStatistics.getInstance().close(); // what BaseApplication.exit does before the process ends
		// The start beacon is expected only after close(), so it is awaited here, with up to 5 s
		// for the send to complete.
		Map<String, String> start = Host.waitFor(() -> beacon("start", from), 5000);
		assertNotNull("start beacon", start);
		assertEquals("121", start.get("pid"));
		assertEquals("androidpad", start.get("mod"));
		assertEquals("1.0.0", start.get("v"));
		assertEquals("0", start.get("islogin"));
		assertEquals(Build.VERSION.RELEASE, start.get("sv"));
		assertEquals("0", start.get("lp"));
		assertTrue(Long.parseLong(start.get("lt")) > 0);
		assertTrue(Double.parseDouble(start.get("rd")) >= 0);
	}

	@Test
	public void closingOfflineKeepsTheLogForTheNextOpen() {
		Host.bindServices();
		Robolectric.buildActivity(FrameworkActivity.class).setup();
		Host.idle(300);
		// Taken after setup, so only beacons caused by the offline close and the later open are
		// counted.
		int from = OnlineStubServer.getBeacons().size();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the app sees itself as offline, so close() must store exactly one
		// row instead of sending it.
		shadowOf(cm).setActiveNetworkInfo(null);
		LogStatistics.getInstance().close();
		assertEquals(1, storedLogs());

		// The saved NetworkInfo is put back before open(), so the stored row can go out.
		shadowOf(cm).setActiveNetworkInfo(network);
		LogStatistics.getInstance().open();
		Map<String, String> start = Host.waitFor(() -> beacon("start", from), 10000);
		assertNotNull("stored start beacon sent on the next open", start);
		// The row disappears only once it has been sent, which can take longer than the beacon's
		// arrival, hence the separate 15 s wait.
		assertTrue(Host.waitFor(() -> storedLogs() == 0, 15000));
		assertEquals(1, count("start", from));
	}

	@Test
	public void playIsReportedOnlyWhenComplete() {
		Host.bindServices();
		Robolectric.buildActivity(FrameworkActivity.class).setup();
		// The index is taken after setup, so the startup's own beacons are skipped.
		int from = OnlineStubServer.getBeacons().size();
		// the calls StreamPlayer makes around an online song
		PlayLogAction play = new LogStatistics.LogActionBuilder<PlayLogAction>().obtainLogAction("play");
		play.setSongId("77 b#1");
		play.setTitle("Glass City");
		play.setConnectStartTime();
		play.setConnectDuration();
		play.setConnectSuccess(true);
		play.setPlayStart();
		play.sendAsync(); // no duration nor end yet: not sent
		play.setSongDuration(215000);
		play.setPlayEnd(90500);
		play.setPlayEndReason(PlayLogAction.PlayEndReason.CUT);
		play.setPlayEndState(PlayLogAction.PlayEndState.PLAYED);
		// The durations are given in milliseconds and arrive in seconds: 215000 becomes "215.0"
		// for tt and 90500 becomes "90.5" for pt.
		play.sendAsync();
		Map<String, String> beacon = Host.waitFor(() -> beacon("play", from), 5000);
		assertNotNull("play beacon", beacon);
		assertEquals("77 b1", beacon.get("suid")); // spaces sent as %20, '#' dropped
		assertEquals("Glass City", beacon.get("title"));
		assertEquals("215.0", beacon.get("tt"));
		assertEquals("90.5", beacon.get("pt"));
		assertEquals("0", beacon.get("r"));
		assertEquals("1", beacon.get("fs"));
		assertEquals("1", beacon.get("s"));
		// Exactly one play beacon: the earlier incomplete sendAsync produced none.
		assertEquals(1, count("play", from));
	}

	@Test(expected = IllegalStateException.class)
	public void unknownActionIsRefused() {
		// "share" is not an action the builder accepts, so obtainLogAction must throw
		// IllegalStateException.
		new LogStatistics.LogActionBuilder<PlayLogAction>().obtainLogAction("share");
	}
}
