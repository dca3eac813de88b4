/*
 * Robolectric tests that drive the minibar of a landscape FrameworkActivity against the local
 * server, which is started once per class. setUp binds the song fixtures, sets the play mode to
 * LOOP, registers a Songs.Listener whose starts and position fields the waits poll, and builds the
 * activity. Each test starts a queue through AudioPlayHelper, or clears it, and then polls the
 * views with Host.waitFor, because playback and view updates arrive asynchronously. The time, view
 * and text helpers turn the listener's position and the bar's text views into strings the asserts
 * compare.
 */
package com.baidu.music.pad.minibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.music.audio.Songs;
import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.PlayMode2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.database.FavoritesDB;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LeftFloatWindow;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The minibar under every screen: the song, its progress, the controls, the queue, the heart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MiniBarTest {

	/**
	 * Added to AudioPlayController in setUp and removed in tearDown, so listeners do not pile up
	 * from one test to the next.
	 */
	private final Songs.Listener mListener = new Songs.Listener();
	private FrameworkActivity mActivity;

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@Before
	public void setUp() {
		Songs.bind();
		// Starting from LOOP fixes what one click on the play-mode button gives: the first test
		// expects SINGLE.
		PlayMode2.setPlayMode(PlayMode2.LOOP);
		AudioPlayController.addListener(mListener);
		mActivity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AudioPlayController.removeListener(mListener);
	}

	@Test
	public void minibarShowsTheSongAndDrivesPlayback() throws Exception {
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.local("a", 9600), Songs.local("b", 9600)));
		// Waits for the first title, a reported start and at least 500 ms played, so the
		// current-time text has moved past zero before it is compared.
		assertTrue(Host.waitFor(() -> "a".equals(text(R.id.minibar_txt_music_title)) && mListener.starts > 0
				&& mListener.position >= 500, 15000));
		// The bar's current-time text must match the listener's position, rounded the way time()
		// rounds it.
		assertEquals(time(mListener.position), text(R.id.minibar_txt_progress_current));
		assertEquals("Singer a", text(R.id.minibar_txt_artist));
		// A 9600 ms song rounds to ten seconds: (9600 + 500) / 1000 = 10, written as ' / 0:10'.
		assertEquals(" / 0:10", text(R.id.minibar_txt_progress_max));
		SeekBar progress = (SeekBar) view(R.id.mini_bar_seek_bar_progress);
		// The seek bar counts in milliseconds, so its max equals the song length.
		assertEquals(9600, progress.getMax());
		assertEquals("a local song is all there", 9600, progress.getSecondaryProgress());
		// The heart stays hidden for a local song; the second test shows it for an online one.
		assertEquals(View.INVISIBLE, view(R.id.minibar_bt_favorite).getVisibility());

		View play = view(R.id.minibar_bt_play);
		// Activated means playing: a click pauses and the next click resumes.
		assertTrue(play.isActivated());
		play.performClick();
		assertTrue(Host.waitFor(() -> !play.isActivated() && AudioPlayController.isPaused(), 15000));
		play.performClick();
		assertTrue(Host.waitFor(() -> play.isActivated(), 15000));
		view(R.id.minibar_bt_next).performClick();
		assertTrue(Host.waitFor(() -> "b".equals(text(R.id.minibar_txt_music_title)), 15000));
		view(R.id.minibar_bt_prev).performClick();
		assertTrue(Host.waitFor(() -> "a".equals(text(R.id.minibar_txt_music_title)), 15000));

		// dragging the progress thumb seeks
		MiniBarFragment bar = (MiniBarFragment) mActivity.getFragmentManager().findFragmentById(R.id.layout_minibar);
		// Calls the fragment's own seek bar callbacks around setProgress, as a drag of the thumb
		// would, so the seek is issued when tracking stops.
		bar.onStartTrackingTouch(progress);
		progress.setProgress(6000);
		bar.onStopTrackingTouch(progress);
		// The position must reach 6000 and still be below the 9600 ms end, so the seek took effect
		// before the song ran out.
		assertTrue(Host.waitFor(() -> mListener.position >= 6000 && mListener.position < 9600, 15000));
		assertEquals(time(mListener.position), text(R.id.minibar_txt_progress_current));

		// the queue: every song, the playing one marked; a touch plays it
		View queueButton = view(R.id.minibar_bt_playlist);
		queueButton.performClick();
		assertTrue(queueButton.isActivated());
		ListView queue = (ListView) view(R.id.play_list);
		// After next and then prev, the queue holds two rows and 'a' is playing.
		assertTrue(Host.waitFor(() -> queue.getChildCount() == 2, 15000));
		TextView first = (TextView) queue.getChildAt(0).findViewById(R.id.playlist_txt_music_title);
		TextView second = (TextView) queue.getChildAt(1).findViewById(R.id.playlist_txt_music_title);
		assertEquals("b", second.getText().toString());
		int highlight = mActivity.getResources().getColor(R.color.playlist_item_highlight_text_color);
		// Row 0 ('a', now playing) has the highlight colour and row 1 does not.
		assertEquals(highlight, first.getCurrentTextColor());
		assertFalse(highlight == second.getCurrentTextColor());
		queue.getChildAt(1).performClick();
		// Touching row 1 plays 'b' and moves the highlight to that row.
		assertTrue(Host.waitFor(() -> "b".equals(text(R.id.minibar_txt_music_title))
				&& highlight == ((TextView) queue.getChildAt(1).findViewById(R.id.playlist_txt_music_title))
						.getCurrentTextColor(), 15000));
		// A second click on the queue button closes the list.
		queueButton.performClick();
		assertEquals(View.GONE, view(R.id.mini_bar_play_list_view).getVisibility());

		// the play mode button: the next mode, told and drawn
		ImageButton mode = (ImageButton) view(R.id.minibar_bt_playmode);
		mode.performClick();
		// From LOOP, one click selects SINGLE, announces it in a toast and swaps the button's
		// drawable to the single-mode selector.
		assertEquals(PlayMode2.SINGLE, PlayMode2.getPlayMode());
		assertEquals(mActivity.getString(R.string.play_mode_repeate_one), Songs.lastToast());
		assertEquals(R.drawable.mini_bar_bt_playmode_single_selector, shadowOf(mode.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void heartShowsForOnlineSongsWithTheirFavouriteState() throws Exception {
		// Song 1003 comes from the server as 'Paper Moon'. An online song shows both the heart and
		// the download button, and the wait is longer because its details are fetched.
		AudioPlayHelper.playMusicList(0, Songs.list(Songs.online("1003")));
		View heart = view(R.id.minibar_bt_favorite);
		assertTrue(Host.waitFor(() -> "Paper Moon".equals(text(R.id.minibar_txt_music_title))
				&& heart.getVisibility() == View.VISIBLE, 20000));
		assertEquals(View.VISIBLE, view(R.id.minibar_bt_download).getVisibility());
		assertFalse(heart.isSelected());

		// kept as a favourite on this device: the heart fills
		ContentValues values = new ContentValues();
		// A favourites row for song 1003 with the local favourite type; the heart fills from this
		// row without any click.
		values.put(FavoritesDB.FavoritesMusicColumns.SONG_ID, 1003);
		values.put(FavoritesDB.FavoritesMusicColumns.TITLE, "Paper Moon");
		values.put(FavoritesDB.FavoritesMusicColumns.FAV_TYPE, FavoriteController.FAV_TYPE_LOCAL);
		values.put(FavoritesDB.FavoritesMusicColumns.HAVE_HIGH, 0);
		mActivity.getContentResolver().insert(FavoritesDB.FavoritesMusicColumns.getContentUri(), values);
		assertTrue(Host.waitFor(heart::isSelected, 15000));

		// signed out, a touch on the heart asks to sign in, and the tip opens the sign-in panel
		heart.performClick();
		LoginWindow tip = LoginWindow.getInstance_2();
		assertTrue(Host.waitFor(() -> tip.getWindow() != null && tip.getWindow().isShowing(), 15000));
		tip.getContentView().findViewById(R.id.login_goin).performClick();
		LeftFloatWindow login = (LeftFloatWindow) view(R.id.left_float_window);
		assertTrue(Host.waitFor(login::isShowing, 15000));
	}

	@Test
	public void emptyQueueShowsTheSlogan() {
		// Clearing the queue resets the bar to the app slogan and sets both times to zero.
		Playlist2.clear();
		assertTrue(Host.waitFor(() -> mActivity.getString(R.string.app_slogan).equals(text(R.id.minibar_txt_music_title)), 15000));
		assertEquals(mActivity.getString(R.string.app_slogan_text), text(R.id.minibar_txt_artist));
		assertEquals("0:00", text(R.id.minibar_txt_progress_current));
		assertEquals(" / 0:00", text(R.id.minibar_txt_progress_max));
	}

	/** The bar is scaled by the vertical ratio alone, on a screen whose two ratios differ: its padding and margins too. */
	@Test
	public void verticalRatioScalesSizePaddingAndMarginsAlike() {
		// The ratios are static and shared with other tests, so they are saved here and restored
		// in finally.
		float horizontal = WindowUtil.SCALE_RATIO_HORIZONTAL;
		float vertical = WindowUtil.SCALE_RATIO_VERTICAL;
		WindowUtil.SCALE_RATIO_HORIZONTAL = 2f;
		WindowUtil.SCALE_RATIO_VERTICAL = 0.5f;
		try {
			LinearLayout bar = new LinearLayout(mActivity);
			View button = new View(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
			params.setMargins(10, 10, 10, 10);
			bar.addView(button, params);
			button.setPadding(20, 20, 20, 20);
			// Every size is multiplied by the vertical 0.5: width 40 becomes 20, padding 20
			// becomes 10 and margins 10 become 5. The horizontal 2 would have given 80, 40 and 20.
			WindowUtil.resizeRecursivelyWithVerticalRatio(bar);
			assertEquals(20, params.width);
			assertEquals(10, button.getPaddingLeft());
			assertEquals(10, button.getPaddingTop());
			assertEquals(5, params.leftMargin);
			assertEquals(5, params.topMargin);
		} finally {
			WindowUtil.SCALE_RATIO_HORIZONTAL = horizontal;
			WindowUtil.SCALE_RATIO_VERTICAL = vertical;
		}
	}

	/** As the bar writes a time: whole seconds, rounded. */
	private static String time(int ms) {
		// Adding 500 before dividing rounds to the nearest second: 6499 ms gives 6 and 6500 gives
		// 7. Seconds below ten get a leading zero, so 10 s is written 0:10.
		int seconds = (ms + 500) / 1000;
		return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	/**
	 * Casts to TextView, so it only works for ids of text views.
	 */
	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
