/*
 * Holds a page of songs from a list response. parse finds the song array under one of several
 * keys, turns each element into a Music through JSONHelper and replaces mItems. It also records
 * the list name, the total count and whether more pages exist. getCount prefers the server's total
 * over the number of loaded songs, and calculateMemSize sums the songs' estimates.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌曲列表实体类
 */
public class MusicList extends BaseObject {
    /**
     * 子歌曲元素
     */
    public ArrayList<Music> mItems = new ArrayList<Music>();
    public String mId;
    public String mName;
    private String mType;
    public int mCount;

    public boolean mFlippable;

    public MusicList() {
    }

    public void addItem(Music music) {
        mItems.add(music);
    }

    /**
     * Appends the other list's songs in their order; duplicates are kept.
     */
    public void addMusicList(MusicList musiclist) {
        mItems.addAll(musiclist.getItems());
    }

    public String getType() {
        return mType;
    }

    public void setType(String string) {
        mType = string;
    }

    public ArrayList<Music> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<Music> items) {
        mItems = items;
    }

    public int getCount() {
        // A total of 0, from a missing "songnums" or before parse runs, falls back to the loaded
        // count. Example: 20 items with mCount 0 give 20.
        return mCount == 0 ? mItems.size() : mCount;
    }

    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long size = 0L;

        size += (mType == null ? 0 : mType.length());
        size += 4L;

        if (!CollectionUtil.isEmpty(mItems)) {
            for (Music music : mItems) {
                if (music != null) {
                    size += music.calculateMemSize();
                }
            }
        }
        return size;
    }

    /**
     * A null obj leaves the list unchanged; otherwise mItems is replaced even when no array is
     * found.
     */
    protected void parse(JSONObject obj) {
        if (obj != null) {
            // mId is set only when a "billboard" object is present, taken from its
            // "billboard_type".
            if(obj.has("billboard")){
                parseId(obj);
            }
            String total = obj.optString("songnums");
            mName = obj.optString("name");
            // "songnums" must be empty or decimal text; anything else makes Integer.parseInt throw
            // NumberFormatException.
            mCount = TextUtil.isEmpty(total)?0:Integer.parseInt(total);
            int havemore = obj.optInt("havemore");
            mFlippable = havemore>0?true:false;

            // Array keys are tried in the order songlist, songList, result, song_list, and the
            // first present one wins.
            JSONArray jsonArray = obj.optJSONArray("songlist");
            if (jsonArray == null)
                jsonArray = obj.optJSONArray("songList");
            if (jsonArray == null)
                jsonArray = obj.optJSONArray("result");
            if (jsonArray == null)
                jsonArray = obj.optJSONArray("song_list");
            // A "taginfo" object overrides both the count and the array, and obj now points at it,
            // so the billboard search below runs inside taginfo.
            if (obj.has("taginfo")) {
                obj = obj.optJSONObject("taginfo");
                mCount = obj.optInt("count");
                jsonArray = obj.optJSONArray("songlist");
            }
            // As a last fallback the keys containing "billboard" are scanned; if several match,
            // the last one the iterator yields supplies its "song_list".
            if (jsonArray == null) {
                Iterator<?> it = obj.keys();
                JSONObject sub = null;
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (!TextUtil.isEmpty(key)&&key.contains("billboard")) {
                        sub = obj.optJSONObject(key);
                    }
                }
                if (sub != null)
                    jsonArray = sub.optJSONArray("song_list");
            }
            ArrayList<Music> items = new JSONHelper<Music>().parseJSONArray(jsonArray,
                    new Music());

            setItems(items);
        }
    }

    private void parseId(JSONObject obj){
        JSONObject sub = obj.optJSONObject("billboard");
        if(sub != null){
            mId = sub.optString("billboard_type");
        }
    }

    public boolean isFlippable() {
        return mFlippable;
    }
}
