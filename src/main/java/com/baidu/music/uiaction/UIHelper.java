package com.baidu.music.uiaction;

/**
 * Static navigation entry points, each taking its target id as a string.
 */
public class UIHelper {

    /**
     * 跳转到歌手
     * 
     * @param artistId
     */
    public static void redirectArtist(String artistId) {
    }

    /**
     * 跳转到专辑
     * 
     * @param albumId
     */
    public static void redirectAlbum(String albumId) {
    }

    /**
     * 跳转到topic
     * 
     * @param topicId
     */
    public static void redirectTopic(String topicId) {
    }

    /**
     * 跳转到分类 （比如流行，摇滚，粤语等）
     * 
     * @param categoryId
     */
    public static void redirectCategory(String categoryId) {
    }

}
