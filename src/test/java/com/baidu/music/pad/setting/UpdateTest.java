/*
 * Tests the update check. At launch, LaunchActivity asks OnlineStubServer for the latest version
 * and may show an UpdateFragment tagged "update_dialog"; that prompt can download and install the
 * package or go on to FrameworkActivity. A check from the settings popup does the same, or shows a
 * toast when the app is already newest. Started activities are read by draining the application
 * shadow's queue, and the kept check answer is cleared around every test so that each launch asks
 * the server again.
 */
package com.baidu.music.pad.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.update.UpdateHelper;
import com.baidu.music.common.update.UpdateInfo;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.receiver.CommondReceiver;
import com.baidu.music.pad.launch.LaunchActivity;
import com.baidu.music.stub.OnlineStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/** The update check at launch and in the settings, the prompt, and the package download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class UpdateTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/**
	 * The app keeps the check's answer for two hours (DataCache, a singleton shared by every test of
	 * this JVM): each test starts and ends without it, and the stand-in is put back to no update.
	 */
	@Before
	@After
	public void noCachedCheck() throws Exception {
		OnlineStubServer.setLatestVersion("1.0.0", false);
		Host.forgetDataCache();
		BaseApplication.isAppRunning = false;
	}

	/**
	 * The array returns the launched activity alongside the prompt, because the lambda can only
	 * capture an effectively final local. The result is null if no prompt appears in time.
	 */
	private static UpdateFragment launchUntilPrompt(LaunchActivity[] launched) {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launched[0] = launch;
		return Host.waitFor(() -> (UpdateFragment) launch.getFragmentManager().findFragmentByTag("update_dialog"), 20000);
	}

	private static List<Intent> startedActivities() {
		List<Intent> intents = new ArrayList<Intent>();
		// Each call drains the shadow's queue, so intents taken here are gone for the next call.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			intents.add(i);
		}
		return intents;
	}

	private static Intent started(List<Intent> intents, String cls) {
		for (Intent intent : intents) {
			// Intents without a component, such as the install view, are skipped.
			if (intent.getComponent() != null && cls.equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void launchOffersNewerVersionAndUpgradeDownloadsAndInstallsIt() throws IOException {
		Host.bindServices();
		// The package is downloaded to external storage, so it is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		OnlineStubServer.setLatestVersion("1.2.0", false);
		// Cancels counted by an earlier test would stop the optional prompt, so the count is
		// reset.
		MusicPadSetting.getInstance().resetCancelUpdateDialogTime();
		LaunchActivity[] launch = new LaunchActivity[1];
		UpdateFragment prompt = launchUntilPrompt(launch);
		assertNotNull("update prompt", prompt);
		Dialog dialog = prompt.getDialog();
		// The message is the fixed upgrade text followed by the release notes from the server.
		assertEquals(launch[0].getString(R.string.update_option_upgrade_message) + "Faster lists; lyrics fixes.",
				((TextView) dialog.findViewById(R.id.dialog_content_message)).getText().toString());
		assertTrue(MusicPadSetting.getInstance().isHasNewVersion());

		dialog.findViewById(R.id.dialog_left_button).performClick();
		String apk = UpdateHelper.getApkDownloadPath("1.2.0");
		List<Intent> intents = new ArrayList<Intent>();
		// The drained intents pile up across polls, so the main-screen start taken in an early
		// poll is still there for the check after the install is found.
		Intent install = Host.waitFor(() -> {
			intents.addAll(startedActivities());
			for (Intent intent : intents) {
				if (Intent.ACTION_VIEW.equals(intent.getAction())) {
					return intent;
				}
			}
			return null;
		}, 20000);
		assertNotNull("install started", install);
		assertNotNull("went on to the main screen", started(intents, FrameworkActivity.class.getName()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, install.getData().getPath());
		// The downloaded file must be a zip whose first entry, version.txt, names 1.2.0; this ties
		// the install intent to the served package.
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(apk)))) {
			assertEquals("version.txt", zip.getNextEntry().getName());
			assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("1.2.0"));
		}
	}

	@Test
	public void promptComesEvenWhenTheUserLeftTheSplash() {
		Host.bindServices();
		OnlineStubServer.setLatestVersion("1.2.0", false);
		MusicPadSetting.getInstance().resetCancelUpdateDialogTime();
		// The activity is paused, saved and stopped before the answer arrives, and the prompt must
		// still be added.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup()
				.pause().saveInstanceState(new Bundle()).stop().get();
		assertNotNull(Host.waitFor(() -> launch.getFragmentManager().findFragmentByTag("update_dialog"), 20000));
	}

	@Test
	public void forcedUpdateHasNoCancelAndIgnoresBack() {
		Host.bindServices();
		// The second argument marks the update as forced: only the centre button shows, the cancel
		// button is gone, and the message starts with the forced text.
		OnlineStubServer.setLatestVersion("2.0", true);
		LaunchActivity[] launch = new LaunchActivity[1];
		UpdateFragment prompt = launchUntilPrompt(launch);
		Dialog dialog = prompt.getDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_center_button).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_buttons_view).findViewById(R.id.dialog_right_button)
				.getVisibility());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content_message)).getText().toString()
				.startsWith(launch[0].getString(R.string.update_focus_message)));
		// Back is ignored, so the prompt stays and the main screen is never started.
		dialog.onBackPressed();
		Host.idle(300);
		assertTrue(prompt.isAdded());
		assertNull(started(startedActivities(), FrameworkActivity.class.getName()));

		// a prompt rebuilt from its saved state (after the process was gone) is still forced
		Bundle saved = new Bundle();
		prompt.onSaveInstanceState(saved);
		// The state goes through a Parcel as it would across process death. Reading with
		// UpdateInfo's class loader lets the stored Parcelable unmarshal.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(UpdateInfo.class.getClassLoader());
		parcel.recycle();
		assertTrue(((UpdateInfo) restored.getParcelable("saved_info")).isUpdateForce());
	}

	@Test
	public void optionalPromptStopsAfterThreeCancels() {
		Host.bindServices();
		OnlineStubServer.setLatestVersion("1.2.0", false);
		MusicPadSetting.getInstance().resetCancelUpdateDialogTime();
		LaunchActivity[] launch = new LaunchActivity[1];
		for (int i = 0; i < 3; i++) {
			// The flag is cleared before every launch, as the @Before does, so each loop runs a
			// full start.
			BaseApplication.isAppRunning = false;
			UpdateFragment prompt = launchUntilPrompt(launch);
			assertNotNull("prompt " + (i + 1), prompt);
			// The right button cancels: the main screen starts and the cancel is counted. The idle
			// lets the launch finish before the next loop.
			prompt.getDialog().findViewById(R.id.dialog_right_button).performClick();
			assertNotNull(started(startedActivities(), FrameworkActivity.class.getName()));
			Host.idle(700);
		}
		BaseApplication.isAppRunning = false;
		// After three cancels the fourth launch goes straight to the main screen with no prompt.
		Activity fourth = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent main = Host.waitFor(() -> started(startedActivities(), FrameworkActivity.class.getName()), 20000);
		assertNotNull("went on without a prompt", main);
		assertNull(fourth.getFragmentManager().findFragmentByTag("update_dialog"));
	}

	@Test
	public void launchStartedByAPlayCommandSkipsThePrompt() {
		Host.bindServices();
		OnlineStubServer.setLatestVersion("1.2.0", false);
		MusicPadSetting.getInstance().resetCancelUpdateDialogTime();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
				.putExtra(CommondReceiver.EXTRA_AUTO_START, true);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
		assertNotNull("went on", Host.waitFor(() -> started(startedActivities(), FrameworkActivity.class.getName()), 20000));
		assertTrue(MusicPadSetting.getInstance().isHasNewVersion());
		assertNull(launch.getFragmentManager().findFragmentByTag("update_dialog"));
	}

	@Test
	public void settingsCheckSaysNewestThenOffersTheNewerVersion() throws Exception {
		// The flag is cleared so the version row can only change through the second check.
		MusicPadSetting.getInstance().setHasNewVersion(false);
		FrameworkActivity activity = SettingTest.launch();
		PopupWindow popup = SettingTest.openSettings(activity);
		popup.getContentView().findViewById(R.id.setting_group_checkupdate).performClick();
		String newest = activity.getString(R.string.update_toast_newest_version);
		assertTrue(Host.waitFor(() -> ShadowToast.showedCustomToast(newest, R.id.toast_text), 15000));

		OnlineStubServer.setLatestVersion("1.2.0", false);
		// The cleared cache makes the second tap ask the server again instead of reusing the
		// "newest" answer kept from the first check.
		Host.forgetDataCache();
		popup.getContentView().findViewById(R.id.setting_group_checkupdate).performClick();
		assertNotNull(Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("update_dialog"), 5000));
		// The prompt replaces the popup, and the reopened popup's version row now says a new
		// version exists.
		assertFalse(popup.isShowing());
		TextView row = (TextView) SettingTest.openSettings(activity).getContentView().findViewById(R.id.setting_item_version);
		assertEquals(activity.getString(R.string.setting_item_has_new_version), row.getText().toString());
	}
}
