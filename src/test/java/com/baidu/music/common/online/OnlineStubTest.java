/*
 * Tests RecommendController against OnlineStubServer. Each request goes through load, which makes
 * a fresh controller and Listener, sends one request, and pumps the main looper until the matching
 * done flag is set. startServer runs once for the class and keeps the server's base address in
 * sBase, and pointAtServer makes sure WebConfig.URL_PRE starts with that address before every
 * test. Successful answers are checked field by field against the server's catalog. An error
 * answer must give a model that BaseObject.isAvailable rejects.
 */
package com.baidu.music.common.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.FocusItem;
import com.baidu.music.common.model.FocusList;
import com.baidu.music.common.model.PlaylistList;
import com.baidu.music.common.model.TagList;
import com.baidu.music.pad.uifragments.level1.recommend.RecommendController;
import com.baidu.music.pad.widget.ComboGalleryHelper;
import com.baidu.music.stub.OnlineStubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommend page's controller fetches through OnlineDataHelper from the stand-in web API
 * (stubs/server): an answer is parsed into the app's models, an error code takes the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineStubTest {

	/**
	 * The path part of URL_PRE, which is kept when its host part is replaced.
	 */
	private static final String API_PATH = "/v1/restserver/ting?";

	/**
	 * Base address returned by OnlineStubServer.start; every expected URL in the assertions is
	 * built from it.
	 */
	private static String sBase;

	@BeforeClass
	public static void startServer() throws Exception {
		sBase = OnlineStubServer.start(); // also sets -Dmusicpad.server for WebConfig
	}

	@Before
	public void pointAtServer() {
		// WebConfig reads the property once (it needs the app, so not before this); if an earlier
		// test loaded it, point its URL_PRE here
		if (!WebConfig.URL_PRE.startsWith(sBase)) {
			// Everything in URL_PRE from API_PATH onward is kept, and whatever came before it is
			// replaced by sBase. This assumes URL_PRE contains API_PATH.
			WebConfig.URL_PRE = sBase + WebConfig.URL_PRE.substring(WebConfig.URL_PRE.indexOf(API_PATH));
		}
	}

	@AfterClass
	public static void stopServer() {
		// The server is stopped once, after all tests of the class have run.
		OnlineStubServer.stop();
	}

	@Test
	public void focusAndAlbumAnswersParseIntoModels() {
		Listener listener = load(controller -> controller.getFocusList(false), l -> l.focusDone);
		FocusList focus = listener.focus;
		assertTrue(BaseObject.isAvailable(focus));
		assertEquals(4, focus.size()); // the catalog's four focus items, limit=4
		// The expected type and code for each focus item, in the order the list returns them.
		int[] types = { 2, 6, 16, 3 };
		String[] codes = { "21", sBase + "/event/7", "31", "41" }; // a web item's code is its page's address
		for (int i = 0; i < 4; i++) {
			FocusItem item = focus.getItems().get(i);
			assertEquals(types[i], item.mType);
			assertEquals(codes[i], item.mCode);
			assertTrue(item.mImageUrl.startsWith(sBase + "/img/"));
		}
		assertEquals("New album: Morning Roads", focus.getItems().get(0).mDescription);
		assertEquals(4, ComboGalleryHelper.convert(focus).size()); // what the gallery shows

		// A second, separate load, so the album's done flag is not affected by the focus request.
		Album album = load(controller -> controller.getAlbum("22"), l -> l.albumDone).album;
		assertTrue(BaseObject.isAvailable(album));
		assertEquals("22", album.mId);
		assertEquals("Blue Hours", album.mTitle);
		assertEquals("Dana Rose", album.mArtist);
		assertEquals(2, album.getItems().size());
		assertEquals("Paper Moon", album.getItems().get(0).mTitle);
		assertEquals(sBase + "/lrc/1003.lrc", album.getItems().get(0).mLrcLink);
	}

	@Test
	public void errorCodeTakesTheErrorPath() {
		Album album = load(controller -> controller.getAlbum("999"), l -> l.albumDone).album;
		assertNotNull(album);
		assertEquals(22001, album.getErrorCode()); // the stand-in's "no result"
		assertFalse(BaseObject.isAvailable(album)); // the album screen shows its failure view on this
		assertEquals("", album.mTitle);
	}

	/**
	 * Request and Done let load take lambdas: one sends the request, the other reports whether its
	 * callback has arrived.
	 */
	private interface Request {
		void send(RecommendController controller);
	}

	private interface Done {
		boolean isDone(Listener listener);
	}

	/** Sends one request and runs the main looper until its callback has come (10 s at most). */
	private static Listener load(Request request, Done done) {
		// A new controller and listener on every call, so flags left over from an earlier load can
		// never end this wait early.
		RecommendController controller = new RecommendController();
		Listener listener = new Listener();
		controller.setControllerListener(listener);
		request.send(controller);
		long end = System.currentTimeMillis() + 10000;
		// Each pass idles the main looper so any callback posted to it runs, then sleeps 20 ms so
		// the app's threads can progress. The deadline is measured in wall-clock time.
		while (!done.isDone(listener) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt is turned into a test failure rather than ignored.
				throw new AssertionError(e);
			}
		}
		// The final check after the loop gives the timeout message when no callback came.
		assertTrue("no answer in 10 s", done.isDone(listener));
		return listener;
	}

	/**
	 * Only the focus and album callbacks are recorded. The done flags are kept apart from the
	 * values, so even a null answer ends the wait.
	 */
	private static class Listener implements RecommendController.RecommendListener {
		FocusList focus;
		boolean focusDone;
		Album album;
		boolean albumDone;

		@Override
		public void onGetFocusList(FocusList focusList) {
			focus = focusList;
			focusDone = true;
		}

		@Override
		public void onGetAlbum(Album item) {
			album = item;
			albumDone = true;
		}

		@Override
		public void onGetNewAlbumList(AlbumList albumList) {
		}

		@Override
		public void onGetHotArtistList(ArtistList artistList) {
		}

		@Override
		public void onGetHotCategoryList(TagList tagList) {
		}

		@Override
		public void onGetHotPlayList(PlaylistList playlistList) {
		}
	}
}
