/*
 * Drives the app through Robolectric. Two songs are queued for download from search results; one
 * completes, and the other is made to fail. Both are then deleted from the download list page. The
 * entry and rows helpers let each wait check the controller's in-memory lists and the database
 * tables together. Each check goes to Host.waitFor with a 20000 limit, and the steps must run in
 * order because each page is reached from the one before.
 */
package com.baidu.music.pad.uifragments.level2.downloadlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.helper.MusicHelper;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.download.DownloadHelper;
import com.baidu.music.common.download.DownloadStatus;
import com.baidu.music.common.download.db.DBConfig;
import com.baidu.music.common.download.db.DBHelper;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level1.home.LocalConfirmBox;
import com.baidu.music.pad.uifragments.level1.home.LocalFragment;
import com.baidu.music.pad.uifragments.level1.search.SearchTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Downloads started from a result go through the queue to the download list and the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DownloadListTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/**
	 * Scans the list and returns the first entry whose music id matches, or null when none does,
	 * including for an empty list. The waits rely on that null to test that an entry is gone.
	 */
	static DownloadEntry entry(java.util.List<DownloadEntry> list, long songId) {
		for (DownloadEntry entry : list) {
			if (entry.getMusicId() == songId) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Counts the rows whose column equals songId, passed as a bound argument: songId 1004 gives
	 * the selection column = ? with the argument "1004". Uris under DBConfig.AUTHORITY are queried
	 * through DBHelper directly, and all others through the content resolver. The cursor is closed
	 * before the count is returned.
	 */
	static int rows(Context context, android.net.Uri uri, String column, long songId) {
		Cursor cursor = uri.getAuthority().equals(DBConfig.AUTHORITY)
				? DBHelper.getInstance(context, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION).query(uri, null,
						column + " = ?", new String[] { String.valueOf(songId) }, null)
				: context.getContentResolver().query(uri, null, column + " = ?", new String[] { String.valueOf(songId) }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void downloadsReachTheirListsAndNotificationAndAreDeletedThere() {
		// Paper Moon's part file can't be written (a folder holds its name): its download fails
		new File(DownloadHelper.DEFAULT_DL_SUBDIR, MusicHelper.generateFileName("Dana Rose", null, "Paper Moon", null)
				+ DownloadHelper.TEMP_POSTFIX).mkdirs();
		View root = SearchTest.openSearch().getView();
		Activity activity = (Activity) root.getContext();
		SearchTest.search(root, "dana");
		ListView results = SearchTest.list(root, R.id.search_result);
		// Each click on a row's download icon queues that song; rows are found by their title
		// text.
		SearchTest.row(results, R.id.common_topic_list_item_txt_music_title, "Blue Hour")
				.findViewById(R.id.common_topic_list_item_ic_download).performClick();
		SearchTest.row(results, R.id.common_topic_list_item_txt_music_title, "Paper Moon")
				.findViewById(R.id.common_topic_list_item_ic_download).performClick();
		DownloadController downloads = DownloadController.getInstance(activity);
		// The completed list must hold 1004 with one matching music-info row, while 1003 stays in
		// the pending list with STATUS_DOWNLOAD_ERROR, caused by the folder created above.
		assertTrue(Host.waitFor(() -> entry(downloads.getDownCompleteList(), 1004) != null
				&& rows(activity, MusicDB.MusicInfoColumns.getContentUri(), MusicDB.MusicInfoColumns.SONG_ID, 1004) == 1
				&& entry(downloads.getPengingList(), 1003) != null
				&& entry(downloads.getPengingList(), 1003).getDownloadStatus() == DownloadStatus.STATUS_DOWNLOAD_ERROR, 20000));

		// the lasting notification names the last download started and, the queue empty, shows it finished
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1572);
		// The notification's RemoteViews are inflated into a real view so its text and the
		// visibility of its finished and running layouts can be read.
		View shown = notification.contentView.apply(activity, null);
		assertEquals("Blue Hour-Dana Rose", ((TextView) shown.findViewById(R.id.status_bar_download_text1)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.status_bar_download_finished_layout).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.status_bar_download_running_layout).getVisibility());

		// home, the downloads cell: the finished one; on the downloading tab the failed one, deleted there
		activity.findViewById(R.id.framework_level_switch_home).performClick();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof LocalFragment, 20000));
		// Null is returned until the inner grid exists, so Host.waitFor hands back the cell at
		// child index 1 once it is there.
		View cell = Host.waitFor(() -> {
			// the grid joins its layout once it has filled
			ViewGroup grid = (ViewGroup) activity.findViewById(R.id.local_gridlayout).findViewById(R.id.solo_gridlayout);
			return grid == null ? null : grid.getChildAt(1);
		}, 20000);
		cell.performClick();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof DownloadListFragment, 20000));
		View page = Host.shownPage(activity).getView();
		ListView list = (ListView) page.findViewById(R.id.download_listview);
		SearchTest.row(list, R.id.item_content_song_name, "Blue Hour");
		assertTrue(list.isFocusable()); // holding a row it takes focus: the notify gave it the new count
		page.findViewById(R.id.download_list_header_tab_downloading).performClick();
		SearchTest.row(list, R.id.downloading_item_txt_music_title, "Paper Moon")
				.findViewById(R.id.downloading_item_img_delete).performClick();
		// The delete must drop 1003 both from the pending list and from the download item table,
		// matched on its song_id column.
		assertTrue(Host.waitFor(() -> entry(downloads.getPengingList(), 1003) == null
				&& rows(activity, DBConfig.DownloadItemColumns.getContentUri(), "song_id", 1003) == 0, 20000));
		assertEquals(String.valueOf(downloads.getPengingList().size()),
				((TextView) page.findViewById(R.id.download_list_header_txt_count)).getText().toString());

		// the finished one, selected in edit mode and deleted, leaves the list, the records and the local music
		page.findViewById(R.id.download_list_header_tab_complete).performClick();
		// Edit mode is entered first so that the click on the row's content group selects the row;
		// delete then raises a LocalConfirmBox.
		page.findViewById(R.id.download_list_head_img_edit).performClick();
		SearchTest.row(list, R.id.item_content_song_name, "Blue Hour").findViewById(R.id.item_content_group).performClick();
		page.findViewById(R.id.recently_edit_list_top_btn_delete).performClick();
		// The box is found with its class's simple name as the tag. Null is returned until both
		// the fragment and its dialog exist, and then the dialog's decor view, which holds the OK
		// button.
		View confirm = Host.waitFor(() -> {
			DialogFragment box = (DialogFragment) activity.getFragmentManager()
					.findFragmentByTag(LocalConfirmBox.class.getSimpleName());
			return box == null || box.getDialog() == null ? null : box.getDialog().getWindow().getDecorView();
		}, 20000);
		confirm.findViewById(R.id.local_confirmbox_ok).performClick();
		// Confirming must clear 1004 from the completed list, the music-info table and the
		// download item table.
		assertTrue(Host.waitFor(() -> entry(downloads.getDownCompleteList(), 1004) == null
				&& rows(activity, MusicDB.MusicInfoColumns.getContentUri(), MusicDB.MusicInfoColumns.SONG_ID, 1004) == 0
				&& rows(activity, DBConfig.DownloadItemColumns.getContentUri(), "song_id", 1004) == 0, 20000));
		// Only attached children are scanned. A row counts as still listed when its title view is
		// shown and reads Blue Hour, so hidden rows don't fail the wait.
		assertTrue(Host.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_content_song_name);
				if (title != null && title.isShown() && "Blue Hour".equals(title.getText().toString())) {
					return false;
				}
			}
			return true;
		}, 20000));
	}
}
