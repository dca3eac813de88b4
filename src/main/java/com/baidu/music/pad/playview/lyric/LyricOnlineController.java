/*
 * Turns a track's title and artist, or a lyric link already known, into the path of a local lyric
 * file. getLyric resolves a link through getLyricUrl, which asks LyricPicController when no link
 * is given. The private downloadLyric then builds the target file name and either reuses an
 * existing file or fetches the link over HTTP with the File-taking overload. All methods are
 * static and keep no state between calls.
 */
package com.baidu.music.pad.playview.lyric;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.FlowRateManagement;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LyricOnlineController {
	private static final String TAG = LyricOnlineController.class.getSimpleName();

	/*
	 * download lyric from online
	 */
	public static String getLyric(final String trackTitle, final String artist, final String url) {
		// Stays empty when no usable link is found; otherwise it becomes the saved file's path, or
		// null if the download failed, so callers see three distinct outcomes.
		String lyricPath = "";
		final String lyricUrl = getLyricUrl(trackTitle, artist, url);
		if (StringUtils.isEmpty(lyricUrl)) {
			// 找不到歌词Url
		} else {
			lyricPath = downloadLyric(trackTitle, artist, lyricUrl);
		}
		return lyricPath;
	}

	/*
	 * @param url lyric link from net
	 */
	public static String getLyricUrl(final String trackTitle, final String artist, final String url) {
		String lyricUrl = url;

		if (StringUtils.isEmpty(lyricUrl)) {
			lyricUrl = LyricPicController.getLyric(trackTitle, artist);
		}

		if (StringUtils.isEmpty(lyricUrl) || lyricUrl.endsWith("txt")) {
			lyricUrl = "";
		} else {
			if (!lyricUrl.startsWith("http://")) {
				lyricUrl = "http://ting.baidu.com" + lyricUrl;
			}
			LogUtil.d(TAG, "+++lyricLink is:" + lyricUrl);
		}
		return lyricUrl;
	}

	/*
	 * download lyric
	 * 
	 * @param lyricUrl lyric download link
	 */
	private static String downloadLyric(final String trackTitle, final String artist, final String lyricUrl) {
		String path = null;
		// download lyric file
		final String fileName = LyricLocalController.buildLyricName(trackTitle, artist);
		LogUtil.v(TAG, "+++lyricLink is:" + lyricUrl);

		if (!StringUtils.isEmpty(fileName)) {
			boolean downloadResult = false;
			String url = "";
			if (!StringUtils.isEmpty(lyricUrl)) {
				url = lyricUrl;
			}
			if (!StringUtils.isEmpty(url)) {
				String Name = FilenameUtils.getExtension(url);
				if (!StringUtils.isEmpty(Name)) {
					// do nothing;
				}
				// The local name is the lyric name built from title and artist plus the link's
				// extension; for a link ending in /123.lrc the file becomes that name followed by
				// .lrc inside the lyric directory.
				String saveName = fileName + "." + FilenameUtils.getExtension(url);
				String savePath = EnvironmentUtilities.getTingLyricPath();
				final File saveToFile = new File(savePath + EnvironmentUtilities.SYSTEM_SEPARATOR + saveName);
				// An existing file is taken as already downloaded, so repeated calls for the same
				// song make no network request.
				if (saveToFile.exists()) {
					// 文件已存在，直接返回
					downloadResult = true;
				} else {
					// 下载Lyric
					downloadResult = downloadLyric(saveToFile, url);
				}
				if (downloadResult) {
					path = saveToFile.getAbsolutePath();// 歌词保存路径
				} else {
					path = null;
				}
			}
		}
		return path;
	}

	/**
	 * get the Net data by HttpClient
	 */
	private static boolean downloadLyric(final File saveToFile, final String url) {
		final DefaultHttpClient mHttpClient = HttpHelper.createHttpClientSimple2();
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			final HttpGet httpGet = new HttpGet(url.trim());
			final HttpResponse httpResponse = mHttpClient.execute(httpGet);
			final HttpEntity resEntity = httpResponse.getEntity();
			// getContentLength returns -1 when the size is unknown, and the status check then
			// treats the response as a failure, so no file is written.
			final long len = resEntity.getContentLength();
			// The reported length is added to the traffic count before the status is checked, so
			// failed responses are counted too.
			FlowRateManagement.addFlowRate(len);
			// 服务端响应
			if (200 == httpResponse.getStatusLine().getStatusCode() && len > 0) {
				saveToFile.createNewFile();
				is = resEntity.getContent();
				fos = new FileOutputStream(saveToFile);
				int ch = 0;
				while ((ch = is.read()) != -1) {
					fos.write(ch);
				}
				fos.close();
				is.close();
				return true;
			} else {
				// 说明服务端异常，可能是找不到url
				return false;
			}
		} catch (Exception e) {
			LogUtil.v(TAG, "+++download lyric file error," + e);
			try {
				// A partly written file is removed, since downloadLyric treats any existing file
				// as a finished download and would otherwise return it on the next call.
				if (saveToFile.exists())
					saveToFile.delete();
				return false;
			} catch (Exception ee) {
				return false;
			}
		}
	}

}
