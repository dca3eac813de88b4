/*
 * Tests a local playlist page: playing a song from it, removing selected songs, adding songs
 * through the selector dialog until every local song is in it, and the empty state. start() writes
 * three MP3 files, binds services, scans them into the database, puts the first count of them into
 * the given playlist through LocalController, and starts the main screen. open() then goes from
 * the home cell carrying the playlist's name to the playlist page. Outcomes are read from the
 * rows, the top bar texts, the toast and the playlist member table.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.scan.LocalMusic;
import com.baidu.music.pad.scan.Mp3;
import com.baidu.music.pad.uifragments.level1.home.LocalController;
import com.baidu.music.pad.uifragments.level1.home.LocalFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** A local playlist's songs played, edited and removed; songs added from the local music. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LocalPlaylistTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Test
	public void playlistPlaysASongAndRemovesTheSelected() throws Exception {
		Activity activity = start(0, 3);
		View page = open(activity, "默认列表");
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), LocalMusic.texts(page, R.id.item_content_song_name));
		assertEquals("共3首歌曲", text(page, R.id.list_top_songcount));
		assertEquals("添加", text(page, R.id.list_top_btn_second));

		LocalMusic.click(LocalMusic.item(page, R.id.item_content_song_name, "Beta"));
		assertTrue(Host.waitFor(() -> "Beta".equals(LocalMusic.current()) && AudioPlayController.isPlaying(), 10000));

		// In edit mode the second top button switches from the add label to the remove label, so
		// the same button removes the selected song.
		LocalMusic.click(page.findViewById(R.id.list_top_btn_third));
		assertEquals("移除", text(page, R.id.list_top_btn_second));
		LocalMusic.click(LocalMusic.item(page, R.id.item_content_song_name, "Beta"));
		LocalMusic.click(page.findViewById(R.id.list_top_btn_second));
		assertTrue(Host.waitFor(() -> "移除成功".equals(LocalMusic.toast()), 15000));
		assertEquals(Arrays.asList("Alpha", "Gamma"), LocalMusic.texts(page, R.id.item_content_song_name));
		assertEquals("共2首歌曲", text(page, R.id.list_top_songcount));
		assertEquals(Arrays.asList("Alpha", "Gamma"), members());
		// Removing from the playlist leaves the songs themselves: the music info table still holds
		// all three.
		assertEquals(3, LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "title", null).size());
	}

	@Test
	public void addOffersOnlyTheSongsNotInTheListUntilItIsFull() throws Exception {
		// Only Alpha starts in the list, so the selector offers Beta and Gamma and nothing already
		// in the playlist.
		Activity activity = start(0, 1);
		View page = open(activity, "默认列表");
		LocalMusic.click(page.findViewById(R.id.list_top_btn_second));
		View selector = LocalMusic.dialog(activity, "LocalMusicListSelector");
		LocalMusic.click(LocalMusic.item(selector, R.id.item_content_song_name, "Gamma"));
		assertEquals(Arrays.asList("Beta", "Gamma"), LocalMusic.texts(selector, R.id.item_content_song_name));
		LocalMusic.click(selector.findViewById(R.id.local_confirmbox_ok));
		assertTrue(Host.waitFor(() -> "添加成功".equals(LocalMusic.toast()), 15000));
		assertEquals(Arrays.asList("Alpha", "Gamma"), LocalMusic.texts(page, R.id.item_content_song_name));
		assertEquals(Arrays.asList("Alpha", "Gamma"), members());

		LocalMusic.click(page.findViewById(R.id.list_top_btn_second));
		View again = LocalMusic.dialog(activity, "LocalMusicListSelector");
		LocalMusic.click(LocalMusic.item(again, R.id.item_content_song_name, "Beta"));
		// The second time only Beta is left to offer. Once it joins, the list holds all three
		// local songs, and a further add shows a toast instead of the selector.
		assertEquals(Arrays.asList("Beta"), LocalMusic.texts(again, R.id.item_content_song_name));
		LocalMusic.click(again.findViewById(R.id.local_confirmbox_ok));
		assertTrue(Host.waitFor(() -> LocalMusic.texts(page, R.id.item_content_song_name).size() == 3, 15000));
		LocalMusic.click(page.findViewById(R.id.list_top_btn_second));
		assertTrue(Host.waitFor(() -> "歌单已满".equals(LocalMusic.toast()), 15000));
	}

	@Test
	public void emptyPlaylistShowsItsTipAndOffersOnlyAdd() throws Exception {
		// With count 0 nothing is added; the empty group and its tip show, the third top button
		// carries the add label, and texts() finds nothing for the second.
		Activity activity = start(0, 0);
		View page = open(activity, "默认列表");
		assertTrue(Host.waitFor(() -> page.findViewById(R.id.list_empty_group).isShown(), 15000));
		assertEquals("歌单中还没有歌曲，点击“添加”选择歌曲", text(page, R.id.list_empty_tips));
		assertEquals("添加", text(page, R.id.list_top_btn_third));
		assertTrue(LocalMusic.texts(page, R.id.list_top_btn_second).isEmpty());
	}

	/** Three songs scanned in, the first count of them put in the playlist, the main screen started. */
	private static Activity start(long playlist, int count) throws Exception {
		File music = Mp3.dir("Music");
		Mp3.write(music, "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		Mp3.write(music, "b.mp3", "Beta", "Bob", "Second", Mp3.LONG);
		Mp3.write(music, "c.mp3", "Gamma", "Ann", "Third", Mp3.LONG);
		// Services are bound and the files scanned before the database is read, so
		// obtainMusicListFromDB sees all three songs.
		LocalMusic.bindServices();
		LocalMusic.scan();
		Context app = RuntimeEnvironment.getApplication();
		List<LocalData> songs = LocalListController.obtainMusicListFromDB(app);
		// subList(0, count) takes the first count songs in the order the database read returns; a
		// count of 0 adds nothing.
		LocalController.addToLocalPlaylist(app, playlist, songs.subList(0, count));
		// The main screen starts last, so its pages read the playlist as prepared.
		return LocalMusic.start();
	}

	private static View open(Activity activity, String name) {
		View home = LocalMusic.page(activity, LocalFragment.class).getView();
		// The home cell is matched by the playlist's name, so the name must be the one shown on
		// home.
		LocalMusic.click(LocalMusic.item(home, R.id.local_cell_title, name));
		return LocalMusic.page(activity, LocalPlaylistFragment.class).getView();
	}

	private static List<String> members() {
		// Titles of the members of playlist 0, the one start() fills in every test here.
		return LocalMusic.column(MusicDB.PlaylistMemberColumns.getContentUri(0), "title", null);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
