/*
 * Test fixtures for the playback tests. They write silent MP3 files of a chosen length to external
 * storage and wrap them, or a bare online id, in Music objects. They read back what playback
 * shows, such as the current title and the text of the latest toast, and they get and set private
 * fields by reflection. Listener records what AudioPlayController reports, so tests can poll it.
 */
package com.baidu.music.audio;

import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.core.MusicServiceController;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.audio.player.BufferEntry;
import com.baidu.music.common.model.Music;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Songs for the players (silent MP3 files on the storage) and what the tests read of playback. */
public final class Songs {

	/** One MPEG-1 Layer III frame, 128 kbit/s, 48 kHz, mono: 384 bytes, 24 ms. */
	private static final int FRAME = 384;

	/** Both engines' services, once the first engine's controller holds its binder. */
	public static void bind() {
		Host.bindServices();
		// The result of this wait is ignored; callers then wait on playback itself.
		Host.waitFor(() -> MusicServiceController.getService() != null, 2000);
	}

	/** A silent MP3 of about ms milliseconds: a Xing frame with the frame count, then the frames. */
	public static File mp3(String name, int ms) throws IOException {
		// The division truncates: 4800 ms gives 200 frames, and 20000 ms gives 833 frames, or
		// 19992 ms.
		int frames = ms / 24;
		// One more frame than the audio needs carries the Xing block; for 4800 ms that is 201 *
		// 384 = 77184 bytes.
		byte[] data = new byte[(frames + 1) * FRAME];
		// Every frame, including the first, starts with the same four header bytes, and the rest
		// stays zero.
		for (int at = 0; at < data.length; at += FRAME) {
			data[at] = (byte) 0xFF;
			data[at + 1] = (byte) 0xFB;
			data[at + 2] = (byte) 0x94;
			data[at + 3] = (byte) 0xC4;
		}
		// The frame count follows the tag, written big-endian in the last four bytes.
		byte[] xing = { 'X', 'i', 'n', 'g', 0, 0, 0, 1, (byte) (frames >>> 24), (byte) (frames >>> 16),
				(byte) (frames >>> 8), (byte) frames };
		// The block sits inside the first frame, so the frames after it are the audio that gets
		// counted.
		System.arraycopy(xing, 0, data, 21, xing.length);
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		// Writing a name that already exists overwrites the file.
		File file = new File(dir, name + ".mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	public static Music local(String name, int ms) throws IOException {
		Music music = new Music();
		music.mFilePath = mp3(name, ms).getAbsolutePath();
		music.mTitle = name;
		music.mArtist = "Singer " + name;
		return music;
	}

	/** A song of the stand-in's catalog, known by its id only. */
	public static Music online(String id) {
		Music music = new Music();
		music.mId = id;
		return music;
	}

	/** The queue as the program hands it on: an ArrayList (Playlist2 takes no other list). */
	public static ArrayList<Music> list(Music... songs) {
		// Arrays.asList returns a fixed-size list of another class, so the songs are copied into a
		// real ArrayList.
		return new ArrayList<Music>(Arrays.asList(songs));
	}

	public static String current() {
		Playable2 item = Playlist2.getCurrentItem();
		// Returns null while the queue has no current item.
		return item == null ? null : item.getMetadata().getMusicTitle();
	}

	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// The text comes from the toast_text view in the toast's own layout.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	public static Object field(Object owner, String name) throws Exception {
		// A Class owner stands for a static field and gets a null receiver. Only fields declared
		// by that exact class are found, not inherited ones.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner instanceof Class ? null : owner, value);
	}

	/** What AudioPlayController reports to its listeners. */
	public static class Listener implements AudioPlayController.AudioPlayListener {
		/**
		 * volatile, so a value written in a callback is seen by the test that polls it; -1 means
		 * nothing has been reported yet.
		 */
		public volatile int position = -1;
		public volatile int starts;

		@Override
		public void onPositionUpdate(int position) {
			this.position = position;
		}

		@Override
		public void onStarted() {
			starts++;
		}

		@Override
		public void onError(int error) {
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onStoped() {
		}

		@Override
		public void onBuffer(BufferEntry entry) {
		}

		@Override
		public void onGetDuration(int duration) {
		}

		@Override
		public void onBufferEnd() {
		}
	}

	private Songs() {
	}
}
