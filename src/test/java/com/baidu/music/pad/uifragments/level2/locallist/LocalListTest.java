/*
 * Tests the local music screens over three MP3 files written before each test. The songs list
 * covers index letters, count text, playing, select-all add to playlist 0, and deletion with file
 * removal. The album and artist tabs cover their counts and play buttons, and the artist detail
 * page covers display and deletion. A controller-level test checks duplicate filtering when adding
 * to a playlist. open() goes from home's local music cell to the list page. Results are checked in
 * the visible rows, the music info and playlist member tables, and the files on disk.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.scan.LocalMusic;
import com.baidu.music.pad.scan.Mp3;
import com.baidu.music.pad.uifragments.level1.home.LocalController;
import com.baidu.music.pad.uifragments.level1.home.LocalFragment;
import com.baidu.music.pad.uifragments.level3.localdetail.LocalArtistAlbumDetailFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The local songs / artists / albums lists, delete, add to a playlist, select all; artist and album detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LocalListTest {

	/**
	 * Folder holding the three files; the delete tests check that a file in it disappears.
	 */
	private File mMusic;

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Before
	public void music() throws Exception {
		mMusic = Mp3.dir("Music");
		Mp3.write(mMusic, "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		Mp3.write(mMusic, "b.mp3", "Beta", "Bob", "Second", Mp3.LONG);
		Mp3.write(mMusic, "c.mp3", "Alto", "Ann", "Third", Mp3.LONG);
	}

	@Test
	public void songsListAddsAllToAPlaylistAndDeletesASong() throws Exception {
		Activity activity = LocalMusic.start();
		View page = open(activity);
		ListView list = (ListView) page.findViewById(R.id.local_list_listview);
		// Titles sort alphabetically, and Alpha and Alto share the letter A, so three songs give
		// two index headers.
		assertEquals(Arrays.asList("Alpha", "Alto", "Beta"), LocalMusic.texts(list, R.id.item_content_song_name));
		assertEquals(Arrays.asList("A", "B"), LocalMusic.texts(list, R.id.local_list_index_name));
		assertEquals("共3首歌曲", text(page, R.id.list_top_songcount));
		LocalMusic.clickRow(list, R.id.item_content_song_name, "Alto");
		// Clicking a row plays that song; the wait compares LocalMusic.current() with its title.
		assertTrue(Host.waitFor(() -> "Alto".equals(LocalMusic.current()), 15000));

		View edit = page.findViewById(R.id.list_top_btn_third);
		LocalMusic.click(edit);
		LocalMusic.clickRow(list, R.id.item_content_song_name, "Alpha"); // then all: each song once
		LocalMusic.click(page.findViewById(R.id.list_btn_all_select));
		View addTo = page.findViewById(R.id.list_top_btn_first);
		LocalMusic.click(addTo);
		addTo.requestLayout(); // the window opens at the anchor's next draw
		PopupWindow popup = Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), 5000);
		LocalMusic.clickRow((ListView) popup.getContentView().findViewById(R.id.list), R.id.text, "默认列表");
		assertTrue(Host.waitFor(() -> "添加成功".equals(LocalMusic.toast()), 15000));
		assertEquals(Arrays.asList("Alpha", "Alto", "Beta"), members());

		// Edit mode is still on from the add. Two clicks leave it and enter it again, and the
		// remaining rows show that only Beta is deleted afterwards.
		LocalMusic.click(edit);
		LocalMusic.click(edit);
		LocalMusic.clickRow(list, R.id.item_content_song_name, "Beta");
		LocalMusic.click(page.findViewById(R.id.list_top_btn_second));
		// The confirm box on this page is found under the tag LocalConfirmBox.
		LocalMusic.dialog(activity, "LocalConfirmBox").findViewById(R.id.local_confirmbox_ok).performClick();
		// Deleting removes b.mp3 from disk, its music info row, its playlist membership and its
		// row. With no B song left, only the A index header remains.
		assertTrue(Host.waitFor(() -> !new File(mMusic, "b.mp3").exists(), 15000));
		assertEquals(Arrays.asList("Alpha", "Alto"), LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "title", null));
		assertEquals(Arrays.asList("Alpha", "Alto"), members());
		assertEquals(Arrays.asList("Alpha", "Alto"), LocalMusic.texts(list, R.id.item_content_song_name));
		assertEquals(Arrays.asList("A"), LocalMusic.texts(list, R.id.local_list_index_name));
		assertEquals("共2首歌曲", text(page, R.id.list_top_songcount));
	}

	@Test
	public void artistAndAlbumTabsOpenAndPlayTheirSongs() throws Exception {
		Activity activity = LocalMusic.start();
		View page = open(activity);
		LocalMusic.click(page.findViewById(R.id.local_tab_album));
		// Three albums, one per file; polled because the count text changes after the tab switch.
		assertTrue(Host.waitFor(() -> "共3张专辑".equals(text(page, R.id.list_top_songcount)), 15000));
		LocalMusic.item(page, R.id.txt_album_name, "Second");
		LocalMusic.click(page.findViewById(R.id.local_tab_artist));
		// Two artists, since Alpha and Alto share Ann.
		assertTrue(Host.waitFor(() -> "共2位歌手".equals(text(page, R.id.list_top_songcount)), 15000));
		View bob = LocalMusic.item(page, R.id.txt_album_name, "Bob");
		// The artist's play icon starts that artist's songs; Bob has only Beta.
		bob.findViewById(R.id.img_album_item_play_icon).performClick();
		assertTrue(Host.waitFor(() -> "Beta".equals(LocalMusic.current()), 15000));

		View ann = LocalMusic.item(page, R.id.txt_album_name, "Ann");
		// Clicking the artist's image opens the detail page, titled Ann and listing Ann's two
		// songs.
		ann.findViewById(R.id.img_album_item).performClick();
		View detail = LocalMusic.page(activity, LocalArtistAlbumDetailFragment.class).getView();
		assertEquals("Ann", text(detail, R.id.list_top_title));
		assertEquals("共2首歌曲", text(detail, R.id.list_top_songcount));
		assertEquals(Arrays.asList("Alpha", "Alto"), LocalMusic.texts(detail, R.id.item_content_song_name));
	}

	@Test
	public void detailDeletesOnlyTheSongsSelectedThisTime() throws Exception {
		Activity activity = LocalMusic.start();
		View page = open(activity);
		LocalMusic.click(page.findViewById(R.id.local_tab_artist));
		LocalMusic.item(page, R.id.txt_album_name, "Ann").findViewById(R.id.img_album_item).performClick();
		View detail = LocalMusic.page(activity, LocalArtistAlbumDetailFragment.class).getView();
		View edit = detail.findViewById(R.id.local_list_top_btn_third);
		LocalMusic.click(edit);
		// Alpha is selected, then edit mode is left and entered again. Only Alto, selected after
		// that, must be deleted, so the first selection has to be dropped on leaving.
		LocalMusic.click(LocalMusic.item(detail, R.id.item_content_song_name, "Alpha"));
		LocalMusic.click(edit);
		LocalMusic.click(edit);
		LocalMusic.click(LocalMusic.item(detail, R.id.item_content_song_name, "Alto"));
		LocalMusic.click(detail.findViewById(R.id.local_list_top_btn_second));
		// The detail page's confirm box uses the tag confirm_box, not the one the list page uses.
		LocalMusic.dialog(activity, "confirm_box").findViewById(R.id.local_confirmbox_ok).performClick();

		// Only c.mp3 goes; Alpha and Beta stay in the music info table.
		assertTrue(Host.waitFor(() -> !new File(mMusic, "c.mp3").exists(), 15000));
		assertEquals(Arrays.asList("Alpha", "Beta"), LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "title", null));
		assertEquals(Arrays.asList("Alpha"), LocalMusic.texts(detail, R.id.item_content_song_name));
		// No row still shows a check after the delete, and Alpha still plays from the detail list.
		assertTrue(LocalMusic.texts(detail, R.id.item_content_check).isEmpty());
		LocalMusic.item(detail, R.id.item_content_song_name, "Alpha").performClick();
		assertTrue(Host.waitFor(() -> "Alpha".equals(LocalMusic.current()), 15000));
	}

	@Test
	public void addingToAPlaylistSkipsTheSongsAlreadyInIt() throws Exception {
		// Works on the controllers directly, without UI. Playlist 0 starts empty, so the filter
		// returns all three songs.
		LocalMusic.bindServices();
		LocalMusic.scan();
		Context app = RuntimeEnvironment.getApplication();
		List<LocalData> songs = LocalListController.obtainMusicListFromDB(app);
		assertEquals(songs, LocalController.filterDuplicateOfLocalPlaylist(app, 0, songs));
		// Adds only the middle song (subList 1 to 2), after which filtering drops it and keeps the
		// first and third.
		LocalController.addToLocalPlaylist(app, 0, songs.subList(1, 2));
		assertEquals(Arrays.asList(songs.get(0), songs.get(2)), LocalController.filterDuplicateOfLocalPlaylist(app, 0, songs));
		// The String overload with the name none returns false.
		assertFalse(LocalController.addToLocalPlaylist(app, "none", songs));
	}

	private static View open(Activity activity) {
		// From home's local music cell to the list page; the Beta row is looked up before the page
		// is returned to the caller.
		View home = LocalMusic.page(activity, LocalFragment.class).getView();
		LocalMusic.item(home, R.id.local_cell_title, "本地音乐").performClick();
		View page = LocalMusic.page(activity, LocalListFragment.class).getView();
		LocalMusic.item(page, R.id.item_content_song_name, "Beta");
		return page;
	}

	private static List<String> members() {
		// Titles of the members of playlist 0, read from the playlist member table.
		return LocalMusic.column(MusicDB.PlaylistMemberColumns.getContentUri(0), "title", null);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
