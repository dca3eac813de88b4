/*
 * Holds one album's metadata and, when present, its song list, built from a server JSON reply.
 * BaseObject.parse(String) first records the error code and description, then calls
 * parse(JSONObject) here. Album fields come from a nested "albumInfo" object if there is one, else
 * from the top level, and several alternate key names are tried in turn. Songs are always read
 * from the outer object. calculateMemSize gives a rough size by adding string lengths, 4 for the
 * count and each song's own estimate.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album extends BaseObject {
    public boolean mIsFirstPublish;
    public boolean mIsRecmMis;
    public String mId;
    public String mArtistUid;
    public String mArtist;
    public String mTitle;
    public String mArtistId;
    public int mMusicCount;
    public String mDescription;
    public String mPublishTime;
    public String mPicSmall;
    public String mPic500;
    public String mPicBig;
    public String mPicLarge;
    public String mPublisher;
    public String mType;
    /**
     * Has no initial list, so it is null until setItems runs. parse calls setItems only when the
     * reply has a "songlist" key.
     */
    public ArrayList<Music> mItems;

    public static final String ALBUM_TITLE = "album_title";
    public static final String ALBUM_AUTHOR = "album_author";
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_IMAGE = "album_image";
    public static final String ALBUM_PUBLISHTIME = "publishtime";
    public static final String ALBUM_SONGS_TOTAL = "songs_total";
    public static final String ALBUM_HEADER_TITLE = "header_title";

    /**
     * Requires mItems to be set first, by parse or setItems.
     */
    public void addItem(Music item) {
        mItems.add(item);
    }

    public ArrayList<Music> getItems() {
        return mItems;
    }

    public int getTotalCount() {
        return mMusicCount;
    }

    public void setItems(ArrayList<Music> result) {
        mItems = result;
    }

    @Override
    public String toString() {
        return "Album [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mAlbumId=" + mId + ", mArtistUid="
                + mArtistUid + ", mArtist=" + mArtist + ", mTitle=" + mTitle
                + ", mArtistId=" + mArtistId + ", mMusicCount=" + mMusicCount
                + ", mDescription=" + mDescription + ", mPublishTime="
                + mPublishTime + ", mPicSmall=" + mPicSmall + ", mPicBig="
                + mPicBig + ", mPublisher=" + mPublisher + ", mItems=" + mItems
                + "]";
    }

    @Override
    public long calculateMemSize() {
        // Counts characters of each non-null string, and null adds 0. For example, id "12" and
        // title "abc" with all else null gives 2+3+4 = 9 before any songs are added.
        long mem = 0;
        mem += mId == null ? 0 : mId.length();
        mem += mArtistUid == null ? 0 : mArtistUid.length();
        mem += mArtist == null ? 0 : mArtist.length();
        mem += mTitle == null ? 0 : mTitle.length();
        mem += mArtistId == null ? 0 : mArtistId.length();
        mem += 4;
        mem += mDescription == null ? 0 : mDescription.length();
        mem += mPublishTime == null ? 0 : mPublishTime.length();
        mem += mPicSmall == null ? 0 : mPicSmall.length();
        mem += mPicBig == null ? 0 : mPicBig.length();
        mem += mPicLarge == null ? 0 : mPicLarge.length();
        mem += mPublisher == null ? 0 : mPublisher.length();
        // Null entries in the song list are skipped instead of failing.
        if (!CollectionUtil.isEmpty(mItems)) {
            for (Music m : mItems) {
                if (m != null) {
                    mem += m.calculateMemSize();
                }
            }
        }
        return mem;
    }

    @Override
    protected void parse(JSONObject json) {
        // Without an "albumInfo" object, album fields are read from the reply object itself.
        JSONObject jObj = json.optJSONObject("albumInfo");
        if (jObj == null) {
            jObj = json;
        }
        // The id falls back through album_id, then albumid, then id. Each step runs only when the
        // previous key gave an empty value.
        mId = jObj.optString("album_id");
        if (StringUtils.isEmpty(mId)) {
            mId = jObj.optString("albumid"); // 兼容服务器
        }

        if (StringUtils.isEmpty(mId)) {
            mId = jObj.optString("id");
        }

        mTitle = jObj.optString("title");
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = jObj.optString("albumname");
        }

        mArtist = jObj.optString("author");
        if (StringUtils.isEmpty(mArtist)) {
            mArtist = jObj.optString("artistname"); // 兼容服务器
        }

        // optInt gives 0 when songs_total is missing or not numeric, so any non-positive value
        // tries song_count. For example, songs_total 0 and song_count 12 yields 12.
        mMusicCount = jObj.optInt("songs_total");
        if (mMusicCount <= 0) {
            mMusicCount = jObj.optInt("song_count"); // 兼容服务器
        }

        mPublishTime = jObj.optString("publishtime");
        mPicSmall = jObj.optString("pic_small");
        mPicBig = jObj.optString("pic_big");
        
        mPic500 = jObj.optString("pic_s500");
        
        // The artist picture stands in for the big cover only when pic_big is empty.
        if (StringUtils.isEmpty(mPicBig)) {
            mPicBig = jObj.optString("artistpic");
        }
        mPicLarge = jObj.optString("pic_radio");

        mDescription = jObj.optString("info");
        mPublisher = jObj.optString("publishcompany");
        mArtistUid = jObj.optString("artist_ting_uid");
        mArtistId = jObj.optString("artist_id");
        mType = jObj.optString("type");

        // Reads from the outer json rather than jObj, so songs are found even when album fields
        // sit under albumInfo. When "songlist" exists but is not an array, a "result" array is
        // tried instead. With no songlist key, mItems keeps its previous value.
        if (json.has("songlist")) {
            JSONArray jArray = json.optJSONArray("songlist");
            if (jArray == null) {
                jArray = json.optJSONArray("result");
            }
            ArrayList<Music> list = new JSONHelper<Music>().parseJSONArray(
                    jArray, new Music());
            setItems(list);
        }
    }
}
