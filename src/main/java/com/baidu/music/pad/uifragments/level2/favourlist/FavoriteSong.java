/*
 * Holds one favourite song as stored in the database, identified by musicinfoId, songId and
 * listid; equality, hashing and getDbOrSongId are built on those ids.
 */
package com.baidu.music.pad.uifragments.level2.favourlist;

import com.baidu.music.common.model.Music;
import com.google.gson.Gson;

/**
 * 存储到DB的收藏歌曲数据
 * 
 */
public class FavoriteSong {
    // music.db中musicinfo表ID,如果musicinfoId大于0可用这个ID
    // 若musicinfoId为负数则走服务器ID (songId)
    public long musicinfoId = -1;

    /**
     * Server song id, -1 when not set.
     */
    public long songId = -1;

    public long listid = -1; // 云端如果是大于0则表示云端也有数据

    public long favTime;

    public String title;

    public String artist;

    public String album;

    public int havahigh;

    public int charge;

    public String allBitrates;
    
    public int cacheStatus;

    public String path; // 本地路径

    public boolean inCloud; // 是否已经同步到云端

    public FavoriteSong() {

    }

    /** 从本地歌曲构造FavoriteSong */
    public FavoriteSong(Music file) {
        // mId must be a decimal number, or Long.parseLong throws NumberFormatException.
        // musicinfoId and listid stay -1.
        songId = Long.parseLong(file.mId);
        title = file.mTitle;
        artist = file.mArtist;
        album = file.mAlbumTitle;
        havahigh = file.mHaveHigh;
        charge = file.mCharge;
        allBitrates = file.mAllRates;
        path = file.mFilePath;
    }

    /**
     * Two songs are equal when all three ids match; titles, paths and the other fields are
     * ignored.
     */
    public boolean equals(Object object) {

        boolean result = (this == object);

        if (!result) {
            if (object == null) {
                result = false;
            } else if (object instanceof FavoriteSong) {
                FavoriteSong po = (FavoriteSong) object;

                if (this.musicinfoId == po.musicinfoId && this.songId == po.songId && this.listid == po.listid) {
                    result = true;
                } else {
                    result = false;
                }

            } else {
                result = false;
            }
        }

        return result;
    }

    public int hashCode() {
        // Folds each 64-bit id into an int the way Long.hashCode does and combines them with 31,
        // using the same three fields as equals.
        int result = (int) (musicinfoId ^ (musicinfoId >>> 32));
        result = 31 * result + (int) (songId ^ (songId >>> 32));
        result = 31 * result + (int) (listid ^ (listid >>> 32));
        return result;
    }

    /**
     * Serializes the public fields to JSON with Gson.
     */
    public String toString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    public long getDbOrSongId() {
        // For example, musicinfoId 12 returns 12, while musicinfoId 0 or -1 falls back to songId.
        long id = -1;
        if (musicinfoId > 0) {
            id = musicinfoId;
        } else {
            id = songId;
        }
        return id;
    }

}
