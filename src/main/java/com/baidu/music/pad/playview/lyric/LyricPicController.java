/*
 * Asks the lyric search service for a song's lyric data by title and artist, and extracts the
 * lyric link from the result. getLyricPic normalizes the names, builds a timestamped query signed
 * with HttpHelper.encrypt and hands it to OnlineDataHelper under a class-wide lock; getLyric wraps
 * it and returns the link or an empty string.
 */
package com.baidu.music.pad.playview.lyric;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.LyricPic;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 调用歌词解析接口根据歌名和歌手解析出歌词
 */
public class LyricPicController {
	private static final String TAG = "LyricPicController";
	private static final String UNKNOWN_SINGER = "未知歌手";
	private static final String UNKNOWN_SONG = "未知歌曲";
	private static final String UNKNOWN_STRING = "<unknow>";

	/**
	 * 调用歌词解析接口根据歌名歌手解析出歌词(网络交互)
	 */
	public static LyricPic getLyricPic(String trackTitle, String artist) {
		LogUtil.i(TAG, "getLyricPic, trackTitle=" + trackTitle + ", artist=" + artist);
		LyricPic lyricPic = null;
		if (StringUtils.isEmpty(trackTitle) && StringUtils.isEmpty(artist)) {
			return lyricPic;
		}

		// At most one of the two can be empty here, since both empty returned above; the empty one
		// becomes "" so URLEncoder never receives null.
		if (StringUtils.isEmpty(trackTitle)) {
			trackTitle = "";
		} else if (StringUtils.isEmpty(artist)) {
			artist = "";
		}
		// Placeholder values for an unknown song or singer are blanked so they are not sent as
		// search terms.
		if (UNKNOWN_STRING.equals(trackTitle) || UNKNOWN_SONG.equals(trackTitle)) {
			trackTitle = "";
		}
		if (UNKNOWN_STRING.equals(artist) || UNKNOWN_SINGER.equals(artist)) {
			artist = "";
		}

		StringBuilder sb = new StringBuilder();
		// 得到歌词Url
		sb.append(WebConfig.getSearchLyricPic());

		final long time = System.currentTimeMillis();
		String srcStringEncode = "query=";
		try {
			srcStringEncode = srcStringEncode + URLEncoder.encode(trackTitle, "utf-8") + "$$"
					+ URLEncoder.encode(artist, "utf-8") + "&ts=" + time;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("&").append(srcStringEncode);

		// The cache key uses the raw names and leaves out the timestamp, so it is identical for
		// every request about the same title and artist while the request URL changes on each
		// call.
		final String cacheKey = "query=" + trackTitle + "$$" + artist;

		String srcString = cacheKey + "&ts=" + time;
		// The e parameter signs the unencoded query with its timestamp; if signing yields nothing,
		// no request is made and null is returned.
		String encryptString = HttpHelper.encrypt(srcString);
		if (StringUtils.isEmpty(encryptString)) {
			return lyricPic;
		}

		sb.append("&e=").append(encryptString);

		LogUtil.i(TAG, "getLyricPic, to be synchronized, cacheKey=" + cacheKey);
		// Holding the class lock lets only one lookup run at a time across all threads.
		synchronized (LyricPicController.class) {
			lyricPic = OnlineDataHelper.getLyricPic(sb.toString(), WebConfig.getSearchLyricPic() + "&" + cacheKey);
		}
		if (lyricPic != null) {
			LogUtil.i(TAG, "getLyricPic, ret, lyricPic=" + lyricPic);
		}

		return lyricPic;
	}

	/**
	 * 得到歌词Url
	 */
	public static String getLyric(String trackTitle, String artist) {
		String ret = "";
		LyricPic lyricPic = getLyricPic(trackTitle, artist);
		if (lyricPic != null) {
			ret = lyricPic.songInfo.lyricLink;
		}
		if (ret == null) {
			ret = "";
		}
		return ret;
	}
}
