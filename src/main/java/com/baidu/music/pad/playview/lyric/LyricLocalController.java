/*
 * Finds a previously saved lyric for a song, named "title-artist.lrc", first in the lyric
 * directory and then in the folder above the music path. It returns "" when storage is unmounted,
 * when the title or artist is empty, or when no file exists. buildLyricName also names downloaded
 * lyric files in LyricLoader, so saved and looked-up names match.
 */
package com.baidu.music.pad.playview.lyric;

import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.common.utils.StringUtils;

import java.io.File;

/**
 * 
 *  about lyric controller the local!
 *
 */
public class LyricLocalController {

    private static final String LRC_POSTFIX = ".lrc";
    /**
     * An artist equal to MediaStore's unknown marker is left out of file names.
     */
    private static final Object UNKNOWN_STRING = MediaStore.UNKNOWN_STRING;

    /**
     * 
     * @param trackTitle 歌曲名
     * @param artist 歌手名
     */
    public static String getLyricFromFile(String trackTitle, String artist) {
        String ret = "";
        // Requires mounted storage and both title and artist, although buildLyricName itself
        // accepts a missing artist.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) == false) {
            ret = "";
        } else if(StringUtils.isEmpty(trackTitle) || StringUtils.isEmpty(artist)){
            ret = "";
        }else {
            String lyricName = buildLyricName(trackTitle,artist);
            ret = getLyricPath(lyricName);
        }
        return ret;
    }

    public static String buildLyricName(String songName,String artist) {
        String songNameForSaveFile = "";
        // ("Song", "Artist") gives "Song-Artist"; an empty or unknown artist gives just "Song".
        if(StringUtils.isEmpty(songName) && StringUtils.isEmpty(artist)){
            songNameForSaveFile = "";
        }else {
            StringBuilder fileName = new StringBuilder();
            fileName.append(songName);
            if (!StringUtils.isEmpty(artist) && artist.equals(UNKNOWN_STRING) == false) {
                fileName.append("-").append(artist);
            }
            songNameForSaveFile = fileName.toString();
        }
        return songNameForSaveFile;
    }

    public static String getLyricPath(String lyricName) {
        if (StringUtils.isEmpty(lyricName)) {
            return "";
        }
        String ret = "";
        // 优先判断歌词目录中本地是否已存在歌词
        String dir = EnvironmentUtilities.getTingLyricPath();
        // First candidate: "<lyric dir>/Song-Artist.lrc".
        ret = dir + File.separator + lyricName + LRC_POSTFIX;
        File file = new File(ret);
        if (file.exists() && file.isFile()) {
            return ret;
        }
        // 判断歌曲所在目录文件是否存在，如果存在，直接返回
        String songPath = EnvironmentUtilities.getTingMusicPath();
        if (StringUtils.isEmpty(songPath)) {
            return "";
        }
        // Second candidate uses the text before the last '/' of the music path, so
        // "/sd/music/ting" gives "/sd/music/Song-Artist.lrc"; a path with no '/' gives "".
        int lastIndex = songPath.lastIndexOf('/');
        if (lastIndex < 0) {
            return "";
        }
        String path = songPath.substring(0, lastIndex);
        ret = path + File.separator + lyricName + LRC_POSTFIX;
        file = new File(ret);
        if (file.exists() && file.isFile()) {
            return ret;
        }
        return "";
    }

    
}
