/*
 * Plays songs through the first engine end to end under Robolectric, then checks what the user
 * would hear and see. A local server starts once for the class; each test resets play mode to loop
 * and registers one listener that counts starts and records reported positions. Songs go in
 * through AudioPlayHelper, Playlist2 and PlayMode2, or arrive as intents from the notification,
 * media keys, system broadcasts and alarms. Playback runs on the service's own thread, so most
 * checks poll with Host.waitFor rather than assert at once. Queue, mode and binder live in static
 * fields, which is why restart and reflective writes reset chosen fields by hand.
 */
package com.baidu.music.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.baidu.music.audio.audiofocus.MutexAudioLock;
import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.core.MusicService;
import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.audio.model.PlayMode2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.audio.core.MediaButtonIntentReceiver;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.preference.PlayModeSetting;
import com.baidu.music.common.utils.FileUtil;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.launch.LaunchActivity;
import com.baidu.music.pad.scan.ScanSetting;
import com.baidu.music.pad.setting.MusicPadSetting;
import com.baidu.music.pad.setting.SleepTimeReceiver;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The engine the UI drives (com.baidu.music.audio), with its system ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PlaybackTest {

	/**
	 * Shared by every step of a test: its starts count shows a song has begun, its position holds
	 * the last reported playback time, and tests reset either field to wait for a fresh report.
	 */
	private final Songs.Listener mListener = new Songs.Listener();
	private Application mApp;

	@BeforeClass
	public static void server() {
		// Runs once before any test of the class; online songs, their links and their lengths come
		// from this server.
		Host.startServer();
	}

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// Play mode is static and a test may end in another mode (the play-mode test ends in
		// shuffle), so each test begins in loop to keep next and previous predictable.
		PlayMode2.setPlayMode(PlayMode2.LOOP);
		// Added here and removed after the test, so a finished test's listener never counts events
		// of the next one.
		AudioPlayController.addListener(mListener);
	}

	@After
	public void tearDown() {
		AudioPlayController.removeListener(mListener);
	}

	@Test
	public void listPlaysAndFollowsNotificationAndMediaKeys() throws Exception {
		Songs.bind();
		Robolectric.buildActivity(FrameworkActivity.class).setup();
		// Index 0 starts playback at the first of the three 4800 ms songs.
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.local("a", 4800), Songs.local("b", 4800),
				Songs.local("c", 4800)));
		// Waiting for a start and a position above zero proves the song is really advancing before
		// its duration and notification are read.
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()) && mListener.starts > 0
				&& mListener.position > 0, 15000));
		// The duration equals the length the file was written with, 4800 ms.
		assertEquals(4800, AudioPlayController.getDuration());
		Notification notification = notification();
		assertEquals("a", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text line carries the artist name that Songs.local gives each song.
		assertEquals("Singer a", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Action 1 of the notification toggles play and pause.
		notification.actions[1].actionIntent.send(); // play / pause
		assertTrue(Host.waitFor(AudioPlayController::isPaused, 15000));
		// Two position reports in a row while paused must be equal, which proves the clock
		// stopped, not only the flag.
		int paused = nextPosition();
		assertEquals(paused, nextPosition());
		// The media key sends a down and then an up event to the button receiver; the pair acts
		// like one press.
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(Host.waitFor(AudioPlayController::isPlaying, 15000));

		// Action 2 of the notification skips to the next song.
		notification().actions[2].actionIntent.send(); // next
		// Both the engine's current song and the rebuilt notification's title must reach b, since
		// the notification is updated on its own.
		assertTrue(Host.waitFor(() -> "b".equals(Songs.current()) && "b".equals(
				notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()), 15000));
		mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()), 15000));

		// seeking near the end: the song ends and the next one starts
		AudioPlayController.seek(4300);
		// This first wait proves the seek took effect before the song changes.
		assertTrue(Host.waitFor(() -> mListener.position >= 4300, 15000));
		// Position under 4000 rules out a stale report from a's last 500 ms, so b has really
		// started over.
		assertTrue(Host.waitFor(() -> "b".equals(Songs.current()) && mListener.position < 4000, 15000));
		assertTrue(AudioPlayController.isPlaying());
	}

	@Test
	public void playModesChooseTheNextAndPreviousSong() throws Exception {
		List<Music> five = new ArrayList<Music>();
		for (int i = 1; i <= 5; i++) {
			// Five online songs, ids 9001 to 9005.
			five.add(Songs.online("900" + i));
		}
		// Single mode is set first so the assertion below shows that adding a list switches the
		// mode back to loop.
		PlayMode2.setPlayMode(PlayMode2.SINGLE);
		Playlist2.addList(five, null);
		// The list is filled asynchronously; the identity check confirms the last song has
		// arrived.
		assertTrue(Host.waitFor(() -> Playlist2.getItem(4) == five.get(4), 15000));
		assertEquals("a new list plays in a loop", PlayMode2.LOOP, PlayMode2.getPlayMode());

		// Loop mode wraps: from index 4 the next is 0 and the previous is 3; from 0 the previous
		// is 4.
		Playlist2.setCurrent(4);
		assertEquals(0, Playlist2.getNextPosition());
		assertEquals(3, Playlist2.getPrevPosition());
		Playlist2.setCurrent(0);
		assertEquals(4, Playlist2.getPrevPosition());
		// With a position passed in, that same position comes back.
		assertEquals(2, Playlist2.getNextPosition(2));
		// Order mode does not wrap: -1 before the first song and after the last.
		PlayMode2.setPlayMode(PlayMode2.ORDER);
		assertEquals(-1, Playlist2.getPrevPosition());
		Playlist2.setCurrent(4);
		assertEquals(-1, Playlist2.getNextPosition());
		// Single mode repeats the current song, so next stays 4 and hasNext is false.
		PlayMode2.setPlayMode(PlayMode2.SINGLE);
		assertEquals(4, Playlist2.getNextPosition());
		assertFalse(Playlist2.hasNext());

		// shuffled: every song once before the first comes again, and back the same way
		PlayMode2.setPlayMode(PlayMode2.RANDOM);
		Playlist2.setCurrent(0);
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			// next moves the current song and returns its index, so five calls from 0 walk the
			// whole shuffle.
			order.add(Playlist2.next());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4)), new HashSet<Integer>(order));
		// Starting at 0, the first four calls visit 1 to 4 in some order and the fifth returns to
		// 0.
		assertEquals(0, (int) order.get(4));
		// prev retraces the shuffle, giving the song played just before the return to 0.
		assertEquals((int) order.get(3), Playlist2.prev());

		// the minibar's button cycles loop, single, shuffle; the choice is kept
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			// Starting from shuffle, three toggles pass through loop and single and land on
			// shuffle again; each one is written to the preference at once.
			seen.add(PlayMode2.toggle());
			assertEquals(PlayMode2.getPlayMode(), new PlayModeSetting().loadPlayMode());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(PlayMode2.LOOP, PlayMode2.SINGLE, PlayMode2.RANDOM)), seen);
		assertEquals(PlayMode2.RANDOM, PlayMode2.getPlayMode());
	}

	@Test
	public void queueSavedAtExitIsLoadedOnceAtTheNextStart() throws Exception {
		Music a = Songs.local("a", 2000);
		Music b = Songs.local("b", 2000);
		Playlist2.addList(Songs.list(a, b), null);
		// the list is saved as it is set
		assertTrue(Host.waitFor(() -> savedSongs() == 2, 15000));
		Playlist2.setCurrent(1);
		// Index 1 is stored as the current position.
		Playlist2.save(); // as BaseApplication.exit does

		restart();
		// Loading refills the queue from the cache with b current again.
		Playlist2.load(); // as LaunchActivity does
		assertEquals(2, Playlist2.size());
		assertEquals(1, Playlist2.getCurrentPosition());
		assertEquals("b", Songs.current());
		assertEquals(b.mFilePath, Playlist2.getItem(1).getMetadata().getFilePath());
		// mLoaded stays true after the first load, so a second call adds nothing.
		Playlist2.load();
		assertEquals("loaded once", 2, Playlist2.size());

		// A cut-off JSON text replaces the cache; the load must give an empty queue instead of
		// failing.
		FileUtil.writeToFile(mApp, new ByteArrayInputStream("[{\"current_position\"".getBytes()), "playlist.cache");
		restart();
		Playlist2.load();
		assertEquals(0, Playlist2.size());
	}

	@Test
	public void songThatCannotBePlayedIsSkipped() throws Exception {
		Songs.bind();
		Music gone = new Music();
		// The path sits beside a written song but no file is ever made there.
		gone.mFilePath = new File(Songs.mp3("a", 3000).getParentFile(), "gone.mp3").getPath();
		gone.mTitle = "gone";
		// This song has neither a file path nor an id.
		Music noId = new Music();
		noId.mTitle = "no id";
		// Starting at the missing file, the engine moves on until it reaches a, and the last toast
		// names the file error.
		AudioPlayHelper.playMusicList(0, Songs.list(gone, noId, Songs.local("a", 20000)));
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()) && mListener.starts > 0, 15000));
		assertEquals(mApp.getString(R.string.play_file_error), Songs.lastToast());

		// Zeroed so the wait below needs a start that happens after prepare.
		mListener.starts = 0;
		// Preparing the song without an id shows the song-id error and again ends on a.
		AudioPlayController.prepare(1);
		assertTrue(Host.waitFor(() -> mApp.getString(R.string.play_songid_error).equals(Songs.lastToast())
				&& "a".equals(Songs.current()) && mListener.starts > 0, 15000));

		// nothing else to play: one warning, no endless search
		AudioPlayHelper.playMusicList(0, Songs.list(gone));
		// With one unplayable song the current title stays on it.
		assertTrue(Host.waitFor(() -> "gone".equals(Songs.current()), 15000));
		Host.idle(300);
		// The toast count is sampled after 300 ms and again 500 ms later; equal counts show no
		// retry loop keeps warning.
		int toasts = ShadowToast.shownToastCount();
		Host.idle(500);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(mApp.getString(R.string.play_file_error), Songs.lastToast());
	}

	@Test
	public void audioFocusAlarmAndHeadsetPauseAndOnlyFocusResumes() throws Exception {
		Songs.bind();
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.local("a", 30000)));
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()) && mListener.starts > 0, 15000));
		// The engine's private AudioManager is read by reflection, and its shadow yields the
		// listener of the last focus request, so focus changes can be delivered directly.
		AudioManager audio = (AudioManager) Songs.field(MutexAudioLock.getInstance(), "mAudioManager");
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

		// A transient loss pauses; the next gain resumes.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(Host.waitFor(AudioPlayController::isPaused, 15000));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(Host.waitFor(AudioPlayController::isPlaying, 15000));
		AudioPlayController.pause();
		assertTrue(Host.waitFor(AudioPlayController::isPaused, 15000));
		// After a pause by the user, a focus gain must not restart the song.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		Host.idle(300);
		assertTrue("a pause of the user stays", AudioPlayController.isPaused());

		// The next focus request fails, so start leaves the song paused; once requests are granted
		// again, start plays.
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		AudioPlayController.start();
		Host.idle(300);
		assertTrue("no focus, no start", AudioPlayController.isPaused());
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		AudioPlayController.start();
		assertTrue(Host.waitFor(AudioPlayController::isPlaying, 15000));

		// The alarm alert broadcast pauses playback and the alarm done broadcast resumes it.
		mApp.sendBroadcast(new Intent(MusicService.ALARM_ALERT));
		assertTrue(Host.waitFor(AudioPlayController::isPaused, 15000));
		mApp.sendBroadcast(new Intent(MusicService.ALARM_DONE));
		assertTrue(Host.waitFor(AudioPlayController::isPlaying, 15000));

		// State 0 means the headset was unplugged, which pauses.
		mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertTrue(Host.waitFor(AudioPlayController::isPaused, 15000));
	}

	@Test
	public void headsetKeyTellsSingleDoubleAndLongPressApart() throws Exception {
		Songs.bind();
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.local("a", 30000), Songs.local("b", 30000)));
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()) && mListener.starts > 0, 15000));
		// A second's gap before each gesture keeps its presses apart from those of the gesture
		// before.
		Host.idle(1000);
		// One press toggles play and pause.
		hook(KeyEvent.ACTION_DOWN);
		hook(KeyEvent.ACTION_UP);
		assertTrue(Host.waitFor(AudioPlayController::isPaused, 15000));
		Host.idle(1000);
		// Two presses in a row skip to the next song and keep playing.
		hook(KeyEvent.ACTION_DOWN);
		hook(KeyEvent.ACTION_UP);
		hook(KeyEvent.ACTION_DOWN);
		hook(KeyEvent.ACTION_UP);
		assertTrue(Host.waitFor(() -> "b".equals(Songs.current()) && AudioPlayController.isPlaying(), 15000));
		Host.idle(1000);
		// Holding the key down, with no up yet, goes back to the previous song.
		hook(KeyEvent.ACTION_DOWN); // held: back to the previous song
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()), 15000));
		hook(KeyEvent.ACTION_UP);
		Host.idle(1000);
		// The up after a hold neither pauses nor skips.
		assertTrue(AudioPlayController.isPlaying());

		TelephonyManager phone = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		// While a call is off hook, a press must leave playback running.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		hook(KeyEvent.ACTION_DOWN);
		hook(KeyEvent.ACTION_UP);
		Host.idle(800);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue("keys are left alone during a call", AudioPlayController.isPlaying());
	}

	@Test
	public void sleepTimerPausesOnlyWhileSwitchedOn() throws Exception {
		Songs.bind();
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.local("a", 30000)));
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()) && mListener.starts > 0, 15000));
		MusicPadSetting setting = MusicPadSetting.getInstance();
		// The timer counts only while switched on, and its start time is stored with it.
		setting.setOpenTimeSleep(true);
		setting.setSleepTimeStartPos(System.currentTimeMillis());
		// 600000 ms is ten minutes.
		ShadowAlarmManager.ScheduledAlarm alarm = startTimer(600000);
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		// The alarm uses elapsed time and fires at least 590000 ms ahead, allowing for time
		// already spent.
		assertTrue(alarm.triggerAtTime >= SystemClock.elapsedRealtime() + 590000);
		// Firing pauses playback, switches the timer off and clears its start time.
		alarm.operation.send();
		assertTrue(Host.waitFor(AudioPlayController::isPaused, 15000));
		assertFalse(setting.isOpenTimeSleep());
		assertEquals(0L, setting.getSleepTimeStartPos());

		AudioPlayController.start();
		assertTrue(Host.waitFor(AudioPlayController::isPlaying, 15000));
		alarm = startTimer(1000);
		// Switched off before the alarm fires, so the alarm must change nothing.
		setting.setOpenTimeSleep(false); // switched off before it fires
		alarm.operation.send();
		Host.idle(300);
		assertTrue(AudioPlayController.isPlaying());
	}

	@Test
	public void fileOpenedFromOutsidePlaysThatSong() throws Exception {
		Songs.bind();
		File x = Songs.mp3("x", 20000);
		File y = Songs.mp3("y", 20000);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(y), "audio/*");
		// not in the library (the scan leaves out files under 500 KB) and nothing queued: just a tip
		Playlist2.clear();
		Robolectric.buildActivity(LaunchActivity.class, view).setup();
		assertTrue(Host.waitFor(() -> mApp.getString(R.string.toast_player_empty_playlist).equals(Songs.lastToast()), 20000));

		// both in the library (the launch's scan keeps unchanged files)
		ScanSetting.getInstance().setMinLength(10);
		for (File file : new File[] { x, y }) {
			ContentValues values = new ContentValues();
			String title = file.getName().substring(0, 1);
			values.put(MusicDB.MusicInfoColumns.DATA, file.getAbsolutePath());
			values.put(MusicDB.MusicInfoColumns.TITLE, title);
			values.put(MusicDB.MusicInfoColumns.TITLE_KEY, title);
			values.put(MusicDB.MusicInfoColumns.TITLE_LETTER, title);
			// The modification time is stored in seconds, as lastModified gives milliseconds; a
			// matching time lets the scan keep the rows.
			values.put(MusicDB.MusicInfoColumns.DATE_MODIFIED, file.lastModified() / 1000);
			mApp.getContentResolver().insert(MusicDB.MusicInfoColumns.getContentUri(), values);
		}
		Robolectric.buildActivity(LaunchActivity.class, view).setup();
		// The opened file y plays, and the queue holds both library songs.
		assertTrue(Host.waitFor(() -> "y".equals(Songs.current()) && mListener.starts > 0, 20000));
		assertEquals(2, Playlist2.size());
	}

	@Test
	public void onlineSongPlaysFromItsLink() throws Exception {
		Songs.bind();
		// The song's length, title and artist all come from the server with its links.
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.online("1003")));
		// 15 s in the stand-in's catalog; title and artist come with the song's links
		assertTrue(Host.waitFor(() -> AudioPlayController.getDuration() == 15000
				&& mListener.starts > 0, 20000));
		assertEquals("Paper Moon", Songs.current());
		assertEquals("Dana Rose", Playlist2.getCurrentItem().getMetadata().getArtistName());
		// 15000 / 24 * 384 is 240000 bytes: at 384000 bytes for 24 s, 16 bytes a millisecond, so
		// the whole 15 s file has been buffered.
		assertTrue(Host.waitFor(() -> AudioPlayController.getBufferEntry().getCurrent() == 15000 / 24 * 384, 10000));
	}

	@Test
	public void stoppedServiceEndsItsPlaybackThreadAndTheNextOnePlays() throws Exception {
		ServiceController<MusicService> stopped = Robolectric.buildService(MusicService.class).create();
		// The service's handler runs on the playback thread, so its looper names that thread.
		Thread playback = ((Handler) Songs.field(stopped.get(), "handler")).getLooper().getThread();
		stopped.destroy();
		// Destroying the service must end the thread; the join waits at most 5 s.
		playback.join(5000);
		assertFalse(playback.isAlive());

		// the next start binds a new service, which plays
		Songs.set(MusicServiceController.class, "mBinder", null);
		Songs.bind();
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.local("a", 4800)));
		assertTrue(Host.waitFor(() -> "a".equals(Songs.current()) && mListener.starts > 0, 15000));
	}

	/** The position the player reports next (once a second). */
	private int nextPosition() {
		// -1 is never reported, so the wait passes only on a new report after this call.
		mListener.position = -1;
		assertTrue(Host.waitFor(() -> mListener.position >= 0, 15000));
		return mListener.position;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow returns the notification that was last posted under R.id.notification.
		return shadowOf(manager).getNotification(R.id.notification);
	}

	private void mediaKey(int code) {
		mediaKey(code, KeyEvent.ACTION_DOWN);
		mediaKey(code, KeyEvent.ACTION_UP);
	}

	private void hook(int action) {
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK, action);
	}

	private void mediaKey(int code, int action) {
		// Down time and event time are the same moment, and repeat count 0 marks a fresh press.
		long now = SystemClock.uptimeMillis();
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, 0))
				.setComponent(new ComponentName(mApp, MediaButtonIntentReceiver.class));
		mApp.sendBroadcast(intent);
	}

	private ShadowAlarmManager.ScheduledAlarm startTimer(long delay) {
		AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		SleepTimeReceiver.sendStartAction(mApp, delay);
		// Peeking waits without removing; getNextScheduledAlarm then takes the alarm off the
		// shadow's list, so a later call sees only its own alarm.
		assertTrue(Host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 15000));
		return shadowOf(alarms).getNextScheduledAlarm();
	}

	private int savedSongs() {
		try {
			// The cache array holds one entry besides the songs, hence the minus one.
			return new JSONArray(FileUtil.load(mApp, "playlist.cache")).length() - 1;
		} catch (Exception e) {
			// -1 for a missing or unparsable file keeps the caller's wait polling.
			return -1;
		}
	}

	/** The next start of the app: an empty queue that has not been loaded. */
	private static void restart() throws Exception {
		((List<?>) Songs.field(Playlist2.class, "playlist")).clear();
		// Without clearing the flag, load would treat the queue as already loaded and skip it.
		Songs.set(Playlist2.class, "mLoaded", false);
	}
}
