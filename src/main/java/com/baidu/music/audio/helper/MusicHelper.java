/*
 * Picks which file of a song to play by bitrate, builds a file name from artist, album, title and
 * quality, and bounds a requested page size. All methods are static and stateless.
 */
package com.baidu.music.audio.helper;

import com.baidu.music.common.model.MusicFile;
import com.baidu.music.common.utils.FileUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.List;

public class MusicHelper {

    /**
     * Choice order: the first entry matching the wanted bitrate, then the first entry flagged with
     * an audition URL of "1", then the first entry of the list. Null or empty input gives null.
     */
    public static MusicFile selectURL(List<MusicFile> unvisibleFromulas, boolean isHighQuality) {
        if (unvisibleFromulas == null || unvisibleFromulas.isEmpty()) {
            return null;
        }

        // #state 是否已选出音乐
        boolean isNotHeightStateB = false;
        MusicFile sud = null;
        for (MusicFile tempSud : unvisibleFromulas) {
            // Entries without a bitrate are skipped here but can still be chosen by the two
            // fallbacks.
            if (TextUtil.isEmpty(tempSud.mFileBitrate)) {
                continue;
            }
            // #state 非高品质音乐
            if (!isHighQuality) {
                if (tempSud.mFileBitrate.equals("128")) {
                    sud = tempSud;
                    isNotHeightStateB = true;
                    break;
                }
            }

            // #state 高品质优先播放
            if (isHighQuality) {
                // Whichever of "192" or "320" comes first in list order wins; 320 is not preferred
                // over 192.
                if (tempSud.mFileBitrate.equals("192") || tempSud.mFileBitrate.equals("320")) {
                    sud = tempSud;
                    isNotHeightStateB = true;
                    break;
                }
            }
        }

        // 没有匹配码率时，选择试听地址
        if (!isNotHeightStateB) {
            for (MusicFile tempSud : unvisibleFromulas) {
                if (!TextUtil.isEmpty(tempSud.mIsUditionUrl) && tempSud.mIsUditionUrl.equals("1")) {
                    sud = tempSud;
                    isNotHeightStateB = true;
                    break;
                }
            }
        }

        if (!isNotHeightStateB) {
            sud = unvisibleFromulas.get(0);
        }

        return sud;
    }


    /**
     * Clamps the size to the range 10 to 100: 0 or negative gives 10, 250 gives 100 and 37 stays
     * 37.
     */
    public static int getPageSize(int size){
        int ret = size;
        if(ret <= 0){
            ret = 10;
        }else if(ret >= 100){
            ret = 100;
        }
        return ret;
    }
    /**
     * 根据歌手、专辑和歌曲名生成文件名
     */
    public static String generateFileName(String artist, String album, String music,
            String ext) {
        return generateFileName(artist, album, music, null, ext);
    }
    
    /**
     * Non-empty parts are joined with "-", and ext is added with no separator. For example, artist
     * "A", an empty album, music "Song" and ext ".mp3" give "A-Song.mp3" before
     * FileUtil.filterFileName is applied.
     */
    public static String generateFileName(String artist, String album, String music, String quality,
            String ext) {
        String name = "";
        if (!TextUtil.isEmpty(artist)) {
            name += artist;
        }
        if (!TextUtil.isEmpty(album)) {
            if (!TextUtil.isEmpty(name)) {
                name = name + "-";
            }
            name = name + album;
        }

        if (!TextUtil.isEmpty(music)) {
            if (!TextUtil.isEmpty(name)) {
                name = name + "-";
            }
            name = name + music;
        }

        if (!TextUtil.isEmpty(quality)) {
            if (!TextUtil.isEmpty(name)) {
                name = name + "-";
            }
            name = name + quality;
        }
        
        if (!TextUtil.isEmpty(ext)) {
            name = name + ext;
        }

        return FileUtil.filterFileName(name);
    }
}
