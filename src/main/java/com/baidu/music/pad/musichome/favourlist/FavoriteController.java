/*
 * Keeps the user's favourite songs and favourite song lists in content-provider tables and syncs
 * them with the cloud through FavoriteOnlineHelper. Most public calls start a new thread, report
 * the cached rows through a listener first, and then, when logged in and the Wi-Fi-only setting
 * allows it, fetch the cloud copy. When the cloud copy differs, they merge it with local rows,
 * rewrite the cache in one applyBatch and report again, so one request can produce two callbacks.
 * Login state decides whether cloud rows (fav_type 2) are visible or only local rows (fav_type 1).
 * The only instance state is the context and the online helper; the static helpers query the
 * provider through the context they are given.
 */
package com.baidu.music.pad.musichome.favourlist;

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
import com.baidu.music.common.database.MusicProvider;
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
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.StringUtils;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.login.LoginWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteController
{
	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	private static final String TAG = FavoriteController.class
			.getSimpleName();

	/**
	 * Besides being passed to listeners, this value is compared with FavoritesList.mErrorCode
	 * returned by the cloud in addListToOnlineFavorites.
	 */
	public static final int ERROR_NOT_LOGIN = 22452;// 未登录错误

	/**
	 * ERROR_DB, ERROR_NETWORK, ERROR_WRONG_SONG_FILE and ERROR_ONLY_USE_WIFI are raised by this
	 * class itself, while ERROR_NOT_LOGIN and ERROR_CLOUD_SPACE_FULL can also come back from the
	 * server.
	 */
	public static final int ERROR_DB = 10001;

	public static final int ERROR_NETWORK = 10002;

	public static final int ERROR_WRONG_SONG_FILE = 10003;

	public static final int ERROR_CLOUD_SPACE_FULL = 22331;// 用户云空间已满

	public static final int ERROR_ONLY_USE_WIFI = 10004;

	/** 收藏夹歌曲对应的“收藏列表”的listid **/
	public static final int FAVORITES_SONGS_LIST_ID = -1;

	public static final int FAVORITES_SONGS_CACHED = 1;

	/**
	 * Values of the fav_type column of the favourite songs table. Rows are written only with
	 * FAV_TYPE_LOCAL or FAV_TYPE_ONLINE. FAV_TYPE_NULL and FAV_TYPE_BOTH are returned by
	 * getFavoritesType when a song id has no row or more than one row.
	 */
	public static final int FAV_TYPE_NULL = 0;

	public static final int FAV_TYPE_LOCAL = 1;

	public static final int FAV_TYPE_ONLINE = 2;// 收藏的歌曲保存在云端

	/**
	 * 收藏的歌曲来源于云端，并且在本地也有缓存
	 */
	public static final int FAV_TYPE_BOTH = 3;

	public static final String FAV_RES_GEDAN = "gedan";

	public static final String FAV_RES_ALBUM = "album";

	public static final String FAV_RES_ARTIST = "artist";

	public static final String FAV_RES_OTHER = "other";

	/**
	 * These equal FAV_TYPE_LOCAL, FAV_TYPE_ONLINE and FAV_TYPE_BOTH in value, and several calls
	 * pass a FAV_TYPE value where a TYPE value is switched on (for example
	 * getFavoritesCachedCount), so renumbering either set changes which table those calls read.
	 */
	public static final int TYPE_FAVORITES_SONGS = 1;

	public static final int TYPE_FAVORITES_ONLINE_LIST_SONGS = 2;

	public static final int TYPE_FAVORITES_LOCAL_LIST_SONGS = 3;

	/**
	 * Source of the ContentResolver and string resources for every instance method; the static
	 * helpers take their own context instead.
	 */
	private Context mContext;

	/**
	 * Every cloud request of the instance methods goes through this helper, called from the worker
	 * threads started here.
	 */
	private FavoriteOnlineHelper mOnlineHelper;

	/**
	 * onAddSuccess gets TYPE_FAVORITES_SONGS with FAVORITES_SONGS_LIST_ID for a single song, or a
	 * list type with the id of the new list.
	 */
	public interface OnAddFavoriteListener
	{
		public void onAddSuccess(int type, int listid);

		public void onError(int error);
	}

	/**
	 * May fire twice for one request: once with cached rows and once with the merged or cloud
	 * result; onError can follow the first call.
	 */
	public interface OnGetFavoritesSongsListener
	{
		public void onGetFavoritesSongs(int type, int listid,
				ArrayList<FavoriteSong> items);

		public void onError(int error);
	}

	/**
	 * onDeleteSuccess receives the song list re-read from the database after the delete, not the
	 * removed items.
	 */
	public interface OnDeleteFavoritesSongListener
	{
		public void onDeleteSuccess(int type, int listid,
				ArrayList<FavoriteSong> items);

		public void onError(int error);
	}

	/**
	 * Reports the TYPE_* and list id of the removed list, or an error code.
	 */
	public interface OnDeleteFavoritesListListener
	{
		public void onDeleteSuccess(int type, int listid);

		public void onError(int error);
	}

	public interface OnRenameFavoritesListListener
	{
		public void onRenameSuccess();

		public void onError(int error);
	}

	/**
	 * No error method: callers hear nothing when the cloud request fails or returns the same lists
	 * as the cache.
	 */
	public interface OnGetFavoritesListsListener
	{
		public void onGetFavoritesLists(ArrayList<FavoritesList> items);
	}

	/**
	 * The online helper is built from the same context, so both share one application environment
	 * for the controller's lifetime.
	 */
	public FavoriteController(Context context)
	{
		mContext = context;
		mOnlineHelper = new FavoriteOnlineHelper(mContext);
	}

	// //////////////////////////收藏的歌曲////////////////////////////////////////
	/**
	 * 获取收藏的歌曲
	 * 
	 * @param listener
	 */
	public void getFavoritesSongs(final int type, final int listid,
			final OnGetFavoritesSongsListener listener)
	{
		// Each call gets its own thread, and the listener runs on it, so UI changes in callbacks
		// must be posted to the main thread, as toggleFavorite does.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// A type that is not one of the three TYPE_* values makes the thread end without
				// any callback.
				switch (type)
				{
					case TYPE_FAVORITES_SONGS:
						getFavoritesSongs(listener);
						break;

					case TYPE_FAVORITES_ONLINE_LIST_SONGS:
						getFavoritesOnlineListSongs(listid, listener);
						break;

					case TYPE_FAVORITES_LOCAL_LIST_SONGS:
						getFavoritesLocalListSongs(listid, listener);
						break;
				}
			}
		}).start();
	}

	/**
	 * Runs the TYPE_FAVORITES_SONGS flow on the calling thread, including provider queries and,
	 * when logged in, the cloud request.
	 */
	public void getFavoritesSongsSync(
			final OnGetFavoritesSongsListener listener)
	{
		getFavoritesSongs(listener);
	}

	/**
	 * 获取收藏的歌曲，包括两个逻辑，如果没有登录，则直接从本地数据库取；如果登录了，则
	 * 先把本地数据库中的数据返回，然后从云端取数据
	 * 
	 * @param listener
	 */
	private void getFavoritesSongs(OnGetFavoritesSongsListener listener)
	{
		// With a null listener nothing runs at all, so the cache is not refreshed either.
		if (listener != null)
		{
			// First result: every row when logged in, only fav_type=1 rows when logged out, newest
			// first.
			ArrayList<FavoriteSong> listInDb = getFavoritesSongsFromDb();
			listener.onGetFavoritesSongs(TYPE_FAVORITES_SONGS,
					FAVORITES_SONGS_LIST_ID, listInDb);
			// When logged out the cached list is the only callback.
			if (AccountManager.getInstance().isLogin())
			{
				// The cached list has already been delivered, so this error only means the cloud
				// refresh was skipped.
				if (forbidByOnlyUseWifi(mContext))
				{
					// 用户设置的是：只在WIFI下联网
					listener.onError(ERROR_ONLY_USE_WIFI);
					return;
				}
				// Null means the cloud request failed; an empty list means the cloud holds no
				// favourite songs.
				ArrayList<FavoriteSong> listFromNet = getFavoritesSongsFromNet();
				if (listFromNet == null)
				{
					listener.onError(ERROR_NETWORK);
				} else
				{
					// Only rows favourited locally, which the cloud does not know about and which
					// must survive the rewrite below.
					ArrayList<FavoriteSong> localSongList = getFavoritesSongsFromDb(FAV_TYPE_LOCAL);
					// The counts are compared, and the cloud songs with the cached cloud rows.
					// For example, 2 songs from the cloud plus 3 local rows against 5 rows in the
					// table, with the same 2 cloud songs, counts as unchanged, and the network
					// list is dropped.
					if ((listFromNet.size() + localSongList.size()) == listInDb
							.size()
							&& listFromNet.equals(getFavoritesSongsFromDb(FAV_TYPE_ONLINE)))
					{
						// Only reachable when the table holds no cloud rows: the table is
						// rewritten with the same local rows and they are reported a second time.
						if (listFromNet.size() == 0)
						{
							saveToFavoritesDb(localSongList);
							listener.onGetFavoritesSongs(
									TYPE_FAVORITES_SONGS,
									FAVORITES_SONGS_LIST_ID, localSongList);
						} else
						{
							// 云端的数据和本地的数据一样，直接丢弃网络数据
							// 结束
						}
					} else
					{
						// Built from the cloud list and the local-only rows; cached cloud rows
						// that the cloud no longer returns are dropped because the whole table is
						// replaced.
						ArrayList<FavoriteSong> listToSave = new ArrayList<FavoriteSong>();
						// The cloud list is empty, so only local-only rows are kept and every
						// cached cloud row is discarded.
						if (listFromNet.isEmpty())
						{
							if (localSongList != null
									&& !localSongList.isEmpty())
								listToSave.addAll(localSongList);
						} else
						{
							if (localSongList == null || localSongList.isEmpty())
							{
								// 本地没有缓存，即收藏的歌曲都是在线收藏
								listToSave.addAll(listFromNet);
							} else
							{
								// Two-way merge that assumes both lists are ordered newest first.
								// Example: local favTimes [9, 5] and cloud favTimes [7, 3] give 9,
								// 7, 5, 3. When one list runs out, the rest of the other is
								// appended in order.
								int localsize = localSongList.size();
								int onlinesize = listFromNet.size();
								int localIndex = 0;
								int onlineIndex = 0;
								FavoriteSong localListItem = localSongList
										.get(localIndex); // navigate from the
															// first
								FavoriteSong onlineListItem = listFromNet
										.get(onlineIndex);
								while (true)
								{
									// On equal favTime the cloud item goes first, because only a
									// strictly newer local item wins this test.
									if (localListItem.favTime > onlineListItem.favTime)
									{
										listToSave.add(localListItem);
										localIndex++;
										if (localIndex == localsize)
										{
											// need to add the left items
											// in online list
											for (int i = onlineIndex; i < onlinesize; i++)
											{
												listToSave.add(listFromNet
														.get(i));
											}
											break;
										} else
										{
											localListItem = localSongList
													.get(localIndex);
										}
									} else
									{
										listToSave.add(onlineListItem);
										onlineIndex++;
										if (onlineIndex == onlinesize)
										{
											// need to add the left items
											// in local list
											for (int i = localIndex; i < localsize; i++)
											{
												listToSave
														.add(localSongList
																.get(i));
											}
											break;
										} else
										{
											onlineListItem = listFromNet
													.get(onlineIndex);
										}
									}
								}
							}
						}
						// Sorts the merged list newest first again; Collections.sort is stable, so
						// equal favTimes keep their merged order.
						sortFavoriteListSongsByFavTime(listToSave);
						// Replaces every row in the table with the merged list, then reports that
						// same list to the listener.
						saveToFavoritesDb(listToSave);
						listener.onGetFavoritesSongs(TYPE_FAVORITES_SONGS,
								FAVORITES_SONGS_LIST_ID, listToSave);
					}
				}
			}
		}
	}

	/**
	 * Deletes all favourite song rows and inserts one row per song in a single applyBatch. A null
	 * or empty list leaves only the delete, which clears the table; a failing batch is only
	 * logged.
	 */
	private void saveToFavoritesDb(ArrayList<FavoriteSong> favList)
	{
		ArrayList<ContentProviderOperation> opretaionList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation opretaion = buildDeleteOperation();
		opretaionList.add(opretaion);

		if (favList != null && !favList.isEmpty())
		{
			for (FavoriteSong file : favList)
			{
				opretaion = buildInsertOperation(file);
				opretaionList.add(opretaion);
			}
		}
		try
		{
			mContext.getContentResolver().applyBatch(MusicProvider.AUTHORITY,
					opretaionList);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "saveToFavoritesDb", e);
		}
	}

	/**
	 * No selection, so this removes rows of both fav_types.
	 */
	private ContentProviderOperation buildDeleteOperation()
	{
		return ContentProviderOperation
				.newDelete(FavoritesMusicColumns.getContentUri()).build();
	}

	private ContentProviderOperation buildInsertOperation(FavoriteSong file)
	{
		ContentValues values = generateContentValuesFromFavSong(file);
		return ContentProviderOperation
				.newInsert(FavoritesMusicColumns.getContentUri())
				.withValues(values).build();
	}

	/**
	 * Returns null when the helper returns null so callers can tell a failed request from an empty
	 * favourites list.
	 */
	private ArrayList<FavoriteSong> getFavoritesSongsFromNet()
	{
		ArrayList<FavoriteSong> re = new ArrayList<FavoriteSong>();
		ArrayList<Music> onlineList = mOnlineHelper.getAllFavoritesSongs();
		if (onlineList == null)
			re = null;
		else
		{
			int size = onlineList.size();
			FavoriteSong item;
			for (int i = 0; i < size; i++)
			{
				// A non-numeric Music.mId makes Long.parseLong throw NumberFormatException out of
				// this method.
				item = generateFavoriteSongObject(onlineList.get(i));
				re.add(item);
			}
		}
		return re;
	}

	/**
	 * Builds a cloud row: inCloud is true, path is empty and musicinfoId is left unset, so
	 * generateContentValuesFromFavSong later writes fav_type=2 for it.
	 */
	private FavoriteSong generateFavoriteSongObject(Music music)
	{
		FavoriteSong item = new FavoriteSong();
		item.songId = Long.parseLong(music.mId);
		item.title = music.mTitle;
		item.artist = music.mArtist;
		item.album = music.mAlbumTitle;
		item.inCloud = true;
		item.havahigh = music.mHaveHigh;
		item.charge = music.mCharge;
		item.allBitrates = music.mAllRates;
		item.path = "";
		item.favTime = music.mFavTime;
		return item;
	}

	/**
	 * Rows of one fav_type only, newest first; an empty list is returned when the cursor is null.
	 */
	private ArrayList<FavoriteSong> getFavoritesSongsFromDb(int type)
	{
		ArrayList<FavoriteSong> list = new ArrayList<FavoriteSong>();
		Cursor c = null;
		try
		{
			c = mContext.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(), null,
					"fav_type=" + type, null,
					"fav_time DESC");
			// A null cursor yields an empty list rather than null, so callers can call size() and
			// equals() without a check.
			if (c == null)
				return list;
			FavoriteSong item;
			while (c.moveToNext())
			{
				item = generateFavoriteSongObject(c);
				if (item != null)
					list.add(item);
			}
		} catch (Exception e)
		{
			// 查询失败时返回已读取的数据
		} finally
		{
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Unlike the overload above, the filter depends on login: logged in returns every row, logged
	 * out only fav_type=1 rows.
	 */
	private ArrayList<FavoriteSong> getFavoritesSongsFromDb()
	{
		ArrayList<FavoriteSong> list = new ArrayList<FavoriteSong>();
		Cursor c = null;
		try
		{
			String where = null;
			if (!AccountManager.getInstance().isLogin())
				where = "fav_type=1";
			c = mContext.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(), null, where, null,
					"fav_time DESC");
			if (c == null)
				return list;
			FavoriteSong item;
			while (c.moveToNext())
			{
				item = generateFavoriteSongObject(c);
				if (item != null)
					list.add(item);
			}
		} catch (Exception e)
		{
			// Errors are printed and the rows read so far are returned.
			e.printStackTrace();
		} finally
		{
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Maps one favourite song row; getColumnIndexOrThrow throws when a column is missing, and the
	 * callers catch that exception.
	 */
	private FavoriteSong generateFavoriteSongObject(Cursor c)
	{
		if (c == null)
			return null;
		FavoriteSong item = new FavoriteSong();
		item.musicinfoId = c.getLong(c
				.getColumnIndexOrThrow("musicinfo_id"));
		item.songId = c.getLong(c
				.getColumnIndexOrThrow("song_id"));
		item.title = c.getString(c
				.getColumnIndexOrThrow("title"));
		item.artist = c.getString(c
				.getColumnIndexOrThrow("artist"));
		item.album = c.getString(c
				.getColumnIndexOrThrow("album"));
		// inCloud is true only for fav_type=2 rows, which decides the fav_type written back when
		// the list is saved again.
		item.inCloud = c.getInt(c
				.getColumnIndexOrThrow("fav_type")) == FAV_TYPE_ONLINE;
		item.havahigh = c.getInt(c
				.getColumnIndexOrThrow("havehigh"));
		item.charge = c.getInt(c
				.getColumnIndexOrThrow("charge"));
		item.allBitrates = c.getString(c
				.getColumnIndexOrThrow("allbitrate"));
		item.path = c.getString(c
				.getColumnIndexOrThrow("path"));
		return item;
	}

	// //////////////////////////通过listid获取收藏的歌曲//////////////////////////////////////////
	/**
	 * 获取在线收藏列表的歌曲
	 * 
	 * @param listid
	 * @param listener
	 */
	private void getFavoritesOnlineListSongs(int listid,
			OnGetFavoritesSongsListener listener)
	{
		// Same two-step flow as the favourite songs flow but for one cloud list, and no login
		// check is made here.
		if (listener != null)
		{
			ArrayList<FavoriteSong> listInDb = getFavoritesListSongsFromDb(
					FAV_TYPE_ONLINE, listid);
			listener.onGetFavoritesSongs(TYPE_FAVORITES_ONLINE_LIST_SONGS,
					listid, listInDb);
			// The cached list has already been sent, so this error only reports that the network
			// refresh was skipped.
			if (forbidByOnlyUseWifi(mContext))
			{
				listener.onError(ERROR_ONLY_USE_WIFI);
				return;
			}
			// Returns null on mobile network, on a request exception or on an unavailable result;
			// all of these are reported as ERROR_NETWORK.
			ArrayList<FavoriteSong> listFromNet = getFavoritesListSongsFromNetwork(listid);
			if (listFromNet == null)
				listener.onError(ERROR_NETWORK);
			else
			{
				// The cloud list is empty: cached rows for this list are removed and the empty
				// list is sent as the second result.
				if (listFromNet.isEmpty())
				{
					// list has been cleared in cloud.
					saveOnlineListSongsToDb(listid, listFromNet);
					listener.onGetFavoritesSongs(TYPE_FAVORITES_ONLINE_LIST_SONGS,
							listid, listFromNet);
					return;
				}
				// ArrayList.equals compares element by element in order using FavoriteSong.equals;
				// when equal, no second callback is made.
				if (listInDb.equals(listFromNet))
				{
					LogUtil.d(TAG, "the same list.");
					// the same list
				} else
				{
					saveOnlineListSongsToDb(listid, listFromNet);
					listener.onGetFavoritesSongs(TYPE_FAVORITES_ONLINE_LIST_SONGS,
							listid, listFromNet);
				}
			}
		}
	}

	/**
	 * Replaces the cached songs of one online list: delete by list_id, then one insert per song in
	 * one batch; errors are only logged.
	 */
	private void saveOnlineListSongsToDb(int listid,
			ArrayList<FavoriteSong> list)
	{
		ArrayList<ContentProviderOperation> opretaionList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation opretaion = buildFavoriteOnlineListSongsDeleteOperation(listid);
		opretaionList.add(opretaion);

		if (list != null && !list.isEmpty())
		{
			for (FavoriteSong song : list)
			{
				opretaion = buildFavoriteOnlineListSongInsertOperation(song);
				opretaionList.add(opretaion);
			}
		}
		try
		{
			mContext.getContentResolver().applyBatch(MusicProvider.AUTHORITY,
					opretaionList);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "saveToFavoritesDb", e);
		}
	}

	/**
	 * Selection limited to one list_id, so the cached songs of other online lists are untouched.
	 */
	private ContentProviderOperation buildFavoriteOnlineListSongsDeleteOperation(
			int listid)
	{
		return ContentProviderOperation
				.newDelete(FavoritesOnlineListSongsTable.getContentUri())
				.withSelection("list_id="
						+ listid, null).build();
	}

	private ContentProviderOperation buildFavoriteOnlineListSongInsertOperation(
			FavoriteSong song)
	{
		ContentValues values = generateContentValuesFromFavListSong(song);
		return ContentProviderOperation
				.newInsert(FavoritesOnlineListSongsTable.getContentUri())
				.withValues(values).build();
	}

	/**
	 * Row shape of the list song tables: no musicinfo_id, fav_type or path, and list_id taken from
	 * the song object.
	 */
	private ContentValues generateContentValuesFromFavListSong(FavoriteSong fs)
	{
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

	// get online list songs from network
	private ArrayList<FavoriteSong> getFavoritesListSongsFromNetwork(int listid)
	{
		// Any mobile connection makes this return null, whatever the Wi-Fi-only setting is.
		if (NetworkUtil.isUsingMobileNetwork(BaseApplication.getAppContext()))
			return null;
		ArrayList<FavoriteSong> re = new ArrayList<FavoriteSong>();
		MusicList list = null;
		try
		{
			list = mOnlineHelper.getFavoratesOnlineListSongs(listid);
		} catch (RequestException e)
		{
			e.printStackTrace();
			return null;
		}
		// An unavailable result is treated like a failed request and gives null; a list with no
		// items gives an empty list.
		if (list == null || !list.isAvailable())
			return null;
		List<Music> songlist = list.mItems;
		if (songlist != null && !songlist.isEmpty())
		{
			FavoriteSong item;
			for (Music music : songlist)
			{
				item = new FavoriteSong();
				item.listid = listid;
				// Each song is tagged with the requested list id so saveOnlineListSongsToDb writes
				// the right list_id.
				item.songId = Long.parseLong(music.mId);
				item.title = music.mTitle;
				item.album = music.mAlbumTitle;
				item.artist = music.mArtist;
				item.favTime = music.mFavTime;
				item.allBitrates = music.mAllRates;
				item.charge = music.mCharge;
				item.havahigh = music.mHaveHigh;
				re.add(item);
			}
		}
		return re;
	}

	/**
	 * Any type other than FAV_TYPE_ONLINE selects the local list songs table. No sort order is
	 * given, so rows come in provider order. Returns null on a null cursor or an exception, and an
	 * empty list when the list has no rows.
	 */
	private ArrayList<FavoriteSong> getFavoritesListSongsFromDb(int type,
			int listid)
	{
		ArrayList<FavoriteSong> list = new ArrayList<FavoriteSong>();
		Cursor c = null;
		try
		{
			Uri uri;
			if (type == FAV_TYPE_ONLINE)
				uri = FavoritesOnlineListSongsTable.getContentUri();
			else
				uri = FavoritesLocalListSongsTable.getContentUri();
			c = mContext.getContentResolver().query(uri, null,
					"list_id=" + listid, null,
					null);
			if (c == null)
				return null;
			FavoriteSong item;
			while (c.moveToNext())
			{
				item = generateFavoriteListSongObject(c);
				if (item != null)
				{
					// The list id is set from the argument because generateFavoriteListSongObject
					// does not read list_id.
					item.listid = listid;
					list.add(item);
				}
			}
		} catch (Exception e)
		{
			return null;
		} finally
		{
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Reads only song fields; fav_time and list_id are not copied from the row.
	 */
	private FavoriteSong generateFavoriteListSongObject(Cursor c)
	{
		if (c == null)
			return null;
		FavoriteSong item = new FavoriteSong();
		item.songId = c.getLong(c
				.getColumnIndexOrThrow("song_id"));
		item.title = c.getString(c
				.getColumnIndexOrThrow("title"));
		item.artist = c.getString(c
				.getColumnIndexOrThrow("artist"));
		item.album = c.getString(c
				.getColumnIndexOrThrow("album"));
		item.havahigh = c
				.getInt(c.getColumnIndexOrThrow("havehigh"));
		item.charge = c.getInt(c
				.getColumnIndexOrThrow("charge"));
		item.allBitrates = c
				.getString(c
						.getColumnIndexOrThrow("allbitrate"));
		return item;
	}

	// //////////////////////////本地收藏列表//////////////////////////////////////////

	/**
	 * 获取本地列表歌曲
	 * 
	 * @param listid
	 * @param listener
	 */
	public void getFavoritesLocalListSongs(int listid,
			OnGetFavoritesSongsListener listener)
	{
		// Local lists exist only in the database, so there is one callback and no network step.
		if (listener != null)
		{
			ArrayList<FavoriteSong> listInDb = getFavoritesListSongsFromDb(
					FAV_TYPE_BOTH, listid);
			listener.onGetFavoritesSongs(TYPE_FAVORITES_LOCAL_LIST_SONGS,
					listid, listInDb);
		}
	}

	/**
	 * Uses the first cached song of a local list to look up music info, stores its small picture
	 * URL in the local list row and returns it. Returns null for an unreadable or empty list or
	 * when no info is found.
	 */
	public String getLocalFavListImageUrl(int listid)
	{
		ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(
				FAV_TYPE_BOTH, listid);
		if (list == null || list.size() == 0)
		{
			return null;
		}
		FavoriteSong bmf = list.get(0);
		Music m = MusicController.getMusicInfo(bmf.songId, 0, 1, 1, "");
		if (m != null)
		{
			updateFavoritesListImage(FAV_TYPE_BOTH, listid, m.mPicSmall);
			return m.mPicSmall;
		}
		return null;
	}

	// //////////////////////////删除收藏的歌曲///////////////////////////////////////////

	/**
	 * 取消收藏歌曲：有歌曲id时按歌曲id取消收藏，否则按本地歌曲信息id取消收藏
	 * 
	 * @param musicInfoId
	 * @param songId
	 * @param listener
	 */
	public void cancelFavoritesSong(final long musicInfoId,
			final long songId, final OnDeleteFavoritesSongListener listener)
	{
		// With a null listener the call returns without deleting anything.
		if (listener == null)
			return;
		// When both ids are non-positive the error is reported at once on the caller's thread, not
		// on a worker thread.
		if (musicInfoId > 0 || songId > 0)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					// A positive song id takes precedence, so the cloud path is used even when a
					// music info id is also given.
					if (songId > 0)
					{
						cancelOnlineFavoritesSong(songId, listener);
					} else
					{
						cancelLocalFavoritesSong(musicInfoId, listener);
					}
				}
			}).start();
		} else
		{
			listener.onError(ERROR_WRONG_SONG_FILE);
		}
	}

	/**
	 * 根据歌曲Id取消收藏在线歌曲
	 * 
	 * @param songId
	 */
	private void cancelOnlineFavoritesSong(long songId,
			final OnDeleteFavoritesSongListener listener)
	{
		// Decides the steps from how many cached rows the song has and their fav_type.
		int type = getFavoritesType(songId);
		switch (type)
		{
			// No cached row is treated like a cloud favourite: the cloud is still asked to cancel,
			// which needs a login.
			case FAV_TYPE_NULL:
			case FAV_TYPE_ONLINE:
				if (!AccountManager.getInstance().isLogin())
				{
					listener.onError(ERROR_NOT_LOGIN);
					break;
				}
				if (mOnlineHelper.cancelFavorite(songId))
				{
					// For FAV_TYPE_NULL the delete uses song_id alone, since
					// deleteFavoritesSongFromDbBySongId adds no fav_type filter for that type.
					deleteFavoritesSongFromDbBySongId(songId, type);
					listener.onDeleteSuccess(
							TYPE_FAVORITES_SONGS,
							FAVORITES_SONGS_LIST_ID,
							getFavoritesSongsFromDb());
				} else
				{
					listener.onError(ERROR_NETWORK);
				}
				break;
			// Local-only favourite: no login or network needed, only the database row is removed.
			case FAV_TYPE_LOCAL:
				deleteFavoritesSongFromDbBySongId(songId, FAV_TYPE_LOCAL);
				listener.onDeleteSuccess(TYPE_FAVORITES_SONGS,
						FAVORITES_SONGS_LIST_ID, getFavoritesSongsFromDb());
				break;
			// Both a local and a cloud row exist; when logged out only the database rows are
			// removed and the cloud is not contacted.
			case FAV_TYPE_BOTH:
				if (AccountManager.getInstance().isLogin())
				{
					// 用户有登录，需要通知云端取消这首歌曲的收藏
					// XXX 这个地方有可能在这一步中断，导致网络和数据库状态不一致，如何解决
					if (!mOnlineHelper.cancelFavorite(songId))
					{
						listener.onError(ERROR_NETWORK);
						break;
					}
				}
				deleteFavoritesSongFromDbBySongId(songId, FAV_TYPE_BOTH);
				listener.onDeleteSuccess(TYPE_FAVORITES_SONGS,
						FAVORITES_SONGS_LIST_ID, getFavoritesSongsFromDb());
				break;
		}
	}

	/**
	 * Returns FAV_TYPE_BOTH for more than one row whatever their fav_type values, the row's own
	 * fav_type for exactly one row, and FAV_TYPE_NULL for no rows or a query exception. Example:
	 * song 42 with a local and a cloud row gives 3.
	 */
	private int getFavoritesType(long songId)
	{
		int re = FAV_TYPE_NULL;
		Cursor c = null;
		try
		{
			c = mContext.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "fav_type" },
					"song_id=" + songId, null, null);
			if (c == null || c.getCount() == 0)
			{
				return FAV_TYPE_NULL;
			}
			if (c.getCount() > 1)
			{
				return FAV_TYPE_BOTH;
			}
			if (!c.moveToNext())
			{
				return FAV_TYPE_NULL;
			}
			re = c.getInt(0);
			return re;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getFavoritesType, songid: " + songId, e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return re;
	}

	/**
	 * The music info row is marked not favourited before the favourite rows are changed, and this
	 * step does not affect the reported result.
	 */
	private void cancelLocalFavoritesSong(long musicInfoId,
			OnDeleteFavoritesSongListener listener)
	{
		changeMusicInfoFavStatusByMusicInfoId(musicInfoId, false);
		if (deleteFavoriteSongByMusicInfoId(musicInfoId))
		{
			listener.onDeleteSuccess(TYPE_FAVORITES_SONGS,
					FAVORITES_SONGS_LIST_ID, getFavoritesSongsFromDb());
		} else
		{
			listener.onError(ERROR_DB);
		}
	}

	/**
	 * Also sets is_faved=0 on music info rows with this song id. Any non-negative delete count,
	 * including 0 rows, counts as success.
	 */
	private boolean deleteFavoritesSongFromDbBySongId(long songid, int type)
	{
		boolean b = false;
		try
		{
			changeMusicInfoFavStatusBySongId(songid, false);
			StringBuilder where = new StringBuilder();
			where.append("song_id").append("=")
					.append(songid);
			// ONLINE and LOCAL fall through into the BOTH case's break after adding the fav_type
			// filter; BOTH and any other value delete by song_id alone.
			switch (type)
			{
				case FAV_TYPE_ONLINE:
				case FAV_TYPE_LOCAL:
					where.append(" AND ").append("fav_type")
							.append("=").append(type);
				case FAV_TYPE_BOTH:
					break;
			}
			int result = mContext.getContentResolver().delete(
					FavoritesMusicColumns.getContentUri(), where.toString(),
					null);
			if (result >= 0)
				b = true;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "deleteFavoritesSongFromDB failed.", e);
		}
		return b;
	}

	/**
	 * Cloud rows keep the favourite but lose their link to the local music info row
	 * (musicinfo_id=-1), while local rows are deleted. Returns true even when no row matches.
	 */
	public boolean deleteFavoriteSongByMusicInfoId(long id)
	{
		boolean b = true;
		try
		{
			String where = "musicinfo_id=" + id
					+ " AND fav_type=" + FAV_TYPE_ONLINE;
			ContentValues cv = new ContentValues();
			// 在线收藏的歌曲只解除与本地歌曲信息的关联
			cv.put("musicinfo_id", -1);
			mContext.getContentResolver().update(
					FavoritesMusicColumns.getContentUri(), cv, where, null);

			where = "musicinfo_id=" + id + " AND fav_type=" + FAV_TYPE_LOCAL;
			int result = mContext.getContentResolver().delete(
					FavoritesMusicColumns.getContentUri(), where, null);
			if (result < 0)
				b = false;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "deleteFavoritesSongFromDB failed.", e);
			b = false;
		}
		return b;
	}

	/**
	 * Sets is_faved to 1 or 0 on the music info row with this _id; failures are only logged.
	 */
	private void changeMusicInfoFavStatusByMusicInfoId(long musicInfoId,
			boolean isFav)
	{
		try
		{
			String where = "_id=" + musicInfoId;
			ContentValues cv = new ContentValues();
			cv.put("is_faved", isFav ? 1 : 0);
			mContext.getContentResolver().update(
					MusicInfoColumns.getContentUri(), cv, where, null);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "changeMusicInfoFavStatusByMusicInfoId failed.", e);
		}
	}

	/**
	 * Same update keyed by song_id, so every music info row for that song changes.
	 */
	private void changeMusicInfoFavStatusBySongId(long songId, boolean isFav)
	{
		try
		{
			String where = "song_id=" + songId;
			ContentValues cv = new ContentValues();
			cv.put("is_faved", isFav ? 1 : 0);
			mContext.getContentResolver().update(
					MusicInfoColumns.getContentUri(), cv, where, null);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "changeMusicInfoFavStatusBySongId failed.", e);
		}
	}

	// //////////////////////////删除收藏列表的歌曲///////////////////////////////////////////

	public void deleteFavoritesSongBy(final int type, final int listid,
			final long songid, final OnDeleteFavoritesSongListener listener)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				switch (type)
				{
					case TYPE_FAVORITES_ONLINE_LIST_SONGS:
						deleteFavoritesOnlineListSong(listid, songid, listener);
						break;

					case TYPE_FAVORITES_LOCAL_LIST_SONGS:
						deleteFavoritesLocalListSong(listid, songid, listener);
						break;
				}
			}
		}).start();
	}

	private void deleteFavoritesOnlineListSong(int listid, long songid,
			OnDeleteFavoritesSongListener listener)
	{
		if (listener == null)
			return;
		// The cloud is changed first; the cached row and song_count are updated only after the
		// cloud reports success.
		if (mOnlineHelper.deleteSongFromList(listid, songid))
		{
			deleteFavoritesOnlineListSongFromDbById(listid, songid);
			// song_count is recomputed from the cached rows left after the delete.
			updateFavoritesListCount(FAV_TYPE_ONLINE, listid);
			listener.onDeleteSuccess(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid,
					getFavoritesListSongsFromDb(FAV_TYPE_ONLINE, listid));
		} else
		{
			// remove song from online list failed
			listener.onError(ERROR_NETWORK);
		}
	}

	/**
	 * Deletes one song from one cached online list; a count of 0 still returns true, and
	 * exceptions return false.
	 */
	private boolean deleteFavoritesOnlineListSongFromDbById(int listid,
			long songid)
	{
		boolean b = false;
		try
		{
			String where = "list_id="
					+ listid + " AND song_id"
					+ "=" + songid;
			int result = mContext.getContentResolver().delete(
					FavoritesOnlineListSongsTable.getContentUri(), where, null);
			if (result >= 0)
				b = true;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "deleteFavoritesOnlineListSongFromDbById failed. listid: "
					+ listid + ", songid: " + songid, e);
		}
		return b;
	}

	private void deleteFavoritesLocalListSong(int listid, long songid,
			OnDeleteFavoritesSongListener listener)
	{
		if (listener == null)
			return;
		// When the delete throws, no callback is made and the listener hears nothing.
		if (deleteFavoritesLocalListSongFromDbById(listid, songid))
		{
			ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(
					FAV_TYPE_BOTH, listid);
			updateFavoritesListCount(FAV_TYPE_BOTH, listid);
			listener.onDeleteSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid,
					list);
		}
	}

	/**
	 * Recounts the cached songs of a list and writes the number to song_count. FAV_TYPE_ONLINE
	 * picks the online list table; any other type picks the local list table.
	 */
	private void updateFavoritesListCount(int type, int listid)
	{
		ArrayList<FavoriteSong> list = getFavoritesListSongsFromDb(type, listid);
		// getFavoritesListSongsFromDb can return null on a query failure, and size() is then
		// called on null.
		int count = list.size();
		ContentValues cv = new ContentValues();
		cv.put("song_count", count);
		String where = "list_id=" + listid;
		Uri uri;
		if (type == FAV_TYPE_ONLINE)
			uri = FavoritesOnlineListTable.getContentUri();
		else
			uri = FavoritesLocalListTable.getContentUri();
		try
		{
			mContext.getContentResolver().update(uri, cv, where, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes img_url for one list; FAV_TYPE_ONLINE (2) selects the online list table and every
	 * other value the local one, so TYPE_FAVORITES_LOCAL_LIST_SONGS (3) also lands in the local
	 * table.
	 */
	public void updateFavoritesListImage(int type, int listid, String url)
	{
		ContentValues cv = new ContentValues();
		cv.put("img_url", url);
		String where = "list_id=" + listid;
		Uri uri;
		if (type == FAV_TYPE_ONLINE)
			uri = FavoritesOnlineListTable.getContentUri();
		else
			uri = FavoritesLocalListTable.getContentUri();
		try
		{
			mContext.getContentResolver().update(uri, cv, where, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one song from one local list; a count of 0 still returns true.
	 */
	private boolean deleteFavoritesLocalListSongFromDbById(int listid,
			long songid)
	{
		boolean b = false;
		try
		{
			String where = "list_id=" + listid
					+ " AND song_id="
					+ songid;
			int result = mContext.getContentResolver().delete(
					FavoritesLocalListSongsTable.getContentUri(), where, null);
			if (result >= 0)
				b = true;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "deleteFavoritesLocalListSongFromDbById failed. listid: "
					+ listid + ", songid: " + songid, e);
		}
		return b;
	}

	// //////////////////////////删除收藏列表///////////////////////////////////////////

	public void deleteList(final int type, final int listid,
			final boolean isClearCache, final OnDeleteFavoritesListListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (type)
				{
					case TYPE_FAVORITES_ONLINE_LIST_SONGS:
						deleteOnlineList(listid, isClearCache, listener);
						break;

					case TYPE_FAVORITES_LOCAL_LIST_SONGS:
						deleteLocalList(listid, isClearCache, listener);
						break;
				}
			}
		}).start();
	}

	/**
	 * 删除在线收藏列表，如果成功删除云端中的列表，则删除本地缓存中的数据
	 * 
	 * @param listid
	 * @param listener
	 */
	private void deleteOnlineList(int listid, boolean isClearCache,
			OnDeleteFavoritesListListener listener)
	{
		if (listener == null)
			return;
		if (deleteOnlineListSync(listid, isClearCache))
		{
			listener.onDeleteSuccess(TYPE_FAVORITES_ONLINE_LIST_SONGS, listid);
		} else
		{
			listener.onError(ERROR_NETWORK);
		}
	}

	/**
	 * Returns true only when the cloud delete succeeds; database errors afterwards are printed but
	 * do not change the result.
	 */
	public boolean deleteOnlineListSync(int listid, boolean isClearCache)
	{
		boolean result = false;

		if (mOnlineHelper.delFavoriteOnlineList(listid))
		{
			deleteOnlineListAndSongFromDb(listid, isClearCache);
			result = true;
		}

		return result;
	}

	/**
	 * Removes the list row first, then its cached songs.
	 */
	private void deleteOnlineListAndSongFromDb(int listid, boolean isClearCache)
	{
		Cursor c = null;
		try
		{
			// remove the list from list table
			mContext.getContentResolver().delete(
					FavoritesOnlineListTable.getContentUri(),
					"list_id=" + listid, null);
			if (isClearCache)
			{
				c = mContext.getContentResolver().query(
						FavoritesOnlineListSongsTable.getContentUri(),
						new String[]
						{ "song_id" },
						"list_id=" + listid, null, null);
				// With isClearCache set and no cached songs, the method returns after removing the
				// list row, since there are no song rows to delete.
				if (c == null || c.getCount() == 0)
				{
					return;
				}
				long[] songids = new long[c.getCount()];
				int index = 0;
				while (c.moveToNext())
				{
					songids[index++] = c.getLong(0);
				}
			}
			// delete the list songs from online list songs db
			mContext.getContentResolver().delete(
					FavoritesOnlineListSongsTable.getContentUri(),
					"list_id=" + listid, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (c != null)
				c.close();
		}
	}

	/**
	 * 删除本地收藏列表及其歌曲
	 * 
	 * @param listid
	 * @param listener
	 */
	private void deleteLocalList(int listid, boolean isClearCache,
			OnDeleteFavoritesListListener listener)
	{
		if (listener == null)
			return;
		Cursor c = null;
		try
		{
			// remove the list from list table
			mContext.getContentResolver().delete(
					FavoritesLocalListTable.getContentUri(),
					"list_id=" + listid, null);
			// When isClearCache is set and the list has no songs, success is reported right after
			// the list row is removed.
			if (isClearCache)
			{
				c = mContext.getContentResolver().query(
						FavoritesLocalListSongsTable.getContentUri(),
						new String[]
						{ "song_id" },
						"list_id=" + listid,
						null, null);
				if (c == null || c.getCount() == 0)
				{
					listener.onDeleteSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
					return;
				}
				long[] songids = new long[c.getCount()];
				int index = 0;
				while (c.moveToNext())
				{
					songids[index++] = c.getLong(0);
				}
			}
			// delete the list songs from local list songs db
			mContext.getContentResolver().delete(
					FavoritesLocalListSongsTable.getContentUri(),
					"list_id=" + listid, null);
			listener.onDeleteSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS, listid);
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any provider exception gives ERROR_DB, even though the list row may already have
			// been deleted.
			listener.onError(ERROR_DB);
		} finally
		{
			if (c != null)
				c.close();
		}
	}

	// //////////////////////////重命名收藏列表///////////////////////////////////////////

	@Deprecated
	public void renameFavoritesList(int type, int listid, String name,
			OnRenameFavoritesListListener listener)
	{
	}

	// //////////////////////////在收藏列表添加歌曲///////////////////////////////////////////

	/**
	 * 把一系列歌曲保存到收藏列表中
	 * 
	 * @param title
	 * @param list
	 * @param res
	 * @param resid
	 * @param listener
	 */
	public void addListToFavorites(final String title,
			final List<Music> list, final String res, final String resid,
			final OnAddFavoriteListener listener)
	{
		// Invalid arguments return quietly with no callback, so a null listener, an empty song
		// list or an empty title does nothing.
		if (listener == null || list == null || list.isEmpty()
				|| StringUtils.isEmpty(title))
			return;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Falls back to a local list when offline, logged out, or on mobile network with
				// Wi-Fi-only set.
				if (!NetworkUtil.isNetworkConnected()
						|| !AccountManager.getInstance().isLogin()
						|| forbidByOnlyUseWifi(mContext))
				{
					// 用户没有登录或者没有开启网络，则加入到本地收藏
					addListToLocalFavorites(title, list, listener);
				} else
				{
					addListToOnlineFavorites(title, list, res, resid, listener);
				}
			}
		}).start();
	}

	/**
	 * 在云端的收藏列表中添加一系列歌曲
	 * 
	 * @param title
	 * @param list
	 * @param listener
	 */
	private void addListToOnlineFavorites(String title, List<Music> list,
			String res, String resid, OnAddFavoriteListener listener)
	{
		// Null only for an empty list, which addListToFavorites already rules out; a non-numeric
		// mId throws instead.
		long[] songids = getSongIdsFromBmmfList(list);
		if (songids == null)
			return;
		// A null result is read as a network failure; a non-null result may still carry a server
		// error code.
		FavoritesList favList = mOnlineHelper.saveToFavoriteList(title,
				songids, res, resid);
		if (favList != null)
		{
			if (favList.mErrorCode == ERROR_NOT_LOGIN)
				listener.onError(ERROR_NOT_LOGIN);
			else if (favList.mErrorCode == ERROR_CLOUD_SPACE_FULL)
				listener.onError(ERROR_CLOUD_SPACE_FULL);
			else
			{
				// Set before the insert because generateContentValuesFromFavList writes fav_type
				// from this field.
				favList.type = FAV_TYPE_ONLINE;
				saveFavoritesOnlineListToDb(favList);
				// Uses the Music overload, which stamps each cached song with the current time
				// rather than a cloud time.
				saveOnlineListSongsToDb(favList.listid, list);
				listener.onAddSuccess(TYPE_FAVORITES_ONLINE_LIST_SONGS,
						favList.listid);
			}
		} else
		{
			listener.onError(ERROR_NETWORK);
		}
	}

	/**
	 * Music version of saveOnlineListSongsToDb: each song is converted through
	 * convertFavSongFromBmmf, then one delete and all inserts run in one batch.
	 */
	private void saveOnlineListSongsToDb(int listid, List<Music> list)
	{
		ArrayList<ContentProviderOperation> opretaionList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation opretaion = buildFavoriteOnlineListSongsDeleteOperation(listid);
		opretaionList.add(opretaion);

		if (list != null && !list.isEmpty())
		{
			for (Music song : list)
			{
				FavoriteSong item = convertFavSongFromBmmf(listid, song);
				opretaion = buildFavoriteOnlineListSongInsertOperation(item);
				opretaionList.add(opretaion);
			}
		}
		try
		{
			mContext.getContentResolver().applyBatch(MusicProvider.AUTHORITY,
					opretaionList);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "saveLocalListSongsToDb", e);
		}
	}

	/**
	 * Each call reads the clock itself, so songs saved in one batch can differ by a few
	 * milliseconds.
	 */
	private FavoriteSong convertFavSongFromBmmf(int listid, Music music)
	{
		FavoriteSong fs = new FavoriteSong(music);
		fs.listid = listid;
		fs.favTime = System.currentTimeMillis();
		return fs;
	}

	/**
	 * Parses every mId; one non-numeric id makes the whole call throw NumberFormatException.
	 */
	private long[] getSongIdsFromBmmfList(List<Music> list)
	{
		long[] ids = null;
		if (list != null && !list.isEmpty())
		{
			int size = list.size();
			ids = new long[size];
			int index = 0;
			for (Music music : list)
			{
				ids[index++] = Long.parseLong(music.mId);
			}
		}
		return ids;
	}

	/**
	 * 在本地收藏列表中添加一系列歌曲
	 * 
	 * @param title
	 * @param list
	 * @param listener
	 */
	private void addListToLocalFavorites(String title, List<Music> list,
			OnAddFavoriteListener listener)
	{
		// A negative value means the id query failed, and ERROR_DB is reported.
		int listid = generateListId();
		if (listid < 0)
			listener.onError(ERROR_DB);
		else
		{
			FavoritesList favList = new FavoritesList();
			favList.listid = generateListId();
			favList.title = title;
			favList.favTime = System.currentTimeMillis();
			favList.songCount = list.size();
			favList.cacheCount = 0;
			// Stored as fav_type 3 in the local list table; getFavoritesListsFromDb reads it back
			// and passes it to getFavoritesCachedCount, where 3 selects the local list songs
			// table.
			favList.type = TYPE_FAVORITES_LOCAL_LIST_SONGS;
			saveFavoritesLocalListToDb(favList);
			saveLocalListSongsToDb(favList.listid, list);
			// Success is reported before the cover lookup, so the listener does not wait for the
			// image URL.
			listener.onAddSuccess(TYPE_FAVORITES_LOCAL_LIST_SONGS,
					favList.listid);
			if (list == null || list.size() == 0)
			{
				return;
			}
			// The first song of the saved list gives the list's cover image.
			Music bmf = list.get(0);
			getFavListImgAndUpdateBySongId(Long.parseLong(bmf.mId),
					favList.listid, TYPE_FAVORITES_LOCAL_LIST_SONGS);
		}
	}

	/**
	 * Looks up music info for the song and stores its small picture URL as the list image; when
	 * nothing is found the row is left unchanged.
	 */
	public void getFavListImgAndUpdateBySongId(long songid, int listid,
			int type)
	{
		Music m = MusicController.getMusicInfo(songid, 0, 1, 1, "");
		if (m != null)
			updateFavoritesListImage(type, listid, m.mPicSmall);
	}

	private void saveFavoritesOnlineListToDb(FavoritesList favList)
	{
		try
		{
			ContentValues cv = generateContentValuesFromFavList(favList);
			mContext.getContentResolver().insert(
					FavoritesOnlineListTable.getContentUri(), cv);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "saveFavoritesOnlineListToDb", e);
		}
	}

	private void saveFavoritesLocalListToDb(FavoritesList favList)
	{
		try
		{
			ContentValues cv = generateContentValuesFromFavList(favList);
			mContext.getContentResolver().insert(
					FavoritesLocalListTable.getContentUri(), cv);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "saveFavoritesLocalListToDb", e);
		}
	}

	/**
	 * Next local list id: the highest list_id plus one, 1 when the table is empty, and -1 on an
	 * exception. Example: ids 1, 2 and 5 give 6.
	 */
	private int generateListId()
	{
		int r = -1;
		Cursor c = null;
		try
		{
			c = mContext.getContentResolver().query(
					FavoritesLocalListTable.getContentUri(),
					new String[]
					{ "list_id" }, null, null,
					"list_id DESC");
			if (c == null || c.getCount() == 0)
			{
				r = 1;
			} else
			{
				if (c.moveToNext())
				{
					r = c.getInt(0) + 1;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Replaces all songs of one local list in a single batch of one delete plus one insert per
	 * song; errors are only logged.
	 */
	private void saveLocalListSongsToDb(int listid, List<Music> list)
	{
		ArrayList<ContentProviderOperation> opretaionList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation opretaion = buildFavoriteLocalListSongsDeleteOperation(listid);
		opretaionList.add(opretaion);

		if (list != null && !list.isEmpty())
		{
			for (Music song : list)
			{
				opretaion = buildFavoriteLocalListSongInsertOperation(listid,
						song);
				opretaionList.add(opretaion);
			}
		}
		try
		{
			mContext.getContentResolver().applyBatch(MusicProvider.AUTHORITY,
					opretaionList);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "saveLocalListSongsToDb", e);
		}
	}

	private ContentProviderOperation buildFavoriteLocalListSongsDeleteOperation(
			int listid)
	{
		return ContentProviderOperation
				.newDelete(FavoritesLocalListSongsTable.getContentUri())
				.withSelection("list_id="
						+ listid, null).build();
	}

	private ContentProviderOperation buildFavoriteLocalListSongInsertOperation(
			int listid, Music bmmf)
	{
		ContentValues values = generateLocalListSongContentValuesFromBmmf(
				listid, bmmf);
		return ContentProviderOperation
				.newInsert(FavoritesLocalListSongsTable.getContentUri())
				.withValues(values).build();
	}

	/**
	 * song_id is written from the string mId, and fav_time is the time of the call.
	 */
	private ContentValues generateLocalListSongContentValuesFromBmmf(
			int listid, Music bmmf)
	{
		ContentValues cv = new ContentValues();
		cv.put("song_id", bmmf.mId);
		cv.put("list_id", listid);
		cv.put("title", bmmf.mTitle);
		cv.put("artist", bmmf.mArtist);
		cv.put("album", bmmf.mAlbumTitle);
		cv.put("havehigh", bmmf.mHaveHigh);
		cv.put("charge", bmmf.mCharge);
		cv.put("allbitrate", bmmf.mAllRates);
		cv.put("fav_time",
				System.currentTimeMillis());
		return cv;
	}

	// //////////////////////////添加单首歌曲到收藏列表///////////////////////////////////////////

	public void addSongToFavorites(final Music bmmf, final OnAddFavoriteListener listener)
	{
		// A null song is reported synchronously on the caller's thread, before any thread is
		// started.
		if (bmmf == null)
		{
			if (listener != null)
				listener.onError(ERROR_WRONG_SONG_FILE);
			return;
		}
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				long songid = 0;
				try
				{
					// A missing or non-numeric id leaves songid at 0 and sends the song down the
					// local path.
					songid = Long.parseLong(bmmf.mId);
				} catch (Exception e)
				{
				}
				// Songs with a positive id may go to the cloud; others need a local music info
				// row.
				if (songid > 0)
					addOnlineSongToFavorites(bmmf, listener);
				else
					addLocalSongToFavorites(bmmf, listener);
			}
		}).start();
	}

	private void addLocalSongToFavorites(Music bmmf,
			OnAddFavoriteListener listener)
	{
		// -1 means the song has no music info row, and without one it cannot be favourited
		// locally.
		if (bmmf.mMusicInfoDbId == -1)
		{
			listener.onError(ERROR_WRONG_SONG_FILE);
			return;
		}
		addSongToLocalFavorites(bmmf, listener);
	}

	/**
	 * 已联网且用户已登录时收藏到云端，否则收藏到本地
	 * 
	 * @param bmmf
	 * @param listener
	 */
	private void addOnlineSongToFavorites(Music bmmf,
			OnAddFavoriteListener listener)
	{
		// Offline or logged out, even a song with a cloud id is saved as a local-only favourite.
		if (NetworkUtil.isNetworkConnected()
				&& AccountManager.getInstance().isLogin())
		{
			addSongToOnlineFavorites(bmmf, listener);
		} else
		{
			addSongToLocalFavorites(bmmf, listener);
		}
	}

	/**
	 * Inserts one fav_type=1 row; a null URI or an exception is reported as ERROR_DB.
	 */
	private void addSongToLocalFavorites(Music bmmf,
			OnAddFavoriteListener listener)
	{
		try
		{
			ContentValues cv = generateContentValuesFromBmmf(false, bmmf);
			Uri uri = mContext.getContentResolver().insert(
					FavoritesMusicColumns.getContentUri(), cv);
			if (uri != null)
			{
				// Music info is flagged by its row id when positive, otherwise by song id.
				if (bmmf.mMusicInfoDbId > 0)
				{
					changeMusicInfoFavStatusByMusicInfoId(bmmf.mMusicInfoDbId,
							true);
				} else
				{
					changeMusicInfoFavStatusBySongId(bmmf.getSongId(), true);
				}
				if (listener != null)
					listener.onAddSuccess(TYPE_FAVORITES_SONGS,
							FAVORITES_SONGS_LIST_ID);
			} else
			{
				if (listener != null)
					listener.onError(ERROR_DB);
			}
		} catch (Exception e)
		{
			if (listener != null)
				listener.onError(ERROR_DB);
		}

	}

	/**
	 * isOnline chooses fav_type 2 or 1, and fav_time is always the time of the call.
	 */
	private ContentValues generateContentValuesFromBmmf(boolean isOnline,
			Music bmmf)
	{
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
		cv.put("fav_type",
				isOnline ? FAV_TYPE_ONLINE : FAV_TYPE_LOCAL);
		cv.put("fav_time", System.currentTimeMillis());
		cv.put("path", bmmf.mFilePath);
		return cv;
	}

	/**
	 * Keeps the song's own favTime, so the merged order from getFavoritesSongs is written as it
	 * was.
	 */
	private ContentValues generateContentValuesFromFavSong(FavoriteSong fs)
	{
		ContentValues cv = new ContentValues();
		cv.put("musicinfo_id", fs.musicinfoId);
		cv.put("song_id", fs.songId);
		cv.put("title", fs.title);
		cv.put("artist", fs.artist);
		cv.put("album", fs.album);
		cv.put("havehigh", fs.havahigh);
		cv.put("charge", fs.charge);
		cv.put("allbitrate", fs.allBitrates);
		cv.put("fav_type",
				fs.inCloud ? FAV_TYPE_ONLINE : FAV_TYPE_LOCAL);
		cv.put("fav_time", fs.favTime);
		cv.put("path", fs.path);
		return cv;
	}

	/**
	 * 如果用户已经登录了，则在用户云端收藏歌曲
	 * 
	 * @param bmmf
	 * @param listener
	 * @return
	 */
	private boolean addSongToOnlineFavorites(Music bmmf,
			OnAddFavoriteListener listener)
	{
		boolean success = false;
		if (bmmf != null)
		{
			// Songs without a positive id get no request and no callback.
			if (bmmf.getSongId() > 0)
			{
				// True once the request is sent, whatever the cloud answers; the caller does not
				// use the returned value.
				success = true;
				String bduss = AccountManager.getInstance().getBduss();
				String token = AccountManager.getInstance().getPtoken();
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append(WebConfig.getUrlAddMusicToFavorites());
				urlBuilder.append("&songId=").append(bmmf.mId);
				urlBuilder.append("&token=").append(token);
				urlBuilder.append("&session_key=").append(bduss);
				BaseObject result = OnlineDataHelper.saveMusicToCloud(urlBuilder
						.toString());
				// On success a fav_type=2 row is inserted and the music info row is marked
				// favourited; on failure the server's error code is passed to the listener.
				if (BaseObject.isAvailable(result))
				{
					saveFavoriteSongToDb(bmmf);
					changeMusicInfoFavStatusBySongId(bmmf.getSongId(), true);
					if (listener != null)
						listener.onAddSuccess(TYPE_FAVORITES_SONGS,
								FAVORITES_SONGS_LIST_ID);
				} else
				{
					if (listener != null)
						listener.onError(result.getErrorCode());
				}
			}
		}
		return success;
	}

	private void saveFavoriteSongToDb(Music bmmf)
	{
		try
		{
			ContentValues cv = generateContentValuesFromBmmf(true, bmmf);
			mContext.getContentResolver().insert(
					FavoritesMusicColumns.getContentUri(), cv);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// //////////////////////////获取所有收藏列表///////////////////////////////////////////

	public ArrayList<FavoritesList> getAllFavoritesListSync(final OnGetFavoritesListsListener listener)
	{
		ArrayList<FavoritesList> re = new ArrayList<FavoritesList>();
		final ArrayList<FavoritesList> onlineList = getFavoritesListsFromDb(true);
		if (onlineList != null && !onlineList.isEmpty())
		{
			re.addAll(onlineList);
		}
		final ArrayList<FavoritesList> localList = getFavoritesListsFromDb(false);
		if (localList != null && !localList.isEmpty())
		{
			re.addAll(localList);
		}
		if (AccountManager.getInstance().isLogin()
				&& !forbidByOnlyUseWifi(mContext))
		{
			new UIThread()
			{
				private ArrayList<FavoritesList> newList;

				@Override
				public void run()
				{
					// Starts empty each run, so a failed or unchanged fetch leaves it empty and
					// onPostRun makes no callback.
					newList = new ArrayList<FavoritesList>();
					try
					{
						ArrayList<FavoritesList> newOnlineList = getAllFavoritesListsFromNetwork();
						if (newOnlineList == null)
						{
						} else if (isSameFavList(newOnlineList, onlineList))
						{
							LogUtil.d(TAG, "datas in db is same with datas in cloud");
						}
						else
						{
							// getFavoritesList types from network and generate
							// the sorted list, then
							// save it to Db
							// 1. save to db
							saveToFavoritesListDb(newOnlineList);
							// 2. generate the sorted list.
							if (newOnlineList != null
									&& !newOnlineList.isEmpty())
								newList.addAll(newOnlineList);
							if (localList != null && !localList.isEmpty())
								newList.addAll(localList);
							
						}
					} catch (RequestException e)
					{
						LogUtil.e(TAG, "getAllFavoritesList", e);
					}
				}

				@Override
				public void onPostRun()
				{
					// With no cloud lists and no local lists, the combined list is empty and the
					// listener is not called.
					if (newList != null && newList.size() > 0 && listener != null)
						listener.onGetFavoritesLists(newList);
				}
			}.start();
		}
		return re;
	}

	/**
	 * The lists returned by the sync call are discarded here, so the listener only hears about
	 * cloud changes; when logged out it is never called.
	 */
	public void getAllFavoritesList(final OnGetFavoritesListsListener listener)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				getAllFavoritesListInternal(listener);
			}
		}).start();
	}

	private void getAllFavoritesListInternal(final OnGetFavoritesListsListener listener)
	{
		if (listener != null)
		{
			getAllFavoritesListSync(listener);
		}
	}

	/**
	 * Row count of the online or local list table; online lists count as 0 when logged out, and
	 * errors give 0.
	 */
	private int getFavoriteListCount(boolean isOnline)
	{
		if (isOnline)
		{
			if (!AccountManager.getInstance().isLogin())
				return 0;
		}
		Cursor c = null;
		try
		{
			Uri uri;
			if (isOnline)
			{
				uri = FavoritesOnlineListTable.getContentUri();
			} else
			{
				uri = FavoritesLocalListTable.getContentUri();
			}
			c = mContext.getContentResolver().query(uri, null, null, null,
					"fav_time DESC");
			if (c == null)
				return 0;
			return c.getCount();
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getFavoritesOnlineLists", e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * Sum of online and local list counts, following the same login rule.
	 */
	public int getFavoriteListCount()
	{
		int result = 0;
		result += getFavoriteListCount(true);
		result += getFavoriteListCount(false);
		return result;
	}

	/**
	 * Compares two lists ignoring order: same size, and every new item must find an old item with
	 * the same listid and equal type, songCount, title and ImageUrl. Example: [A, B] and [B, A]
	 * match. Two new items with the same listid can both match one old item.
	 */
	private boolean isSameFavList(ArrayList<FavoritesList> list1,
			ArrayList<FavoritesList> list2)
	{
		boolean re = false;
		if (list1 == null && list2 == null)
			return true;
		if (list1 == null || list2 == null)
			return false;
		if (list1.size() != list2.size())
			return false;
		re = true;
		int size = list1.size();
		for (int i = 0; i < size; i++)
		{
			FavoritesList newListItem = list1.get(i);
			boolean havMatch = false;
			for (FavoritesList oldListItem : list2)
			{
				if (newListItem.listid == oldListItem.listid)
				{
					havMatch = true;
					if (newListItem.type != oldListItem.type
							|| newListItem.songCount != oldListItem.songCount
							|| !newListItem.title.equals(oldListItem.title)
							|| !newListItem.ImageUrl.equals(oldListItem.ImageUrl))
					{
						re = false;
						break;
					}
				}
			}
			// 云端的列表在本地找不到对应项，说明两者不同
			if (!havMatch)
				re = false;
			if (!re)
				break;
		}
		return re;
	}

	/**
	 * 从云端获取所有收藏列表，并按收藏时间排序
	 * 
	 * @return
	 * @throws RequestException
	 */
	private ArrayList<FavoritesList> getAllFavoritesListsFromNetwork()
			throws RequestException
	{
		ArrayList<FavoritesList> re;
		List<FavoriteLists.FavoriteListsItem> oldList = mOnlineHelper
				.getAllFavoritesLists();
		if (oldList == null)
			re = null;
		else
		{
			re = new ArrayList<FavoritesList>();
		}
		if (oldList == null || oldList.isEmpty())
			return re;
		FavoritesList item;
		for (FavoriteLists.FavoriteListsItem list : oldList)
		{
			LogUtil.d(TAG, "title: "+list.title+", favTime: "+list.create_time);
			item = convertToFavoritesList(list);
			// Image data comes from the cached songs of the online list, not from the cloud item.
			item.imageuri = getFavoritesListImageUri(FAV_TYPE_ONLINE,
					item.listid);
			// FAV_TYPE_ONLINE equals TYPE_FAVORITES_ONLINE_LIST_SONGS, so this counts cached rows
			// in the online list songs table for this list.
			item.cacheCount = getFavoritesCachedCount(FAV_TYPE_ONLINE,
					item.listid);
			re.add(item);
		}
		
		sortFavoriteListsByFavTime(re);
		for (FavoritesList list : re)
		{
			LogUtil.d(TAG, "title: "+list.title+", favTime: "+list.favTime);
		}
		re = sortFavoriteListsByFavTime(re);
		return re;
	}

	/**
	 * Sorts in place, newest first; equal times compare as 0, and Collections.sort is stable, so
	 * ties keep their order.
	 */
	private ArrayList<FavoriteSong> sortFavoriteListSongsByFavTime(
			ArrayList<FavoriteSong> list)
	{
		if (list == null || list.size() <= 1)
			return list;
		Collections.sort(list, new Comparator<FavoriteSong>()
		{
			@Override
			public int compare(FavoriteSong lhs, FavoriteSong rhs)
			{
				if (lhs.favTime > rhs.favTime)
					return -1;
				return lhs.favTime < rhs.favTime ? 1 : 0;
			}
		});
		return list;
	}

	/**
	 * Same newest-first in-place sort for lists, returning the same list object.
	 */
	private ArrayList<FavoritesList> sortFavoriteListsByFavTime(
			ArrayList<FavoritesList> list)
	{
		if (list == null || list.size() <= 1)
			return list;
		Collections.sort(list, new Comparator<FavoritesList>()
		{
			@Override
			public int compare(FavoritesList lhs, FavoritesList rhs)
			{
				if (lhs.favTime > rhs.favTime)
					return -1;
				return lhs.favTime < rhs.favTime ? 1 : 0;
			}
		});
		return list;
	}

	/**
	 * Integer.parseInt throws for a non-numeric id or song count; the cloud create_time becomes
	 * favTime, so lists sort by creation time.
	 */
	private FavoritesList convertToFavoritesList(FavoriteLists.FavoriteListsItem list)
	{
		FavoritesList re = new FavoritesList();
		re.listid = Integer.parseInt(list.id);
		re.title = list.title;
		re.songCount = Integer.parseInt(list.song_count);
		re.favTime = list.create_time;
		re.type = FAV_TYPE_ONLINE;
		re.ImageUrl = list.pic_180;
		return re;
	}

	/**
	 * Replaces every online list row with the given lists, forcing each one's type to
	 * FAV_TYPE_ONLINE before the insert.
	 */
	private void saveToFavoritesListDb(ArrayList<FavoritesList> favList)
	{
		ArrayList<ContentProviderOperation> opretaionList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation opretaion = buildFavoriteOnlineListDeleteOperation();
		opretaionList.add(opretaion);
		if (favList != null && !favList.isEmpty())
		{
			for (FavoritesList favlist : favList)
			{
				favlist.type = FAV_TYPE_ONLINE;
				opretaion = buildFavoriteOnlineListInsertOperation(favlist);
				opretaionList.add(opretaion);
			}
		}
		try
		{
			mContext.getContentResolver().applyBatch(MusicProvider.AUTHORITY,
					opretaionList);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "saveToFavoritesDb", e);
		}
	}

	private ContentProviderOperation buildFavoriteOnlineListDeleteOperation()
	{
		return ContentProviderOperation
				.newDelete(FavoritesOnlineListTable.getContentUri()).build();
	}

	private ContentProviderOperation buildFavoriteOnlineListInsertOperation(
			FavoritesList list)
	{
		ContentValues values = generateContentValuesFromFavList(list);
		return ContentProviderOperation
				.newInsert(FavoritesOnlineListTable.getContentUri())
				.withValues(values).build();
	}

	/**
	 * Row shape shared by both list tables; img_url comes from ImageUrl, not from imageuri.
	 */
	private ContentValues generateContentValuesFromFavList(FavoritesList list)
	{
		ContentValues cv = new ContentValues();
		cv.put("list_id", list.listid);
		cv.put("title", list.title);
		cv.put("fav_type", list.type);
		cv.put("fav_time", list.favTime);
		cv.put("song_count", list.songCount);
		cv.put("cache_count", list.cacheCount);
		cv.put("img_url", list.ImageUrl);
		return cv;
	}

	/**
	 * 生成单独的一个“我的收藏”的分类收藏列表对象
	 * 
	 * @return
	 */
	public FavoritesList generateFavoritesList()
	{
		FavoritesList re = new FavoritesList();
		re.type = FAV_TYPE_LOCAL;
		re.listid = FAVORITES_SONGS_LIST_ID;
		re.title = mContext.getString(R.string.local_cell_title_fav);
		re.songCount = getFavoritesSongsCount();
		// FAV_TYPE_LOCAL equals TYPE_FAVORITES_SONGS, so this counts favourite song rows with the
		// same login filter as songCount.
		re.cacheCount = getFavoritesCachedCount(FAV_TYPE_LOCAL,
				FAVORITES_SONGS_LIST_ID);
		re.favTime = 0;
		re.imageuri = getFavoritesSongImageUri();
		return re;
	}

	/**
	 * Counts favourite song rows with the same filter as getFavoritesSongsFromDb: all rows when
	 * logged in, fav_type=1 only when logged out.
	 */
	public int getFavoritesSongsCount()
	{
		Cursor c = null;
		try
		{
			String where = null;
			if (!AccountManager.getInstance().isLogin())
				where = "fav_type=1";
			c = mContext.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "_id" }, where, null, null);
			if (c == null)
				return 0;
			return c.getCount();
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getFavoritesSongsCount", e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * type is matched against the TYPE_* values; any other value returns 0. For favourite songs
	 * while logged in the selection stays empty, so every row is counted.
	 */
	public int getFavoritesCachedCount(int type, long listid)
	{
		Uri uri = null;
		StringBuilder where = new StringBuilder();
		switch (type)
		{
			case TYPE_FAVORITES_SONGS:
				uri = FavoritesMusicColumns.getContentUri();
				if (!AccountManager.getInstance().isLogin())
				{
					where.append("fav_type").append("=")
							.append(FAV_TYPE_LOCAL);
				}
				break;

			case TYPE_FAVORITES_ONLINE_LIST_SONGS:
				uri = FavoritesOnlineListSongsTable.getContentUri();
				where.append("list_id").append("=")
						.append(listid);
				break;

			case TYPE_FAVORITES_LOCAL_LIST_SONGS:
				uri = FavoritesLocalListSongsTable.getContentUri();
				where.append("list_id").append("=")
						.append(listid);
				break;

			default:
				return 0;
		}
		return getCount(uri, where.toString());
	}

	/**
	 * Counts matching _id rows; a null cursor or an exception gives 0.
	 */
	private int getCount(Uri uri, String where)
	{
		Cursor c = null;
		try
		{
			c = mContext.getContentResolver().query(uri,
					new String[]
					{ "_id" }, where, null, null);
			if (c == null)
				return 0;
			return c.getCount();
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getFavoritesSongsCount", e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return 0;
	}

	private Uri getFavoritesSongImageUri()
	{
		Cursor c = null;
		try
		{
			c = mContext.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "title",
							"album",
							"artist" }, null, null,
					"fav_time DESC");
			if (c == null || !c.moveToFirst())
				return null;
			String album = c.getString(1);
			String artist = c.getString(2);
			String imagepath = null;
			if (StringUtils.isEmpty(imagepath))
				return null;
			return Uri.parse("file://" + imagepath);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getFavoritesSongsCount", e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Only FAV_TYPE_ONLINE (2) and TYPE_FAVORITES_LOCAL_LIST_SONGS (3) are accepted; other types
	 * return null.
	 */
	private Uri getFavoritesListImageUri(int type, int listid)
	{
		Uri uri;
		Cursor c = null;
		try
		{
			if (type == FAV_TYPE_ONLINE)
			{
				uri = FavoritesOnlineListSongsTable.getContentUri();
			} else if (type == TYPE_FAVORITES_LOCAL_LIST_SONGS)
			{
				uri = FavoritesLocalListSongsTable.getContentUri();
			} else
			{
				return null;
			}
			c = mContext.getContentResolver().query(
					uri,
					new String[]
					{ "title",
							"album",
							"artist" },
					"list_id=" + listid, null,
					null);
			if (c == null || !c.moveToFirst())
				return null;
			// Builds "artist;album;title;" from the first cached row, which has no defined order.
			// Example: artist A, album B, title C gives "A;B;C;". Null fields become the text null
			// through string concatenation.
			String title = c.getString(0);
			String album = c.getString(1);
			String artist = c.getString(2);
			String imagepath = "";
			imagepath += artist + ";";
			imagepath += album + ";";
			imagepath += title + ";";
			if (StringUtils.isEmpty(imagepath))
				return null;
			return Uri.parse(imagepath);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getFavoritesSongsCount", e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return null;
	}

	// 获取收藏列表信息
	/**
	 * @param isOnline
	 *            true, 读取缓存在数据库中的在线收藏列表; false, 读取本地收藏列表
	 */
	private ArrayList<FavoritesList> getFavoritesListsFromDb(boolean isOnline)
	{
		if (isOnline)
		{
			if (!AccountManager.getInstance().isLogin())
				return null;
		}
		Cursor c = null;
		try
		{
			Uri uri;
			if (isOnline)
			{
				uri = FavoritesOnlineListTable.getContentUri();
			} else
			{
				uri = FavoritesLocalListTable.getContentUri();
			}
			c = mContext.getContentResolver().query(uri, null, null, null,
					"fav_time DESC");
			if (c == null)
				return null;
			ArrayList<FavoritesList> list = new ArrayList<FavoritesList>();
			FavoritesList item;
			while (c.moveToNext())
			{
				item = generateFavoritesListObject(c);
				if (item != null)
				{
					// The stored cache_count is overwritten by a live count. A row's fav_type
					// picks the table: 2 for online lists and 3 for local ones.
					item.cacheCount = getFavoritesCachedCount(item.type,
							item.listid);
					item.imageuri = getFavoritesListImageUri(item.type,
							item.listid);
					list.add(item);
				}
			}
			return list;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getFavoritesOnlineLists", e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return null;
	}

	private FavoritesList generateFavoritesListObject(Cursor c)
	{
		if (c == null)
			return null;
		FavoritesList re = new FavoritesList();
		re.listid = c.getInt(c
				.getColumnIndexOrThrow("list_id"));
		re.title = c.getString(c
				.getColumnIndexOrThrow("title"));
		re.songCount = c.getInt(c
				.getColumnIndexOrThrow("song_count"));
		re.cacheCount = c.getInt(c
				.getColumnIndexOrThrow("cache_count"));
		re.favTime = c.getLong(c
				.getColumnIndexOrThrow("fav_time"));
		re.type = c.getInt(c
				.getColumnIndexOrThrow("fav_type"));
		re.ImageUrl = c.getString(c
				.getColumnIndexOrThrow("img_url"));
		return re;
	}

	// 更新缓存状态
	public void updateCacheStatus(long songid, int cacheStatus)
	{
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("cache_status", cacheStatus);
			cv.put("musicinfo_id", -1);
			mContext.getContentResolver().update(
					FavoritesMusicColumns.getContentUri(), cv,
					"song_id=" + songid, null);
			cv = new ContentValues();
			cv.put("cache_status", cacheStatus);
			mContext.getContentResolver().update(
					FavoritesOnlineListSongsTable.getContentUri(), cv,
					"song_id=" + songid, null);
			mContext.getContentResolver().update(
					FavoritesLocalListSongsTable.getContentUri(), cv,
					"song_id=" + songid, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 判读歌曲是否被收藏
	public static boolean isFaved(Context context, long songid, long musicInfoId)
	{
		if (songid > 0)
		{
			return isFavedBySongId(context, songid);
		} else
		{
			return isFavedByMusicInfoId(context, musicInfoId);
		}
	}

	/**
	 * When logged out only local rows count, matching what getFavoritesSongsFromDb shows; any
	 * exception gives false.
	 */
	public static boolean isFavedBySongId(Context context, long songid)
	{
		Cursor c = null;
		try
		{
			StringBuilder where = new StringBuilder();
			where.append("song_id").append("=")
					.append(songid);
			if (!AccountManager.getInstance().isLogin())
			{
				where.append(" AND ").append("fav_type")
						.append("=").append(FAV_TYPE_LOCAL);
			}
			c = context.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "song_id" }, where.toString(), null,
					null);
			if (c == null)
				return false;
			if (c.getCount() == 0)
				return false;
		} catch (Exception e)
		{
			return false;
		} finally
		{
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * Negative ids return false without a query; 0 is still queried.
	 */
	private static boolean isFavedByMusicInfoId(Context context, long id)
	{
		if (id < 0)
		{
			return false;
		}
		Cursor c = null;
		try
		{
			c = context.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "song_id" },
					"musicinfo_id=" + id, null, null);
			if (c == null)
				return false;
			if (c.getCount() == 0)
				return false;
		} catch (Exception e)
		{
			return false;
		} finally
		{
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * Removes all cloud-derived data: fav_type=2 songs, every cached online list song and every
	 * online list. Local favourites and local lists stay. Runs on its own thread with no
	 * completion signal.
	 */
	public static void clearUserFavoriteData(final Context context)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					context.getContentResolver().delete(
							FavoritesMusicColumns.getContentUri(),
							"fav_type="
									+ FavoriteController.FAV_TYPE_ONLINE, null);
					context.getContentResolver().delete(
							FavoritesOnlineListSongsTable.getContentUri(), null,
							null);
					context.getContentResolver().delete(
							FavoritesOnlineListTable.getContentUri(), null,
							null);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * True when the song has a fav_type=2 favourite row or appears in any cached online list.
	 */
	public static boolean isInCloud(Context context, long songId)
	{
		Cursor c = null;
		try
		{
			String where = "song_id=" + songId + " AND fav_type="
					+ FavoriteController.FAV_TYPE_ONLINE;
			c = context.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "_id" }, where, null, null);
			if (c != null && c.getCount() > 0)
			{
				return true;
			}
			// The first cursor is closed before c is reused; the finally block closes only the
			// second.
			if (c != null)
				c.close();

			where = "song_id=" + songId;
			c = context.getContentResolver().query(
					FavoritesOnlineListSongsTable.getContentUri(),
					new String[]
					{ "_id" }, where, null, null);
			if (c == null || c.getCount() <= 0)
				return false;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "isInCloud, songid: " + songId, e);
			return false;
		} finally
		{
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * 获取用户在线收藏的所有歌曲id（包括在线收藏列表中的歌曲）
	 * 
	 * @param context
	 */
	public static ArrayList<Long> getAllUserFavSongId(Context context)
	{
		Cursor c = null;
		ArrayList<Long> idlist = new ArrayList<Long>();

		try
		{
			c = context.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "song_id" },
					"fav_type="
							+ FavoriteController.FAV_TYPE_ONLINE, null, null);

			while (c != null && c.moveToNext())
			{
				idlist.add(c.getLong(0));
			}
			if (c != null)
			{
				c.close();
			}
			c = context.getContentResolver()
					.query(FavoritesOnlineListSongsTable.getContentUri(),
							new String[]
							{ "song_id" },
							null, null, null);
			while (c != null && c.moveToNext())
			{
				idlist.add(c.getLong(0));
			}

			if (c == null)
				return idlist;
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getAllUserFavSongId", e);
			return null;
		} finally
		{
			if (c != null)
				c.close();
		}
		return idlist;
	}

	/**
	 * Number of fav_type=2 rows; a null context, null cursor or exception gives 0.
	 */
	public static int getOnlineFavoriteSongCout(Context context)
	{
		if (context == null)
			return 0;
		int re = 0;
		Cursor c = null;
		try
		{
			c = context.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "song_id" },
					"fav_type="
							+ FavoriteController.FAV_TYPE_ONLINE, null, null);

			if (c == null)
				return 0;
			re = c.getCount();

		} catch (Exception e)
		{
			LogUtil.e(TAG, "getAllUserFavSongId", e);
		} finally
		{
			if (c != null)
				c.close();
		}
		return re;
	}

	/**
	 * True only when connected, on mobile network, with the Wi-Fi-only setting on; when offline it
	 * returns false, so callers go on and hit their own network failure.
	 */
	private static boolean forbidByOnlyUseWifi(Context context)
	{
		return NetworkUtil.isNetworkConnected() && NetworkUtil.isUsingMobileNetwork(context)
				&& SystemSetting.getInstance().getOnlyUseWifi();
	}

	/**
	 * Reads fav_type from the first matching row only; with two rows for one song the result
	 * depends on provider order, since no sort is given. Negative ids and a null context give
	 * false.
	 */
	public static boolean isOnlineFav(Context context, long songId)
	{
		boolean re = false;
		if (songId < 0 || context == null)
			return re;
		Cursor c = null;
		try
		{
			int favType = FavoriteController.FAV_TYPE_LOCAL;
			c = context.getContentResolver().query(
					FavoritesMusicColumns.getContentUri(),
					new String[]
					{ "fav_type" },
					"song_id=" + songId, null, null);
			if (c != null && c.moveToFirst())
			{
				favType = c.getInt(0);
			}
			re = (favType == FavoriteController.FAV_TYPE_ONLINE);
		} catch (Exception e)
		{
			LogUtil.e(TAG, "getAllUserFavSongId", e);
			return re;
		} finally
		{
			if (c != null)
				c.close();
		}
		return re;
	}

	public static void toggleFavorite(final View favoriteView, final Music music)
	{
		toggleFavorite(favoriteView, music, null);
	}

	/**
	 * isFav is the state the action tried to reach: false for a cancel, true for an add.
	 */
	public static interface OnToggleFavoriteCallback
	{
		public void onSuccess(boolean isFav, int type, int listid);

		public void onError(boolean isFav, int error);
	}

	/**
	 * Logged out, only the login window is shown and no callback fires. The view's selected state
	 * decides between cancel and add, and the view is flipped only after success, posted to the UI
	 * thread because the listeners run on worker threads.
	 */
	public static void toggleFavorite(final View favoriteView,
			final Music music, final OnToggleFavoriteCallback callback)
	{
		if (!AccountManager.getInstance().isLogin())
		{
			LoginWindow.getInstance_2().showLogin(BaseApplication.getAppContext(),
					favoriteView, 0, 0);
			return;
		}
		// A new controller on the application context per toggle, so no state is shared between
		// toggles.
		FavoriteController controller = new FavoriteController(BaseApplication.getAppContext());
		if (favoriteView.isSelected())
		{
			controller.cancelFavoritesSong(music.mMusicInfoDbId,
					music.getSongId(), new OnDeleteFavoritesSongListener()
					{
						@Override
						public void onError(int error)
						{
							if (callback != null)
								callback.onError(false, error);
						}

						@Override
						public void onDeleteSuccess(final int type,
								final int listid, ArrayList<FavoriteSong> list)
						{
							UiThreadHandler.post(new Runnable()
							{

								@Override
								public void run()
								{
									favoriteView.setSelected(false);
								}
							});
							ToastUtil.showShortToast(R.string.favorite_cancel_success);
							if (callback != null)
								callback.onSuccess(false, type, listid);
						}
					});
		} else
		{
			controller.addSongToFavorites(music, new OnAddFavoriteListener()
			{
				@Override
				public void onError(int error)
				{
					if (FavoriteController.ERROR_CLOUD_SPACE_FULL == error)
					{
						// The favourite view's context must be an Activity for this cast to
						// succeed.
						Activity activity = (Activity) favoriteView.getContext();
						String title = BaseApplication.getAppContext()
								.getString(R.string.favorite_full_tip_title);
						String msg = BaseApplication.getAppContext().getString(
								R.string.favorite_full_tip_msg);
						FavoriteTips.show(activity.getFragmentManager(),
								title, msg, null);
					}
					if (callback != null)
						callback.onError(true, error);
				}

				@Override
				public void onAddSuccess(int type, final int listid)
				{
					UiThreadHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							favoriteView.setSelected(true);
						}
					});
					ToastUtil.showShortToast(R.string.favorite_add_success);
					if (callback != null)
						callback.onSuccess(true, type, listid);
				}
			});
		}
	}
}
