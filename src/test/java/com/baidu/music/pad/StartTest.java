/*
 * Follows the app's start: LaunchActivity starts the main activity, which opens the home tab at
 * level 0 with LocalFragment shown, and a click on the rank switch replaces it with RankFragment.
 * A second test starts the launch with the auto-start flag and a wrapped request, and checks that
 * the request is broadcast back to CommondReceiver by explicit component. A local server starts
 * once, and waits poll because screens load asynchronously.
 */
package com.baidu.music.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.base.TabFragment;
import com.baidu.music.pad.base.receiver.CommondReceiver;
import com.baidu.music.pad.launch.LaunchActivity;
import com.baidu.music.pad.uifragments.level1.home.LocalFragment;
import com.baidu.music.pad.uifragments.level1.rank.RankFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launch goes on to the main screen, home at level one, and a tab shows its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Test
	public void launchReachesHomeAndTabShowsItsScreen() {
		Host.bindServices();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// This form of waitFor yields the intent LaunchActivity started.
		Intent main = Host.waitFor(() -> shadowOf(launch).getNextStartedActivity(), 20000);
		assertNotNull("LaunchActivity went on", main);
		assertEquals(FrameworkActivity.class.getName(), main.getComponent().getClassName());

		// Building from the started intent gives the main activity the extras the launch set.
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class, main).setup().get();
		LevelController levels = LevelController.getInstance();
		assertTrue(Host.waitFor(() -> levels.getCurrentTab() == TabFragment.TAB_HOME, 15000));
		assertEquals(0, levels.getTopLevel());
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof LocalFragment, 15000));

		activity.findViewById(R.id.framework_level_switch_rank).performClick();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof RankFragment, 15000));
		assertEquals(TabFragment.TAB_RANK, levels.getCurrentTab());
	}

	@Test
	public void launchHandsTheOutsideRequestBackToTheCommandReceiver() {
		// as CommondReceiver starts the launch when a search play request comes before the app runs
		Application app = RuntimeEnvironment.getApplication();
		// The wrapped request carries a search term, as a search-and-play request does.
		Intent request = new Intent("com.nuance.balerion.action.BAIDU_PLAYER_SEARCH_PLAY")
				.putExtra(CommondReceiver.EXTRA_SEARCH, "Blue Hour");
		Intent intent = new Intent(app, LaunchActivity.class).putExtra(CommondReceiver.EXTRA_AUTO_START, true)
				.putExtra(CommondReceiver.EXTRA_ACTION_INTENT, request);
		Robolectric.buildActivity(LaunchActivity.class, intent).create();
		// The first broadcast sent while the launch is created is the request, resent explicitly
		// to CommondReceiver.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(request.getAction(), sent.getAction());
		assertEquals(new ComponentName(app, CommondReceiver.class), sent.getComponent());
	}

}
