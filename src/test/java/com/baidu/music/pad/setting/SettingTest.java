/*
 * Robolectric tests of the settings popup opened from the setting tab of a FrameworkActivity.
 * launch binds services and lets the activity settle, and openSettings taps the tab and takes the
 * newest popup window from the shadow application. The alarms, confirmBox and drag helpers reach
 * the shadow alarm manager, the tagged confirm dialog and a seek bar's own listener. Each test
 * sets MusicPadSetting or ScanSetting values before opening the popup, then checks the switches,
 * seek bars, scheduled alarms, toasts and dialogs it shows.
 */
package com.baidu.music.pad.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.scan.LocalMusic;
import com.baidu.music.pad.scan.Mp3;
import com.baidu.music.pad.scan.ScanSetting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The setting tab's popup: sleep timer, scan size, about, exit, and its history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SettingTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	static FrameworkActivity launch() {
		Host.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		// Idles 300 ms so the activity's posted startup work runs before a test taps anything.
		Host.idle(300);
		return activity;
	}

	/** Taps the setting tab; the popup's content is the WindowGroup holding the view shown. */
	static PopupWindow openSettings(FrameworkActivity activity) {
		activity.findViewById(R.id.framework_level_switch_setting).performClick();
		// Fetched after the click, because the shadow records a popup only once it is shown; the
		// idle lets its content finish loading.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Host.idle(100);
		return popup;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void settingTabOpensPopupWithSleepTimerAboutAndExit() {
		FrameworkActivity activity = launch();
		// The timer starts off with 1800 s stored, so switching it on schedules the alarm from
		// that value.
		MusicPadSetting.getInstance().setOpenTimeSleep(false);
		MusicPadSetting.getInstance().setSleepTime(1800);
		PopupWindow popup = openSettings(activity);
		assertTrue(popup.isShowing());
		View group = popup.getContentView();
		String version = activity.getString(R.string.setting_item_about, "1.0.0");
		assertEquals(version, ((TextView) group.findViewById(R.id.setting_item_about)).getText().toString());

		// the sleep timer: on sets the stop alarm for the stored 30 minutes; when it goes off the switch turns off
		Switch sleep = (Switch) group.findViewById(R.id.setting_timesleep_switcher);
		long now = SystemClock.elapsedRealtime();
		sleep.performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = Host.waitFor(() -> alarms().peekNextScheduledAlarm(), 3000);
		assertNotNull("stop alarm set", alarm);
		// 1800 s is 1,800,000 ms after the elapsed-realtime reading taken before the click,
		// allowing one second of slack.
		assertEquals(1800 * 1000L, alarm.getTriggerAtMs() - now, 1000);
		assertTrue(MusicPadSetting.getInstance().isOpenTimeSleep());
		assertEquals(View.VISIBLE, group.findViewById(R.id.setting_group_settime).getVisibility());
		// Firing the alarm must turn off both the switch and the stored flag, and hide the time
		// group.
		alarms().fireAlarm(alarm);
		assertTrue(Host.waitFor(() -> !sleep.isChecked(), 15000));
		Host.idle(100);
		assertFalse(MusicPadSetting.getInstance().isOpenTimeSleep());
		assertEquals(View.GONE, group.findViewById(R.id.setting_group_settime).getVisibility());

		// about shows the version line as its title; its back icon returns to the settings
		group.findViewById(R.id.setting_group_about).performClick();
		// The about view's title reuses the version line of the about item, formatted with 1.0.0.
		assertEquals(version, ((TextView) group.findViewById(R.id.about_title)).getText().toString());
		group.findViewById(R.id.about_icon).performClick();
		// The exit button can be found again, so the back icon returned to the settings view.
		assertNotNull(group.findViewById(R.id.setting_btn_exit));

		// clearing the image cache asks first, then reports it done
		group.findViewById(R.id.setting_clear_cache).performClick();
		// The cache is cleared only after OK in the confirm box, and success shows as a custom
		// toast.
		confirmBox(activity).getDialog().findViewById(R.id.common_confirmbox_ok).performClick();
		String cleared = activity.getString(R.string.setting_toast_clearcache_finish);
		assertTrue(Host.waitFor(() -> ShadowToast.showedCustomToast(cleared, R.id.toast_text), 15000));

		// exit asks first; cancel leaves the app running (OK would end the process)
		group.findViewById(R.id.setting_btn_exit).performClick();
		DialogFragment box = confirmBox(activity);
		assertEquals(activity.getString(R.string.setting_item_exit_confirm_msg),
				((TextView) box.getDialog().findViewById(R.id.common_confirmbox_content_msg)).getText().toString());
		// Only cancel is tapped, because OK would end the process. The box then leaves the
		// fragment manager and the app context remains.
		box.getDialog().findViewById(R.id.common_confirmbox_cancel).performClick();
		Host.idle(100);
		assertFalse(box.isAdded());
		assertFalse(activity.isFinishing());
		assertNotNull(BaseApplication.getAppContext());
	}

	@Test
	public void reopenedPopupShowsTimeLeftAndSwitchesOffAnExpiredTimer() {
		FrameworkActivity activity = launch();
		MusicPadSetting setting = MusicPadSetting.getInstance();
		setting.setSleepTime(1800);
		// With 1800 s set and the timer started 600 s ago, the bar shows 1200 s left, within 2 to
		// allow for elapsed time.
		setting.setSleepTimeStartPos(System.currentTimeMillis() - 600 * 1000L);
		setting.setOpenTimeSleep(true);
		View group = openSettings(activity).getContentView();
		assertTrue(((Switch) group.findViewById(R.id.setting_timesleep_switcher)).isChecked());
		assertEquals(1200, ((SeekBar) group.findViewById(R.id.setting_seekbar)).getProgress(), 2);
		activity.onBackPressed(); // closes the popup

		// With the start moved to 1801 s ago the timer has run out, so opening the popup switches
		// it off and clears the stored flag.
		setting.setSleepTimeStartPos(System.currentTimeMillis() - 1801 * 1000L);
		group = openSettings(activity).getContentView();
		Switch sleep = (Switch) group.findViewById(R.id.setting_timesleep_switcher);
		assertTrue(Host.waitFor(() -> !sleep.isChecked(), 15000));
		assertFalse(setting.isOpenTimeSleep());
	}

	@Test
	public void draggingSetsTenMinutesAtLeastAndTheScanMinimum() {
		FrameworkActivity activity = launch();
		MusicPadSetting.getInstance().setOpenTimeSleep(false);
		View group = openSettings(activity).getContentView();
		group.findViewById(R.id.setting_timesleep_switcher).performClick();
		SeekBar bar = (SeekBar) group.findViewById(R.id.setting_seekbar);
		long now = SystemClock.elapsedRealtime();
		// A drag to 120 stores 600, because the sleep time never goes below ten minutes; the alarm
		// is rescheduled for 600 s.
		drag(bar, 120);
		assertEquals(600, MusicPadSetting.getInstance().getSleepTime());
		assertEquals(600 * 1000L, alarms().getScheduledAlarms().get(0).getTriggerAtMs() - now, 1000);

		SeekBar scan = (SeekBar) group.findViewById(R.id.setting_scan_seekbar);
		// The scan switch shows as on while a minimum length applies, and its size group is
		// visible.
		assertTrue(((Switch) group.findViewById(R.id.setting_scan_switcher)).isChecked()); // as the minimum is in force
		assertEquals(View.VISIBLE, group.findViewById(R.id.setting_group_set_scan).getVisibility());
		// The scan bar's value becomes ScanSetting's minimum length unchanged and is written into
		// the current-size label.
		drag(scan, 300);
		assertEquals(300, ScanSetting.getInstance().getMinLength());
		assertEquals(activity.getString(R.string.setting_item_scan_filter_size, "300"),
				((TextView) group.findViewById(R.id.setting_scan_current)).getText().toString());
	}

	@Test
	public void scanSwitchOffStaysOffAndLetsSmallFilesIn() throws Exception {
		Mp3.write(Mp3.dir("Music"), "short.mp3", "Short", "Ann", "First", 10);
		LocalMusic.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		// Switching off, closing and reopening checks that the off state persists and that the
		// size group is hidden.
		openSettings(activity).getContentView().findViewById(R.id.setting_scan_switcher).performClick();
		activity.onBackPressed(); // closes the popup
		View group = openSettings(activity).getContentView();
		assertFalse(((Switch) group.findViewById(R.id.setting_scan_switcher)).isChecked());
		assertEquals(View.GONE, group.findViewById(R.id.setting_group_set_scan).getVisibility());
		LocalMusic.scan();
		// With the minimum switched off, a file of length 10 is admitted to the table.
		assertEquals(Arrays.asList("Short"), LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "title", null));
		group.findViewById(R.id.setting_scan_switcher).performClick(); // on again for the other cases
	}

	@Test
	public void popupKeepsItsHistoryUntilClosed() {
		FrameworkActivity activity = launch();
		PopupWindow popup = openSettings(activity);
		View group = popup.getContentView();
		// Feedback and back, then about and close: closing hides the popup, and reopening shows
		// the settings view again in the same content group.
		group.findViewById(R.id.setting_group_feedback).performClick();
		assertNotNull(group.findViewById(R.id.feedback_send));
		group.findViewById(R.id.feedback_icon).performClick();
		assertNotNull(group.findViewById(R.id.setting_btn_exit));

		group.findViewById(R.id.setting_group_about).performClick();
		group.findViewById(R.id.about_close).performClick();
		assertFalse(popup.isShowing());
		assertTrue(openSettings(activity).isShowing());
		assertNotNull(group.findViewById(R.id.setting_btn_exit));

		// another tab closes the popup
		activity.findViewById(R.id.framework_level_switch_rank).performClick();
		assertFalse(popup.isShowing());
	}

	private static DialogFragment confirmBox(FrameworkActivity activity) {
		// Idles first so the dialog fragment is committed before it is looked up by its tag.
		Host.idle(100);
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("confirm_box");
	}

	private static void drag(SeekBar bar, int progress) {
		// Calls the bar's registered listener around setProgress, as a finger drag would, then
		// idles so the posted updates run.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		Host.idle(100);
	}
}
