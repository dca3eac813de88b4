/*
 * Turns a local path, an audio id, a Music record, a Uri or a Playable into something the music
 * service connection can play. Path and id lookups run as Jobs on the database pool: run does the
 * search and keeps the result in a job field, and onPostRun passes it to play. An id not found
 * locally is fetched online through a signed query string. play(Playable) initializes and prepares
 * the service and sets mDoPlay; the onPrepared callback starts playback only while that flag is
 * set, then clears it. Each time the state becomes playing, a lyric is looked up for the playing
 * file.
 */
package com.baidu.music.pad.base.server;

import android.net.Uri;

import com.baidu.music.audio.helper.MusicHelper;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.controller.BaseMusicServiceController;
import com.baidu.music.common.audio.controller.MusicController;
import com.baidu.music.common.audio.core.IMusicServiceConnection;
import com.baidu.music.common.audio.core.MusicService;
import com.baidu.music.common.audio.model.AudioLyric;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.audio.model.PlayType;
import com.baidu.music.common.audio.model.Playable;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicFile;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListController;

import java.io.File;

/**
 * 匹配MusicService的功能,提供常用的一些方法。增加更方便的使用方式。
 * 
 * 用于用来控制歌曲(歌曲总可以从各个不同的Activity中操作)，方便操作
 * 
 *
 */
public class CommonMusicServiceController extends BaseMusicServiceController {

	IMusicServiceConnection mMusicServiceConnection;
	MusicService mService;

	// 是否准备完成可以播放
	private boolean mDoPlay;

	/**
	 * Connection and service are taken from the base class once, here; every later call uses these
	 * references.
	 */
	public CommonMusicServiceController() {
		mMusicServiceConnection = getConnection();
		mService = getService();
	}

	/**
	 * 播放指定的音乐播放文件
	 * 
	 * @param path
	 *            本地文件路径
	 */
	public void play(String path) {
		log("play with path = " + path);
		if (TextUtil.isEmpty(path)) {
			LogUtil.w(TAG, "play error! the path is empty");
			return;
		}

		// The PlayFile is kept as a field of the job so that onPostRun can read what run found.
		Job job = new Job() {

			PlayFile pf;

			@Override
			protected void run() {
				pf = findInLocalWithPath(path);
			}

			@Override
			protected void onPostRun() {
				super.onPostRun();
				log("find play file in local ? " + (pf != null));
				if (pf != null) {
					// PlayFile goes to the play(Playable) overload, which starts the initial and
					// prepare sequence.
					play(pf);
				} else {
					// A path with no file on disk or no matching database row ends here with only
					// a log; unlike the id path, there is no online fallback.
					log("Not found the playfile!!");
				}
			}

		};
		DatabaseThreadPool.submit(job);
	}

	/**
	 * 从本地查找播放文件
	 * 
	 * @param path
	 * @return
	 */
	private PlayFile findInLocalWithPath(String path) {
		PlayFile pf = null;
		if (!TextUtil.isEmpty(path)) {
			File file = new File(path);

			// Gives null when the file is missing or the database has no matching Music; otherwise
			// the type is forced to audio and the URI comes from the file itself, replacing what
			// convertPlayFile chose.
			if (file.exists()) {
				Music music = LocalListController.obtainMusicFromDBForPlay(BaseApplication.getAppContext(), path);
				if (music != null) {
					pf = convertPlayFile(music);
					pf.setPlayerType(PlayType.TYPE_AUDIO);
					pf.setFileUri(Uri.fromFile(file));
				}
			}
		}

		return pf;
	}

	/**
	 * 播放指定的音频
	 * 
	 * @param audioid
	 *            音频id
	 */
	public void play(final int audioid) {
		log("play with audioid = " + audioid);
		Job job = new Job() {
			PlayFile pf;

			@Override
			protected void run() {
				pf = findInLocalWithAudioId(audioid);
			}

			@Override
			protected void onPostRun() {
				super.onPostRun();
				log("find playfile in local ? " + (pf != null));
				if (pf != null) {
					play(pf);
				} else {
					log("find playfile on Internal Network.");
					// An id missing from both cache and local library is fetched online, which
					// submits another job.
					findOnInternet(audioid);
				}
			}

		};
		DatabaseThreadPool.submit(job);
	}

	/**
	 * 在本地查找播放文件
	 * 
	 * @param audioid
	 * @return
	 */
	private PlayFile findInLocalWithAudioId(final int audioid) {
		// 查找顺序：缓存.缓存未命中后从媒体库中查找
		PlayFile pf = null;
		// findMusicInCacheWithAudioId returns null, so every lookup goes on to MusicController's
		// local query.
		Music music = findMusicInCacheWithAudioId(audioid);
		if (music != null) {
			// 找到数据，初始化播放内容
			pf = convertPlayFile(music);
		} else {
			music = MusicController.getMusicInfoFromLocal(audioid);
			if (music != null) {
				pf = convertPlayFile(music);
			}
		}
		return pf;
	}

	/**
	 * 查找缓存
	 * 
	 * @param audioid
	 * @return
	 */
	private Music findMusicInCacheWithAudioId(final int audioid) {
		return null;
	}

	/**
	 * 在网络中查找播放音频 在线
	 */
	private void findOnInternet(final int audioid) {

		Job job = new Job() {
			Music music;

			@Override
			protected void run() {

				String params = buildParamUrl(audioid);
				log("params = " + params);
				// When encryption yields nothing, buildParamUrl returns null, music stays null and
				// onPostRun plays nothing.
				if (TextUtil.isEmpty(params)) {
					return;
				}

				String url = WebConfig.getGetMusicUrl() + params;
				log("url = " + url);
				music = OnlineDataHelper.getMusic(url);
				log("music = " + music);
			}

			@Override
			protected void onPostRun() {
				super.onPostRun();
				if (music != null) {
					log("find a music on Internet");
					play(music);
				}
			}

		};
		DatabaseThreadPool.submit(job);
	}

	/**
	 * 组装url参数
	 * 
	 * @return
	 */
	private String buildParamUrl(final long audioid) {
		StringBuilder sb = new StringBuilder();
		// For id 42 at time t this is songid=42&ts=t; the same string is encrypted into the e
		// parameter, so both are sent together.
		String paramsWithNoE = "songid=" + Long.toString(audioid) + "&ts=" + System.currentTimeMillis();
		String encodeStr = HttpHelper.encrypt(paramsWithNoE);
		if (TextUtil.isEmpty(encodeStr)) {
			return null;
		}
		int netType = NetworkUtil.getConnectType(BaseApplication
				.getAppContext());
		sb.append("&");
		sb.append(paramsWithNoE);
		sb.append("&");
		sb.append("e=" + encodeStr);
		sb.append("&");
		sb.append("nw=" + netType);
		sb.append("&");
		// l2p and lpb carry the service's preload time and bitrate; getService() is called again
		// here rather than reading mService.
		sb.append("l2p=" + getService().preLoadTakeTime());
		sb.append("&");
		sb.append("lpb=" + getService().preBitrate());
		sb.append("&");
		sb.append("ext=mp3");
		sb.append("&");
		sb.append("ucf=1");
		// Result looks like &songid=42&ts=t&e=...&nw=n&l2p=...&lpb=...&ext=mp3&ucf=1; the leading
		// ampersand lets it be appended directly to the base URL.
		return sb.toString();
	}

	/**
	 * 播放 music 对象
	 * 
	 * @param music
	 *            music 对象
	 */
	public void play(Music music) {
		PlayFile pf = convertPlayFile(music);
		play(pf);
	}

	/**
	 * 转换 music to PlayFile
	 * 
	 * @param music
	 * @return
	 */
	private PlayFile convertPlayFile(Music music) {
		PlayFile pf = new PlayFile();
		pf.setAlbumName(music.mAlbumTitle);
		pf.setSingerName(music.mArtist);
		pf.setSongName(music.mTitle);
		// A song with a file on the device plays that file; a song fetched online streams its link.
		MusicFile file = MusicHelper.selectURL(music.getItems(), false);
		if (!TextUtil.isEmpty(music.mFilePath)) {
			pf.setPlayerType(PlayType.TYPE_AUDIO);
			pf.setFileUri(Uri.fromFile(new File(music.mFilePath)));
		} else if (file != null && !TextUtil.isEmpty(file.mFileLink)) {
			pf.setPlayerType(PlayType.TYPE_STREAM);
			pf.setFileUri(Uri.parse(file.mFileLink));
		} else {
			// With neither a local path nor a link, the URI is empty and the player type is
			// whatever PlayFile starts with.
			pf.setFileUri(Uri.parse(""));
		}

		return pf;
	}

	/**
	 * 播放本地文件夹的音频文件
	 * 
	 * @param uri
	 */
	@Deprecated
	public void play(final Uri uri) {
		log("play...");
		if (uri == null) {
			LogUtil.e(TAG, "uri is null");
			return;
		}

		log("uri = " + uri.toString());
		PlayFile pf = new PlayFile();
		// Only http and https count as streams; file, content and any other scheme are played as
		// local audio.
		if ("http".equals(uri.getScheme())
				|| "https".equals(uri.getScheme())) {
			pf.setPlayerType(PlayType.TYPE_STREAM);
		} else {
			pf.setPlayerType(PlayType.TYPE_AUDIO);
		}

		pf.setFileUri(uri);

		play(pf);
		log("play end...");

	}

	/**
	 * 播放
	 * 
	 */
	public void play(final Playable playable) {
		// initial must come before prepare; the flag set afterwards makes onPrepared issue play
		// once preparation finishes.
		mMusicServiceConnection.initial(playable);
		mMusicServiceConnection.prepare();
		mDoPlay = true;
	}

	/**
	 * 停止播放器并回收播放器资源
	 */
	public void stop() {
		mMusicServiceConnection.stop();
	}

	/**
	 * 暂停播放器，当播放器处于播放的时候才有效
	 */
	public void pause() {
		mMusicServiceConnection.pause();
	}

	/**
	 * 播放下一首
	 */
	public void next() {
		mMusicServiceConnection.next();

	}

	/**
	 * 播放上一首
	 */
	public void previous() {
		mMusicServiceConnection.previous();
	}

	/**
	 * 添加
	 */
	public void add(final PlayFile file) {
		mMusicServiceConnection.add(file);
	}

	/**
	 * seek 到某个具体时刻
	 * 
	 * @param progress
	 */
	public void seekTo(final int progress) {
		mMusicServiceConnection.seek(progress);
	}

	@Override
	public final void onPrepared(MusicService service) {
		log("onPrepared...");
		super.onPrepared(service);
		log("mDoPlay ? " + mDoPlay);
		// Clearing the flag after play means later prepares do not start playback unless
		// play(Playable) sets it again.
		if (mDoPlay) {
			mMusicServiceConnection.play();
			mDoPlay = false;
		}

		log("onPrepared end...");
	}

	@Override
	public void onStateChanged(MusicService mService, int state) {
		super.onStateChanged(mService, state);
		log("onStateChanged...");
		log("state = " + state);
		// Only a change into STATE_PLAY triggers the loads; a null play list or no playing file
		// skips them, and they repeat each time playback state is entered.
		if (state == MusicService.STATE_PLAY) {
			PlayList list = mService.getPlayList();
			if (list != null) {
				PlayFile pf = list.getPlayingFile();
				if (pf != null) {
					// 加载歌词
					loadMusicLyric(pf);
					// 加载图片
					loadMusicImage(pf);
				}
			}
		}
		log("onStateChanged end...");
	}

	/**
	 * 加载歌词
	 * @param pf
	 */
	public void loadMusicLyric(final PlayFile pf) {
		log("loadMusicLyric...");
		if (pf != null) {
			log("load music lyric from sdcard");
			// Path is the lyric directory plus songName-singerName.lrc, e.g. Song-Singer.lrc; a
			// null name is written as the text null.
			String path = EnvironmentUtilities.getTingLyricPath()
					+ pf.getSongName() + "-" + pf.getSingerName() + ".lrc";
			File lyricfile = new File(path);
			if (lyricfile.exists() && lyricfile.canRead()) {
				log("found music lyric from sdcard");
				AudioLyric lyric = AudioLyric.parseFromFile(lyricfile);
				pf.setLyric(lyric);

			} else {
				log("load music lyric from sdcard");
				Job job = new Job() {
					AudioLyric lyric;

					@Override
					protected void run() {

					}

					@Override
					protected void onPostRun() {
						super.onPostRun();
						pf.setLyric(lyric);
					}

				};
				DataRequestThreadPool.submit(job);

			}
		}
	}

	public void loadMusicImage(final PlayFile playFile) {

	}
}
