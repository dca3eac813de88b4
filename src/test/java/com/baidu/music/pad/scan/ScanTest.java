/*
 * Robolectric tests that write MP3 fixtures with Mp3, bind the scan services through LocalMusic,
 * and start a scan by launching the app, through ScanController, through the scan dialog or
 * through LocalMusic.scan. They then read the music table back with LocalMusic.column. The tests
 * check which files are admitted, which tags are stored, how a rescan treats kept, changed and
 * deleted files, and that completion is reported only after the rows are written.
 */
package com.baidu.music.pad.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.music.common.database.MusicDB;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.launch.LaunchActivity;
import com.baidu.music.pad.setting.MusicPadSetting;
import com.baidu.music.pad.uifragments.level1.home.LocalController;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Local files scanned into the music table, their tags read; the rescan rules and the scan dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ScanTest {

	/**
	 * An SQL expression that joins title, artist, album and title_letter with '|', so each music
	 * row reads back as one string.
	 */
	private static final String ROW = "title || '|' || artist || '|' || album || '|' || title_letter";

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Test
	public void launchScansLocalMusicIntoDatabase() throws Exception {
		// Only a.MP3 (upper-case extension), the untagged Bare Song and q.mp3 in a subfolder are
		// admitted. The length-10 file falls under the default minimum, and the hidden file, the
		// .txt file and the folder holding .nomedia are skipped.
		File music = Mp3.dir("Music");
		Mp3.write(music, "a.MP3", "Alpha", "Ann", "First", Mp3.LONG);
		Mp3.write(music, "Bare Song.mp3", null, null, null, Mp3.LONG);
		Mp3.write(Mp3.dir("Music/cn"), "q.mp3", "晴天", "周杰伦", "叶惠美", Mp3.LONG);
		Mp3.write(music, "short.mp3", "Short", "Ann", "First", 10);
		Mp3.write(music, ".hidden.mp3", "Hidden", "Ann", "First", Mp3.LONG);
		Mp3.write(music, "a.txt", "Text", "Ann", "First", Mp3.LONG);
		File skipped = Mp3.dir("Skipped");
		new File(skipped, ".nomedia").createNewFile();
		Mp3.write(skipped, "s.mp3", "Skipped", "Ann", "First", Mp3.LONG);
		LocalMusic.bindServices();

		// Launching the app starts the scan by itself; nothing else triggers it here.
		Robolectric.buildActivity(LaunchActivity.class).setup();

		assertTrue(Host.waitFor(() -> LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), ROW, null)
				.size() == 3, 20000));
		// An untagged file takes its title from the file name and '<unknown>' for artist and
		// album. title_letter holds one upper-case index letter, which is Q for the Chinese title.
		assertEquals(Arrays.asList("Alpha|Ann|First|A", "Bare Song|<unknown>|<unknown>|B", "晴天|周杰伦|叶惠美|Q"),
				LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), ROW, null));
		assertTrue(Host.waitFor(() -> LocalMusic.toasts().contains("扫描完成，新增3首歌曲"), 15000));
	}

	@Test
	public void rescanKeepsUnchangedRowsAndRereadsChangedFiles() throws Exception {
		File music = Mp3.dir("Music");
		Mp3.write(music, "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		File b = Mp3.write(music, "b.mp3", "Beta", "Bob", "Second", Mp3.LONG);
		File c = Mp3.write(music, "c.mp3", "Gamma", "Cid", "Third", Mp3.LONG);
		LocalMusic.bindServices();
		LocalMusic.scan();
		// Puts the first local song into playlist 0, so the test can show that the rescan leaves
		// playlist members alone.
		LocalController.addToLocalPlaylist(RuntimeEnvironment.getApplication(), 0,
				LocalListController.obtainMusicListFromDB(RuntimeEnvironment.getApplication()).subList(0, 1));
		// Alpha's _id before the rescan; an unchanged file must keep both its row and its id.
		List<String> alphaId = LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "_id", "title = 'Alpha'");

		Mp3.write(music, "b.mp3", "Beta 2", "Bob", "Second", Mp3.LONG);
		// Moving mtime ten seconds later marks b.mp3 as changed even if the rewrite lands within
		// the same second.
		b.setLastModified(b.lastModified() + 10000);
		c.delete();
		// The rescan shows its updating toast immediately.
		ScanController.getInstance().scan(true);
		assertEquals("正在更新本地歌曲…", LocalMusic.toast());
		assertTrue(Host.waitFor(ScanController.getInstance()::isCancled, 20000));

		assertTrue(Host.waitFor(() -> Arrays.asList("Alpha", "Beta 2").equals(
				LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "title", null)), 20000));
		// Alpha kept its id and its playlist entry, c's row is gone and b's tags were reread. The
		// final toast counts the reread file as one new song.
		assertEquals(alphaId, LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "_id", "title = 'Alpha'"));
		assertEquals(Arrays.asList("Alpha"),
				LocalMusic.column(MusicDB.PlaylistMemberColumns.getContentUri(0), "title", null));
		assertTrue(Host.waitFor(() -> LocalMusic.toasts().contains("本地歌曲已更新，新增1首歌曲"), 15000));
	}

	@Test
	public void scanDialogScansWithTheSetMinimumAndShowsTheResult() throws Exception {
		File music = Mp3.dir("Music");
		Mp3.write(music, "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		Mp3.write(music, "short.mp3", "Short", "Ann", "First", 10);
		Mp3.write(music, "tiny.mp3", "Tiny", "Ann", "First", 1);
		LocalMusic.bindServices();
		Activity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		// The minimum is set before the dialog opens: the length-10 file passes a minimum of 2 and
		// the length-1 file is filtered, giving 3 scanned, 1 filtered and 2 added.
		ScanSetting.getInstance().setMinLength(2);

		new ScanFragment().show(activity.getFragmentManager(), "scan");

		TextView result = (TextView) LocalMusic.dialog(activity, "scan").findViewById(R.id.scan_result);
		assertTrue(Host.waitFor(() -> "共扫描3首歌曲，过滤1首，新增2首".equals(result.getText().toString()), 20000));
		// the scan's rows are written before the result shows
		assertTrue(Host.waitFor(() -> Arrays.asList("Alpha", "Short").equals(
				LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "title", null)), 20000));
		// A finished scan also records that local music has been scanned, and the dialog then
		// dismisses itself.
		assertTrue(MusicPadSetting.getInstance().isScanedLocal());
		assertTrue(Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("scan") == null, 15000));
	}

	@Test
	public void completionIsReportedOnceTheRowsAreWritten() throws Exception {
		Mp3.write(Mp3.dir("Music"), "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		LocalMusic.bindServices();
		List<String> seen = new ArrayList<String>();
		// The listener copies the titles at the moment completion is reported. The assert right
		// after LocalMusic.scan() expects the callback to have run by then and to have seen
		// Alpha's row.
		ScanController.getInstance().setOnScanListener(new ScanController.OnScanListener() {
			public void onScanCompleted(int total, int filtered, int newNum) {
				seen.addAll(LocalMusic.column(MusicDB.MusicInfoColumns.getContentUri(), "title", null));
			}

			public void onScanProgressUpdate(int progress, int scanned, String filename) {
			}

			public void onScanError(int errorCode) {
			}
		});
		LocalMusic.scan();
		assertEquals(Arrays.asList("Alpha"), seen);
	}
}
