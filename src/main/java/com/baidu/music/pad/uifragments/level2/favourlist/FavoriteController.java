/*
 * Keeps the user's favourite songs and favourite song lists in local content-provider tables and
 * keeps them in step with a remote favourites service, reached through FavoriteOnlineHelper and
 * OnlineDataHelper. Many public entry points start a new Thread and report through listener
 * interfaces, so callbacks arrive off the calling thread unless the caller posts back, as
 * toggleFavorite does through UiThreadHandler. Reads usually deliver cached database rows first.
 * They then fetch from the network and, when the result differs, rewrite the cached table in one
 * delete-then-insert batch and deliver again. The Activity given to the constructor supplies the
 * ContentResolver for the instance methods, while the static helpers take a Context. Rows in the
 * favourites table carry a fav_type of 1 for local-only and 2 for cloud entries, and many queries
 * filter on it according to login state.
 */
package com.baidu.music.pad.uifragments.level2.favourlist;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.controller.MusicController;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.database.FavoritesDB.FavoritesLocalListSongsTable;
import com.baidu.music.common.database.FavoritesDB.FavoritesLocalListTable;
import com.baidu.music.common.database.FavoritesDB.FavoritesMusicColumns;
import com.baidu.music.common.database.FavoritesDB.FavoritesOnlineListSongsTable;
import com.baidu.music.common.database.FavoritesDB.FavoritesOnlineListTable;
import com.baidu.music.common.database.MusicDB.MusicInfoColumns;
import com.baidu.music.common.exception.RequestException;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.FavoriteLists;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.preference.SystemSetting;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.StringUtils;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.login.LoginWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteController {
	private static final String TAG = FavoriteController.class.getSimpleName();

	public static final String FAV_RES_ARTIST = "artist";
	public static final String FAV_RES_ALBUM = "album";
	public static final String FAV_RES_GEDAN = "gedan";
	public static final String FAV_RES_OTHER = "other";

	/**
	 * List id reported to listeners for the single all-songs favourites collection, which has no
	 * row in either list table; generateFavoritesList uses it too.
	 */
	public static final int FAVORITES_SONGS_LIST_ID = -1;
	public static final int FAVORITES_SONGS_CACHED = 1;

	/**
	 * Selector passed to the read, delete and add methods and echoed back in listener callbacks: 1
	 * is the all-songs collection, 2 a server-side list, 3 a list kept only on the device. The
	 * value also picks which list or list-songs table a query targets.
	 */
	public static final int TYPE_FAVORITES_SONGS = 1;
	public static final int TYPE_FAVORITES_ONLINE_LIST_SONGS = 2;
	public static final int TYPE_FAVORITES_LOCAL_LIST_SONGS = 3;

	/**
	 * Values of the fav_type column: this class only writes 1 (favourited on the device only) or 2
	 * (stored on the server). getFavoritesType returns 0 for a song with no row and 3 for one with
	 * more than one row.
	 */
	public static final int FAV_TYPE_NULL = 0;
	public static final int FAV_TYPE_LOCAL = 1;
	public static final int FAV_TYPE_ONLINE = 2;
	public static final int FAV_TYPE_BOTH = 3;

	/**
	 * Error codes raised by this class itself. The 22xxx codes below are compared with server
	 * error codes, and onError can also receive any other server code unchanged, since
	 * addSongToOnlineFavorites passes result.getErrorCode() through.
	 */
	public static final int ERROR_DB = 10001;
	public static final int ERROR_NETWORK = 10002;
	public static final int ERROR_WRONG_SONG_FILE = 10003;
	public static final int ERROR_ONLY_USE_WIFI = 10004;
	public static final int ERROR_REPEAT_DATA = 10005;

	public static final int ERROR_CLOUD_SPACE_FULL = 22331;
	public static final int ERROR_FAST_REQUEST = 22011;
	public static final int ERROR_NOT_LOGIN = 22452;
	/**
	 * onGetFavoritesSongs may fire twice for one request, first with cached rows and then with
	 * refreshed rows, and onError can follow a cached delivery that already succeeded.
	 */
	public interface OnGetFavoritesSongsListener {
		void onGetFavoritesSongs(int type, int listid, ArrayList<FavoriteSong> list);

		void onError(int error);
	}

	/**
	 * onDeleteSuccess carries the song list read again after the deletion, so the caller can
	 * redraw without another query.
	 */
	public interface OnDeleteFavoritesSongListener {
		void onDeleteSuccess(int type, int listid, ArrayList<FavoriteSong> list);

		void onError(int error);
	}

	/**
	 * onAddSuccess names the collection that received the addition: TYPE_FAVORITES_SONGS with list
	 * id -1 for a single song, or the list type and its new list id for a whole list.
	 */
	public interface OnAddFavoriteListener {
		void onAddSuccess(int type, int listid);

		void onError(int error);
	}

	/**
	 * Has no error callback; getAllFavoritesListSync calls it only when a network refresh yields
	 * at least one list.
	 */
	public interface OnGetFavoritesListsListener {
		void onGetFavoritesLists(ArrayList<FavoritesList> lists);
	}

	/**
	 * onDeleteSuccess echoes the type and list id that were passed to deleteList.
	 */
	public interface OnDeleteFavoritesListListener {
		void onDeleteSuccess(int type, int listid);

		void onError(int error);
	}

	public interface OnRenameFavoritesListListener {
		void onError(int error);

		void onRenameSuccess();
	}



	/**
	 * Source of the ContentResolver for every instance query, and of the FragmentManager used by
	 * toggleFavorite; held for the controller's lifetime.
	 */
	private Activity mActivity;
	/**
	 * Performs the server requests for lists and song favourites; built once from the same
	 * Activity.
	 */
	private FavoriteOnlineHelper mOnlineHelper;

	public FavoriteController(Activity activity) {
		mActivity = activity;
		mOnlineHelper = new FavoriteOnlineHelper(mActivity);
	}


	/**
	 * Runs the read for the given type on a new thread, so every listener callback arrives off the
	 * calling thread. An unknown type does nothing, and the listener is never called.
	 */
	public void getFavoritesSongs(final int type, final int listid, final OnGetFavoritesSongsListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (type) {
					case TYPE_FAVORITES_SONGS:
						getFavoritesSongs(listener);
						break;
					case TYPE_FAVORITES_ONLINE_LIST_SONGS:
						getFavoritesOnlineListSongs(listid, listener);
						break;
					case TYPE_FAVORITES_LOCAL_LIST_SONGS:
						getFavoritesLocalListSongs(listid, listener);
						break;
					default:
						break;
				}
			}
		}).start();
	}

	/**
	 * Same dispatch as getFavoritesSongs, but on the caller's thread, which must be able to block
	 * on database and network I/O.
	 */
	public void getFavoritesSongsSync(int type, int listid, OnGetFavoritesSongsListener listener) {
		switch (type) {
			case TYPE_FAVORITES_SONGS:
				getFavoritesSongs(listener);
				break;
			case TYPE_FAVORITES_ONLINE_LIST_SONGS:
				getFavoritesOnlineListSongs(listid, listener);
				break;
			case TYPE_FAVORITES_LOCAL_LIST_SONGS:
				getFavoritesLocalListSongs(listid, listener);
				break;
			default:
				break;
		}
	}

	/**
	 * Delivers the cached favourites immediately. For a logged-in user who may use the network, it
	 * then fetches the server list and reconciles it with the local-only rows. Logged-out users
	 * only ever get the first, cached delivery.
	 */
	private void getFavoritesSongs(OnGetFavoritesSongsListener listener) {
		if (listener == null) {
			return;
		}
		// Logged out, only fav_type 1 rows are read; logged in, local and cloud rows both come
		// back, newest first.
		ArrayList<FavoriteSong> list = getFavoritesSongsFromDb();
		listener.onGetFavoritesSongs(TYPE_FAVORITES_SONGS, FAVORITES_SONGS_LIST_ID, list);

		if (!AccountManager.getInstance().isLogin()) {
			return;
		}
		// On mobile data with the wifi-only setting on, the cached list stands and the listener is
		// told why no refresh followed.
		if (forbidByOnlyUseWifi(mActivity)) {
			listener.onError(ERROR_ONLY_USE_WIFI);
			return;
		}
		// null means the request failed. An empty list instead means the server holds no
		// favourites.
		ArrayList<FavoriteSong> onlineList = getFavoritesSongsFromNet();
		if (onlineList == null) {
			listener.onError(ERROR_NETWORK);
			return;
		}

		// Local-only rows, newest first, form the half of the merge that the server does not
		// supply.
		ArrayList<FavoriteSong> localList = getFavoritesSongsFromDb(FAV_TYPE_LOCAL);
		// The cache counts as current when the server count plus the local-only count equals the
		// total rows delivered first, and the server's songs are the cached cloud rows. For
		// example, 3 online plus 2 local-only against 5 cached rows, with the same 3 cloud songs,
		// means no merge and no rewrite. If the server has none, the table is rewritten from the
		// local-only rows and they are delivered again.
		if (onlineList.size() + localList.size() == list.size()
				&& onlineList.equals(getFavoritesSongsFromDb(FAV_TYPE_ONLINE))) {
			if (onlineList.size() == 0) {
				saveToFavoritesDb(localList);
				listener.onGetFavoritesSongs(TYPE_FAVORITES_SONGS, FAVORITES_SONGS_LIST_ID, localList);
			}
			return;
		}
		// merge local and online favorites, newest first
		ArrayList<FavoriteSong> newList = new ArrayList<FavoriteSong>();
		// If the server has none, the result is the local-only rows alone; if there are no
		// local-only rows, it is the server list as it came.
		if (onlineList.isEmpty()) {
			if (localList != null && !localList.isEmpty()) {
				newList.addAll(localList);
			}
		} else if (localList != null && !localList.isEmpty()) {
			// Two-pointer merge of two lists, each ordered by favTime descending. The larger
			// favTime is taken first, and on a tie the online item wins; when one list runs out,
			// the rest of the other is appended. Example: local times 9,4 and online times 7,4
			// give 9 (local), 7 (online), 4 (online, the tie), then the remaining local 4.
			int localsize = localList.size();
			int onlinesize = onlineList.size();
			FavoriteSong localListItem = localList.get(0);
			FavoriteSong onlineListItem = onlineList.get(0);
			int localIndex = 0, onlineIndex = 0;
			while (true) {
				if (localListItem.favTime > onlineListItem.favTime) {
					newList.add(localListItem);
					if (++localIndex == localsize) {
						for (int index = onlineIndex; index < onlinesize; index++) {
							newList.add(onlineList.get(index));
						}
						break;
					}
					localListItem = localList.get(localIndex);
				} else {
					newList.add(onlineListItem);
					if (++onlineIndex == onlinesize) {
						for (int index = localIndex; index < localsize; index++) {
							newList.add(localList.get(index));
						}
						break;
					}
					onlineListItem = onlineList.get(onlineIndex);
				}
			}
		} else {
			newList.addAll(onlineList);
		}
		// Collections.sort is stable, so items with equal times keep the order the merge gave them
		// while the whole list is put in descending favTime order.
		sortFavoriteListSongsByFavTime(newList);
		// The whole favourites table is replaced by the merged list before delivery, so the next
		// cached delivery starts from it.
		saveToFavoritesDb(newList);
		listener.onGetFavoritesSongs(TYPE_FAVORITES_SONGS, FAVORITES_SONGS_LIST_ID, newList);
	}

	/**
	 * Replaces every row of the favourites table with favList in one applyBatch call. The
	 * unconditional delete comes first, so a null or empty list clears the table. Failures are
	 * only logged, and the caller is not told.
	 */
	private void saveToFavoritesDb(ArrayList<FavoriteSong> favList) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = buildDeleteOperation();
		operationList.add(operation);
		if (favList != null && !favList.isEmpty()) {
			for (FavoriteSong file : favList) {
				operation = buildInsertOperation(file);
				operationList.add(operation);
			}
		}

		try {
			// applyBatch routes all operations to the provider registered under this authority,
			// which must be the one serving FavoritesMusicColumns.getContentUri().
			mActivity.getContentResolver().applyBatch("com.baidu.music.pad.provider", operationList);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveToFavoritesDb", e);
		}
	}

	/**
	 * Delete with no selection: matches every favourites row, of both fav types.
	 */
	private ContentProviderOperation buildDeleteOperation() {
		return ContentProviderOperation.newDelete(FavoritesMusicColumns.getContentUri()).build();
	}

	private ContentProviderOperation buildInsertOperation(FavoriteSong file) {
		ContentValues values = generateContentValuesFromFavSong(file);
		return ContentProviderOperation.newInsert(FavoritesMusicColumns.getContentUri()).withValues(values).build();
	}

	/**
	 * Converts the server's favourite Music items into FavoriteSong rows marked inCloud. Returns
	 * null only when the helper returned null, which the caller treats as a network error.
	 */
	private ArrayList<FavoriteSong> getFavoritesSongsFromNet() {
		ArrayList<FavoriteSong> result = new ArrayList<FavoriteSong>();
		ArrayList<Music> musicList = mOnlineHelper.getAllFavoritesSongs();
		if (musicList == null) {
			return null;
		}
		FavoriteSong item;
		int size = musicList.size();
		for (int i = 0; i < size; i++) {
			item = generateFavoriteSongObject(musicList.get(i));
			result.add(item);
		}
		return result;
	}

	/**
	 * Long.parseLong throws NumberFormatException for a non-numeric mId, and nothing here catches
	 * it. The song gets an empty path and inCloud true, so it is stored with fav_type 2.
	 */
	private FavoriteSong generateFavoriteSongObject(Music music) {
		FavoriteSong song = new FavoriteSong();
		song.songId = Long.parseLong(music.mId);
		song.title = music.mTitle;
		song.artist = music.mArtist;
		song.album = music.mAlbumTitle;
		song.inCloud = true;
		song.havahigh = music.mHaveHigh;
		song.charge = music.mCharge;
		song.allBitrates = music.mAllRates;
		song.path = "";
		song.favTime = music.mFavTime;
		return song;
	}

	/**
	 * Rows of one fav_type, newest first. Any exception ends the read silently and returns
	 * whatever rows were collected up to that point.
	 */
	private ArrayList<FavoriteSong> getFavoritesSongsFromDb(int type) {
		ArrayList<FavoriteSong> list = new ArrayList<FavoriteSong>();
		Cursor c = null;
		try {
			c = mActivity.getContentResolver().query(FavoritesMusicColumns.getContentUri(), null,
					"fav_type=" + type, null, "fav_time DESC");
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				FavoriteSong song = generateFavoriteSongObject(c);
				if (song != null) {
					list.add(song);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Rows visible to the current user. Logged out, the selection keeps only local-only rows;
	 * logged in, where stays null and every row of both types is returned, newest first. Errors
	 * are printed and yield the rows read so far.
	 */
	private ArrayList<FavoriteSong> getFavoritesSongsFromDb() {
		ArrayList<FavoriteSong> list = new ArrayList<FavoriteSong>();
		Cursor c = null;
		try {
			String where = null;
			try {
				if (!AccountManager.getInstance().isLogin()) {
					where = "fav_type=1";
				}
				c = mActivity.getContentResolver().query(FavoritesMusicColumns.getContentUri(), null, where, null,
						"fav_time DESC");
				if (c == null) {
					return list;
				}
				while (c.moveToNext()) {
					FavoriteSong song = generateFavoriteSongObject(c);
					if (song != null) {
						list.add(song);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if any named column is missing, so the
	 * queries feeding this method pass a null projection to get every column. inCloud is derived
	 * from fav_type == 2.
	 */
	private FavoriteSong generateFavoriteSongObject(Cursor c) {
		if (c == null) {
			return null;
		}
		FavoriteSong song = new FavoriteSong();
		song.musicinfoId = c.getLong(c.getColumnIndexOrThrow("musicinfo_id"));
		song.songId = c.getLong(c.getColumnIndexOrThrow("song_id"));
		song.title = c.getString(c.getColumnIndexOrThrow("title"));
		song.artist = c.getString(c.getColumnIndexOrThrow("artist"));
		song.album = c.getString(c.getColumnIndexOrThrow("album"));
		song.inCloud = c.getInt(c.getColumnIndexOrThrow("fav_type")) == FAV_TYPE_ONLINE;
		song.favTime = c.getLong(c.getColumnIndexOrThrow("fav_time"));
		song.havahigh = c.getInt(c.getColumnIndexOrThrow("havehigh"));
		song.charge = c.getInt(c.getColumnIndexOrThrow("charge"));
		song.allBitrates = c.getString(c.getColumnIndexOrThrow("allbitrate"));
		song.path = c.getString(c.getColumnIndexOrThrow("path"));
		return song;
	}




	/**
	 * Delivers cached list songs only when there are some, then refreshes from the server. An
	 * empty server result rewrites the cache and is always delivered, so a list emptied remotely
	 * also empties on screen. A non-empty result is delivered only when it differs from the cache.
	 */
	private void getFavoritesOnlineListSongs(int listid, OnGetFavoritesSongsListener listener) {
		if (listener == null) {
			return;
		}
		ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid);
		if (list != null && !list.isEmpty()) {
			listener.onGetFavoritesSongs(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid, list);
		}

		// The cached delivery may already have happened by now; the wifi block then adds an error
		// without any network attempt.
		if (forbidByOnlyUseWifi(mActivity)) {
			listener.onError(ERROR_ONLY_USE_WIFI);
			return;
		}

		ArrayList<FavoriteSong> newList = getFavoritesListSongsFromNetwork(listid);
		if (newList == null) {
			listener.onError(ERROR_NETWORK);
			return;
		}
		if (newList.isEmpty()) {
			saveOnlineListSongsToDb(listid, newList);
			listener.onGetFavoritesSongs(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid, newList);
			return;
		}
		// ArrayList.equals compares size and then each pair in order through FavoriteSong.equals;
		// on a match nothing is rewritten or delivered again.
		if (list != null && list.equals(newList)) {
			LogUtil.d(TAG, "the same list.");

		} else {
			saveOnlineListSongsToDb(listid, newList);
			listener.onGetFavoritesSongs(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid, newList);
		}
	}

	/**
	 * Replaces only one list's rows in the online list-songs table. The delete is scoped by
	 * list_id, then each song is inserted under its own listid field, which
	 * getFavoritesListSongsFromNetwork has already set to this listid.
	 */
	private void saveOnlineListSongsToDb(int listid, ArrayList<FavoriteSong> list) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = buildFavoriteOnlineListSongsDeleteOperation(listid);
		operationList.add(operation);
		if (list != null && !list.isEmpty()) {
			for (FavoriteSong song : list) {
				operation = buildFavoriteOnlineListSongInsertOperation(song);
				operationList.add(operation);
			}
		}

		try {
			mActivity.getContentResolver().applyBatch("com.baidu.music.pad.provider", operationList);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveToFavoritesDb", e);
		}
	}

	private ContentProviderOperation buildFavoriteOnlineListSongsDeleteOperation(int listid) {
		return ContentProviderOperation.newDelete(FavoritesOnlineListSongsTable.getContentUri())
				.withSelection("list_id=" + listid, null).build();
	}

	private ContentProviderOperation buildFavoriteOnlineListSongInsertOperation(FavoriteSong song) {
		ContentValues values = generateContentValuesFromFavListSong(song);
		return ContentProviderOperation.newInsert(FavoritesOnlineListSongsTable.getContentUri()).withValues(values)
				.build();
	}

	/**
	 * Column set shared by both list-songs tables; unlike the favourites table it has no fav_type,
	 * path or musicinfo_id.
	 */
	private ContentValues generateContentValuesFromFavListSong(FavoriteSong fs) {
		ContentValues cv = new ContentValues();
		cv.put("song_id", fs.songId);
		cv.put("list_id", fs.listid);
		cv.put("title", fs.title);
		cv.put("artist", fs.artist);
		cv.put("album", fs.album);
		cv.put("havehigh", fs.havahigh);
		cv.put("charge", fs.charge);
		cv.put("allbitrate", fs.allBitrates);
		cv.put("fav_time", fs.favTime);
		return cv;
	}

	/**
	 * Returns null when on a mobile network, whatever the wifi-only setting says, when the request
	 * throws RequestException, or when the response is null or not available. The caller reports
	 * every such null as ERROR_NETWORK. An available response with no items gives an empty list,
	 * which the caller stores as an emptied list.
	 */
	private ArrayList<FavoriteSong> getFavoritesListSongsFromNetwork(int listid) {
		ArrayList<FavoriteSong> list = null;
		if (NetworkUtil.isUsingMobileNetwork(BaseApplication.getAppContext())) {
			return null;
		}

		list = new ArrayList<FavoriteSong>();

		MusicList musicList;
		try {
			musicList = mOnlineHelper.getFavoratesOnlineListSongs(listid);
		} catch (RequestException e) {
			e.printStackTrace();
			return null;
		}
		if (musicList == null || !musicList.isAvailable()) {
			return null;
		}

		List<Music> songlist = musicList.mItems;
		FavoriteSong song;
		if (songlist != null && !songlist.isEmpty()) {
			for (Music music : songlist) {
				song = new FavoriteSong();
				song.listid = listid;
				song.songId = Long.parseLong(music.mId);
				song.title = music.mTitle;
				song.album = music.mAlbumTitle;
				song.artist = music.mArtist;
				song.favTime = music.mFavTime;
				song.allBitrates = music.mAllRates;
				song.charge = music.mCharge;
				song.havahigh = music.mHaveHigh;
				list.add(song);
			}
		}
		return list;
	}


	/**
	 * Any type other than 2 reads the local list-songs table. Unlike the favourites-table readers,
	 * this returns null on a null cursor or any exception. Rows come in the provider's default
	 * order, since no sort order is given.
	 */
	private ArrayList<FavoriteSong> getFavoritesListSongsFromDb(int type, int listid) {
		ArrayList<FavoriteSong> list = new ArrayList<FavoriteSong>();
		Cursor c = null;
		try {
			Uri uri;
			if (type == TYPE_FAVORITES_ONLINE_LIST_SONGS) {
				uri = FavoritesOnlineListSongsTable.getContentUri();
			} else {
				uri = FavoritesLocalListSongsTable.getContentUri();
			}
			c = mActivity.getContentResolver().query(uri, null, "list_id=" + listid,
					null, null);
			if (c == null) {
				return null;
			}
			while (c.moveToNext()) {
				FavoriteSong song = generateFavoriteListSongObject(c);
				song.listid = listid;
				if (song != null) {
					list.add(song);
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Reads only the display and bitrate columns. listid is filled in by the caller, and favTime,
	 * path and inCloud are not set here.
	 */
	private FavoriteSong generateFavoriteListSongObject(Cursor c) {
		if (c == null) {
			return null;
		}
		FavoriteSong song = new FavoriteSong();
		song.songId = c.getLong(c.getColumnIndexOrThrow("song_id"));
		song.title = c.getString(c.getColumnIndexOrThrow("title"));
		song.artist = c.getString(c.getColumnIndexOrThrow("artist"));
		song.album = c.getString(c.getColumnIndexOrThrow("album"));
		song.havahigh = c.getInt(c.getColumnIndexOrThrow("havehigh"));
		song.charge = c.getInt(c.getColumnIndexOrThrow("charge"));
		song.allBitrates = c.getString(c.getColumnIndexOrThrow("allbitrate"));
		return song;
	}

	/**
	 * Local lists have no server copy, so a single database read is delivered and no second
	 * callback follows; the list passed on may be null when the read failed.
	 */
	public void getFavoritesLocalListSongs(int listid, OnGetFavoritesSongsListener listener) {
		if (listener == null) {
			return;
		}
		ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
		listener.onGetFavoritesSongs(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid, list);
	}
	
	/**
	 * Takes the first song of a local list in provider order, looks it up through
	 * MusicController.getMusicInfo, stores its small picture URL on the list row and returns that
	 * URL. Returns null when the list is empty or unreadable or the lookup gives nothing. Runs on
	 * the caller's thread.
	 */
	public String getLocalFavListImageUrl(int listid) {
		ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
		
		if(list == null || list.size() == 0) {
			return null;
		}
		
		FavoriteSong bmf = list.get(0);
		
		Music m = MusicController.getMusicInfo(bmf.songId, 0, 1, 1, "");
		if(m != null) {
			updateFavoritesListImage(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid, m.mPicSmall);
			return m.mPicSmall;
		}
		
		return null;
	}

	/**
	 * Validation runs synchronously, so ERROR_WRONG_SONG_FILE reaches the listener on the calling
	 * thread when both ids are non-positive; the rest runs on a new thread. A positive songId
	 * always takes the server path, even if musicInfoId is also set.
	 */
	public void cancelFavoritesSong(final long musicInfoId, final long songId,
			final OnDeleteFavoritesSongListener listener) {
		if (listener == null) {
			return;
		}
		if (musicInfoId <= 0 && songId <= 0) {
			listener.onError(ERROR_WRONG_SONG_FILE);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (songId > 0) {
					cancelOnlineFavoritesSong(songId, listener);
				} else {
					cancelLocalFavoritesSong(musicInfoId, listener);
				}
			}
		}).start();
	}

	/**
	 * FAV_TYPE_NULL and FAV_TYPE_ONLINE both need login, and local rows are only deleted after the
	 * server confirms; with no stored row the server is still asked to cancel. A local-only
	 * favourite is removed from the database alone. For FAV_TYPE_BOTH every row for the song is
	 * deleted, once the server confirms when logged in.
	 */
	private void cancelOnlineFavoritesSong(long songId, OnDeleteFavoritesSongListener listener) {
		int type = getFavoritesType(songId);
		switch (type) {
			case FAV_TYPE_NULL:
			case FAV_TYPE_ONLINE: {
				if (!AccountManager.getInstance().isLogin()) {
					listener.onError(ERROR_NOT_LOGIN);
					break;
				}
				if (!mOnlineHelper.cancelFavorite(songId)) {
					listener.onError(ERROR_NETWORK);
				} else {
					// For FAV_TYPE_NULL the delete has no fav_type filter and finds nothing to
					// remove; for FAV_TYPE_ONLINE only the cloud row goes.
					deleteFavoritesSongFromDbBySongId(songId, type);
					// The list passed back comes from getFavoritesSongsFromDb, so it follows the
					// same login filter as the all-songs read.
					listener.onDeleteSuccess(TYPE_FAVORITES_SONGS, FAVORITES_SONGS_LIST_ID, getFavoritesSongsFromDb());
				}
			}
				break;
			case FAV_TYPE_LOCAL:
				deleteFavoritesSongFromDbBySongId(songId, type);
				listener.onDeleteSuccess(TYPE_FAVORITES_SONGS, FAVORITES_SONGS_LIST_ID, getFavoritesSongsFromDb());
				break;
			case FAV_TYPE_BOTH: {
				if (AccountManager.getInstance().isLogin() && !mOnlineHelper.cancelFavorite(songId)) {
					listener.onError(ERROR_NETWORK);
					break;
				}
				deleteFavoritesSongFromDbBySongId(songId, type);
				listener.onDeleteSuccess(TYPE_FAVORITES_SONGS, FAVORITES_SONGS_LIST_ID, getFavoritesSongsFromDb());
			}
				break;
		}
	}

	/**
	 * Classifies a song by how many favourites rows it has: none gives 0, two or more give 3, and
	 * exactly one gives that row's fav_type, 1 or 2. Errors are logged and also give 0, which
	 * cancelOnlineFavoritesSong handles like a cloud favourite.
	 */
	private int getFavoritesType(long songId) {
		Cursor c = null;
		try {
			c = mActivity.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
					new String[] { "fav_type" }, "song_id=" + songId,
					null, null);
			if (c == null || c.getCount() == 0) {
				return FAV_TYPE_NULL;
			} else if (c.getCount() > 1) {
				return FAV_TYPE_BOTH;
			} else if (c.moveToNext()) {
				return c.getInt(0);
			} else {
				return FAV_TYPE_NULL;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getFavoritesType, songid: " + songId, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return FAV_TYPE_NULL;
	}

	/**
	 * Taken when there is no server song id. The music-info flag is cleared first and stays
	 * cleared even if the favourites update then fails with ERROR_DB.
	 */
	private void cancelLocalFavoritesSong(long musicInfoId, OnDeleteFavoritesSongListener listener) {
		changeMusicInfoFavStatusByMusicInfoId(musicInfoId, false);
		if (deleteFavoriteSongByMusicInfoId(musicInfoId)) {
			listener.onDeleteSuccess(TYPE_FAVORITES_SONGS, FAVORITES_SONGS_LIST_ID, getFavoritesSongsFromDb());
		} else {
			listener.onError(ERROR_DB);
		}
	}

	/**
	 * Clears is_faved on the music-info rows for the song, then deletes its favourites rows. Types
	 * 1 and 2 limit the delete to that fav_type; any other type removes every row for the song.
	 * result >= 0 holds for any completed delete, so false comes only from an exception.
	 */
	private boolean deleteFavoritesSongFromDbBySongId(long songId, int type) {
		try {
			changeMusicInfoFavStatusBySongId(songId, false);
			StringBuilder where = new StringBuilder();
			where.append("song_id").append("=").append(songId);
			switch (type) {
				case FAV_TYPE_LOCAL:
				case FAV_TYPE_ONLINE:
					where.append(" AND ").append("fav_type").append("=").append(type);
					break;
				default:
					break;
			}
			int result = mActivity.getContentResolver().delete(FavoritesMusicColumns.getContentUri(),
					where.toString(), null);
			return result >= 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteFavoritesSongFromDB failed.", e);
		}
		return false;

	}

	/**
	 * Detaches a cloud favourite instead of deleting it: its musicinfo_id becomes -1, so the
	 * server entry stays listed but isFavedByMusicInfoId no longer finds it by this id. A
	 * local-only row for the same music-info id is deleted. Returns true unless an exception
	 * occurs, even when nothing matched.
	 */
	public boolean deleteFavoriteSongByMusicInfoId(long id) {
		try {
			String where = "musicinfo_id=" + id + " AND fav_type=2";
			ContentValues cv = new ContentValues();
			cv.put("musicinfo_id", -1);
			mActivity.getContentResolver().update(FavoritesMusicColumns.getContentUri(), cv, where, null);
			where = "musicinfo_id=" + id + " AND fav_type=1";
			int result = mActivity.getContentResolver().delete(FavoritesMusicColumns.getContentUri(), where, null);
			return result >= 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteFavoritesSongFromDB failed.", e);
		}
		return false;

	}

	/**
	 * Sets is_faved on the music-info row with this _id. Failures are only logged, so callers
	 * carry on.
	 */
	private void changeMusicInfoFavStatusByMusicInfoId(long musicInfoId, boolean isFav) {
		try {
			final String where1 = "_id=" + musicInfoId;
			final ContentValues cv1 = new ContentValues();
			cv1.put("is_faved", isFav ? 1 : 0);
			mActivity.getContentResolver().update(MusicInfoColumns.getContentUri(), cv1, where1, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "changeMusicInfoFavStatusByMusicInfoId failed.", e);
		}
	}

	/**
	 * Sets the same flag, but matched by song_id, so every music-info row for that song is
	 * updated.
	 */
	private void changeMusicInfoFavStatusBySongId(long songId, boolean isFav) {
		try {
			final String where1 = "song_id=" + songId;
			final ContentValues cv1 = new ContentValues();
			cv1.put("is_faved", isFav ? 1 : 0);
			mActivity.getContentResolver().update(MusicInfoColumns.getContentUri(), cv1, where1, null);
		} catch (Exception e) {
			LogUtil.e(TAG, "changeMusicInfoFavStatusBySongId failed.", e);
		}
	}

	/**
	 * Removes one song from a list on a new thread. The all-songs type 1 is not handled here and
	 * does nothing, and a null listener makes the thread return before any deletion.
	 */
	public void deleteFavoritesSongBy(final int type, final int listid, final long songid,
			final OnDeleteFavoritesSongListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				switch (type) {
					case TYPE_FAVORITES_ONLINE_LIST_SONGS:
						deleteFavoritesOnlineListSong(listid, listener, new long[] { songid });
						break;
					case TYPE_FAVORITES_LOCAL_LIST_SONGS:
						deleteFavoritesLocalListSong(listid, songid, listener);
						break;
					default:
						break;
				}
			}
		}).start();
	}

	/**
	 * Server first: only after deleteSongListFromList succeeds are the songs removed from the
	 * cached list, the list's song_count recounted from what remains, and the rows read again and
	 * delivered. Called directly it runs on the caller's thread; the listener may be null, and the
	 * boolean carries the outcome.
	 */
	public boolean deleteFavoritesOnlineListSong(int listid, OnDeleteFavoritesSongListener listener, long[] songid) {
		if (mOnlineHelper.deleteSongListFromList(listid, songid)) {
			deleteFavoritesOnlineListSongFromDbById(listid, songid);
			updateFavoritesListCount(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid);
			if (listener != null) {
				listener.onDeleteSuccess(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid,
						getFavoritesListSongsFromDb(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid));
			}
			return true;
		} else {
			if (listener != null) {
				listener.onError(ERROR_NETWORK);
			}
		}
		return false;
	}

	/**
	 * Builds an IN clause from the ids; for example, list 7 with ids {11, 42} gives list_id=7 AND
	 * song_id IN (11,42). A null or empty array deletes nothing and returns false.
	 */
	private boolean deleteFavoritesOnlineListSongFromDbById(int listid, long... songid) {
		if (songid == null || songid.length == 0) {
			return false;
		}

		String ids = songid[0] + "";
		try {
			for (int index = 1; index < songid.length; index++) {
				ids += "," + songid[index];
			}
			String where = "list_id=" + listid + " AND song_id IN (" + ids + ")";
			int result = mActivity.getContentResolver().delete(FavoritesOnlineListSongsTable.getContentUri(), where,
					null);
			return result >= 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteFavoritesOnlineListSongFromDbById failed. listid: " + listid + ", songid: " + ids, e);
		}
		return false;
	}

	/**
	 * With a null listener nothing is deleted, because the listener check comes first in the
	 * condition. On success the remaining rows are read, then song_count is recounted from a
	 * second read of the same rows.
	 */
	private void deleteFavoritesLocalListSong(int listid, long songid, OnDeleteFavoritesSongListener listener) {
		if (listener != null && deleteFavoritesLocalListSongFromDbById(listid, songid)) {
			ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
			updateFavoritesListCount(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
			listener.onDeleteSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid, list);
		}
	}

	/**
	 * Recounts by reading every song row of the list and storing the size in song_count of the
	 * online or local list table, so the count reflects the cache after the preceding delete.
	 */
	private void updateFavoritesListCount(int type, int listid) {
		ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(type, listid);
		int count = list.size();
		ContentValues cv = new ContentValues();
		cv.put("song_count", count);
		String where = "list_id=" + listid;
		Uri uri;
		if (type == TYPE_FAVORITES_ONLINE_LIST_SONGS) {
			uri = FavoritesOnlineListTable.getContentUri();
		} else {
			uri = FavoritesLocalListTable.getContentUri();
		}
		try {
			mActivity.getContentResolver().update(uri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets img_url on the list row. Any type other than 2, including 1, targets the local list
	 * table, and a null url stores SQL NULL.
	 */
	public void updateFavoritesListImage(int type, int listid, String url) {
		ContentValues cv = new ContentValues();
		cv.put("img_url", url);

		String where = "list_id=" + listid;
		Uri uri;
		if (type == TYPE_FAVORITES_ONLINE_LIST_SONGS) {
			uri = FavoritesOnlineListTable.getContentUri();
		} else {
			uri = FavoritesLocalListTable.getContentUri();
		}
		try {
			mActivity.getContentResolver().update(uri, cv, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes every row matching the pair, so all duplicate entries of the song in that list go.
	 * Returns true unless an exception occurs.
	 */
	private boolean deleteFavoritesLocalListSongFromDbById(int listid, long songid) {
		try {
			String where = "list_id=" + listid + " AND song_id=" + songid;
			int result = mActivity.getContentResolver().delete(FavoritesLocalListSongsTable.getContentUri(), where,
					null);
			return result >= 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "deleteFavoritesLocalListSongFromDbById failed. listid: " + listid + ", songid: " + songid,
					e);
		}
		return false;
	}

	/**
	 * Runs list deletion on a new thread. Types 2 and 3 choose the online or local path; any other
	 * type does nothing and calls no listener.
	 */
	public void deleteList(final int type, final int listid, final boolean isClearCache,
			final OnDeleteFavoritesListListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (type) {
					case TYPE_FAVORITES_ONLINE_LIST_SONGS:
						deleteOnlineList(listid, isClearCache, listener);
						break;
					case TYPE_FAVORITES_LOCAL_LIST_SONGS:
						deleteLocalList(listid, isClearCache, listener);
						break;
					default:
						break;
				}
			}
		}).start();

	}

	/**
	 * A null listener returns before anything is deleted. Any failure of the server call is
	 * reported as ERROR_NETWORK.
	 */
	private void deleteOnlineList(int listid, boolean isClearCache, OnDeleteFavoritesListListener listener) {
		if (listener == null) {
			return;
		}
		if (deleteOnlineListSync(listid, isClearCache)) {
			listener.onDeleteSuccess(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid);
		} else {
			listener.onError(ERROR_NETWORK);
			return;
		}
	}

	/**
	 * The cache is touched only after the server confirms the deletion, so a failed request leaves
	 * the cached list intact.
	 */
	public boolean deleteOnlineListSync(int listid, boolean isClearCache) {
		if (mOnlineHelper.delFavoriteOnlineList(listid)) {
			deleteOnlineListAndSongFromDb(listid, isClearCache);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The list row goes first, then its song rows. With isClearCache set, the song ids are read
	 * first, and an empty result returns early because there are no song rows left to delete.
	 */
	private void deleteOnlineListAndSongFromDb(int listId, boolean isClearCache) {
		Cursor c = null;
		try {
			mActivity.getContentResolver().delete(FavoritesOnlineListTable.getContentUri(),
					"list_id=" + listId, null);
			if (isClearCache) {
				c = mActivity.getContentResolver().query(FavoritesOnlineListSongsTable.getContentUri(),
						new String[] { "song_id" },
						"list_id=" + listId, null, null);
				if (c != null && c.getCount() != 0) {
					long[] ids = new long[c.getCount()];
					int index = 0;
					while (c.moveToNext()) {
						ids[index++] = c.getLong(0);
					}
				} else {
					return;
				}
				if (c != null) {
					c.close();
					c = null;
				}
			}
			mActivity.getContentResolver().delete(FavoritesOnlineListSongsTable.getContentUri(),
					"list_id=" + listId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Purely local. The list row is removed, then its song rows, and success is reported after the
	 * song delete; with isClearCache and no song rows it is reported at once. Exceptions become
	 * ERROR_DB.
	 */
	private void deleteLocalList(int listid, final boolean isClearCache, OnDeleteFavoritesListListener listener) {
		if (listener == null) {
			return;
		}
		Cursor c = null;
		try {
			mActivity.getContentResolver().delete(FavoritesLocalListTable.getContentUri(),
					"list_id=" + listid, null);
			if (isClearCache) {
				c = mActivity.getContentResolver().query(FavoritesLocalListSongsTable.getContentUri(),
						new String[] { "song_id" },
						"list_id=" + listid, null, null);
				if (c != null && c.getCount() != 0) {
					long[] ids = new long[c.getCount()];
					int index = 0;
					while (c.moveToNext()) {
						ids[index++] = c.getLong(0);
					}
				} else {
					listener.onDeleteSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
					return;
				}
				if (c != null) {
					c.close();
					c = null;
				}
			}
			mActivity.getContentResolver().delete(FavoritesLocalListSongsTable.getContentUri(),
					"list_id=" + listid, null);
			listener.onDeleteSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(ERROR_DB);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Invalid input returns silently with no callback: a null listener, a null or empty song list,
	 * or an empty title. The online path is taken only when connected, logged in and not blocked
	 * by the wifi-only setting; otherwise the list is saved as a local list.
	 */
	public void addListToFavorites(final String title, final List<Music> list, final String res,
			final String resid, final OnAddFavoriteListener listener) {
		if (listener == null || list == null || list.isEmpty() || StringUtils.isEmpty(title)) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!NetworkUtil.isNetworkConnected() || !AccountManager.getInstance().isLogin()
						|| forbidByOnlyUseWifi(mActivity)) {
					addListToLocalFavorites(title, list, listener);
				} else {
					addListToOnlineFavorites(title, list, res, resid, listener);
				}
			}
		}).start();

	}

	/**
	 * resid must parse as an int. It is the playlist id used to refuse a second favourite of the
	 * same playlist with ERROR_REPEAT_DATA. After the server creates the list, the list row and
	 * its songs are cached under the server's listid.
	 */
	private void addListToOnlineFavorites(String title, List<Music> list, String res, String resid,
			OnAddFavoriteListener listener) {
		long[] ids = getSongIdsFromBmmfList(list);
		if (ids != null) {
			int listId = getPlaylistFavedListId(mActivity, Integer.parseInt(resid));
			if (listId > 0) {
				listener.onError(ERROR_REPEAT_DATA);
				return;
			}
			// A non-null result can still carry an error code. Only the not-logged-in and
			// cloud-full codes are checked, and any other result is stored as a new list.
			FavoritesList favList = mOnlineHelper.saveToFavoriteList(title, ids, res, resid);
			if (favList != null) {
				if (favList.mErrorCode == ERROR_NOT_LOGIN) {
					listener.onError(ERROR_NOT_LOGIN);
					return;
				}
				if (favList.mErrorCode == ERROR_CLOUD_SPACE_FULL) {
					listener.onError(ERROR_CLOUD_SPACE_FULL);
					return;
				}
				// Type 2 is written into the list row's fav_type column, which
				// getFavoritesListsFromDb reads back as the list type.
				favList.type = TYPE_FAVORITES_ONLINE_LIST_SONGS;
				saveFavoritesOnlineListToDb(favList);
				saveOnlineListSongsToDb(favList.listid, list);

				listener.onAddSuccess(TYPE_FAVORITES_ONLINE_LIST_SONGS, favList.listid);

			} else {
				listener.onError(ERROR_NETWORK);
			}
		}
	}

	/**
	 * Overload for Music input: each song becomes a FavoriteSong stamped with this listid and the
	 * current time, and then the list's rows are replaced as in the FavoriteSong overload.
	 */
	private void saveOnlineListSongsToDb(int listid, List<Music> list) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = buildFavoriteOnlineListSongsDeleteOperation(listid);
		operationList.add(operation);
		if (list != null && !list.isEmpty()) {
			for (Music song : list) {
				operation = buildFavoriteOnlineListSongInsertOperation(convertFavSongFromBmmf(listid, song));
				operationList.add(operation);
			}
		}

		try {
			mActivity.getContentResolver().applyBatch("com.baidu.music.pad.provider", operationList);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveLocalListSongsToDb", e);
		}
	}

	/**
	 * favTime is the moment of conversion, so songs saved in one batch get times taken one after
	 * another in list order.
	 */
	private FavoriteSong convertFavSongFromBmmf(int listid, Music mi) {
		FavoriteSong fs = new FavoriteSong(mi);
		fs.listid = listid;
		fs.favTime = System.currentTimeMillis();
		return fs;
	}

	/**
	 * Returns null for a null or empty list; every mId must parse as a long.
	 */
	private long[] getSongIdsFromBmmfList(List<Music> list) {
		long[] ids = null;
		if (list != null && !list.isEmpty()) {
			ids = new long[list.size()];
			int index = 0;
			for (Music music : list) {
				ids[index++] = Long.parseLong(music.mId);
			}
		}
		return ids;
	}

	/**
	 * A negative id from generateListId means the list table could not be read, which is reported
	 * as ERROR_DB. The listener hears of success before the cover image is fetched; the image
	 * lookup for the first song then runs on the same background thread.
	 */
	private void addListToLocalFavorites(String title, List<Music> list, OnAddFavoriteListener listener) {
		int listid = generateListId();
		if (listid < 0) {
			listener.onError(ERROR_DB);
			return;
		}
		FavoritesList favList = new FavoritesList();
		favList.listid = generateListId();
		favList.title = title;
		favList.favTime = System.currentTimeMillis();
		favList.songCount = list.size();
		favList.cacheCount = 0;
		favList.type = TYPE_FAVORITES_LOCAL_LIST_SONGS;
		saveFavoritesLocalListToDb(favList);
		saveLocalListSongsToDb(favList.listid, list);
		listener.onAddSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS, favList.listid);
		
		if(list != null && list.size() != 0) {
			Music bmf = list.get(0);
			getFavListImgAndUpdateBySongId(Long.parseLong(bmf.mId), favList.listid, TYPE_FAVORITES_LOCAL_LIST_SONGS);
		}
	}
	
	/**
	 * Fetches song info for songid and stores its small picture URL as the list image. If the
	 * lookup gives null, nothing changes.
	 */
	public void getFavListImgAndUpdateBySongId(long songid, int listid, int type) {
		Music m = MusicController.getMusicInfo(songid, 0, 1, 1, "");
		if(m != null) {
			updateFavoritesListImage(type, listid, m.mPicSmall);
		}
	}

	/**
	 * Plain insert; a failure is only logged, and addListToOnlineFavorites still reports success.
	 */
	private void saveFavoritesOnlineListToDb(FavoritesList favList) {
		try {
			ContentValues cv = generateContentValuesFromFavList(favList);
			mActivity.getContentResolver().insert(FavoritesOnlineListTable.getContentUri(), cv);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveFavoritesOnlineListToDb", e);
		}
	}

	/**
	 * Plain insert; a failure is only logged, and addListToLocalFavorites still reports success.
	 */
	private void saveFavoritesLocalListToDb(FavoritesList favList) {
		try {
			ContentValues cv = generateContentValuesFromFavList(favList);
			mActivity.getContentResolver().insert(FavoritesLocalListTable.getContentUri(), cv);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveFavoritesLocalListToDb", e);
		}
	}

	/**
	 * The next local list id is the highest existing list_id plus one, read from the first row of
	 * a descending sort; an empty table gives 1. Example: ids 1, 2 and 5 give 6. Any exception
	 * leaves -1.
	 */
	private int generateListId() {
		int listid = -1;
		Cursor c = null;
		try {
			c = mActivity.getContentResolver().query(FavoritesLocalListTable.getContentUri(),
					new String[] { "list_id" }, null, null,
					"list_id DESC");
			if (c == null || c.getCount() == 0) {
				listid = 1;
			} else if (c.moveToNext()) {
				listid = c.getInt(0) + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return listid;
	}

	/**
	 * Replaces the local list's song rows in one batch, with the scoped delete first; each row
	 * gets the current time as fav_time.
	 */
	private void saveLocalListSongsToDb(int listid, List<Music> list) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = buildFavoriteLocalListSongsDeleteOperation(listid);
		operationList.add(operation);
		if (list != null && !list.isEmpty()) {
			for (Music song : list) {
				operation = buildFavoriteLocalListSongInsertOperation(listid, song);
				operationList.add(operation);
			}
		}

		try {
			mActivity.getContentResolver().applyBatch("com.baidu.music.pad.provider", operationList);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveLocalListSongsToDb", e);
		}
	}

	private ContentProviderOperation buildFavoriteLocalListSongsDeleteOperation(int listid) {
		return ContentProviderOperation.newDelete(FavoritesLocalListSongsTable.getContentUri())
				.withSelection("list_id=" + listid, null).build();
	}

	private ContentProviderOperation buildFavoriteLocalListSongInsertOperation(int listid, Music bmmf) {
		ContentValues values = generateLocalListSongContentValuesFromBmmf(listid, bmmf);
		return ContentProviderOperation.newInsert(FavoritesLocalListSongsTable.getContentUri()).withValues(values)
				.build();
	}

	/**
	 * Unlike the FavoriteSong path, song_id is stored from the mId string without parsing, so a
	 * non-numeric id is not rejected here.
	 */
	private ContentValues generateLocalListSongContentValuesFromBmmf(int listid, Music bmmf) {
		ContentValues cv = new ContentValues();
		cv.put("song_id", bmmf.mId);
		cv.put("list_id", listid);
		cv.put("title", bmmf.mTitle);
		cv.put("artist", bmmf.mArtist);
		cv.put("album", bmmf.mAlbumTitle);
		cv.put("havehigh", bmmf.mHaveHigh);
		cv.put("charge", bmmf.mCharge);
		cv.put("allbitrate", bmmf.mAllRates);
		cv.put("fav_time", System.currentTimeMillis());
		return cv;
	}



	/**
	 * A null song is rejected on the calling thread. Otherwise a positive numeric mId sends the
	 * song down the online path, and anything else, including an unparseable id, goes down the
	 * local path.
	 */
	public void addSongToFavorites(final Music bmmf, final OnAddFavoriteListener listener) {
		if (bmmf == null) {
			if (listener != null) {
				listener.onError(ERROR_WRONG_SONG_FILE);
			}
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				long songId = 0;
				try {
					songId = Long.parseLong(bmmf.mId);
				} catch (Exception e) {
				}
				if (songId > 0) {
					addOnlineSongToFavorites(bmmf, listener);
				} else {
					addLocalSongToFavorites(bmmf, listener);
				}
			}
		}).start();
	}

	/**
	 * A song without a server id can only be favourited through its music-info row, so an
	 * mMusicInfoDbId of -1 is refused with ERROR_WRONG_SONG_FILE.
	 */
	private void addLocalSongToFavorites(Music bmmf, OnAddFavoriteListener listener) {
		if (bmmf.mMusicInfoDbId == -1) {
			if (listener != null) {
				listener.onError(ERROR_WRONG_SONG_FILE);
			}
			return;
		}
		addSongToLocalFavorites(bmmf, listener);
	}

	/**
	 * Even a song with a server id is stored as a local-only favourite when offline or logged out;
	 * the wifi-only setting is not checked here.
	 */
	private void addOnlineSongToFavorites(Music bmmf, OnAddFavoriteListener listener) {
		if (!NetworkUtil.isNetworkConnected() || !AccountManager.getInstance().isLogin()) {
			addSongToLocalFavorites(bmmf, listener);
		} else {
			addSongToOnlineFavorites(bmmf, listener);
		}
	}

	/**
	 * Inserts a fav_type 1 row. Only if the insert returns a Uri is is_faved set, through the
	 * music-info id when it is positive and otherwise through the song id. A null Uri or any
	 * exception reports ERROR_DB.
	 */
	private void addSongToLocalFavorites(Music bmmf, OnAddFavoriteListener listener) {
		try {
			ContentValues cv = generateContentValuesFromBmmf(false, bmmf);
			Uri uri = mActivity.getContentResolver().insert(FavoritesMusicColumns.getContentUri(), cv);
			if (uri != null) {
				if (bmmf.mMusicInfoDbId > 0) {
					changeMusicInfoFavStatusByMusicInfoId(bmmf.mMusicInfoDbId, true);
				} else {
					changeMusicInfoFavStatusBySongId(bmmf.getSongId(), true);
				}
				if (listener != null) {
					listener.onAddSuccess(FavoriteController.TYPE_FAVORITES_SONGS,
							FavoriteController.FAVORITES_SONGS_LIST_ID);
				}
			} else if (listener != null) {
				listener.onError(FavoriteController.ERROR_DB);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(FavoriteController.ERROR_DB);
			}
		}
	}

	/**
	 * Builds a favourites row from a Music item; isOnline picks fav_type 2 or 1, and fav_time is
	 * the current time.
	 */
	private ContentValues generateContentValuesFromBmmf(boolean isOnline, Music bmmf) {
		ContentValues cv = new ContentValues();
		cv.put("musicinfo_id", bmmf.mMusicInfoDbId);
		cv.put("song_id", bmmf.mId);
		cv.put("title", bmmf.mTitle);
		cv.put("artist_id", bmmf.mAlbumId);
		cv.put("artist", bmmf.mArtist);
		cv.put("album_id", bmmf.mAlbumId);
		cv.put("album", bmmf.mAlbumTitle);
		cv.put("havehigh", bmmf.mHaveHigh);
		cv.put("charge", bmmf.mCharge);
		cv.put("allbitrate", bmmf.mAllRates);
		cv.put("fav_type", isOnline ? FavoriteController.FAV_TYPE_ONLINE
				: FavoriteController.FAV_TYPE_LOCAL);
		cv.put("fav_time", System.currentTimeMillis());
		cv.put("path", bmmf.mFilePath);
		return cv;
	}

	/**
	 * Inverse of generateFavoriteSongObject(Cursor): inCloud maps back to fav_type 2 or 1, and
	 * favTime is kept, so a rewritten table keeps the original order.
	 */
	private ContentValues generateContentValuesFromFavSong(FavoriteSong fs) {
		ContentValues cv = new ContentValues();
		cv.put("musicinfo_id", fs.musicinfoId);
		cv.put("song_id", fs.songId);
		cv.put("title", fs.title);
		cv.put("artist", fs.artist);
		cv.put("album", fs.album);
		cv.put("havehigh", fs.havahigh);
		cv.put("charge", fs.charge);
		cv.put("allbitrate", fs.allBitrates);
		cv.put("fav_type", fs.inCloud ? FavoriteController.FAV_TYPE_ONLINE
				: FavoriteController.FAV_TYPE_LOCAL);
		cv.put("fav_time", fs.favTime);
		cv.put("path", fs.path);
		return cv;
	}

	/**
	 * Sends the add request with the song id and the account's token and session key as query
	 * parameters. On an available result the song is cached as a fav_type 2 row and flagged in
	 * music info; otherwise the server's error code goes to the listener. Returns false, with no
	 * callback, only for invalid input; true means a request was sent.
	 */
	private boolean addSongToOnlineFavorites(Music bmmf, OnAddFavoriteListener listener) {
		if (bmmf == null || bmmf.getSongId() <= 0) {
			return false;
		}
		String bduss = AccountManager.getInstance().getBduss();
		String token = AccountManager.getInstance().getPtoken();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(WebConfig.getUrlAddMusicToFavorites());
		urlBuilder.append("&songId=").append(bmmf.mId);
		urlBuilder.append("&token=").append(token);
		urlBuilder.append("&session_key=").append(bduss);
		BaseObject result = OnlineDataHelper.saveMusicToCloud(urlBuilder.toString());

		if (BaseObject.isAvailable(result)) {
			saveFavoriteSongToDb(bmmf);
			changeMusicInfoFavStatusBySongId(bmmf.getSongId(), true);
			if (listener != null) {
				listener.onAddSuccess(FavoriteController.TYPE_FAVORITES_SONGS,
						FavoriteController.FAVORITES_SONGS_LIST_ID);
			}
		} else if (listener != null) {
			listener.onError(result.getErrorCode());
		}
		return true;
	}

	/**
	 * Insert errors are only printed; by this point the add has already succeeded on the server.
	 */
	private void saveFavoriteSongToDb(Music bmmf) {
		try {
			ContentValues cv = generateContentValuesFromBmmf(true, bmmf);
			mActivity.getContentResolver().insert(FavoritesMusicColumns.getContentUri(), cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the cached lists at once, online lists first and local ones after. When logged in
	 * and allowed to use the network, it also fetches the server's lists, carries stored playlist
	 * ids over, replaces the cached online table and hands the server-plus-local lists to the
	 * listener. The return value stays the cached version, and a failed fetch leaves the listener
	 * uncalled.
	 */
	public ArrayList<FavoritesList> getAllFavoritesListSync(OnGetFavoritesListsListener listener) {
		ArrayList<FavoritesList> list = new ArrayList<FavoritesList>();
		ArrayList<FavoritesList> onlineList = getFavoritesListsFromDb(true);
		if (onlineList != null && !onlineList.isEmpty()) {
			list.addAll(onlineList);
		}
		ArrayList<FavoritesList> localList = getFavoritesListsFromDb(false);
		if (localList != null && !localList.isEmpty()) {
			list.addAll(localList);
		}

		// Logged out or blocked by wifi-only, only the cached lists are returned, and the listener
		// is never called.
		if (!AccountManager.getInstance().isLogin() || forbidByOnlyUseWifi(mActivity)) {
			return list;
		}

		ArrayList<FavoritesList> newList = new ArrayList<FavoritesList>();

		try {
			final ArrayList<FavoritesList> newOnlineList = getAllFavoritesListsFromNetwork();
			if (newOnlineList == null) {
				return list;
			}

			// Lists built from the server response have no playlist_id set, so it is copied from
			// cached rows with the same listid before the table is overwritten; the repeat check
			// in addListToOnlineFavorites depends on that column.
			copyPlayListIdFromLocalToNet(newOnlineList, onlineList);

			// The server result becomes the whole cached online-list table, so lists deleted
			// remotely disappear locally.
			saveToFavoritesListDb(newOnlineList);
			if (newOnlineList != null && !newOnlineList.isEmpty()) {
				newList.addAll(newOnlineList);
			}
			if (localList != null && !localList.isEmpty()) {
				newList.addAll(localList);
			}
		} catch (RequestException e) {
			LogUtil.e(TAG, "getAllFavoritesList", e);
		}
		if (newList != null && newList.size() > 0 && listener != null) {
			listener.onGetFavoritesLists(newList);
		}
		return list;
	}

	/**
	 * Background variant: the lists arrive only through the listener, and only when the network
	 * refresh produced some, so a logged-out user gets no callback at all.
	 */
	public void getAllFavoritesList(final OnGetFavoritesListsListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getAllFavoritesListInternal(listener);
			}
		}).start();
	}

	private void getAllFavoritesListInternal(OnGetFavoritesListsListener listener) {
		if (listener == null) {
			return;
		}

		getAllFavoritesListSync(listener);
	}

	/**
	 * Counts the rows of one list table. Online lists count as 0 when logged out, as do a null
	 * cursor and any error.
	 */
	private int getFavoriteListCount(boolean isOnline) {
		if (isOnline && !AccountManager.getInstance().isLogin()) {
			return 0;
		}
		Cursor c = null;
		try {
			Uri uri;
			if (isOnline) {
				uri = FavoritesOnlineListTable.getContentUri();
			} else {
				uri = FavoritesLocalListTable.getContentUri();
			}
			c = mActivity.getContentResolver().query(uri, null, null, null, "fav_time DESC");
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			LogUtil.e(TAG, "getFavoritesOnlineLists", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * Sum of online lists, counted only when logged in, and local lists.
	 */
	public int getFavoriteListCount() {
		int result = 0;
		result += getFavoriteListCount(true);
		result += getFavoriteListCount(false);
		return result;
	}

	/**
	 * For each new list, copies playlist_id from any old list with the same listid. The nested
	 * loop costs n*m comparisons for n new and m old lists, and with duplicate listids the last
	 * match wins.
	 */
	private void copyPlayListIdFromLocalToNet(ArrayList<FavoritesList> list1, ArrayList<FavoritesList> list2) {
		if (list1 == null || list2 == null) {
			return;
		}
		final int listSize = list1.size();

		for (int i = 0; i < listSize; i++) {
			FavoritesList newListItem = list1.get(i);
			for (FavoritesList oldListItem : list2) {
				if (newListItem.listid == oldListItem.listid) {
					newListItem.playlist_id = oldListItem.playlist_id;
				}

			}
		}
	}
	
	/**
	 * Converts the server's list items and sorts them newest first, adding to each an image Uri
	 * and a cached-song count from the local list-songs table. A null from the helper is passed on
	 * as null. An empty server answer gives an empty list, which the caller then stores, clearing
	 * the cached online lists.
	 */
	private ArrayList<FavoritesList> getAllFavoritesListsFromNetwork() throws RequestException {
		List<FavoriteLists.FavoriteListsItem> lists = mOnlineHelper.getAllFavoritesLists();
		if (lists == null) {
			return null;
		}
		ArrayList<FavoritesList> result = new ArrayList<FavoritesList>();
		if (!lists.isEmpty()) {
			FavoritesList list;
			for (FavoriteLists.FavoriteListsItem item : lists) {
				LogUtil.d(TAG, "title: " + item.title + ", favTime: " + item.create_time);
				list = convertToFavoritesList(item);
				list.imageuri = getFavoritesListImageUri(TYPE_FAVORITES_ONLINE_LIST_SONGS, list.listid);
				list.cacheCount = getFavoritesCachedCount(TYPE_FAVORITES_ONLINE_LIST_SONGS, list.listid);
				result.add(list);
			}
			sortFavoriteListsByFavTime(result);
			for (FavoritesList item : result) {
				LogUtil.d(TAG, "title: " + item.title + ", favTime: " + item.favTime);
			}

			result = sortFavoriteListsByFavTime(result);
		}
		return result;
	}

	/**
	 * Sorts in place, descending by favTime. The three-way comparison avoids the overflow that
	 * subtracting two long times and casting to int could cause.
	 */
	private ArrayList<FavoriteSong> sortFavoriteListSongsByFavTime(ArrayList<FavoriteSong> list) {
		if (list != null && list.size() > 1) {
			Collections.sort(list, new Comparator<FavoriteSong>() {

				@Override
				public int compare(FavoriteSong lhs, FavoriteSong rhs) {
					return (lhs.favTime > rhs.favTime ? -1 : (lhs.favTime < rhs.favTime ? 1 : 0));
				}
			});
		}
		return list;
	}

	/**
	 * Same descending three-way order for lists; sorts in place and returns the same list object.
	 */
	private ArrayList<FavoritesList> sortFavoriteListsByFavTime(ArrayList<FavoritesList> list) {
		if (list != null && list.size() > 1) {
			Collections.sort(list, new Comparator<FavoritesList>() {

				@Override
				public int compare(FavoritesList lhs, FavoritesList rhs) {
					return (lhs.favTime > rhs.favTime ? -1 : (lhs.favTime < rhs.favTime ? 1 : 0));
				}
			});
		}
		return list;
	}

	/**
	 * id and song_count arrive as strings and must parse as ints. create_time becomes favTime,
	 * which orders the lists.
	 */
	private FavoritesList convertToFavoritesList(FavoriteLists.FavoriteListsItem list) {
		FavoritesList result = new FavoritesList();
		result.listid = Integer.parseInt(list.id);
		result.title = list.title;
		result.songCount = Integer.parseInt(list.song_count);
		result.favTime = list.create_time;
		result.type = TYPE_FAVORITES_ONLINE_LIST_SONGS;
		result.ImageUrl = list.pic_180;
		return result;
	}

	/**
	 * Clears the whole online list table, then inserts each list forced to type 2. With a null or
	 * empty input the table ends up empty.
	 */
	private void saveToFavoritesListDb(ArrayList<FavoritesList> favList) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = buildFavoriteOnlineListDeleteOperation();
		operationList.add(operation);
		if (favList != null && !favList.isEmpty()) {
			for (FavoritesList list : favList) {
				list.type = TYPE_FAVORITES_ONLINE_LIST_SONGS;
				operation = buildFavoriteOnlineListInsertOperation(list);
				operationList.add(operation);
			}
		}

		try {
			mActivity.getContentResolver().applyBatch("com.baidu.music.pad.provider", operationList);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveToFavoritesDb", e);
		}
	}

	private ContentProviderOperation buildFavoriteOnlineListDeleteOperation() {
		return ContentProviderOperation.newDelete(FavoritesOnlineListTable.getContentUri()).build();
	}

	private ContentProviderOperation buildFavoriteOnlineListInsertOperation(FavoritesList list) {
		ContentValues values = generateContentValuesFromFavList(list);
		return ContentProviderOperation.newInsert(FavoritesOnlineListTable.getContentUri()).withValues(values).build();
	}

	/**
	 * Shared by both list tables, whose rows therefore carry the same columns.
	 */
	private ContentValues generateContentValuesFromFavList(FavoritesList list) {
		ContentValues cv = new ContentValues();
		cv.put("list_id", list.listid);
		cv.put("title", list.title);
		cv.put("fav_type", list.type);
		cv.put("fav_time", list.favTime);
		cv.put("song_count", list.songCount);
		cv.put("cache_count", list.cacheCount);
		cv.put("img_url", list.ImageUrl);
		cv.put("playlist_id", list.playlist_id);
		return cv;
	}

	/**
	 * Builds the pseudo-list that stands for all favourite songs, with list id -1 and favTime 0.
	 * Its song and cached counts follow the login filter of the favourites table.
	 */
	public FavoritesList generateFavoritesList() {
		FavoritesList result = new FavoritesList();
		result.type = FavoriteController.TYPE_FAVORITES_SONGS;
		result.listid = FavoriteController.FAVORITES_SONGS_LIST_ID;
		result.title = mActivity.getString(R.string.local_cell_title_fav);
		result.songCount = getFavoritesSongsCount();
		result.cacheCount = getFavoritesCachedCount(FavoriteController.TYPE_FAVORITES_SONGS, -1);
		result.favTime = 0;
		result.imageuri = getFavoritesSongImageUri();
		return result;
	}

	/**
	 * Logged out, only local-only rows count. Logged in, every favourites row counts, so a song
	 * favourited both locally and in the cloud counts twice.
	 */
	public int getFavoritesSongsCount() {
		Cursor c = null;
		try {
			String where = null;
			try {
				if (!AccountManager.getInstance().isLogin()) {
					where = "fav_type=1";
				}
				c = mActivity.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
						new String[] { "_id" }, where, null, null);
				if (c == null) {
					return 0;
				}
				return c.getCount();
			} catch (Exception e) {
				LogUtil.e(TAG, "getFavoritesSongsCount", e);
				return 0;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Counts rows for the type: the favourites table under the login filter, or the list-songs
	 * table restricted to list_id. A logged-in user gets no filter on the favourites table, and
	 * unknown types give 0.
	 */
	public int getFavoritesCachedCount(int type, long listid) {
		final StringBuilder where = new StringBuilder();
		Uri uri;
		switch (type) {
			case TYPE_FAVORITES_SONGS:
				uri = FavoritesMusicColumns.getContentUri();
				if (!AccountManager.getInstance().isLogin()) {
					where.append("fav_type").append("=").append(FAV_TYPE_LOCAL);
				}
				break;
			case TYPE_FAVORITES_ONLINE_LIST_SONGS:
				uri = FavoritesOnlineListSongsTable.getContentUri();
				where.append("list_id").append("=").append(listid);
				break;
			case TYPE_FAVORITES_LOCAL_LIST_SONGS:
				uri = FavoritesLocalListSongsTable.getContentUri();
				where.append("list_id").append("=").append(listid);
				break;
			default:
				return 0;
		}
		return getCount(uri, where.toString());
	}

	/**
	 * Counts matching rows through a single _id projection; a null cursor or an error gives 0.
	 */
	private int getCount(Uri uri, String where) {
		Cursor c = null;
		try {
			c = mActivity.getContentResolver().query(uri, new String[] { "_id" }, where, null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			LogUtil.e(TAG, "getFavoritesSongsCount", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	private Uri getFavoritesSongImageUri() {
		Cursor c = null;
		String imagepath = null;
		try {
			c = mActivity.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[] { "title", "album", "artist" }, null, null, "fav_time DESC");
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			String album = c.getString(1);
			String artist = c.getString(2);
			imagepath = null;
			if (StringUtils.isEmpty(imagepath)) {
				return null;
			}
			return Uri.parse("file://" + imagepath);
		} catch (Exception e) {
			LogUtil.e(TAG, "getFavoritesSongsCount", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Builds a pseudo-Uri, not a file path, from the list's first song row as artist;album;title;.
	 * For example, artist A, album B and title C give A;B;C;. Any type other than 2 or 3 gives
	 * null.
	 */
	private Uri getFavoritesListImageUri(int type, int listid) {
		Cursor c = null;
		String imagepath = null;
		try {
			Uri dbUri;
			if (type == TYPE_FAVORITES_ONLINE_LIST_SONGS) {
				dbUri = FavoritesOnlineListSongsTable.getContentUri();
			} else if (type == TYPE_FAVORITES_LOCAL_LIST_SONGS) {
				dbUri = FavoritesLocalListSongsTable.getContentUri();
			} else {
				return null;
			}
			c = mActivity.getContentResolver().query(dbUri,
					new String[] { "title", "album", "artist" },
					"list_id=" + listid, null, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			String title = c.getString(0);
			String album = c.getString(1);
			String artist = c.getString(2);
			imagepath = artist + ";" + album + ";" + title + ";";
			if (StringUtils.isEmpty(imagepath)) {
				return null;
			}
			return Uri.parse(imagepath);
		} catch (Exception e) {
			LogUtil.e(TAG, "getFavoritesSongsCount", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Reads one list table newest first and adds to each row its cached-song count and image Uri,
	 * each needing a further query per list. Online lists give null when logged out; null is also
	 * returned on a null cursor or any error.
	 */
	private ArrayList<FavoritesList> getFavoritesListsFromDb(boolean isOnline) {
		if (isOnline && !AccountManager.getInstance().isLogin()) {
			return null;
		}
		Cursor c = null;
		try {
			Uri uri;
			if (isOnline) {
				uri = FavoritesOnlineListTable.getContentUri();
			} else {
				uri = FavoritesLocalListTable.getContentUri();
			}
			c = mActivity.getContentResolver().query(uri, null, null, null, "fav_time DESC");

			if (c == null) {
				return null;
			}
			ArrayList<FavoritesList> list = new ArrayList<FavoritesList>();

			FavoritesList item;
			while (c.moveToNext()) {
				item = generateFavoritesListObject(c);
				if (item != null) {
					item.cacheCount = getFavoritesCachedCount(item.type, item.listid);
					item.imageuri = getFavoritesListImageUri(item.type, item.listid);
					list.add(item);
				}
			}

			return list;
		} catch (Exception e) {
			LogUtil.e(TAG, "getFavoritesOnlineLists", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * All eight named columns must exist. The row's fav_type is read as the list type, which this
	 * class writes as 2 for online and 3 for local lists.
	 */
	private FavoritesList generateFavoritesListObject(Cursor c) {
		if (c == null) {
			return null;
		}
		FavoritesList list = new FavoritesList();
		list.listid = c.getInt(c.getColumnIndexOrThrow("list_id"));
		list.title = c.getString(c.getColumnIndexOrThrow("title"));
		list.songCount = c.getInt(c.getColumnIndexOrThrow("song_count"));
		list.cacheCount = c.getInt(c.getColumnIndexOrThrow("cache_count"));
		list.favTime = c.getLong(c.getColumnIndexOrThrow("fav_time"));
		list.type = c.getInt(c.getColumnIndexOrThrow("fav_type"));
		list.ImageUrl = c.getString(c.getColumnIndexOrThrow("img_url"));
		list.playlist_id = c.getString(c.getColumnIndexOrThrow("playlist_id"));

		return list;
	}

	@Deprecated
	public void renameFavoritesList(final int type, final int listid, final String name,
			final OnRenameFavoritesListListener listener) {
	}




	/**
	 * Writes cache_status for a song in the favourites table and in both list-songs tables. In the
	 * favourites table, musicinfo_id is also set to -1 on every row of the song, so
	 * isFavedByMusicInfoId no longer matches it. An error stops the remaining updates and is
	 * printed.
	 */
	public void updateCacheStatus(long songid, int cacheStatus) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("cache_status", cacheStatus);
			cv.put("musicinfo_id", -1);
			mActivity.getContentResolver().update(FavoritesMusicColumns.getContentUri(), cv,
					"song_id=" + songid, null);
			ContentValues cv1 = new ContentValues();
			cv1.put("cache_status", cacheStatus);
			mActivity.getContentResolver().update(FavoritesOnlineListSongsTable.getContentUri(), cv1,
					"song_id=" + songid, null);
			mActivity.getContentResolver().update(FavoritesLocalListSongsTable.getContentUri(), cv1,
					"song_id=" + songid, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A positive songid is checked by song id; otherwise the music-info id is used, and negative
	 * ids there are never faved.
	 */
	public static boolean isFaved(Context context, long songid, long musicInfoId) {
		return songid > 0 ? isFavedBySongId(context, songid) : isFavedByMusicInfoId(context, musicInfoId);
	}

	/**
	 * Logged in, any row for the song counts; logged out, only a local-only row does, so cloud
	 * favourites read as not faved after logout. Errors give false.
	 */
	public static boolean isFavedBySongId(Context context, long songid) {
		Cursor c = null;
		try {
			final StringBuilder where = new StringBuilder();
			where.append("song_id").append("=").append(songid);
			if (!AccountManager.getInstance().isLogin()) {
				where.append(" AND ").append("fav_type").append("=").append(FAV_TYPE_LOCAL);
			}
			c = context.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
					new String[] { "song_id" }, where.toString(), null, null);
			if (c == null || c.getCount() == 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * No login filter here: a music-info id matches local and cloud rows alike. Zero is still
	 * queried; only negative ids short-circuit.
	 */
	private static boolean isFavedByMusicInfoId(Context context, long id) {
		if (id < 0) {
			return false;
		}

		Cursor c = null;
		try {
			c = context.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
					new String[] { "song_id" }, "musicinfo_id=" + id,
					null, null);
			if (c == null || c.getCount() == 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Removes account-bound data on a background thread: cloud rows of the favourites table and
	 * both online list tables. Local-only songs and local lists remain, and completion is not
	 * signalled.
	 */
	public static void clearUserFavoriteData(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					context.getContentResolver().delete(FavoritesMusicColumns.getContentUri(),
							"fav_type=2", null);
					context.getContentResolver().delete(FavoritesOnlineListSongsTable.getContentUri(), null, null);
					context.getContentResolver().delete(FavoritesOnlineListTable.getContentUri(), null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * True when the song is a cloud favourite or belongs to any cached online list. The first
	 * cursor is closed before the variable is reused for the second query, and an early return
	 * leaves the closing to the finally block.
	 */
	public static boolean isInCloud(Context context, long songId) {
		boolean status = false;
		Cursor c = null;
		try {
			String where = "song_id=" + songId + " AND fav_type=2";
			c = context.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
					new String[] { "_id" }, where, null, null);
			if (c != null && c.getCount() > 0) {
				status = true;
				return status;
			}
			if (c != null) {
				c.close();
				c = null;
			}
			where = "song_id=" + songId;
			c = context.getContentResolver().query(FavoritesOnlineListSongsTable.getContentUri(),
					new String[] { "_id" }, where, null, null);
			if (c != null && c.getCount() > 0) {
				status = true;
			}
		} catch (Exception e) {
			status = false;
			LogUtil.e(TAG, "isInCloud, songid: " + songId, e);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return status;
	}

	/**
	 * Concatenates the song ids of cloud favourites and of every cached online list, so a song in
	 * both places, or in two lists, appears more than once. Any error discards partial results and
	 * returns null.
	 */
	public static ArrayList<Long> getAllUserFavSongId(Context ctx) {
		ArrayList<Long> idlist = new ArrayList<Long>();
		Cursor cur = null;
		try {
			cur = ctx.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
					new String[] { "song_id" },
					"fav_type=2", null, null);
			while (cur != null && cur.moveToNext()) {
				idlist.add(cur.getLong(0));
			}
			if (cur != null) {
				cur.close();
				cur = null;
			}
			cur = ctx.getContentResolver().query(FavoritesOnlineListSongsTable.getContentUri(),
					new String[] { "song_id" }, null, null, null);

			while (cur != null && cur.moveToNext()) {
				idlist.add(cur.getLong(0));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getAllUserFavSongId", e);
			return null;
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return idlist;
	}

	/**
	 * Number of cloud favourite rows regardless of login; 0 for a null context, a null cursor or
	 * an error.
	 */
	public static int getOnlineFavoriteSongCout(Context ctx) {
		if (ctx == null) {
			return 0;
		}
		Cursor cur = null;
		try {
			cur = ctx.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
					new String[] { "song_id" },
					"fav_type=2", null, null);
			if (null == cur) {
				return 0;
			} else {
				return cur.getCount();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getAllUserFavSongId", e);
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return 0;
	}

	/**
	 * True only when connected over mobile data with the wifi-only preference on; a disconnected
	 * device is not forbidden by this check.
	 */
	private static boolean forbidByOnlyUseWifi(Context context) {
		return NetworkUtil.isNetworkConnected() && NetworkUtil.isUsingMobileNetwork(context)
				&& SystemSetting.getInstance().getOnlyUseWifi();
	}

	/**
	 * Looks only at the first row for the song. No row defaults to type 1, so unknown songs are
	 * reported as not online; when a song has both rows, the answer depends on which one the
	 * provider returns first.
	 */
	public static boolean isOnlineFav(Context ctx, long id) {
		if (id < 0 || null == ctx) {
			return false;
		}
		boolean status = false;
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(FavoritesMusicColumns.getContentUri(),
					new String[] { "fav_type" }, "song_id=" + id, null,
					null);
			int type = 1;
			if (c != null && c.moveToFirst()) {
				type = c.getInt(0);
			}
			status = (type == FAV_TYPE_ONLINE);
		} catch (Exception e) {
			LogUtil.e(TAG, "getAllUserFavSongId", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return status;
	}

	/**
	 * Finds the cached online list created from a given playlist through its stored playlist_id.
	 * Example: a cached list 42 with playlist_id 900 makes the call with 900 return 42. Gives -1
	 * for a negative id, a null context, no match or an error.
	 */
	public static int getPlaylistFavedListId(Context ctx, int playlistId) {
		if (playlistId < 0) {
			return -1;
		}
		if (null == ctx) {
			return -1;
		}
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(FavoritesOnlineListTable.getContentUri(),
					new String[] { "list_id" },
					"playlist_id=" + playlistId, null, null);
			if (c != null && c.moveToFirst()) {
				int listid = c.getInt(0);
				return listid;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getPlaylistFavedListId", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}
	
	public void toggleFavorite(View favoriteView, Music music) {
		toggleFavorite(favoriteView, music, null);
	}
	
	/**
	 * Requires login and a connection, showing the login window or a network toast instead of
	 * acting. The view's selected state is checked against the database, and only when they agree
	 * does it cancel or add. Listener callbacks run on worker threads, so view changes are posted
	 * to the UI thread.
	 */
	public void toggleFavorite(View favoriteView, Music music, OnToggleFavoriteCallback callback) {
	    if (!AccountManager.getInstance().isLogin()) {
	    	LoginWindow.getInstance_2().showLogin(BaseApplication.getAppContext(), favoriteView, 0, 0);
	        return;
	    }

	    if (!NetworkUtil.isNetworkConnected()) {
	    	ToastUtil.showNetFailToast(BaseApplication.getAppContext());
	        return;
	    }
	    
	    // The lookup picks song id or music-info id the same way cancelFavoritesSong does: a
	    // positive song id wins.
	    final boolean hasFaved = isFaved(favoriteView.getContext(), music.getSongId(), music.mMusicInfoDbId);
	    // the view is out of sync with the stored state: only refresh it
	    if ((hasFaved && !favoriteView.isSelected()) || (!hasFaved && favoriteView.isSelected())) {
        	UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					favoriteView.setSelected(hasFaved);
					ToastUtil.showShortToast(R.string.favorite_update);
				}
			});
        	return;
        }

        if (favoriteView.isSelected()) {
        	// A cancel reports isAdd false to the callback. The success toast is called from the
        	// worker thread, outside the posted Runnable.
        	cancelFavoritesSong(music.mMusicInfoDbId, music.getSongId(), new OnDeleteFavoritesSongListener() {
    			
    			@Override
    			public void onError(int error) {
    				if (callback != null) {
    					callback.onError(false, error);
    				}
    			}
    			
    			@Override
    			public void onDeleteSuccess(int type, int listid, ArrayList<FavoriteSong> list) {
    				UiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
	    					favoriteView.setSelected(false);
						}
					});
					ToastUtil.showShortToast(R.string.favorite_cancel_success);
					if (callback != null) {
						callback.onSuccess(false, type, listid);
					}
    			}
    		});
        } else {
        	addSongToFavorites(music, new OnAddFavoriteListener() {

    			@Override
    			public void onError(int error) {
    				// Cloud-full opens a tip dialog through the Activity's FragmentManager, and
    				// fast-request shows a toast. Every error, these two included, is also passed
    				// to the callback with isAdd true.
    				if (FavoriteController.ERROR_CLOUD_SPACE_FULL == error) {
    					String title = BaseApplication.getAppContext().getString(R.string.favorite_full_tip_title);
    					String msg = BaseApplication.getAppContext().getString(R.string.favorite_full_tip_msg);
    					FavoriteTips.show(mActivity.getFragmentManager(), title, msg, null);
    				} else if (FavoriteController.ERROR_FAST_REQUEST == error) {
    					ToastUtil.showShortToast(R.string.http_fast_request);
    				}

					if (callback != null) {
						callback.onError(true, error);
					}
    			}

    			@Override
    			public void onAddSuccess(int type, int listid) {
    				UiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
	    					favoriteView.setSelected(true);
						}
					});
					ToastUtil.showShortToast(R.string.favorite_add_success);
					if (callback != null) {
						callback.onSuccess(true, type, listid);
					}
    			}
    		});
        }
    }
	
	/**
	 * isAdd is true for an add and false for a cancel. On success, type and listId are the values
	 * reported by the add or delete listener.
	 */
	public interface OnToggleFavoriteCallback {
		public void onSuccess(boolean isAdd, int type, int listId);
		public void onError(boolean isAdd, int errorcode);
	}
}
