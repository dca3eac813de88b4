/*
 * Keeps one process-wide playlist of Playable2 items, the current play position and a map from
 * each item's type-plus-id key to its index. Calls that change the list (add, remove, replace,
 * clear) and async save/load are queued as messages to one background HandlerThread and applied
 * one at a time in handle(). Reads such as size and getItem run on the caller's thread against the
 * CopyOnWriteArrayList. After a change, the caller's callback and the registered listeners are
 * notified on the UI thread, while next and previous positions are computed by PlayMode2. The list
 * and position persist in a cache file as a JSON array: the position object first, then one
 * serialized string per item.
 */
package com.baidu.music.audio.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.online.OnlineDataUpdateHub;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.FileUtil;
import com.baidu.music.common.utils.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist2 {

	private static final String TAG = Playlist2.class.getSimpleName();

	/**
	 * Message codes dispatched by handle(). The same value is passed as the action to
	 * PlaylistCallback.onCallback, except for MSG_SAVE and MSG_LOAD, which notify no callback.
	 */
	private static final int MSG_ADD = 0;
	private static final int MSG_REMOVE = 1;
	private static final int MSG_ADD_LIST = 2;
	private static final int MSG_CLEAR = 3;
	private static final int MSG_SAVE = 4;
	private static final int MSG_LOAD = 5;

	/**
	 * Written by doSave and read by doLoad through FileUtil with the application context.
	 */
	private static final String CACHE_FILE_NAME = "playlist.cache";
	private static final String CURRENT_POSITION = "current_position";

	/**
	 * Bound to the looper of thread, so queued messages run serially in send order. Both are set
	 * in the static initializer before any public method can be called.
	 */
	private static Handler asyncHandler;
	private static HandlerThread thread;
	/**
	 * A doSave that starts while another is running returns without writing and without running
	 * its runnable.
	 */
	private static boolean isSaving = false;
	/**
	 * Set by load or loadAsync so only the first of them reads the cache; loadAsync sets it when
	 * the message is queued, not when loading finishes.
	 */
	private static boolean mLoaded = false;

	/**
	 * Copy-on-write, so readers on other threads iterate a snapshot while handle() mutates the
	 * list on the worker thread.
	 */
	private static CopyOnWriteArrayList<Playable2> playlist = new CopyOnWriteArrayList<Playable2>();

	/**
	 * Rebuilt from scratch on remove and list replace. If two items share a key, the later put
	 * wins.
	 */
	private static HashMap<String, Integer> idMap = new HashMap<String, Integer>();

	/**
	 * Changed only by next/prev/setCurrent, checkInvalidate and doLoad. add, remove and clear
	 * leave it as it is.
	 */
	private static int currentPosition = 0;

	static {
		// Runs once on class load: starts the worker thread, then subscribes to online music
		// updates and play mode changes.
		createAsyncHandler();
		addMusicUpdateListener();
		setPlayModeListener();
	}

	/**
	 * For an updated Music, finds its index through idMap, copies the new data into the existing
	 * object and reports onUpdate. Unavailable music is reported at currentPosition with the new
	 * object instead.
	 */
	private static void addMusicUpdateListener() {
		OnlineDataUpdateHub.DataUpdateListener listener = new OnlineDataUpdateHub.DataUpdateListener() {

			@Override
			public void onUpdateMusic(Music music) {
				if (!BaseObject.isAvailable(music)) {
					// music is invalidate
					notifyUpdate(currentPosition, music);
				} else {
					LogUtil.d(TAG, "onUpdateMusic music : " + music.mTitle);

					String id = createId(music);
					if (!TextUtil.isEmpty(id) && idMap != null) {
						int position;
						try {
							// An unknown key returns null, and unboxing it to int throws the
							// NullPointerException caught below, so music not in the list is
							// ignored.
							position = idMap.get(id);
						} catch (NullPointerException e) {
							e.printStackTrace();
							return;
						}
						// getItem returns null when the mapped index is out of range; the cast
						// assumes list items are Music.
						Music oldMusic = (Music) getItem(position);
						if (oldMusic != null) {
							LogUtil.d(TAG, "onUpdateMusic oldMusic : " + music.mTitle
									+ " placard : " + oldMusic.getMetadata().getPlacardUrl()
									+ " oldMusic : " + oldMusic);
							// Copying in place keeps the same instance in the list, so code
							// holding a reference to it sees the new metadata.
							oldMusic.copy(music);
							notifyUpdate(position, oldMusic);
						}
					}
				}

			}
		};
		OnlineDataUpdateHub.addListener(listener);
	}

	private static void createAsyncHandler() {
		thread = new HandlerThread(Playlist2.class.getSimpleName());
		thread.start();
		asyncHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
	}

	/**
	 * The current position is re-announced on every mode change because next and previous
	 * positions depend on the mode.
	 */
	private static void setPlayModeListener() {
		PlayMode2.OnPlayModeChangedListener listener = new PlayMode2.OnPlayModeChangedListener() {

			@Override
			public void onPlayModeChanged(int playMode) {
				notifyPlayPositionChanged();
			}
		};
		PlayMode2.addPlayModeChangedListener(listener);
	}

	/**
	 * Ignored while AudioPlayController reports locked. The callback later gets the index the item
	 * was appended at, which is the size before the append, e.g. 3 for a list of three.
	 */
	public static void add(Playable2 data, PlaylistCallback callback) {
		if (AudioPlayController.checkLocked())
			return;
		Pair<Playable2, PlaylistCallback> pair = new Pair<Playable2, PlaylistCallback>(
				data, callback);
		String sp = staticToString();
		LogUtil.d(TAG, "Playlist2 : " + sp);
		asyncHandler.sendMessage(asyncHandler.obtainMessage(MSG_ADD, pair));
	}

	/**
	 * Not gated by the lock. The callback gets the index the item had before removal, or -1 if it
	 * was not in the list.
	 */
	public static void remove(Playable2 data, PlaylistCallback callback) {
		Pair<Playable2, PlaylistCallback> pair = new Pair<Playable2, PlaylistCallback>(
				data, callback);
		asyncHandler.sendMessage(asyncHandler.obtainMessage(MSG_REMOVE, pair));
	}

	/**
	 * Replaces the whole list rather than appending. A null or empty list changes nothing, but the
	 * callback still fires with the current size as its position.
	 */
	public static void addList(List<? extends Playable2> datas,
			PlaylistCallback callback) {
		if (AudioPlayController.checkLocked())
			return;
		Pair<List<? extends Playable2>, PlaylistCallback> pair = new Pair<List<? extends Playable2>, PlaylistCallback>(
				datas, callback);
		asyncHandler.sendMessage(asyncHandler.obtainMessage(MSG_ADD_LIST, pair));
	}

	/**
	 * currentPosition is left unchanged; the queued handler empties the list, resets PlayMode2 and
	 * queues a save.
	 */
	public static void clear() {
		asyncHandler.sendEmptyMessage(MSG_CLEAR);
	}

	public static int size() {
		return playlist.size();
	}

	public static boolean isEmpty() {
		return playlist.size() == 0;
	}

	public static boolean validate(int position) {
		return position >= 0 && position < size();
	}

	public static int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Returns null whenever currentPosition is outside the list, including -1 set by
	 * checkInvalidate.
	 */
	public static Playable2 getCurrentItem() {
		if (!CollectionUtil.isAvailable(playlist, currentPosition))
			return null;
		return playlist.get(currentPosition);
	}

	public static Playable2 getItem(int position) {
		if (!validate(position))
			return null;
		return playlist.get(position);
	}

	public static int getNextPosition() {
		return getNextPosition(1);
	}

	/**
	 * The result comes straight from PlayMode2 and may be out of range; getNextItem checks it with
	 * validate.
	 */
	public static int getNextPosition(int order) {
		return PlayMode2.computeNext(order);
	}

	public static Playable2 getNextItem() {
		int next = getNextPosition();
		if (!validate(next))
			return null;
		return playlist.get(next);
	}

	public static int getPrevPosition() {
		return getPrevPosition(1);
	}

	public static int getPrevPosition(int order) {
		return PlayMode2.computePrev(order);
	}

	public static Playable2 getPrevItem() {
		int prev = getPrevPosition();
		if (!validate(prev))
			return null;
		return playlist.get(prev);
	}

	/**
	 * Runs on the worker thread for each queued message. position starts as the current size so
	 * MSG_ADD reports the append index; the other cases overwrite it.
	 */
	public static void handle(Message msg) {
		Object data = null;
		PlaylistCallback<?> callback = null;
		int position = size();

		switch (msg.what) {
		case MSG_ADD: {
			Pair<Playable2, PlaylistCallback> pair = (Pair<Playable2, PlaylistCallback>) msg.obj;
			Playable2 item = pair.first;
			// The key gets the size before the append, which is exactly the index add gives the
			// item.
			idMap.put(createId(item), position);
			playlist.add(item);
			callback = pair.second;
			data = pair.first;
			break;
		}
		case MSG_REMOVE: {
			Pair<Playable2, PlaylistCallback> pair = (Pair<Playable2, PlaylistCallback>) msg.obj;
			Playable2 item = pair.first;
			callback = pair.second;
			data = pair.first;
			// The index is read before removal. Every later item then shifts down by one, so the
			// map is rebuilt, e.g. removing b from [a, b, c] maps c to 1.
			position = playlist.indexOf(item);
			playlist.remove(item);
			idMap.clear();
			for (int i = 0; i < playlist.size(); i++) {
				idMap.put(createId(playlist.get(i)), i);
			}
			break;
		}
		case MSG_ADD_LIST: {
			Pair<List<? extends Playable2>, PlaylistCallback> pair = (Pair<List<? extends Playable2>, PlaylistCallback>) msg.obj;
			// The copy keeps later changes to the caller's list out of the playlist; data still
			// refers to the caller's list.
			ArrayList<? extends Playable2> list = pair.first == null ? null : new ArrayList<Playable2>(pair.first);
			callback = pair.second;
			data = pair.first;
			if (!CollectionUtil.isEmpty(list)) {
				// The mode is reset to 0 only when the new list differs from the current one.
				if (!checkSamePlaylist(list))
					PlayMode2.setPlayMode(0);
				idMap.clear();
				for (int i = 0; i < list.size(); i++) {
					Playable2 item = list.get(i);
					idMap.put(createId(item), i);
				}
				// Clear and addAll are two separate writes, so a reader between them can see an
				// empty list.
				playlist.clear();
				playlist.addAll(list);
				position = 0;

				PlayMode2.reset();

				// The save is queued behind this message, so it writes the new list.
				saveAsync();
				notifyPlayPositionChanged();
			}
			break;
		}
		case MSG_CLEAR: {
			idMap.clear();
			playlist.clear();
			position = 0;
			notifyPlayPositionChanged();

			PlayMode2.reset();

			saveAsync();
			break;
		}
		case MSG_SAVE: {
			// Null when saveAsync() was called without a runnable.
			Runnable runnable = (Runnable) msg.obj;
			doSave(runnable);
			notifyPlayPositionChanged();
			break;
		}
		case MSG_LOAD:
			doLoad();
			notifyPlayPositionChanged();
			break;
		default:
			break;
		}
		// Save and load only announce the position; they skip the callback and onChange.
		if (msg.what != MSG_SAVE && msg.what != MSG_LOAD)
			notifyChange(callback, msg.what, data, position);

	}

	/**
	 * Counts new items that equal some current item, and only when both sizes match. It returns
	 * true when the count equals the current size, e.g. [b, a] against [a, b] gives 2 and true; an
	 * empty current list gives true for any new list.
	 */
	private static boolean checkSamePlaylist(ArrayList<? extends Playable2> list) {
		int count = 0;
		// count matching items only when both lists have the same size
		if (list.size() == playlist.size()) {
			for (Playable2 l1 : list) {
				for (Playable2 l2 : playlist) {
					if (l1.equals(l2)) {
						count++;
						break;
					}
				}
			}
		}

		if (count == playlist.size())
			return true;
		return false;

	}

	/**
	 * Posts to the UI thread, runs the callback first and then onChange on every listener.
	 */
	private static void notifyChange(final PlaylistCallback<?> callback, final int action,
			final Object obj, final int position) {
		LogUtil.d(TAG, "notifyChange action : " + action + " position " + position);
		UiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					((PlaylistCallback<Object>) callback).onCallback(action, obj, position);
				}
				notifyChanged();

			}
		});
	}

	/**
	 * Quits the worker looper. Nothing recreates the thread, so later queued operations are not
	 * processed.
	 */
	public static void destroy() {
		if (thread != null && thread.isAlive()) {
			thread.getLooper().quit();
			thread.interrupt();
		}
	}

	/**
	 * Takes PlayMode2's result without a range check and announces it on the UI thread.
	 */
	public static int next() {
		currentPosition = getNextPosition();
		notifyPlayPositionChanged();
		return currentPosition;
	}

	public static int prev() {
		currentPosition = getPrevPosition();
		notifyPlayPositionChanged();
		return currentPosition;
	}

	public static int next(int order) {
		currentPosition = getNextPosition(order);
		notifyPlayPositionChanged();
		return currentPosition;
	}

	public static int prev(int order) {
		currentPosition = getPrevPosition(order);
		notifyPlayPositionChanged();
		return currentPosition;
	}

	/**
	 * No range check; getCurrentItem returns null for an invalid value.
	 */
	public static void setCurrent(int position) {
		currentPosition = position;
		notifyPlayPositionChanged();
	}

	public static String staticToString() {
		return "[size : " + size() + ", lastElement : " + getItem(size() - 1) + "]";
	}

	/**
	 * Removes the given items by rebuilding: copies the list, drops entries equal to any given
	 * item and replaces the list through addList. If nothing is left, it clears the list and stops
	 * playback.
	 */
	public static void checkInvalidate(final List<? extends Playable2> datas) {
		if (datas == null || datas.isEmpty())
			return;
		// copy the playlist
		final List<Music> alldata = new ArrayList<Music>();
		for (Playable2 data : playlist) {
			alldata.add((Music) data);
		}

		// obtain the playable which need deleted
		List<Music> deleteDatas = new ArrayList<Music>();
		for (Playable2 data : datas) {
			Music d = (Music) data;
			if (alldata.contains(d))
				deleteDatas.add(d);
		}
		alldata.removeAll(deleteDatas);
		if (alldata.isEmpty()) {
			// remove all
			clear();
			AudioPlayController.stop();
			return;
		}

		final Music currentMusic = (Music) getCurrentItem();
		// set currentPosition to alldata
		Playlist2.currentPosition = alldata.indexOf(currentMusic);

		addList(alldata, new PlaylistCallback() {

			@Override
			public void onCallback(int action, Object t, int position) {
				// the current music was deleted
				if (!alldata.contains(currentMusic)) {
					if (AudioPlayController.isPlaying())
						AudioPlayController.prepare(position);
					else
						notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Searches after the current index, then wraps from 0 to just before it; the current index
	 * itself is never tested. For example, with size 5 and current 3, it checks 4, then 0 to 2,
	 * and returns -1 if none qualify.
	 */
	public static int findNext() {
		// obtain first in right
		int startInRight = currentPosition + 1;
		int endInRight = playlist.size();
		int next = doFindValidateNext(startInRight, endInRight);
		if (next == -1) {
			// in left obtain
			startInRight = 0;
			endInRight = currentPosition;
			next = doFindValidateNext(startInRight, endInRight);
		}
		return next;
	}

	private static int doFindValidateNext(int satrt, int end) {
		int next = -1;
		for (int i = satrt; i < end; i++) {
			Playable2 playable = playlist.get(i);
			if (checkValidatePlayable(playable)) {
				next = i;
				break;
			}
		}
		return next;
	}

	/**
	 * A null item fails. Type 0 needs a non-empty path to an existing file, type 1 needs a
	 * non-empty id, and any other type passes.
	 */
	private static boolean checkValidatePlayable(Playable2 playable) {
		boolean isValidate = false;
		if (playable != null) {
			switch (playable.getType()) {
			case 0:
				String path = playable.getMetadata().getFilePath();
				if (TextUtil.isEmpty(path) || !FileUtil.isFile(new File(path))) {
					LogUtil.d(TAG, "filepath is empty...");
				} else
					isValidate = true;
				break;
			case 1:
				String songid = playable.getId();
				if (TextUtil.isEmpty(songid)) {
					LogUtil.d(TAG, "songid is empty...");
				} else
					isValidate = true;
				break;
			default:
				isValidate = true;
				break;
			}
		}
		return isValidate;
	}

	public static boolean hasPervious() {
		// An empty list returns true; only mode 1 or exactly one item returns false.
		if (PlayMode2.getPlayMode() == 1 || playlist.size() == 1)
			return false;

		return true;
	}

	public static boolean hasNext() {
		if (PlayMode2.getPlayMode() == 1 || playlist.size() == 1)
			return false;

		return true;
	}

	/**
	 * A plain HashSet that is iterated on the UI thread by posted notifications and on the
	 * caller's thread by notifyUpdate.
	 */
	private static HashSet<PlaylistListener> listeners = new HashSet<PlaylistListener>();

	public static void addListener(PlaylistListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(PlaylistListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners read currentPosition when the runnable runs, not its value at call time.
	 */
	public static void notifyPlayPositionChanged() {
		UiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				for (PlaylistListener l : listeners) {
					l.onPlayPositionChange(currentPosition);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread; when reached through notifyChange, that is the UI thread.
	 */
	public static void notifyChanged() {
		for (PlaylistListener l : listeners) {
			l.onChange();
		}
	}

	public static void notifyUpdate(final int position, final Playable2 playable) {
		for (PlaylistListener l : listeners) {
			l.onUpdate(position, playable);
		}
	}

	public static void notifyDataSetChanged() {
	}

	/**
	 * The type number followed directly by the id, e.g. type 1 and id "42" give "142".
	 */
	private static String createId(Playable2 playable) {
		return playable == null ? null : playable.getType() + playable.getId();
	}

	public static void save() {
		save(null);
	}

	/**
	 * Runs on the calling thread and can overlap a save on the worker thread; the isSaving flag
	 * then makes one of them skip.
	 */
	public static void save(Runnable runnable) {
		doSave(runnable);
		notifyPlayPositionChanged();
	}

	/**
	 * Queued behind any pending changes, so it saves their result.
	 */
	public static void saveAsync() {
		asyncHandler.sendEmptyMessage(MSG_SAVE);
	}

	public static void saveAsync(Runnable runnable) {
		asyncHandler.sendMessage(asyncHandler.obtainMessage(MSG_SAVE, runnable));
	}

	/**
	 * Loads synchronously on the caller's thread and appends to the existing list.
	 */
	public static void load() {
		if (!mLoaded) {
			doLoad();
			notifyPlayPositionChanged();
			mLoaded = true;
		}
	}

	public static void loadAsync() {
		if (!mLoaded) {
			asyncHandler.sendEmptyMessage(MSG_LOAD);
			mLoaded = true;
		}
	}

	private static JSONObject createCurrentJSONObject() {
		JSONObject obj = new JSONObject();

		try {
			obj.put(CURRENT_POSITION, currentPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Writes element 0 as the position object, then each item's serialized string. The runnable
	 * runs only when this call actually writes.
	 */
	private static void doSave(Runnable runnable) {

		if (!isSaving) {
			isSaving = true;
		} else {
			LogUtil.d(TAG, "doSave........");
			return;
		}
		LogUtil.d(TAG, "doSave");
		JSONArray array = new JSONArray();
		// current position goes first
		JSONObject obj = createCurrentJSONObject();
		array.put(obj);
		for (Playable2 playable : playlist) {
			String str = playable.serialize();
			array.put(str);
		}
		ByteArrayInputStream is = new ByteArrayInputStream(array.toString().getBytes());
		FileUtil.writeToFile(BaseApplication.getAppContext(), is, CACHE_FILE_NAME);

		isSaving = false;

		if (runnable != null)
			runnable.run();

	}

	private static void deserilizeCurrentPosition(JSONObject obj) {
		try {
			currentPosition = obj.getInt(CURRENT_POSITION);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or empty cache, or a parse failure, leaves the list untouched. The item indices i
	 * - 1 match list positions when the list starts empty, because element 0 holds the position.
	 */
	private static void doLoad() {
		String load = FileUtil.load(BaseApplication.getAppContext(), CACHE_FILE_NAME);
		LogUtil.d(TAG, "doLoad in thread : " + Thread.currentThread().getName());
		LogUtil.d(TAG, "doLoad : " + load);
		if (TextUtil.isEmpty(load))
			return;

		JSONArray array = null;
		try {
			array = new JSONArray(load);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (array != null) {
			try {
				// read current position in first position
				deserilizeCurrentPosition(array.getJSONObject(0));
				for (int i = 1; i < array.length(); i++) {
					String str = array.getString(i);
					// Every stored entry is rebuilt as a Music, whatever type it had when saved.
					Music d = new Music();
					d.deserialize(str);
					playlist.add(d);
					idMap.put(createId(d), i - 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static interface PlaylistListener {
		public void onChange();

		public void onUpdate(int position, Playable2 newData);

		public void onPlayPositionChange(int playPosition);
	}

	/**
	 * action is one of the MSG_ codes; the type of t depends on it: an item for add and remove, a
	 * list for add list, null for clear.
	 */
	public static interface PlaylistCallback<T> {
		/**
		 * @param position playlist's position
		 */
		public void onCallback(int action, T t, int position);
	}

	/**
	 * Returns the size of the list which will be played.
	 */
	public static int getPlayListSize() {
		// Mode 1 counts as a single item; every other mode counts the whole list.
		int size = 0;
		switch (PlayMode2.getPlayMode()) {
		case 0:
		case 2:
		case 3:
			size = playlist.size();
			break;
		case 1:
			size = 1;
			break;
		default:
			size = playlist.size();
			break;
		}
		return size;
	}

	/**
	 * Starts from the current position and takes the same count rules as the two-argument form.
	 */
	public static List<Playable2> obtainPlayableList(int count) throws IllegalArgumentException {
		int currentPos = getCurrentPosition();
		return obtainPlayableList(currentPos, count);
	}

	/**
	 * Collects up to count items from startPosition, clamped to 0, following PlayMode2.computeNext
	 * with getPlayListSize. In mode 1 only the current item is taken, and count must be at least 1
	 * in the other modes. Out-of-range indices are skipped, repeats are dropped, and Music items
	 * get their index set.
	 */
	@SuppressLint("UseSparseArrays")
	public static List<Playable2> obtainPlayableList(int startPosition, int count) {
		int currentStartPosition = startPosition;
		if (currentStartPosition < 0) {
			currentStartPosition = 0;
		}

		int size = getPlayListSize();

		int[] lindex = null;

		List<Playable2> list = new ArrayList<Playable2>();

		switch (PlayMode2.getPlayMode()) {
		case 0:
		case 2:
		case 3:
			lindex = new int[count];
			lindex[0] = currentStartPosition;

			for (int i = 1; i < lindex.length; i++) {
				// Each index comes from the previous one, e.g. start 2 with count 3 gives 2, then
				// computeNext(2, 1, size), then the next from that.
				lindex[i] = PlayMode2.computeNext(lindex[i - 1], 1, size);
			}
			break;
		case 1:
			lindex = new int[] { getCurrentPosition() };
			break;
		default:
			break;
		}

		for (int i = 0; i < lindex.length; i++) {
			Playable2 playable = getItem(lindex[i]);
			if (playable != null) {
				if (Music.class.isInstance(playable))
					((Music) playable).setPosition(lindex[i]);
				// contains uses equals, so when indices wrap around a short list each item appears
				// once.
				if (!list.contains(playable))
					list.add(playable);
			}
		}

		return list;
	}
}
