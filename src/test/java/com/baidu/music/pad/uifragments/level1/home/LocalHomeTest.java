/*
 * Drives the local home page in a Robolectric activity, with the host server started once for the
 * class. It writes MP3 files, launches the page and reads the cell counts. It then creates,
 * renames and deletes user playlists, both through the on-screen dialogs and by calling
 * LocalController directly. Each step checks the visible cells or toasts and also the playlist
 * table read through MusicDB's content URI, so the screen and the database must agree.
 * LocalMusic.dialog finds each dialog by its tag, and Host.waitFor polls the asynchronous grid
 * updates for up to 15 seconds.
 */
package com.baidu.music.pad.uifragments.level1.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.scan.LocalMusic;
import com.baidu.music.pad.scan.Mp3;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** The home cells with their counts; user playlists created, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LocalHomeTest {

	/**
	 * Runs once, before the first test of the class.
	 */
	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Test
	public void homeCountsSongsAndCreatesRenamesDeletesPlaylists() throws Exception {
		// Two tagged files give the local cell its count, so its total reads "2首".
		File music = Mp3.dir("Music");
		Mp3.write(music, "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		Mp3.write(music, "b.mp3", "Beta", "Bob", "Second", Mp3.LONG);
		Activity home = LocalMusic.start();
		LocalFragment page = LocalMusic.page(home, LocalFragment.class);
		View root = page.getView();
		// item finds a cell by its title text; this cell counts the scanned files.
		View local = LocalMusic.item(root, R.id.local_cell_title, "本地音乐");
		assertEquals("2首", text(local, R.id.local_cell_total_description));

		LocalMusic.item(root, R.id.local_cell_title, "新建歌单").performClick();
		View input = LocalMusic.dialog(home, "LocalInputBox");
		EditText name = (EditText) input.findViewById(R.id.local_editer);
		// The input box proposes a numbered name, and the test overwrites it.
		assertEquals("我的歌单1", name.getText().toString());
		// A name the playlist table already holds is refused with a toast and the dialog stays
		// open, so the same box is used again for the next try.
		name.setText("默认列表");
		input.findViewById(R.id.local_btn_ok).performClick();
		assertEquals("歌单名称已存在", LocalMusic.toast());
		name.setText("Road");
		input.findViewById(R.id.local_btn_ok).performClick();
		// An accepted name opens the song selector; its rows load asynchronously, so the test
		// waits for both songs before selecting all.
		View selector = LocalMusic.dialog(home, "LocalMusicListSelector");
		assertTrue(Host.waitFor(() -> LocalMusic.texts(selector, R.id.item_content_song_name).size() == 2, 15000));
		selector.findViewById(R.id.list_btn_all_select).performClick();
		selector.findViewById(R.id.local_confirmbox_ok).performClick();
		// After confirming, the new cell shows both songs and the count for id "1" is 2, which
		// ties that id to the new list.
		assertEquals("2首", text(LocalMusic.item(root, R.id.local_cell_title, "Road"), R.id.local_cell_total_description));
		assertEquals("添加成功", LocalMusic.toast());
		assertEquals(2, LocalController.getLocalPlaylistCount(home, "1"));

		// A long click on a user list opens the input box again, this time for renaming.
		LocalMusic.item(root, R.id.local_cell_title, "Road").performLongClick();
		View rename = LocalMusic.dialog(home, "LocalInputBox");
		((EditText) rename.findViewById(R.id.local_editer)).setText("Street");
		rename.findViewById(R.id.local_btn_ok).performClick();
		LocalMusic.item(root, R.id.local_cell_title, "Street");
		// column reads the name column in row order: the existing row comes first and the renamed
		// row follows it.
		assertEquals(Arrays.asList("默认列表", "Street"), LocalMusic.column(MusicDB.PlaylistColumns.getContentUri(), "name", null));

		// The edit toggle makes a click on a user cell ask for deletion instead of opening the
		// list.
		root.findViewById(R.id.local_div_edit).performClick();
		LocalMusic.item(root, R.id.local_cell_title, "Street").performClick();
		LocalMusic.dialog(home, "LocalConfirmBox").findViewById(R.id.local_confirmbox_ok).performClick();
		// The grid drops the cell asynchronously; after that the table keeps only the first row
		// and the count for id "1" falls to 0.
		assertTrue(Host.waitFor(() -> !LocalMusic.texts(root, R.id.local_cell_title).contains("Street"), 15000));
		assertEquals(Arrays.asList("默认列表"), LocalMusic.column(MusicDB.PlaylistColumns.getContentUri(), "name", null));
		assertEquals(0, LocalController.getLocalPlaylistCount(home, "1"));
	}

	@Test
	public void playlistCreatedAfterADeleteKeepsTheOtherLists() throws Exception {
		// Both lists are made through the controller before the page opens, so the grid builds
		// them from the database.
		LocalMusic.bindServices();
		Context app = RuntimeEnvironment.getApplication();
		LocalController.newLocalPlaylist(app, "A", null);
		LocalController.newLocalPlaylist(app, "B", null);
		Activity home = LocalMusic.start();
		View root = LocalMusic.page(home, LocalFragment.class).getView();
		View grid = root.findViewById(R.id.local_gridlayout_playlist);
		// Waiting for B makes sure the grid is filled before edit mode is switched on.
		LocalMusic.item(grid, R.id.local_cell_title, "B");
		root.findViewById(R.id.local_div_edit).performClick();
		LocalMusic.item(grid, R.id.local_cell_title, "A").performClick();
		LocalMusic.dialog(home, "LocalConfirmBox").findViewById(R.id.local_confirmbox_ok).performClick();
		assertTrue(Host.waitFor(() -> !LocalMusic.texts(grid, R.id.local_cell_title).contains("A"), 15000));
		// A second click on the toggle leaves edit mode before the new-list cell is used.
		root.findViewById(R.id.local_div_edit).performClick();

		LocalMusic.item(grid, R.id.local_cell_title, "新建歌单").performClick();
		View input = LocalMusic.dialog(home, "LocalInputBox");
		((EditText) input.findViewById(R.id.local_editer)).setText("C");
		input.findViewById(R.id.local_btn_ok).performClick();
		// The selector is confirmed without selecting any song, so C is created empty.
		LocalMusic.dialog(home, "LocalMusicListSelector").findViewById(R.id.local_confirmbox_ok).performClick();

		LocalMusic.item(grid, R.id.local_cell_title, "C");
		// Fixed cells come first, then the remaining user lists in creation order, then the
		// new-list cell; deleting A must neither drop B nor misplace C.
		assertEquals(Arrays.asList("我的收藏", "默认列表", "B", "C", "新建歌单"), LocalMusic.texts(grid, R.id.local_cell_title));
	}

	@Test
	public void playlistNamesStayUniqueAndADeletedListTakesItsSongs() throws Exception {
		File music = Mp3.dir("Music");
		Mp3.write(music, "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		LocalMusic.bindServices();
		// The scan fills the music database, so obtainMusicListFromDB returns the one file for the
		// new list.
		LocalMusic.scan();
		Context app = RuntimeEnvironment.getApplication();

		assertTrue(LocalController.newLocalPlaylist(app, "Road", LocalListController.obtainMusicListFromDB(app)));
		// A duplicate name returns false and shows the same toast as the dialog does.
		assertFalse(LocalController.newLocalPlaylist(app, "Road", null));
		assertEquals("歌单名称已存在", LocalMusic.toast());
		assertFalse(LocalController.newLocalPlaylist(app, "", null));
		// Renaming is refused to the same name, to an empty name and to a name another list holds;
		// only a fresh name succeeds.
		assertFalse(LocalController.renameLocalPlaylist(app, "Road", "Road"));
		assertFalse(LocalController.renameLocalPlaylist(app, "Road", ""));
		assertFalse(LocalController.renameLocalPlaylist(app, "Road", "默认列表"));
		assertTrue(LocalController.renameLocalPlaylist(app, "Road", "Street"));
		assertEquals(Arrays.asList("默认列表", "Street"), LocalMusic.column(MusicDB.PlaylistColumns.getContentUri(), "name", null));
		assertEquals(1, LocalController.getLocalPlaylistCount(app, "1"));

		// Deleting by the old name fails, because no list is named Road after the rename.
		assertFalse(LocalController.deleteLocalPlaylist(app, "Road"));
		assertTrue(LocalController.deleteLocalPlaylist(app, "Street"));
		assertEquals(0, LocalController.getLocalPlaylistCount(app, "1"));
		// After the delete, the content lookup for id 1 returns null rather than an empty list.
		assertEquals(null, LocalController.obtainLocalPlayListContent(app, 1));
	}

	/**
	 * Casts without checking, so id must name a TextView inside view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
