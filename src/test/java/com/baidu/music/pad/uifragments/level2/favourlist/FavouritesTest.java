package com.baidu.music.pad.uifragments.level2.favourlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.onlineplaylist.OnlinePlaylistFragment;
import com.baidu.music.pad.scan.LocalMusic;
import com.baidu.music.stub.OnlineStubServer;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.account.AccountType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourite songs and lists, kept locally and, when signed in, in the cloud of the account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class FavouritesTest {

	private static final String USER = "t4fan";
	private static final String PASSWORD = "secret77";

	@BeforeClass
	public static void server() {
		System.setProperty("sapi.accounts", USER + ":" + PASSWORD + ":13900000704");
		Host.startServer();
	}

	@After
	public void signOut() {
		AccountManager.getInstance().logoutAccount();
	}

	/** Signs in through the app's account manager; the account is registered by phone if the stand-in lacks it. */
	private static void signIn() {
		AccountManager account = AccountManager.getInstance();
		account.login(AccountType.NORMAL, USER, PASSWORD, null);
		if (!Host.waitFor(() -> account.getBduss() != null, 3000)) {
			String phone = "13900000704";
			SapiHelper.getInstance().getSmsCode((code, data) -> { }, phone);
			String sms = Host.waitFor(() -> {
				String found = null;
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SapiHelper")) {
					found = item.msg.startsWith("SMS code for " + phone) ? item.msg.substring(item.msg.length() - 6) : found;
				}
				return found;
			}, 5000);
			SapiHelper.getInstance().phoneReg((code, data) -> { }, phone, sms, USER, PASSWORD);
			assertTrue(Host.waitFor(() -> BDAccountManager.getInstance().isLogin(), 15000));
			account.login(AccountType.NORMAL, USER, PASSWORD, null);
		}
		assertTrue("signed in", Host.waitFor(() -> account.isLogin() && account.getBduss() != null, 5000));
	}

	private static Music song(String id, String title, String artist) {
		Music music = new Music();
		music.mId = id;
		music.mTitle = title;
		music.mArtist = artist;
		return music;
	}

	/** The song ids the cloud holds for the signed-in account, as the app's own helper reads them. */
	private static List<String> cloudSongs(Activity activity) {
		List<String> ids = new ArrayList<String>();
		for (Music music : new FavoriteOnlineHelper(activity).getAllFavoritesSongs()) {
			ids.add(music.mId);
		}
		return ids;
	}

	/** What getFavoritesSongsSync delivers last for the favourite songs. */
	private static List<String> favourites(FavoriteController controller) {
		List<String> titles = new ArrayList<String>();
		controller.getFavoritesSongsSync(FavoriteController.TYPE_FAVORITES_SONGS, 0,
				new FavoriteController.OnGetFavoritesSongsListener() {
					@Override
					public void onGetFavoritesSongs(int type, int listid, ArrayList<FavoriteSong> list) {
						titles.clear();
						for (FavoriteSong song : list) {
							titles.add(song.title + (song.inCloud ? "@cloud" : ""));
						}
					}

					@Override
					public void onError(int error) {
						titles.add("error " + error);
					}
				});
		return titles;
	}

	@Test
	public void heartInMinibarAddsToCloudAndFavouritesListWhoseHeartRemovesIt() throws Exception {
		LocalMusic.bindServices();
		signIn();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		List<Music> list = new ArrayList<Music>();
		list.add(song("1004", "Blue Hour", "Dana Rose"));
		AudioPlayHelper.playMusicList(0, list);
		View heart = activity.findViewById(R.id.minibar_bt_favorite);
		assertTrue(Host.waitFor(() -> Playlist2.getCurrentItem() != null && heart.isShown(), 15000));
		heart.performClick();
		assertTrue(Host.waitFor(heart::isSelected, 15000));
		assertEquals(Arrays.asList("1004"), cloudSongs(activity));

		// home's favourites cell counts it and opens the list of favourites
		activity.findViewById(R.id.framework_level_switch_rank).performClick();
		Host.idle(300);
		activity.findViewById(R.id.framework_level_switch_home).performClick();
		View cellView = LocalMusic.item(activity.getWindow().getDecorView(), R.id.local_cell_title, "我的收藏");
		TextView count = (TextView) cellView.findViewById(R.id.local_cell_total_description);
		assertTrue(Host.waitFor(() -> "1首".equals(count.getText().toString()), 15000));
		cellView.performClick();
		View rows = LocalMusic.page(activity, FavourListFragment.class).getView().findViewById(R.id.list_listview);

		// the row's heart takes the song out of the cloud, the database and the list
		View rowHeart = LocalMusic.item(rows, R.id.item_content_song_name, "Blue Hour").findViewById(R.id.item_content_btn_favorite);
		assertTrue(rowHeart.isSelected());
		rowHeart.performClick();
		assertTrue(Host.waitFor(() -> !LocalMusic.texts(rows, R.id.item_content_song_name).contains("Blue Hour"), 15000));
		assertEquals(0, cloudSongs(activity).size());
		assertFalse(FavoriteController.isFavedBySongId(activity, 1004));
	}

	@Test
	public void cloudFavouritesOfTheAccountAreMergedWithLocalOnesNewestFirstOnlyWhenSignedIn() throws Exception {
		LocalMusic.bindServices();
		signIn();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		FavoriteController controller = new FavoriteController(activity);
		// favourites added to the account elsewhere (on the web site)
		for (String id : new String[] { "1002", "1003" }) {
			web(WebConfig.getUrlAddMusicToFavorites(), id);
		}
		// a local file is a local favourite even when signed in
		Music local = song(null, "My Own Song", "Me");
		local.mMusicInfoDbId = 7;
		local.mFilePath = "/sdcard/my.mp3";
		boolean[] added = new boolean[1];
		controller.addSongToFavorites(local, new FavoriteController.OnAddFavoriteListener() {
			@Override
			public void onAddSuccess(int type, int listid) {
				added[0] = true;
			}

			@Override
			public void onError(int error) {
			}
		});
		assertTrue(Host.waitFor(() -> added[0], 15000));

		assertEquals(Arrays.asList("My Own Song", "Paper Moon@cloud", "Sunrise Drive@cloud"), favourites(controller));
		assertEquals(2, FavoriteController.getOnlineFavoriteSongCout(activity));
		assertTrue(FavoriteController.isFavedBySongId(activity, 1003));

		// signed out, only the local favourite counts and nothing is asked of the cloud
		String user = AccountManager.getInstance().getUserInfo().mBdName;
		AccountManager.getInstance().logoutAccount();
		assertEquals(Arrays.asList("My Own Song"), favourites(controller));
		assertFalse(FavoriteController.isFavedBySongId(activity, 1003));
		assertTrue(FavoriteController.isFaved(activity, 0, 7));

		// signed in again, the account is the same user of the cloud, with its favourites
		signIn();
		assertEquals(user, AccountManager.getInstance().getUserInfo().mBdName);
		assertEquals(Arrays.asList("My Own Song", "Paper Moon@cloud", "Sunrise Drive@cloud"), favourites(controller));

		// on the web site one favourite goes and another comes: the count stays, the songs change
		web(WebConfig.getUrlRemoveMusicFromFavorites(), "1003");
		web(WebConfig.getUrlAddMusicToFavorites(), "1005");
		assertEquals(Arrays.asList("City of Glass@cloud", "My Own Song", "Sunrise Drive@cloud"), favourites(controller));

		// a song kept here and in the cloud stays a favourite while the cloud can't be reached
		AccountManager.getInstance().logoutAccount();
		controller.addSongToFavorites(song("1002", "Sunrise Drive", "Alpha Lane"), listener(new int[2]));
		assertTrue(Host.waitFor(() -> FavoriteController.isFavedBySongId(activity, 1002), 15000));
		signIn();
		OnlineStubServer.stop();
		int[] error = new int[1];
		controller.cancelFavoritesSong(0, 1002, new FavoriteController.OnDeleteFavoritesSongListener() {
			@Override
			public void onDeleteSuccess(int type, int listid, ArrayList<FavoriteSong> list) {
				error[0] = -1;
			}

			@Override
			public void onError(int code) {
				error[0] = code;
			}
		});
		assertTrue(Host.waitFor(() -> error[0] != 0, 15000));
		Host.startServer();
		assertEquals(FavoriteController.ERROR_NETWORK, error[0]);
		assertTrue(FavoriteController.isFavedBySongId(activity, 1002));
	}

	/** A change made to the account's favourites elsewhere, on the web site. */
	private static void web(String url, String id) throws Exception {
		InputStream in = new URL(url + "&songId=" + id + "&session_key=" + AccountManager.getInstance().getBduss()).openStream();
		in.close();
		Thread.sleep(5);
	}

	private static FavoriteController.OnAddFavoriteListener listener(int[] result) {
		return new FavoriteController.OnAddFavoriteListener() {
			@Override
			public void onAddSuccess(int type, int listid) {
				result[0] = type;
				result[1] = listid;
			}

			@Override
			public void onError(int error) {
				result[0] = -error;
			}
		};
	}

	/** Favourites a list the way the playlist screen does; the result is {type or -error, list id}. */
	private static int[] addList(FavoriteController controller) {
		int[] result = new int[2];
		List<Music> songs = Arrays.asList(song("1001", "Open Road", "Alpha Lane"), song("1005", "City of Glass", "Echo Park"));
		controller.addListToFavorites("Road Trip", songs, FavoriteController.FAV_RES_GEDAN, "33", listener(result));
		assertTrue(Host.waitFor(() -> result[0] != 0, 15000));
		return result;
	}

	@Test
	public void aListFavouritedWhenSignedOutIsKeptLocallyAndOpensFromHome() throws Exception {
		LocalMusic.bindServices();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		FavoriteController controller = new FavoriteController(activity);
		assertEquals(FavoriteController.TYPE_FAVORITES_LOCAL_LIST_SONGS, addList(controller)[0]);
		ArrayList<FavoritesList> lists = controller.getAllFavoritesListSync(null);
		assertEquals(1, lists.size());
		assertEquals("Road Trip", lists.get(0).title);
		assertEquals(2, lists.get(0).cacheCount);

		// home shows it among the lists, and it opens with its songs
		activity.findViewById(R.id.framework_level_switch_rank).performClick();
		Host.idle(300);
		activity.findViewById(R.id.framework_level_switch_home).performClick();
		LocalMusic.item(activity.getWindow().getDecorView(), R.id.local_cell_title, "Road Trip").performClick();
		View rows = LocalMusic.page(activity, OnlinePlaylistFragment.class).getView().findViewById(R.id.list_listview);
		LocalMusic.item(rows, R.id.item_content_song_name, "City of Glass");
	}

	@Test
	public void aListFavouritedWhenSignedInGoesToTheCloudOnceAndIsDeletedThere() throws Exception {
		LocalMusic.bindServices();
		signIn();
		// a plain screen: the home page's own refresh of the cloud lists would race with this add
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FavoriteController controller = new FavoriteController(activity);
		int[] added = addList(controller);
		assertEquals(FavoriteController.TYPE_FAVORITES_ONLINE_LIST_SONGS, added[0]);
		int cloudId = added[1];
		// found again by the playlist's id, and not added twice
		assertTrue(Host.waitFor(() -> FavoriteController.getPlaylistFavedListId(activity, 33) == cloudId, 15000));
		assertEquals(-FavoriteController.ERROR_REPEAT_DATA, addList(controller)[0]);
		List<FavoritesList> refreshed = new ArrayList<FavoritesList>();
		controller.getAllFavoritesListSync(refreshed::addAll);
		assertEquals(1, refreshed.size());
		assertEquals(cloudId, refreshed.get(0).listid);
		assertEquals(2, refreshed.get(0).songCount);
		assertEquals("33", refreshed.get(0).playlist_id);

		// deleting it removes it from the cloud and the database
		assertTrue(controller.deleteOnlineListSync(cloudId, true));
		assertEquals(-1, FavoriteController.getPlaylistFavedListId(activity, 33));
		assertEquals(0, new FavoriteOnlineHelper(activity).getAllFavoritesLists().size());
	}
}
