package com.baidu.music.pad.uifragments.level1.artist;

import static com.baidu.music.pad.OnlinePages.find;
import static com.baidu.music.pad.OnlinePages.page;
import static com.baidu.music.pad.OnlinePages.tap;
import static com.baidu.music.pad.OnlinePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.ThreadPool;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.OnlinePages;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LevelController;
import com.baidu.music.pad.uifragments.level1.recommend.RecommendFragment;
import com.baidu.music.pad.uifragments.level2.artistlist.ArtistListFragment;
import com.baidu.music.pad.uifragments.level3.albumdetail.AlbumDetailFragment;
import com.baidu.music.pad.uifragments.level3.artistdetail.ArtistDetailFragment;
import com.baidu.music.pad.widget.TableTextView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The singer tab's groups, a group's artist list with its index, artist and album detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ArtistTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/**
	 * Each test opens the singer tab as a first visit: an answer kept from an earlier test can come
	 * before the list's header has inflated on its worker thread, and the data pool drops what it
	 * can't queue (ThreadPool) while the extra threads of an earlier visit's ten requests live on.
	 */
	@Before
	public void firstVisit() throws Exception {
		Host.forgetDataCache();
		Field field = ThreadPool.class.getDeclaredField("mPool");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(DataRequestThreadPool.getInstance());
		assertTrue(Host.waitFor(() -> pool.getPoolSize() <= pool.getCorePoolSize(), 20000));
	}

	private static FrameworkActivity activity;

	/** Opens the singer tab and the artist list of its group cell at index. */
	private static ArtistListFragment openGroup(int index, String... artists) {
		activity = OnlinePages.open(R.id.framework_level_switch_singer);
		View singer = page(activity, ArtistFragment.class, "华语男歌手", "其他歌手").getView();
		((ViewGroup) singer.findViewById(R.id.solo_gridlayout)).getChildAt(index).performClick();
		return page(activity, ArtistListFragment.class, artists);
	}

	/** The table of names under the index row of this letter. */
	private static View names(ListView list, String letter) {
		for (int i = 0; i < list.getChildCount() - 1; i++) {
			View index = list.getChildAt(i).findViewById(R.id.singer_list_item_of_index_name);
			if (index != null && index.getVisibility() == View.VISIBLE && letter.equals(text(list.getChildAt(i),
					R.id.singer_list_item_of_index_name))) {
				return list.getChildAt(i + 1).findViewById(R.id.singer_item_of_content);
			}
		}
		return null;
	}

	@Test
	public void groupListsArtistsByLetterAndLeadsToArtistAndAlbum() {
		ArtistListFragment group = openGroup(0, "Alpha Lane", "Bruno Vale", "Chen Yu", "B");
		View root = group.getView();
		assertEquals("华语男歌手", text(root, R.id.singer_list_title));
		ViewGroup bar = (ViewGroup) root.findViewById(R.id.singer_list_indexview);
		assertEquals(4, bar.getChildCount()); // hot, A, B, C
		assertEquals("热门", ((TextView) bar.getChildAt(0)).getText().toString());

		View table = names((ListView) root.findViewById(R.id.singer_list_listview), "B");
		tap(table, 25, 15); // the first name in the B row
		View artist = page(activity, ArtistDetailFragment.class, "Bruno Vale", "Second Wind", "Falling Slow").getView();
		assertEquals("生日：1979年10月02日", text(artist, R.id.artist_detail_list_header_txt_birthday));
		artist.findViewById(R.id.artist_detail_list_header_img_play).performClick();
		assertTrue(Host.waitFor(() -> Playlist2.size() == 2 && "Second Wind".equals(((Music) Playlist2.getItem(0)).mTitle), 20000));

		artist.findViewById(R.id.artist_detail_list_header_tab_album).performClick();
		ListView albums = (ListView) artist.findViewById(R.id.artist_detail_list_music_list);
		assertTrue(Host.waitFor(() -> albums.getChildCount() == 1 && find(albums, "Second Wind") != null, 20000));
		albums.getChildAt(0).findViewById(R.id.img_album_item_cover).performClick();
		View album = page(activity, AlbumDetailFragment.class, "Second Wind", "Falling Slow", "发行时间：2012年12月01日")
				.getView();
		assertEquals(View.GONE, album.findViewById(R.id.album_detail_list_header_ic_artist).getVisibility());
		assertEquals(3, LevelController.getInstance().getTopLevel());
	}

	/** Touching the index bar shows the letter over the list and marks it; the letter goes after 1 s. */
	@Test
	public void indexBarShowsTheTouchedLetter() {
		View root = openGroup(0, "Chen Yu", "C").getView();
		View bar = root.findViewById(R.id.singer_list_indexview);
		View letter = root.findViewById(R.id.singer_list_lettle);
		long down = SystemClock.uptimeMillis();
		float y = bar.getHeight() * 7 / 8f; // the last of four cells: C
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		assertTrue(Host.waitFor(() -> letter.getVisibility() == View.VISIBLE, 20000));
		assertEquals("C", text(root, R.id.singer_list_lettle));
		assertTrue(((ViewGroup) bar).getChildAt(3).isSelected());
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, y, 0));
		assertTrue(Host.waitFor(() -> letter.getVisibility() != View.VISIBLE, 20000));
	}

	/** An artist with no songs and no albums shows the empty tips instead of lists. */
	@Test
	public void artistWithoutSongsShowsEmptyTips() {
		ArtistListFragment group = openGroup(3, "Hugo Stein");
		group.getView().findViewById(R.id.singer_list_head_item_avator).performClick(); // the top artist's head
		View artist = page(activity, ArtistDetailFragment.class, "Hugo Stein").getView();
		assertTrue(Host.waitFor(() -> find(artist, activity.getString(R.string.artist_music_empty)) != null, 20000));
		artist.findViewById(R.id.artist_detail_list_header_tab_album).performClick();
		assertTrue(Host.waitFor(() -> find(artist, activity.getString(R.string.artist_album_empty)) != null, 20000));
	}

	/** From a recommended album, the artist link opens the album's artist. */
	@Test
	public void albumArtistLinkOpensTheArtist() {
		activity = OnlinePages.open(R.id.framework_level_switch_recommend);
		View recommend = page(activity, RecommendFragment.class, "Glass City").getView();
		((View) find(recommend, "Glass City").getParent()).findViewById(R.id.img_album_item_cover).performClick();
		View album = page(activity, AlbumDetailFragment.class, "City of Glass", "歌手：Echo Park").getView();
		album.findViewById(R.id.album_detail_list_header_img_play).performClick();
		assertTrue(Host.waitFor(() -> Playlist2.size() == 2 && "Neon Rain".equals(((Music) Playlist2.getItem(1)).mTitle), 20000));
		album.findViewById(R.id.album_detail_list_header_ic_artist).performClick();
		page(activity, ArtistDetailFragment.class, "Echo Park", "公司：Parkside", "Neon Rain");
	}

	/**
	 * The artist list's table of names, made in code and named once laid out at wrap_content height:
	 * one row high, and a tap gives the whole name.
	 */
	@Test
	public void tableMadeInCodeShowsNamesGivenAfterLayout() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TableTextView table = new TableTextView(host); // ten columns: cells of 9 px in 360 px, narrower than a name
		host.setContentView(table, new ViewGroup.LayoutParams(360, ViewGroup.LayoutParams.WRAP_CONTENT));
		Host.idle(100);
		String[] tapped = new String[1];
		table.setOnTextCellClick((position, text) -> tapped[0] = text);
		table.setTexts(new String[] {"Alpha Lane"});
		Host.idle(100);
		// a press that the list takes for a scroll is no tap
		long now = SystemClock.uptimeMillis();
		table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertNull(tapped[0]);
		tap(table, 5, 5);
		assertEquals("Alpha Lane", tapped[0]);
		assertTrue(table.getHeight() < 100); // one row, not the screen's height
	}
}
