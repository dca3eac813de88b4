/*
 * Fills the title, artist and album of a DecodeFile in place from its tags, and returns nothing.
 */
package com.baidu.music.common.audio.taglib;

import com.baidu.music.common.log.LogUtil;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Reads the title, artist and album tags of a local music file (ID3 for mp3, the MP4 atoms for m4a,
 * and the other formats jaudiotagger knows). A file whose tags cannot be read keeps empty values, so
 * one bad file does not stop a scan; the database layer then uses the file name and "unknown".
 */
public class MediaDecoder {
	private static final String TAG = "MediaDecoder";

	public void decoderMusicFile(DecodeFile file) {
		// Any exception, including one for a missing or unknown file, is caught below and leaves
		// the three fields as they were.
		try {
			Tag tag = AudioFileIO.read(new File(file.path)).getTag();
			// A file with no tag block keeps its fields. Each value found is trimmed, so a tag of
			// blanks becomes empty.
			if (tag != null) {
				file.title = tag.getFirst(FieldKey.TITLE).trim();
				file.artist = tag.getFirst(FieldKey.ARTIST).trim();
				file.album = tag.getFirst(FieldKey.ALBUM).trim();
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "no tags read from " + file.path + ": " + e);
		}
	}
}
