/*
 * Builds MP3 files on the emulated external storage for the scan tests. dir makes a folder under
 * the storage root. write assembles an optional ID3v2.3 tag followed by repeated audio frames in
 * memory, then writes the whole buffer to the named file in one go. frame appends one tag text
 * frame; write collects all frames first because the tag header must carry their total size.
 */
package com.baidu.music.pad.scan;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Local music for the tests: silent MP3 files with an ID3v2.3 tag, under the external storage. */
public final class Mp3 {

	/** 1400 frames of 384 bytes: above the scan's default 500 KB minimum. */
	public static final int LONG = 1400;

	public static File dir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		dir.mkdirs();
		return dir;
	}

	/** A file of silent MPEG-1 Layer III frames; a tag with the given texts when title is not null. */
	public static File write(File dir, String name, String title, String artist, String album, int frames)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (title != null) {
			ByteArrayOutputStream frameBytes = new ByteArrayOutputStream();
			frame(frameBytes, "TIT2", title);
			frame(frameBytes, "TPE1", artist);
			frame(frameBytes, "TALB", album);
			int size = frameBytes.size();
			// The ten-byte tag header stores the frames' size syncsafe, seven bits per byte with
			// the high part first: 300 bytes, for example, become 0, 0, 2, 44.
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7F), (byte) (size >> 14 & 0x7F),
					(byte) (size >> 7 & 0x7F), (byte) (size & 0x7F) });
			frameBytes.writeTo(out);
		}
		// Only the first four bytes, the frame header, are set; the rest stay zero. Audio size is
		// frames × 384: LONG gives 537,600 bytes and 10 frames give 3,840.
		byte[] frame = new byte[384];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x94;
		frame[3] = (byte) 0xC4;
		for (int i = 0; i < frames; i++) {
			out.write(frame);
		}
		File file = new File(dir, name);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			out.writeTo(fos);
		} finally {
			fos.close();
		}
		return file;
	}

	/** A text frame in UTF-16 with a byte order mark, so any text fits. */
	private static void frame(ByteArrayOutputStream out, String id, String text) throws IOException {
		byte[] value = text.getBytes(StandardCharsets.UTF_16);
		// The size also counts the encoding byte written before the text: "Ann" gives a two-byte
		// order mark plus six bytes, so the size is 9.
		int size = value.length + 1;
		out.write(id.getBytes(StandardCharsets.US_ASCII));
		// A four-byte big-endian size, two zero flag bytes, then encoding 1, UTF-16 with a byte
		// order mark, which Java's UTF_16 encoder puts in front of the text.
		out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 1 });
		out.write(value);
	}

	private Mp3() {
	}
}
