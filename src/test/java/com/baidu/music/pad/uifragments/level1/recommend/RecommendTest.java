/*
 * Exercises the recommend tab: its focus gallery and its new-album, hot-playlist and hot-artist
 * grids as served by the host server, and the pages that clicks and intents open. A test opens the
 * tab, clicks, and waits for a detail fragment by its texts. back() then returns to the tab and
 * waits for it again, so the next click hits a shown page. The gallery is moved on by advancing
 * the main looper's clock. The failure test feeds null results straight into the fragment's
 * callbacks.
 */
package com.baidu.music.pad.uifragments.level1.recommend;

import static com.baidu.music.pad.OnlinePages.page;
import static com.baidu.music.pad.OnlinePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.pad.Host;
import com.baidu.music.pad.OnlinePages;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.uifragments.level2.playlist.PlaylistDetailFragment;
import com.baidu.music.pad.uifragments.level3.albumdetail.AlbumDetailFragment;
import com.baidu.music.pad.uifragments.level3.artistdetail.ArtistDetailFragment;
import com.baidu.music.uiaction.UIIntentEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The recommend tab, its four blocks from the web stand-in, and where their clicks lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class RecommendTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/**
	 * Set by openRecommend and used by back; every test opens the tab first.
	 */
	private static FrameworkActivity activity;

	private static View openRecommend() {
		activity = OnlinePages.open(R.id.framework_level_switch_recommend);
		return page(activity, RecommendFragment.class, "Morning Roads", "Road Trip", "Alpha Lane").getView();
	}

	private static View cell(View root, int gridId, int index) {
		// Each block wraps a grid_layout, whose cells are indexed from 0.
		return ((ViewGroup) root.findViewById(gridId).findViewById(R.id.grid_layout)).getChildAt(index);
	}

	private static void back() {
		activity.onBackPressed();
		// Waiting for the tab to show again keeps the next click off the closing detail.
		page(activity, RecommendFragment.class);
	}

	@Test
	public void blocksShowTheCatalogAndCoversOpenTheirDetails() {
		View root = openRecommend();
		assertEquals("New album: Morning Roads", text(root, R.id.txt_title)); // first focus item
		// new albums newest first, in 12 cells; hot playlists by listens; hot artists by popularity
		assertEquals("Second Wind", text(cell(root, R.id.recommend_combo_grid_new_album, 5), R.id.txt_album_name));
		// Only six albums fill cells, so cell 6 stays blank.
		assertEquals("", text(cell(root, R.id.recommend_combo_grid_new_album, 6), R.id.txt_album_name));
		assertEquals("Morning Commute", text(cell(root, R.id.recommend_combo_grid_playlist, 1), R.id.txt_album_name));
		assertEquals("Pop,Happy", text(cell(root, R.id.recommend_combo_grid_playlist, 1), R.id.txt_artist_name));
		assertEquals("Echo Park", text(cell(root, R.id.recommend_combo_grid_hot_artist, 2), R.id.txt_album_name));

		View cover = cell(root, R.id.recommend_combo_grid_new_album, 1).findViewById(R.id.img_album_item_cover);
		View picture = cell(root, R.id.recommend_combo_grid_new_album, 1).findViewById(R.id.img_album_item);
		// The cover overlay must match the picture's size; otherwise taps on part of the picture
		// would miss it.
		assertTrue(cover.getWidth() > 0); // the tap target covers the picture
		assertEquals(picture.getWidth(), cover.getWidth());
		assertEquals(picture.getHeight(), cover.getHeight());
		cover.performClick();
		page(activity, AlbumDetailFragment.class, "Blue Hours", "Paper Moon", "Blue Hour");
		// The album detail opens at level 1, one above the tab's level 0.
		assertEquals(1, LevelController.getInstance().getTopLevel());
		back();
		cell(root, R.id.recommend_combo_grid_hot_artist, 2).findViewById(R.id.img_album_item_cover).performClick();
		page(activity, ArtistDetailFragment.class, "Echo Park", "City of Glass", "Neon Rain");
		back();
		cell(root, R.id.recommend_combo_grid_playlist, 0).findViewById(R.id.img_album_item_cover).performClick();
		page(activity, PlaylistDetailFragment.class, "Road Trip", "Windows down.", "Seven Steps");
	}

	/** The gallery turns every 5 s, stands still while a deeper level is open, and opens its item. */
	@Test
	public void galleryTurnsPausesUnderADeeperLevelAndOpensAFocusPlaylist() {
		View root = openRecommend();
		// One turn moves the gallery to the second focus item.
		turnGalleryClock();
		assertEquals("Event: Open Air Week", text(root, R.id.txt_title));
		cell(root, R.id.recommend_combo_grid_new_album, 0).findViewById(R.id.img_album_item_cover).performClick();
		page(activity, AlbumDetailFragment.class, "Morning Roads");
		// While the album detail is open, another turn leaves the title unchanged.
		turnGalleryClock();
		assertEquals("Event: Open Air Week", text(root, R.id.txt_title));
		back();
		// Back on the tab, the next turn moves on to the third item.
		turnGalleryClock();
		assertEquals("Playlist: Morning Commute", text(root, R.id.txt_title));

		root.findViewById(R.id.txt_title).performClick(); // the focus item sends only the list's id
		page(activity, PlaylistDetailFragment.class, "Morning Commute", "Bright songs for the way to work.", "Open Road");
	}

	@Test
	public void categoryOpensNothing() {
		openRecommend();
		RecommendFragment recommend = page(activity, RecommendFragment.class);
		UIIntentEntry category = new UIIntentEntry();
		// Data type 7 with key Pop is a category; after half a second the top level is still 0, so
		// no page opened.
		category.setDataType(7);
		category.setDataKey("Pop");
		recommend.onIntentRedirect(category);
		Host.idle(500);
		assertEquals(0, LevelController.getInstance().getTopLevel());
	}

	/** Two of the three flagged blocks failing keeps the loading view; the third shows the failure. */
	@Test
	public void failureViewOnlyWhenFocusAlbumsAndArtistsAllFail() {
		openRecommend();
		RecommendFragment recommend = page(activity, RecommendFragment.class);
		// A null result counts as a failed load; the failure view needs the focus, album and
		// artist loads all failed, and it then replaces the loading view.
		recommend.onGetHotPlayList(null); // playlists and categories never count
		recommend.onGetNewAlbumList(null);
		recommend.onGetHotArtistList(null);
		assertFalse(recommend.isShowNetworkFail());
		recommend.onGetFocusList(null);
		assertTrue(recommend.isShowNetworkFail());
		assertFalse(recommend.isShowLoading());
	}

	/** Runs the main looper's clock on by more than the gallery's 5 s turn. */
	private static void turnGalleryClock() {
		// 6 s covers one 5 s turn but not two; Host.idle(300) then gives the turn's follow-up work
		// time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		Host.idle(300);
	}
}
