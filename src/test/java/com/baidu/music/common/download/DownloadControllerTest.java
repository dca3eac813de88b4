/*
 * Checks DownloadController against the server's catalog. Adding a song looks it up, stores a
 * record in the download database, queues an entry through the main looper, and downloads entries
 * one at a time. A download is done when the file on the complete list is as long as the entry's
 * total bytes. The helpers find an entry by song id in one of the controller's lists, count the
 * database rows for a song, and make that completeness check. Each test uses its own song ids.
 */
package com.baidu.music.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.music.audio.helper.MusicHelper;
import com.baidu.music.common.R;
import com.baidu.music.common.download.db.DBConfig;
import com.baidu.music.common.download.db.DBHelper;
import com.baidu.music.pad.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules of the download queue: one at a time, pause and resume, failure and retry, one record a song. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DownloadControllerTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the first entry with that song id, or null when there is none.
	 */
	private static DownloadEntry find(java.util.List<DownloadEntry> list, long songId) {
		for (DownloadEntry entry : list) {
			if (entry.mMusicId == songId) {
				return entry;
			}
		}
		return null;
	}

	private static int records(long songId) {
		// Counts the stored rows for one song id, which shows whether a second add made a second
		// record.
		Cursor cursor = DBHelper.getInstance(app(), DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION).query(
				DBConfig.DownloadItemColumns.getContentUri(), null, "song_id = ?", new String[] { String.valueOf(songId) },
				null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static boolean done(DownloadController controller, long songId) {
		DownloadEntry entry = find(controller.getDownCompleteList(), songId);
		// A file that is still being written is shorter than mTotalBytes, so it does not count as
		// done.
		return entry != null && new File(entry.mData).length() == entry.mTotalBytes;
	}

	@Test
	public void pausedEntryStaysQueuedUntilResumed() throws Exception {
		DownloadController controller = DownloadController.getInstance(app());
		controller.addDownload(1005);
		controller.addDownload(1006);
		// both looked up and stored; their queuing waits on the main looper, which runs it a task at a time
		long end = System.currentTimeMillis() + 20000;
		while (records(1006) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Running the looper one task at a time, and stopping as soon as 1006 is queued, catches
		// the entry while it still waits behind 1005.
		while (find(controller.getPengingList(), 1006) == null && System.currentTimeMillis() < end) {
			main.runOneTask();
		}
		DownloadEntry second = find(controller.getPengingList(), 1006);
		assertNotNull(second);
		assertEquals(DownloadStatus.STATUS_PENDING, second.mDownloadStatus);
		assertNull(second.mDownloadThread); // waits behind 1005

		// The pause is given while the entry is pending; once 1005 is finished, 1006 must still
		// have no thread and no file.
		controller.pauseDownload(1006, second.bitrate);
		assertTrue(Host.waitFor(() -> done(controller, 1005), 20000));
		Host.idle(300);
		assertEquals(DownloadStatus.STATUS_RUNNING_PAUSED, second.mDownloadStatus);
		assertNull(second.mDownloadThread);
		assertFalse(new File(second.mData).exists());

		// Resuming starts the download, and a finished entry leaves the pending list.
		controller.resumeDownload(1006, second.bitrate);
		assertTrue(Host.waitFor(() -> done(controller, 1006), 20000));
		assertNull(find(controller.getPengingList(), 1006));
	}

	@Test
	public void failedEntryIsRetriedWhenAddedAgain() {
		// A directory is made at the temp file's path, with the name built the same way the
		// controller builds it, so the part file cannot be written.
		File blocker = new File(DownloadHelper.DEFAULT_DL_SUBDIR, MusicHelper.generateFileName("Bruno Vale", null,
				"Second Wind", null) + DownloadHelper.TEMP_POSTFIX);
		blocker.mkdirs(); // the part file can't be written
		DownloadController controller = DownloadController.getInstance(app());
		controller.addDownload(1008);
		// The failed entry stays on the pending list with the error status.
		assertTrue(Host.waitFor(() -> find(controller.getPengingList(), 1008) != null
				&& find(controller.getPengingList(), 1008).mDownloadStatus == DownloadStatus.STATUS_DOWNLOAD_ERROR, 20000));
		assertTrue(blocker.delete());
		// Adding the song again retries it, and the download still leaves just one record.
		controller.addDownload(1008);
		assertTrue(Host.waitFor(() -> done(controller, 1008), 20000));
		assertEquals(1, records(1008));
	}

	@Test
	public void unknownSongIsRefusedAndAFinishedOneIsNotAddedTwice() {
		DownloadController controller = DownloadController.getInstance(app());
		// An id the catalog does not know gives the failure toast and stores no record.
		controller.addDownload(99999);
		assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null, 20000));
		assertEquals(app().getString(R.string.toast_download_fail), ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.toast_text)).getText().toString());
		assertEquals(0, records(99999));

		controller.addDownload(1009);
		controller.addDownload(1009); // a second tap before the first one is queued
		assertTrue(Host.waitFor(() -> done(controller, 1009), 20000));
		// Adding a song that already finished neither queues it nor stores a second record.
		controller.addDownload(1009);
		Host.idle(1000);
		assertEquals(1, records(1009));
		assertNull(find(controller.getPengingList(), 1009));
	}
}
