/*
 * Checks the online playlist tab. The hot-tag row and the More panel filter the grid, a playlist's
 * detail plays all its songs, and favouring a playlist works only for a signed-in account. Each
 * test opens the tab through OnlinePages and keeps the activity in a static field, so openDetail
 * can wait for the detail fragment on that same activity. Network results are polled with
 * Host.waitFor. An @After hook signs out, so a login in one test never carries into the next.
 */
package com.baidu.music.pad.uifragments.level1.playlist;

import static com.baidu.music.pad.OnlinePages.find;
import static com.baidu.music.pad.OnlinePages.page;
import static com.baidu.music.pad.OnlinePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.OnlinePages;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.baidu.music.pad.uifragments.level2.playlist.PlaylistDetailFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The playlist tab (hot tags, the tag panel, the grid), a playlist's detail and favouring it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PlaylistTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
		System.setProperty("sapi.accounts", "t5fan:secret12"); // read when the sign-in stand-in starts
	}

	@After
	public void signOut() {
		// Runs after every test, whether or not that test signed in.
		AccountManager.getInstance().logoutAccount();
	}

	/**
	 * Shared by openPlaylists and openDetail; each test sets it by opening the tab first.
	 */
	private static FrameworkActivity activity;

	private static View openPlaylists() {
		activity = OnlinePages.open(R.id.framework_level_switch_playlist);
		// page returns only once the fragment shows all four titles, so the grid is loaded before
		// any assertion.
		return page(activity, PlaylistFragment.class, "Pop", "Night", "Morning Commute", "Late Focus").getView();
	}

	/** Opens the detail of the playlist whose card shows this title. */
	private static View openDetail(View tab, String title, String... texts) {
		((View) find(tab, title).getParent()).findViewById(R.id.playlist_display_cover).performClick();
		// The cover, not the title, opens the detail; texts are the strings the detail must show
		// before its view is returned.
		return page(activity, PlaylistDetailFragment.class, texts).getView();
	}

	@Test
	public void hotTagFiltersAndSignedInUserFavoursAPlaylist() {
		View tab = openPlaylists();
		assertEquals("全部", text(tab, R.id.playlist_tag_title));
		assertEquals("Quiet", text(tab, R.id.playlist_tag_b)); // hot tags, the most used first
		// Choosing the second hot tag reloads the grid; Morning Commute disappearing marks the
		// reload, after which two playlists remain and the title shows the tag.
		tab.findViewById(R.id.playlist_tag_b).performClick();
		assertTrue(Host.waitFor(() -> find(tab, "Morning Commute") == null, 20000));
		assertEquals("Quiet", text(tab, R.id.playlist_tag_title));
		assertEquals(2, ((GridView) tab.findViewById(R.id.playlist_gridview)).getAdapter().getCount());

		View detail = openDetail(tab, "Rainy Night", "Slow songs for wet evenings.", "Quiet,Night", "Falling Slow");
		detail.findViewById(R.id.listview_header_action2).performClick(); // play all
		// Play all queues the list's four songs in order, so the fourth queued item must be
		// Aurora.
		assertTrue(Host.waitFor(() -> Playlist2.size() == 4 && "Aurora".equals(((Music) Playlist2.getItem(3)).mTitle), 20000));

		OnlinePages.login("t5fan", "secret12");
		View favourite = detail.findViewById(R.id.listview_header_action1);
		favourite.performClick();
		// Favouring is asynchronous: the button turns activated once the request succeeds, and the
		// controller then holds a positive favourite id for id 32.
		assertTrue(Host.waitFor(favourite::isActivated, 20000));
		assertTrue(FavoriteController.getPlaylistFavedListId(activity, 32) > 0);
	}

	@Test
	public void signedOutFavourShowsTheLoginTip() {
		View detail = openDetail(openPlaylists(), "Late Focus", "Calm songs to work late.", "Kaze no Uta");
		View favourite = detail.findViewById(R.id.listview_header_action1);
		favourite.performClick();
		// While signed out, the click opens the login window instead of favouring.
		assertTrue(LoginWindow.getInstance_2().getWindow().isShowing());
		// Idling half a second lets any late callback land; the button stays inactive and -1 means
		// no favourite record for id 35.
		Host.idle(500);
		assertFalse(favourite.isActivated());
		assertEquals(-1, FavoriteController.getPlaylistFavedListId(activity, 35));
	}

	/** "More" opens the other tags (not the hot ones); one of them filters the grid. */
	@Test
	public void tagPanelHoldsTheOtherTags() {
		View tab = openPlaylists();
		tab.findViewById(R.id.playlist_tag_more).performClick();
		View panel = tab.findViewById(R.id.playlist_tags);
		assertTrue(Host.waitFor(() -> find(panel, "Study") != null, 20000));
		// The panel holds only the three tags outside the hot row, so Pop, a hot tag, is absent.
		assertEquals(3, ((GridView) panel).getAdapter().getCount()); // Rock, Chinese, Study
		assertNull(find(panel, "Pop"));
		GridView tags = (GridView) panel;
		// Clicking the first panel tag filters the grid and puts that tag in the title.
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		assertTrue(Host.waitFor(() -> find(tab, "Morning Commute") == null && find(tab, "Road Trip") != null, 20000));
		assertEquals("Rock", text(tab, R.id.playlist_tag_title));
	}
}
