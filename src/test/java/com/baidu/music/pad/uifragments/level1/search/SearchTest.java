/*
 * Drives the search tab of the main activity against the host server. Typing shows suggestions, a
 * search fills a paged result list, a cleared box shows the history, and result rows play or
 * download a song. The public static helpers open the tab on a fresh activity, find a laid-out row
 * by its text, pick the result or dropdown list, run a search and read the latest custom toast.
 * Results arrive asynchronously, so every check goes through Host.waitFor or row, which waits up
 * to 20 s.
 */
package com.baidu.music.pad.uifragments.level1.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.uifragments.level1.home.LocalFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The search page (suggestions, history, results in pages) and playing or downloading a result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SearchTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/** The search tab of a launched main screen. */
	public static SearchFragment openSearch() {
		// Services are bound before the activity is built; the tab is clicked only after the home
		// page shows, so the switch happens on a ready screen.
		Host.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof LocalFragment, 20000));
		activity.findViewById(R.id.framework_level_switch_search).performClick();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof SearchFragment, 20000));
		return (SearchFragment) Host.shownPage(activity);
	}

	/** The shown row of the list whose view textId reads text, once it is laid out. */
	public static View row(ListView list, int textId, String text) {
		// Polls the laid-out children for a shown TextView with this text; returning null keeps
		// the poll going, and a row scrolled out of view is never found.
		View row = Host.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView view = (TextView) list.getChildAt(i).findViewById(textId);
				if (view != null && view.isShown() && text.equals(view.getText().toString())) {
					return list.getChildAt(i);
				}
			}
			return null;
		}, 20000);
		// Fails with the text in the message if no row shows it within 20 s.
		assertNotNull(text + " shown", row);
		return row;
	}

	public static ListView list(View root, int id) {
		// The search_result container holds its list as search_result_list_view; every other
		// container, such as suggestions or history, uses search_dropdown_list.
		return (ListView) root.findViewById(id).findViewById(id == R.id.search_result ? R.id.search_result_list_view
				: R.id.search_dropdown_list);
	}

	public static void search(View root, String keywords) {
		((EditText) root.findViewById(R.id.search_bar_edttxt)).setText(keywords);
		root.findViewById(R.id.search_bar_img_btn).performClick();
	}

	public static String toast() {
		// Reads the toast's custom view, so it fails if no toast was shown or the latest one has
		// no toast_text view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void suggestionHistoryAndResultsLeadToPlayAndDownload() {
		View root = openSearch().getView();
		((EditText) root.findViewById(R.id.search_bar_edttxt)).setText("road");
		// the suggestions for "road": the song and the album; the album's searches its title
		row(list(root, R.id.search_suggetion), R.id.search_sug_item_title, "Open Road");
		// Clicking the album suggestion searches its title: the results list its song, the header
		// shows the title and the suggestions hide.
		row(list(root, R.id.search_suggetion), R.id.search_sug_item_title, "Morning Roads").performClick();
		ListView results = list(root, R.id.search_result);
		row(results, R.id.common_topic_list_item_txt_music_title, "Sunrise Drive");
		assertEquals("Morning Roads", ((TextView) root.findViewById(R.id.search_result_header_txt_title)).getText().toString());
		assertEquals(View.GONE, root.findViewById(R.id.search_suggetion).getVisibility());

		search(root, "hour");
		row(results, R.id.common_topic_list_item_txt_music_title, "Blue Hour");
		// the cleared box shows the history, newest first; a past search runs again from it
		root.findViewById(R.id.search_clear_btn).performClick();
		ListView history = list(root, R.id.search_history);
		row(history, R.id.search_history_item_title, "hour");
		// Child 0 is the newest entry.
		assertEquals("hour", ((TextView) history.getChildAt(0).findViewById(R.id.search_history_item_title)).getText().toString());
		row(history, R.id.search_history_item_title, "Morning Roads").performClick();
		View song = row(results, R.id.common_topic_list_item_txt_music_title, "Open Road");
		// Running a history entry also puts it back into the box.
		assertEquals("Morning Roads", ((EditText) root.findViewById(R.id.search_bar_edttxt)).getText().toString());

		// a row plays that song alone; its download icon queues it and the file ends in the downloads
		song.findViewById(R.id.common_topic_list_item_layout).performClick();
		// A row click leaves exactly one song, id 1001, in the queue, and the player then reports
		// playing.
		assertTrue(Host.waitFor(() -> Playlist2.size() == 1 && "1001".equals(((com.baidu.music.common.model.Music) Playlist2
				.getCurrentItem()).mId), 20000));
		assertTrue(Host.waitFor(AudioPlayController::isPlaying, 20000));
		row(results, R.id.common_topic_list_item_txt_music_title, "Sunrise Drive")
				.findViewById(R.id.common_topic_list_item_ic_download).performClick();
		DownloadController downloads = DownloadController.getInstance(root.getContext());
		assertTrue(Host.waitFor(() -> {
			for (DownloadEntry entry : downloads.getDownCompleteList()) {
				// A download counts only once the completed entry for id 1002 has a non-empty
				// file.
				if (entry.getMusicId() == 1002 && new java.io.File(entry.getFullPath()).length() > 0) {
					return true;
				}
			}
			return false;
		}, 20000));
	}

	@Test
	public void moreButtonAppendsTheNextPageUntilAllAreShown() throws Exception {
		SearchFragment page = openSearch();
		// onePageCount is private, so reflection sets it to 1 and the two matches span two pages.
		Field size = SearchFragment.class.getDeclaredField("onePageCount");
		size.setAccessible(true);
		size.setInt(page, 1); // the catalogue is small: one song a page
		View root = page.getView();
		search(root, "hours");
		ListView results = list(root, R.id.search_result);
		View more = root.findViewById(R.id.search_result_more);
		// A count of 2 is one song plus the More footer.
		assertTrue(Host.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2, 20000));
		assertTrue(more.isShown()); // one of two songs, and the footer
		more.performClick();
		row(results, R.id.common_topic_list_item_txt_music_title, "Blue Hour");
		row(results, R.id.common_topic_list_item_txt_music_title, "Paper Moon");
		// With the second page appended, both songs show and the footer hides.
		assertFalse(more.isShown());
		// leaving the tab drops the cached pages, the first of which took the second in
		android.app.Activity activity = page.getActivity();
		// Leaving the tab after paging must still bring up the local page.
		activity.findViewById(R.id.framework_level_switch_home).performClick();
		assertTrue(Host.waitFor(() -> Host.shownPage(activity) instanceof LocalFragment, 20000));
	}

	@Test
	public void blankKeywordsAskForInputAndNoMatchShowsTheTip() {
		View root = openSearch().getView();
		// Blank keywords are refused with a toast, and no loading view appears.
		search(root, "   ");
		assertEquals(root.getContext().getString(R.string.search_empty_keywords), toast());
		assertFalse(root.findViewById(R.id.search_loading_view).isShown());

		search(root, "zzzz");
		TextView tip = (TextView) root.findViewById(R.id.search_result_txt_tip);
		// A search with no match shows the tip and hides the list.
		assertTrue(Host.waitFor(() -> tip.isShown(), 20000));
		assertEquals(root.getContext().getString(R.string.search_fail_tip), tip.getText().toString());
		assertEquals(View.GONE, list(root, R.id.search_result).getVisibility());
		// the same keywords again only tell that their result is shown
		search(root, "blue");
		row(list(root, R.id.search_result), R.id.common_topic_list_item_txt_music_title, "Blue Hour");
		// Repeating the last keywords only shows a toast saying their result is already shown.
		search(root, "blue");
		assertEquals(root.getContext().getString(R.string.searched, "blue"), toast());
	}
}
