/*
 * Plain data for one favourite playlist. saveToFavoriteList fills title, playlist_id, listid,
 * songCount and favTime on success, or only mErrorCode for its handled server errors.
 */
package com.baidu.music.pad.uifragments.level2.favourlist;

import android.net.Uri;

public class FavoritesList {
    public String title;

    public String playlist_id;

    public Uri imageuri;

    public String ImageUrl;

    public int songCount;

    public int listid; // 云端ID

    public long favTime;

    public boolean caching = false;

    public boolean newList = false;

    public int cacheCount; // 缓存歌曲数量

    public int mErrorCode;

    public int type;
}
