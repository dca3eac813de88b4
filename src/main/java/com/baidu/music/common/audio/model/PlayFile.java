/*
 * Describes one playable audio item: song details, where the audio comes from (path, URI or file
 * descriptor), format data, and its play list and lyric. Values come in through plain setters and
 * go out through getters. getMusicPlayer builds a player from the stored PlayType through
 * PlayerFactory, getPlayList supplies a list lazily, and release passes on to the lyric's release.
 */
package com.baidu.music.common.audio.model;

import android.net.Uri;

import com.baidu.music.common.audio.player.IPlayer;
import com.baidu.music.common.audio.player.PlayerFactory;
import com.baidu.music.common.model.BaseObject;

import java.io.FileDescriptor;

import org.json.JSONObject;

public class PlayFile extends BaseObject implements Playable {

	/**
	 * Fixed serialization version for this class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	private PlayType playerType;

	private String songName;

	private String singerName;

	private String albumName;

	private int duration;

	private int currentPos;

	private PlayMode playMode;

	private AudioLyric audioLyric;

	private PlayList playList;

	private String singerImagePath;

	private String albumImagePath;

	private int effect;

	private long fileSize;

	private String fileExtension;

	private int bitrate;

	private Uri fileUri;

	private AudioQuality quality;

	private int preLoadSize;

	private FileDescriptor fileDescriptor;

	private String filePath;

	@Override
	protected void parse(JSONObject jo) {
		super.parse(jo);

	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlayerType(PlayType playerType) {
		this.playerType = playerType;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Stored as given; nothing limits it to the duration.
	 */
	public void setCurrentPos(int currentpos) {
		this.currentPos = currentpos;
	}

	public void setPlayMode(PlayMode playMode) {
		this.playMode = playMode;
	}

	public void setLyric(AudioLyric audioLyric) {
		this.audioLyric = audioLyric;
	}

	public void setPlayList(PlayList playList) {
		this.playList = playList;
	}

	public void setSingerImagePath(String singerImagePath) {
		this.singerImagePath = singerImagePath;
	}

	public void setAlbumImagePath(String albumImagePath) {
		this.albumImagePath = albumImagePath;
	}

	/**
	 * Stores the flag as given; nothing here checks or decodes its bits.
	 */
	public void setEffect(int effectFlag) {
		this.effect = effectFlag;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setFileUri(Uri uri) {
		this.fileUri = uri;
	}

	public void setQuality(AudioQuality quality) {
		this.quality = quality;
	}

	public void setPreLoadSize(int prelLoraSize) {
		this.preLoadSize = prelLoraSize;
	}

	public void setFileDescriptor(FileDescriptor fileDescriptor) {
		this.fileDescriptor = fileDescriptor;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	// ------------------------------getter-------------------------------

	public String getFilePath() {
		return filePath;
	}

	public IPlayer getMusicPlayer() {
		// Asks the factory for a player on every call instead of caching one, so two calls may
		// return two separate players. playerType should be set first, because its current value,
		// even null, goes straight to the factory.
		return PlayerFactory.createMusicPlayer(playerType);
	}

	public int getId() {
		return id;
	}

	public String getSongName() {
		return songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public int getDuration() {
		return duration;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	public AudioLyric getLyric() {
		return audioLyric;
	}

	public PlayList getPlayList() {
		// The list is created on first access and kept, so this getter never returns null. A list
		// built here is shared by later calls until setPlayList replaces it; after
		// setPlayList(null), the next call builds a new one.
		if (playList == null) {
			playList = new PlayList("");
		}
		return playList;
	}

	public String getSingerImagePath() {
		return singerImagePath;
	}

	public String getAlbumImagePath() {
		return albumImagePath;
	}

	public int getEffect() {
		return effect;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public int getBitrate() {
		return bitrate;
	}

	public Uri getFileUri() {
		return fileUri;
	}

	public AudioQuality getQuality() {
		return quality;
	}

	public int getPreloadSize() {
		return preLoadSize;
	}

	@Override
	public void release() {
		// The lyric is optional, so release does nothing when none was set. The play list and the
		// file descriptor are left untouched.
		if (audioLyric != null) {
			audioLyric.release();
		}
	}

	@Override
	public FileDescriptor getFileDescriptor() {
		return fileDescriptor;
	}

	public PlayType getPlayerType() {
		return playerType;
	}

	@Override
	public String toString() {
		// Also calls toString on the lyric, so the output grows with its contents. The play list is
		// shown only by its identity.
		return "PlayFile [id=" + id + ", playerType=" + playerType + ", songName=" + songName + ", singerName=" + singerName
				+ ", albumName=" + albumName + ", duration=" + duration + ", currentPos=" + currentPos + ", playMode=" + playMode
				+ ", lyric=" + audioLyric + ", playList="
				+ (playList == null ? null : "PlayList@" + Integer.toHexString(System.identityHashCode(playList)))
				+ ", singerImagePath=" + singerImagePath + ", albumImagePath="
				+ albumImagePath + ", effect=" + effect + ", fileSize=" + fileSize + ", fileExtension=" + fileExtension + ", bitrate="
				+ bitrate + ", fileUri=" + fileUri + ", quality=" + quality + ", preLoadSize=" + preLoadSize + ", fileDescriptor="
				+ fileDescriptor + ", filePath=" + filePath + "]";
	}

}
