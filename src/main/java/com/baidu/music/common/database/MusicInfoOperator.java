/*
 * Turns a scanned audio file's tag data into a batch insert for the local music info table, and
 * builds a delete that removes rows whose ids are not in a kept list. The insert fills a missing
 * title, album or artist and writes that fallback back into the DecodeFile. It then stores each of
 * these fields with a pinyin key. The delete removes every row when it is given a null or empty
 * list.
 */
package com.baidu.music.common.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.BaseColumns;

import com.baidu.music.common.audio.taglib.DecodeFile;
import com.baidu.music.common.database.MusicDB.MusicInfoColumns;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.StringUtils;

import java.util.List;

public class MusicInfoOperator {

	/**
	 * The caller's DecodeFile is changed: an empty title, album or artist is replaced before the
	 * values are read.
	 */
	public static ContentProviderOperation buildInsertOperation(DecodeFile decodeFile) {

		ContentValues values = new ContentValues();
		values.put(MusicInfoColumns.DATE_MODIFIED, decodeFile.modifyTime);
		values.put(MusicInfoColumns.DATA, decodeFile.path);
		values.put(MusicInfoColumns.MEDIASTORE_ID, decodeFile.mediaStoreId);

		// 处理歌曲名，如果tag里面找不到。那么使用文件名代替
		if (StringUtils.isEmpty(decodeFile.title)) {
			if (!StringUtils.isEmpty(decodeFile.filename)) {
				int index = decodeFile.filename.lastIndexOf(".");
				// The extension is cut at the last dot. "song.mp3" gives "song" and "a.b.mp3"
				// gives "a.b". A name like ".hidden", whose dot is at index 0, is kept whole
				// because the index must be greater than 0.
				decodeFile.title = index > 0 ? decodeFile.filename.substring(0, index) : decodeFile.filename;
			} else {
				decodeFile.title = MusicDB.UNKNOWN_STRING;
			}
		}

		String key = StringUtils.getPinyinString(decodeFile.title);
		values.put(MusicInfoColumns.TITLE, decodeFile.title);
		values.put(MusicInfoColumns.TITLE_KEY, key);
		// The title letter comes from the first character of the pinyin key, not of the raw title.
		values.put(MusicInfoColumns.TITLE_LETTER,
				String.valueOf(StringUtils.formatFirstLetter(key.charAt(0))));

		// 处理专辑名，如果tag里面找不到。那么使用<unknown>代替
		if (StringUtils.isEmpty(decodeFile.album)) {
			decodeFile.album = MusicDB.UNKNOWN_STRING;
		}
		key = StringUtils.getPinyinString(decodeFile.album);
		values.put(MusicInfoColumns.ALBUM, decodeFile.album);
		values.put(MusicInfoColumns.ALBUM_KEY, key);

		// 处理艺术家，如果tag里面找不到。那么使用<unknown>代替
		if (StringUtils.isEmpty(decodeFile.artist)) {
			decodeFile.artist = MusicDB.UNKNOWN_STRING;
		}
		key = StringUtils.getPinyinString(decodeFile.artist);
		values.put(MusicInfoColumns.ARTIST, decodeFile.artist);
		values.put(MusicInfoColumns.ARTIST_KEY, key);

		// save path
		values.put(MusicInfoColumns.SAVE_PATH, decodeFile.savepath);
		// size
		values.put(MusicInfoColumns.SIZE, decodeFile.size);
		// datafrom
		values.put(MusicInfoColumns.DATA_FROM, MusicInfoColumns.FROM_LOCAL);

		// Returns an operation without running it; the caller applies it, usually inside a batch.
		return ContentProviderOperation
				.newInsert(MusicDB.MusicInfoColumns.getContentUri())
				.withValues(values)
				.build();
	}

	/**
	 * Keeps rows whose _ID is in the list and deletes the rest. For example, [3, 5] gives the
	 * selection "_id NOT IN('3','5')". A null or empty list deletes every row in the table.
	 */
	public static ContentProviderOperation buildDeleteOperation(List<Integer> list) {
		if (list != null && !list.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append(BaseColumns._ID);
			sb.append(" NOT IN(");
			// Puts a comma before every id except the first, so there is no leading or trailing
			// comma.
			boolean first = true;
			for (Integer id : list) {
				if (!first) {
					sb.append(",");
				} else {
					first = false;
				}
				// Each id is quoted and concatenated into the SQL string rather than bound as a
				// selection argument.
				sb.append("'").append(id).append("'");
			}
			sb.append(")");

			LogUtil.d("MusicInfoOperator", sb.toString());

			return ContentProviderOperation
					.newDelete(MusicDB.MusicInfoColumns.getContentUri())
					.withSelection(sb.toString(), null)
					.build();
		} else {
			// No selection is given, so every music info row is deleted.
			return ContentProviderOperation.newDelete(MusicDB.MusicInfoColumns.getContentUri()).build();
		}
	}
}
