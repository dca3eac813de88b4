/*
 * Checks the full-screen player view and the lyric sources underneath it. The first test opens the
 * view from the minibar over a three-song queue and checks title, artist, the online lyric (also
 * saved as a file), the cover flow, a fling to the next song, and the close button. The other
 * tests call the pieces directly: LyricLoader with a local .lrc file, an unknown song and a
 * path-escaping title; PlayerViewController filling in a local song's id and links;
 * LyricOnlineController's link rules; and LyricView turning vertical drags into seek times.
 * External storage is marked mounted before each test so the lyric folder can be read and written.
 */
package com.baidu.music.pad.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.model.LyricData;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.scan.LocalMusic;
import com.baidu.music.pad.playview.lyric.LyricLoader;
import com.baidu.music.pad.playview.lyric.LyricOnlineController;
import com.baidu.music.stub.OnlineStubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The player view (cover flow, title, lyric) and the lyric sources it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PlayViewTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Before
	public void sdcard() {
		// Runs before every test, because the lyric folder under getTingLyricPath lives on
		// external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Fills only id, title and artist; local songs get their file path set separately. It has
	 * package access so other tests in this package can build songs the same way.
	 */
	static Music song(String id, String title, String artist) {
		Music music = new Music();
		music.mId = id;
		music.mTitle = title;
		music.mArtist = artist;
		return music;
	}

	private static Metadata meta(String title, String artist, String lyricUrl) {
		Metadata metadata = new Metadata();
		metadata.setMusicTitle(title);
		metadata.setArtistName(artist);
		metadata.setLyricUrl(lyricUrl);
		return metadata;
	}

	/** Runs the program's lyric loader and returns what it delivers. */
	private static LyricData load(Metadata metadata) {
		// A one-element array lets the lambda store the delivered lyric, since a captured local
		// must be effectively final.
		LyricData[] got = new LyricData[1];
		new LyricLoader(RuntimeEnvironment.getApplication()).startLyricGetter(metadata, lyric -> got[0] = lyric);
		// Fails the test if nothing arrives within 10 s, so load never returns null to its
		// callers.
		assertTrue("lyric delivered", Host.waitFor(() -> got[0] != null, 10000));
		return got[0];
	}

	private static void fling(View view, float fromX, float toX) {
		// One gesture: down, a move to the midpoint 20 ms later, and up at 40 ms, all at y = 300.
		// From 900 to 500 the move lands at x = 700, covering 400 px in 40 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void playViewShowsCoversTitleAndOnlineLyricAndFlingPlaysNext() throws Exception {
		// Resets the singletons and empties the queue before the activity is built, so this test
		// does not see state left by earlier tests.
		LocalMusic.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		List<Music> list = new ArrayList<Music>();
		list.add(song("1001", "Open Road", "Alpha Lane"));
		list.add(song("1003", "Paper Moon", "Dana Rose"));
		list.add(song("1005", "City of Glass", "Echo Park"));
		AudioPlayHelper.playMusicList(0, list);
		assertTrue(Host.waitFor(() -> Playlist2.size() == 3, 15000));

		// Touching the minibar's title area opens the player view. The view is looked up by
		// polling and is null if it does not appear within 5 s.
		activity.findViewById(R.id.minibar_layout_music_title).performClick();
		PlayerView view = Host.waitFor(() -> (PlayerView) activity.findViewById(R.id.playview_container), 5000);
		assertNotNull(view);
		assertTrue(Host.waitFor(view::isShowing, 15000));
		TextView title = view.findViewById(R.id.playview_music_name);
		assertEquals("Open Road", title.getText().toString());
		assertEquals("Alpha Lane", ((TextView) view.findViewById(R.id.playview_artist_name)).getText().toString());

		// the lyric comes from the server's link and is kept in the lyric folder
		LyricView lyric = view.findViewById(R.id.playview_lyric);
		// The online lyric for the first song has five sentences; sentence 1 carries the text
		// checked next.
		assertTrue(Host.waitFor(() -> lyric.getLyricDecoder().getSentences().size() == 5, 10000));
		assertEquals("The road is open wide", lyric.getLyricDecoder().getSentences().get(1).mText);
		// The downloaded lyric is saved as "title-artist.lrc" in the lyric folder.
		assertTrue(new File(EnvironmentUtilities.getTingLyricPath(), "Open Road-Alpha Lane.lrc").isFile());

		// the current song is the big cover, the next ones follow; covers are fetched from the server
		CoverFlowView flow = view.findViewById(R.id.playview_coverflow);
		// The cover flow fills up to MAX_ITEM_COUNT items. Child 0 is the current song and child 1
		// the next one in the queue.
		assertTrue(Host.waitFor(() -> flow.getChildCount() == CoverFlowView.MAX_ITEM_COUNT, 15000));
		CoverFlowItem big = (CoverFlowItem) flow.getChildAt(0);
		// A cover 500 px wide means the fetched picture has replaced the initial one. coverWidth
		// reports 0 while no drawable is set.
		assertTrue(Host.waitFor(() -> big.mPlayable != null && coverWidth(big) == 500, 10000));
		assertEquals("Open Road", big.mPlayable.getMetadata().getMusicTitle());
		assertEquals("Paper Moon", ((CoverFlowItem) flow.getChildAt(1)).mPlayable.getMetadata().getMusicTitle());

		// a fling to the left plays the next song and the view follows it
		fling(flow, 900, 500);
		assertTrue(Host.waitFor(() -> Playlist2.getCurrentPosition() == 1, 15000));
		assertTrue(Host.waitFor(() -> "Paper Moon".equals(title.getText().toString()), 15000));

		// the close button slides the view away
		view.findViewById(R.id.playview_close).performClick();
		// The wait holds until the view is no longer shown, allowing time for the slide-out.
		assertTrue(Host.waitFor(() -> !view.isShown(), 15000));
	}

	private static int coverWidth(CoverFlowItem item) {
		Drawable drawable = item.getImageView().getDrawable();
		// An item with no drawable yet counts as width 0, so the poll above keeps waiting instead
		// of failing.
		return drawable == null ? 0 : drawable.getIntrinsicWidth();
	}

	@Test
	public void localLrcComesFirstAndNoLyricOrUnsafeNameGivesNone() throws Exception {
		// Uses the same "title-artist.lrc" naming the loader writes. The song has an empty link,
		// so the only source is this file.
		File local = new File(EnvironmentUtilities.getTingLyricPath(), "Neon Rain-Echo Park.lrc");
		FileOutputStream out = new FileOutputStream(local);
		out.write("[ti:Neon Rain]\n[00:01.50]a line of my own\n".getBytes("UTF-8"));
		out.close();
		LyricData mine = load(meta("Neon Rain", "Echo Park", ""));
		assertTrue(mine.isInitDone());
		assertEquals(1, mine.getSentences().size());
		// "[00:01.50]" is 1 s plus 50 hundredths, which gives 1500 ms.
		assertEquals(1500, mine.getSentences().get(0).mTime);

		// neither a file nor the server knows the song
		assertFalse(load(meta("No Such Song", "Nobody", "")).isInitDone());

		// a title that climbs out of the lyric folder is not written, even with a good link
		String link = OnlineStubServer.getBaseUrl() + "/lrc/1001.lrc";
		// Saving a file named after this title would land two folders above the lyric folder. The
		// load must deliver nothing usable, and no file may appear at that spot.
		assertFalse(load(meta("../../escape", "x", link)).isInitDone());
		assertFalse(new File(new File(EnvironmentUtilities.getTingLyricPath()).getParentFile().getParentFile(),
				"escape-x.lrc").exists());
	}

	@Test
	public void aLocalSongGetsItsPictureAndLyricLinkByTitleAndArtist() {
		// The local song has no id. preparePlayable looks it up by title and artist and fills in
		// the id, the lyric link and the picture URL from the stub server.
		Music local = song(null, "晴天的歌", "晴天乐队");
		local.mFilePath = "/sdcard/qing.mp3";
		PlayerViewController.getInstance().preparePlayable(local);
		assertEquals("1007", local.mId);
		assertEquals(OnlineStubServer.getBaseUrl() + "/lrc/1007.lrc", local.mLrcLink);
		assertEquals(OnlineStubServer.getBaseUrl() + "/img/album_24_500.png", local.getMetadata().getPlacardUrl());

		Music unknown = song(null, "No Such Song", "Nobody");
		unknown.mFilePath = "/sdcard/none.mp3";
		// When the lookup finds nothing, the id and lyric link stay null.
		PlayerViewController.getInstance().preparePlayable(unknown);
		assertNull(unknown.mLrcLink);
		assertNull(unknown.mId);
	}

	@Test
	public void lyricLinkRules() {
		// A full http link ending in .lrc is returned unchanged.
		assertEquals("http://h/a.lrc", LyricOnlineController.getLyricUrl("t", "a", "http://h/a.lrc"));
		// A bare path is placed on the code's lyric host, so only the scheme and the tail of the
		// result are checked.
		String onHost = LyricOnlineController.getLyricUrl("t", "a", "/data/a.lrc"); // a path goes on the code's lyric host
		assertTrue(onHost.startsWith("http://") && onHost.endsWith(".com/data/a.lrc"));
		// A link that does not end in .lrc gives an empty string instead of null.
		assertEquals("", LyricOnlineController.getLyricUrl("t", "a", "http://h/a.txt"));
		// with no link of its own, the song's lyric link is looked up by title and artist
		assertEquals(OnlineStubServer.getBaseUrl() + "/lrc/1005.lrc",
				LyricOnlineController.getLyricUrl("City of Glass", "Echo Park", null));
	}

	@Test
	public void draggingTheLyricSeeksToTheLineUnderTheMiddle() throws Exception {
		File file = new File(EnvironmentUtilities.getTingLyricPath(), "drag.lrc");
		FileOutputStream out = new FileOutputStream(file);
		// Three lines at 0, 4000 and 8000 ms.
		out.write("[00:00.00]one\n[00:04.00]two\n[00:08.00]three\n".getBytes("UTF-8"));
		out.close();
		LyricData data = new LyricData();
		data.init(file);
		LyricView view = new LyricView(RuntimeEnvironment.getApplication());
		// The view is measured and laid out at 400×600 by hand because it is not attached to a
		// window; drag handling needs a real height.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 600);
		view.getLyricDecoder().setInfo(data);
		view.updateLyric(LyricView.STATE_SHOW);
		// findIndex picks the last line starting at or before the time: 4000 ≤ 5000 < 8000 gives
		// index 1. A time before every line gives -1.
		assertEquals(1, view.getLyricDecoder().findIndex(5000));
		assertEquals(-1, view.getLyricDecoder().findIndex(-1));

		List<Integer> seeks = new ArrayList<Integer>();
		// Only onMoveEnd records anything; its argument is the time of the line that ends under
		// the middle.
		view.setOnMoveListener(new LyricView.OnMoveListener() {
			@Override
			public void onMoveStart() {
			}

			@Override
			public void onMoving() {
			}

			@Override
			public void onMoveEnd(int toTime) {
				seeks.add(toTime);
			}
		});
		// A 1000 px upward drag overshoots the last line and is clamped to it (8000). The next
		// drag, downward, clamps to the first line (0).
		drag(view, 500, -500); // up past the end: the last line
		drag(view, 100, 900); // down past the start: the first line
		// A 2 px move stays within the touch slop, so onMoveEnd is not called and the list keeps
		// only two entries.
		drag(view, 300, 302); // a touch within the slop is no drag
		assertEquals(2, seeks.size());
		assertEquals(8000, (int) seeks.get(0));
		assertEquals(0, (int) seeks.get(1));
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// All three events share x = 200, the horizontal middle of the 400 px view, so only the
		// vertical distance matters.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, toY, 0));
	}
}
