/*
 * Flattens a topic into one playlist by concatenating the items of each of its music lists, in the
 * order the lists are returned.
 */
package com.baidu.music.audio.helper;

import com.baidu.music.audio.model.Playable2;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.ArrayList;

public class ModelHelper {

    /**
     * 将所有专辑的歌曲都放入列表中
     */
    public static ArrayList<Playable2> topicToPlaylist(Topic topic) {
        // Stays null so that an unavailable topic is reported as null rather than as an empty
        // list.
        ArrayList<Playable2> playlist = null;
        if (!BaseObject.isAvailable(topic)) {
            return playlist;
        }
        playlist = new ArrayList<Playable2>();
        for (MusicList musicList : topic.getMusicLists()) {
            // Null lists and lists with no items are skipped, so a topic whose lists are all empty
            // yields an empty, non-null list.
            if (musicList != null && !CollectionUtil.isEmpty(musicList.getItems())){
                playlist.addAll(musicList.getItems());                
            }
        }

        return playlist;

    }
}
