/*
 * Resolves a lyric for a song by looking in local storage first and asking the online controller
 * only when nothing is found locally; it returns whatever string the winning lookup returns.
 */
package com.baidu.music.pad.playview.lyric;

import com.baidu.music.audio.model.Playable2;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.utils.StringUtils;

/**
 * 
 * 歌词获取接口
 * 
 */
public class LyricDownloadController {

    /**
     * The local lookup uses only title and artist; the online lookup runs only on an empty local
     * result and also receives the known lyric link.
     */
    public static String fetchLyric(String trackTitle, String artist, String lyricLink) {
        String lyricUrl = "";
        // ①先查看本地目录下，是否有歌词
        lyricUrl = LyricLocalController.getLyricFromFile(trackTitle, artist);
        if (StringUtils.isEmpty(lyricUrl)) {
            lyricUrl = LyricOnlineController.getLyric(trackTitle, artist, lyricLink);
        }
        return lyricUrl;
    }
    
    public static String fetchLyric(Playable2 playable){
        String lyricPath = "";
        // A null playable or null metadata returns "" without any lookup.
        if(playable != null){
            Metadata data = playable.getMetadata();
            if(data != null){
                lyricPath = fetchLyric(data.getMusicTitle(),data.getArtistName(),data.getLyricUrl());
            }
        }
        return lyricPath;
    }

}
