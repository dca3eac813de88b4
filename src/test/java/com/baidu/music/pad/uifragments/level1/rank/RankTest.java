/*
 * Checks the rank tab. Each chart cell lists its first five songs under a title bar, and its More
 * button opens the whole chart. Clicking a row there queues every song of the chart, keeping chart
 * order. A short chart leaves its extra rows empty, and a chart the server does not answer shows
 * the failure view. song maps a rank index to a child of the cell and relies on the title bar
 * being child 0.
 */
package com.baidu.music.pad.uifragments.level1.rank;

import static com.baidu.music.pad.OnlinePages.find;
import static com.baidu.music.pad.OnlinePages.page;
import static com.baidu.music.pad.OnlinePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.TopList;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.OnlinePages;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.uifragments.level2.ranklist.RankDetailFragment;
import com.baidu.music.uiaction.UIIntentEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rank tab's charts with their first five songs, and a chart's full list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class RankTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/** The song rows of a chart cell, in rank order, under its title bar. */
	private static View song(View chart, int index) {
		// Child 0 is the title bar, so index 0 maps to child 1 and index 4 to child 5, the fifth
		// song.
		return ((ViewGroup) chart).getChildAt(index + 1);
	}

	@Test
	public void chartsShowTopSongsAndMoreOpensTheWholeChartToPlay() {
		FrameworkActivity activity = OnlinePages.open(R.id.framework_level_switch_rank);
		View rank = page(activity, RankFragment.class, "New Songs", "Hot Songs", "Western Chart").getView();
		// Cell 2 holds the second chart, which is Hot Songs.
		View hot = rank.findViewById(R.id.rank_list_item_layout_cell_2);
		assertEquals("Hot Songs", text(hot, R.id.rank_title));
		assertEquals("City of Glass", text(song(hot, 0), R.id.rank_grid_item_child_txt_music_title));
		assertEquals("Second Wind", text(song(hot, 4), R.id.rank_grid_item_child_txt_music_title));
		// The order column counts from 1, so the fifth row reads "5".
		assertEquals("5", text(song(hot, 4), R.id.rank_grid_item_child_txt_order));

		hot.findViewById(R.id.rank_item_more).performClick();
		// The detail is ready once it shows the chart name, these songs and the order number "8"
		// of its last row.
		View detail = page(activity, RankDetailFragment.class, "Hot Songs", "晴天的歌", "Seven Steps", "8").getView();
		View row = find(detail, "Aurora");
		// Climbs from the title text to the row layout, which owns the order field and the click
		// handler.
		while (row.getId() != R.id.common_topic_list_item_layout) {
			row = (View) row.getParent();
		}
		assertEquals("3", text(row, R.id.common_topic_list_item_txt_order));
		row.performClick();
		// Clicking the third row queues all eight songs in chart order, so Aurora sits at index 2
		// and Paper Moon at index 7.
		assertTrue(Host.waitFor(() -> Playlist2.size() == 8, 20000)); // the whole chart is queued
		assertEquals("Aurora", ((Music) Playlist2.getItem(2)).mTitle);
		assertEquals("Paper Moon", ((Music) Playlist2.getItem(7)).mTitle);
	}

	/** A chart of three songs leaves its fourth and fifth rows empty instead of repeating the third. */
	@Test
	public void shortChartLeavesItsLastRowsEmpty() {
		FrameworkActivity activity = OnlinePages.open(R.id.framework_level_switch_rank);
		View rank = page(activity, RankFragment.class, "Western Chart").getView();
		View western = rank.findViewById(R.id.rank_list_item_layout_cell_3);
		// Waiting for the third row's title makes sure the chart has loaded before the empty rows
		// are read.
		assertTrue(Host.waitFor(() -> "Aurora".equals(text(song(western, 2), R.id.rank_grid_item_child_txt_music_title)), 20000));
		assertEquals("", text(song(western, 3), R.id.rank_grid_item_child_txt_music_title));
		assertEquals("", text(song(western, 4), R.id.rank_grid_item_child_txt_music_title));
		// The order number is still drawn on an empty row.
		assertEquals("5", text(song(western, 4), R.id.rank_grid_item_child_txt_order));
	}

	@Test
	public void unknownChartShowsTheFailureView() {
		FrameworkActivity activity = OnlinePages.open(R.id.framework_level_switch_rank);
		RankFragment rank = page(activity, RankFragment.class, "New Songs");
		// A chart with id 99 that the server does not answer, sent with data type 5.
		TopList gone = new TopList();
		gone.mBillId = "99";
		gone.mName = "Gone";
		UIIntentEntry entry = new UIIntentEntry();
		entry.setDataType(5);
		entry.setDataExtra(gone);
		rank.onIntentRedirect(entry); // as the chart cell's "more" sends it
		RankDetailFragment detail = page(activity, RankDetailFragment.class);
		// The failure view replaces the list, which is hidden with GONE.
		assertTrue(Host.waitFor(detail::isShowNetworkFail, 20000));
		assertEquals(View.GONE, ((ViewGroup) detail.getView()).findViewById(R.id.common_detail_list_music_list).getVisibility());
	}
}
