/*
 * Checks the record of streamed songs kept by RecentlyOnlinelistController. Playback started
 * through AudioPlayHelper, or a broadcast handed straight to RecentlyReceiver, adds a row to the
 * recent online play table, and the home cell opens RecentlyOnlinelistEditFragment listing these
 * songs. The controller is held in a static field, so fresh clears it by reflection before each
 * test, and getInstance then builds a new one. The table rows, read through the content resolver,
 * are checked against the controller's count() and getLastestCellData().
 */
package com.baidu.music.pad.uifragments.level2.recentlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.model.Music;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.scan.LocalMusic;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Songs that playback streams are recorded, listed newest first, played again and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class RecentlyPlayedTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	private static Music song(String id, String title, String artist) {
		Music music = new Music();
		music.mId = id;
		music.mTitle = title;
		music.mArtist = artist;
		return music;
	}

	/**
	 * Counts the table rows whose song_id equals the given string, reading only that column; the
	 * cursor is closed before returning.
	 */
	private static int rows(String songId) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MusicDB.MyRecentOnlinePlayItemColumns.getContentUri(), new String[] { "song_id" }, "song_id=?",
				new String[] { songId }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Opens the recent list from the home cell, once the newest song is the given one. */
	private static View openRecentList(FrameworkActivity activity, RecentlyOnlinelistController recent, String newest) {
		// The cell data must be non-empty, and its first entry's id must equal newest, before the
		// cell is clicked, so the page opens on an up-to-date list.
		assertTrue(Host.waitFor(() -> !recent.getLastestCellData().isEmpty()
				&& newest.equals(recent.getLastestCellData().getFirst().mId), 10000));
		// The cell is found by its title text, and LocalMusic.page then yields the edit fragment
		// that the click shows.
		LocalMusic.item(activity.getWindow().getDecorView(), R.id.local_cell_title, "最近播放").performClick();
		return LocalMusic.page(activity, RecentlyOnlinelistEditFragment.class).getView();
	}

	/** The list kept by the last test's application is dropped: the sandbox outlives the test. */
	@Before
	public void fresh() throws Exception {
		// The private static field is made accessible and set to null; set takes null as its
		// target because the field is static.
		Field instance = RecentlyOnlinelistController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Songs come as flat triples of id, title and artist: six strings give two songs, while a
	 * count not divisible by three makes songs[i + 1] or songs[i + 2] throw. Playback starts at
	 * index 0 once the activity is set up.
	 */
	private static FrameworkActivity playAndLaunch(String... songs) throws Exception {
		LocalMusic.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		List<Music> list = new ArrayList<Music>();
		for (int i = 0; i < songs.length; i += 3) {
			list.add(song(songs[i], songs[i + 1], songs[i + 2]));
		}
		AudioPlayHelper.playMusicList(0, list);
		return activity;
	}

	@Test
	public void streamedSongsAreListedNewestFirstAndPlayAgainFromTheList() throws Exception {
		FrameworkActivity activity = playAndLaunch("1008", "Second Wind", "Bruno Vale", "1009", "Falling Slow", "Bruno Vale");
		RecentlyOnlinelistController recent = RecentlyOnlinelistController.getInstance(activity.getApplicationContext());
		// The first song's row must exist before next is pressed, so both songs are recorded in a
		// known order.
		assertTrue(Host.waitFor(() -> rows("1008") == 1, 10000));
		activity.findViewById(R.id.minibar_bt_next).performClick();
		View page = openRecentList(activity, recent, "1009");
		// Newest first: 1009, played after 1008, is at index 0, so 1008 sits at index 1.
		assertEquals("1008", recent.getLastestCellData().get(1).mId);
		assertEquals(1, rows("1009"));

		ListView list = (ListView) page.findViewById(R.id.recently_edit_list_listview);
		assertTrue(Host.waitFor(() -> list.getChildCount() >= 2, 15000));
		// The header's song count must match the controller's count as text.
		assertEquals(String.valueOf(recent.count()), ((TextView) page.findViewById(R.id.recently_edit_list_top_songcount)).getText().toString());
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.common_topic_list_item_txt_music_title);
		assertEquals("Falling Slow", first.getText().toString());

		// a row plays the list from that row
		LocalMusic.item(list, R.id.common_topic_list_item_txt_music_title, "Second Wind").performClick();
		// Clicking the row plays from that row, so the current playlist item becomes 1008.
		assertTrue(Host.waitFor(() -> "1008".equals(Playlist2.getCurrentItem().getId()), 15000));
	}

	@Test
	public void editModeDeletesTheSelectedSongFromListAndDatabase() throws Exception {
		FrameworkActivity activity = playAndLaunch("1010", "Aurora", "Fiona Gray");
		RecentlyOnlinelistController recent = RecentlyOnlinelistController.getInstance(activity.getApplicationContext());
		View page = openRecentList(activity, recent, "1010");
		ListView list = (ListView) page.findViewById(R.id.recently_edit_list_listview);
		int before = recent.count();

		page.findViewById(R.id.recently_show_list_top_btn_edit).performClick();
		// delete with nothing selected asks nothing
		page.findViewById(R.id.recently_edit_list_top_btn_delete).performClick();
		// With no row selected, delete must show no fragment tagged confirm_box; the idle gives
		// any dialog time to appear before the check.
		Host.idle(200);
		assertNull(activity.getFragmentManager().findFragmentByTag("confirm_box"));

		View row = LocalMusic.item(list, R.id.recently_edit_topic_list_item_txt_music_title, "Aurora");
		row.performClick();
		// A clicked row in edit mode marks its choice view activated, and that is the selection
		// the delete acts on.
		assertTrue(row.findViewById(R.id.recently_edit_item_choice).isActivated());
		page.findViewById(R.id.recently_edit_list_top_btn_delete).performClick();
		LocalMusic.dialog(activity, "confirm_box").findViewById(R.id.local_confirmbox_ok).performClick();

		assertTrue(Host.waitFor(() -> rows("1010") == 0, 15000));
		// One row was selected, so the count drops by exactly one, e.g. from 5 to 4.
		assertEquals(before - 1, recent.count());
		assertFalse(LocalMusic.texts(list, R.id.common_topic_list_item_txt_music_title).contains("Aurora"));
		// back to the plain list
		assertEquals(View.GONE, page.findViewById(R.id.recently_edit_list_top_btn_delete).getVisibility());
	}

	@Test
	public void aSongPlayedWhileTheListIsOpenShowsInIt() throws Exception {
		FrameworkActivity activity = playAndLaunch("1010", "Aurora", "Fiona Gray");
		RecentlyOnlinelistController recent = RecentlyOnlinelistController.getInstance(activity.getApplicationContext());
		ListView list = (ListView) openRecentList(activity, recent, "1010").findViewById(R.id.recently_edit_list_listview);
		// The broadcast goes straight to a new RecentlyReceiver while the page is open, and the
		// list must show the song without being reopened.
		new RecentlyReceiver().onReceive(activity, played(song("1011", "Kaze no Uta", "Kaze")));
		assertTrue(Host.waitFor(() -> LocalMusic.texts(list, R.id.common_topic_list_item_txt_music_title)
				.contains("Kaze no Uta"), 15000));
	}

	@Test
	public void theListLeftIsNoLongerTheControllersObserver() throws Exception {
		FrameworkActivity activity = playAndLaunch("1010", "Aurora", "Fiona Gray");
		RecentlyOnlinelistController recent = RecentlyOnlinelistController.getInstance(activity.getApplicationContext());
		openRecentList(activity, recent, "1010");
		RecentlyOnlinelistEditFragment page = LocalMusic.page(activity, RecentlyOnlinelistEditFragment.class);
		// Back leaves the page, and a null getActivity() shows the fragment is detached. The
		// controller's private dataObserver, read by reflection, must then be null.
		activity.onBackPressed();
		assertTrue(Host.waitFor(() -> page.getActivity() == null, 15000));
		Field observer = RecentlyOnlinelistController.class.getDeclaredField("dataObserver");
		observer.setAccessible(true);
		assertNull(observer.get(recent));
	}

	@Test
	public void aSongPlayedAgainIsNotAddedTwiceAndOneWithoutIdIsIgnored() {
		Context context = RuntimeEnvironment.getApplication();
		RecentlyOnlinelistController recent = RecentlyOnlinelistController.getInstance(context);
		recent.getLastestCellData();
		int before = recent.count();
		RecentlyReceiver receiver = new RecentlyReceiver();
		receiver.onReceive(context, played(song("1011", "Kaze no Uta", "Kaze")));
		assertTrue(Host.waitFor(() -> rows("1011") == 1, 15000));
		// The same id is sent again, then a song with an empty id. After idling, 1011 must still
		// have one row and the count must have risen by one only, e.g. from 3 to 4.
		receiver.onReceive(context, played(song("1011", "Kaze no Uta", "Kaze")));
		receiver.onReceive(context, played(song("", "No id", "Nobody")));
		Host.idle(500);
		assertEquals(1, rows("1011"));
		assertEquals(before + 1, recent.count());
	}

	/** The broadcast StreamPlayer sends when it starts streaming a song. */
	private static Intent played(Music music) {
		// The Music travels as a Serializable under the key music in the intent's extras, with the
		// action ACTION_ADD_RECENTLY.
		Intent intent = new Intent(RecentlyOnlinelistController.ACTION_ADD_RECENTLY);
		Bundle bundle = new Bundle();
		bundle.putSerializable("music", music);
		intent.putExtras(bundle);
		return intent;
	}
}
