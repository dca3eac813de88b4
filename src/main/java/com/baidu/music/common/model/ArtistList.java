/*
 * Holds a page of artists from a server reply: the total from "nums", a flag from "havemore", and
 * the "artist" array turned into Artist objects. calculateMemSize adds 4 for the count to each
 * non-null artist's estimate.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistList extends BaseObject {
    public int mCount;

    public List<Artist> mItems;

    public boolean mFlippable;

    public void addItem(Artist item) {
        mItems.add(item);
    }

    public List<Artist> getItems() {
        return mItems;
    }

    public int getCount() {
        return mCount;
    }

    public void setItems(List<Artist> result) {
        mItems = result;
    }

    @Override
    public String toString() {
        return "ArtistList [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mNum=" + mCount + ", mItems=" + mItems
                + "]";
    }

    @Override
    public long calculateMemSize() {
        long mem = 0;
        mem += 4;

        if (!CollectionUtil.isEmpty(mItems)) {
            for (Artist m : mItems) {
                if (m != null) {
                    mem += m.calculateMemSize();
                }
            }
        }

        return mem;
    }

    @Override
    protected void parse(JSONObject json) {
        mCount = json.optInt("nums");
        // Any positive havemore sets mFlippable. A missing key gives 0, so false.
        mFlippable = json.optInt("havemore") > 0 ? true : false;

        JSONArray jArray = json.optJSONArray("artist");
        @SuppressWarnings("unchecked")
        List<Artist> list = new JSONHelper<Artist>().parseJSONArray(jArray,
                new Artist());
        // Replaces any earlier items with the list built from the "artist" array.
        setItems(list);
    }

    public boolean isFlippable() {
        return mFlippable;
    }
}
