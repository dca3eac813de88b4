/*
 * Robolectric tests of the topic detail page reached from the recommend tab. The first test opens
 * the recommend tab with OnlinePages.open, selects a gallery thumbnail, waits for the gallery
 * title to change, and clicks the title to open TopicDetailFragment. It then checks Playlist2
 * after playing the whole topic and after clicking a single song row. The second test calls
 * RecommendFragment.onIntentRedirect with an entry whose key matches no topic, and expects the
 * page's network failure state with the song list hidden. page() receives the texts each page is
 * expected to show.
 */
package com.baidu.music.pad.uifragments.level2.topiclist;

import static com.baidu.music.pad.OnlinePages.find;
import static com.baidu.music.pad.OnlinePages.page;
import static com.baidu.music.pad.OnlinePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.model.Music;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.OnlinePages;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.uifragments.level1.recommend.RecommendFragment;
import com.baidu.music.uiaction.UIIntentEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A topic opened from the recommend gallery: its parts and songs, played whole or from a song. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class TopicDetailTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Test
	public void galleryTopicShowsItsPartsAndPlays() {
		FrameworkActivity activity = OnlinePages.open(R.id.framework_level_switch_recommend);
		View recommend = page(activity, RecommendFragment.class, "New album: Morning Roads").getView();
		// the fourth thumbnail of the gallery's switcher
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) recommend.findViewById(R.id.switcher)).getChildAt(0);
		// Selecting a thumbnail only changes the gallery's title. The title click below is what
		// opens the topic.
		thumbs.getChildAt(3).performClick();
		// The test waits until the title names the topic, so the click opens that topic and not
		// the previously selected item.
		assertTrue(Host.waitFor(() -> "Topic: Summer Sounds".equals(text(recommend, R.id.txt_title)), 20000));
		recommend.findViewById(R.id.txt_title).performClick();

		View topic = page(activity, TopicDetailFragment.class, "Songs for long bright days.", "Daytime", "Evening",
				"Sunrise Drive", "Blue Hour").getView();
		topic.findViewById(R.id.topic_detail_list_header_img_play).performClick(); // the parts in a row
		// The header play button queues the songs of all parts in order: five songs, from "Open
		// Road" at index 0 to "Blue Hour" at index 4.
		assertTrue(Host.waitFor(() -> Playlist2.size() == 5, 20000));
		assertEquals("Open Road", ((Music) Playlist2.getItem(0)).mTitle);
		assertEquals("Blue Hour", ((Music) Playlist2.getItem(4)).mTitle);

		View row = find(topic, "Aurora"); // the first song of the second part
		// find returns the view holding the text. Its parents are climbed until the row layout id,
		// so the click reaches the row itself.
		while (row.getId() != R.id.common_topic_list_item_layout) {
			row = (View) row.getParent();
		}
		row.performClick();
		// Aurora opens the second part, so the first part holds positions 0 to 2 and playing from
		// Aurora puts the current position at 3.
		assertTrue(Host.waitFor(() -> Playlist2.getCurrentPosition() == 3, 20000));
		assertEquals("Aurora", ((Music) Playlist2.getCurrentItem()).mTitle);
	}

	@Test
	public void unknownTopicShowsTheFailureView() {
		FrameworkActivity activity = OnlinePages.open(R.id.framework_level_switch_recommend);
		RecommendFragment recommend = page(activity, RecommendFragment.class, "New album: Morning Roads");
		UIIntentEntry entry = new UIIntentEntry();
		entry.setDataType(3);
		// Key "99" matches no topic here, so loading the detail fails.
		entry.setDataKey("99");
		recommend.onIntentRedirect(entry); // as the gallery sends a topic
		TopicDetailFragment topic = page(activity, TopicDetailFragment.class);
		// The page's isShowNetworkFail is used as the wait condition.
		assertTrue(Host.waitFor(topic::isShowNetworkFail, 20000));
		// When loading fails the music list stays hidden.
		assertEquals(View.GONE, topic.getView().findViewById(R.id.common_detail_list_music_list).getVisibility());
	}
}
