/*
 * Holds a page of albums and a total count parsed from a server reply. parse reads the count from
 * "nums" or "albumnums" and two recommendation flags. It then looks for the album array under
 * three key names, and finally along an optional plaze_album_list/RM/album_list nesting. The array
 * becomes Album objects, and the list size replaces the count when the count is zero or missing.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumList extends BaseObject {
    /**
     * The server's total, or the parsed list size when the server gave zero or nothing.
     */
    private int mCount;

    private List<Album> mItems;
    public boolean mIsFirstPublish;
    public boolean mIsRecommended;
    public boolean mFlippable;

    public void addItem(Album album) {
        mItems.add(album);
    }

    public List<Album> getItems() {
        return mItems;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int nums) {
        mCount = nums;
    }

    public void setItems(List<Album> result) {
        mItems = result;
    }

    @Override
    public String toString() {
        return "AlbumList [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mCount=" + mCount + ", mItems="
                + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long mem = 0;
        // 4 for the int count, then each non-null album's own estimate.
        mem += 4;
        if (!CollectionUtil.isEmpty(mItems)) {
            for (Album m : mItems) {
                if (m != null) {
                    mem += m.calculateMemSize();
                }
            }
        }

        return mem;
    }

    @Override
    protected void parse(JSONObject json) {
        String nums = json.optString("nums");
        if (TextUtil.isEmpty(nums)) {
            nums = json.optString("albumnums");
        }
        // The count arrives as a string, and it is 0 when both keys are empty.
        int count = TextUtil.isEmpty(nums) ? 0 : Integer.parseInt(nums);

        setCount(count);
        
        // Any positive integer means true, and a missing key gives 0, so false.
        mIsFirstPublish = json.optInt("is_first_publish") > 0;
        mIsRecommended = json.optInt("is_recommend_mis") > 0;
        JSONArray jArray = json.optJSONArray("albumList");
        if (jArray == null) { // 兼容字段名为albumlist的情况
            jArray = json.optJSONArray("albumlist");
        }
        if (jArray == null) { // 兼容字段名为play_list的情况
            jArray = json.optJSONArray("play_list");
        }
        // Each nesting level is entered only if its key exists, and then "list" is read. Both
        // {"plaze_album_list":{"RM":{"album_list":{"list":[...]}}}} and a flat {"list":[...]} end
        // at that list.
        if (jArray == null) { // 兼容嵌套的json结构
            JSONObject jobj = json;
            if (json.has("plaze_album_list")) {
                jobj = json.optJSONObject("plaze_album_list");
            }
            if (jobj.has("RM")) {
                jobj = jobj.optJSONObject("RM");
            }
            if (jobj.has("album_list")) {
                jobj = jobj.optJSONObject("album_list");
            }
            jArray = jobj.optJSONArray("list");
        }
        List<Album> list = new JSONHelper<Album>().parseJSONArray(jArray,
                new Album());
        setItems(list);
        // 兼容返回中nums为零情况的处理
        if (getCount() <= 0) {
            if (list != null) {
                setCount(list.size());
            }
        }
    }

    /**
     * parse never sets mFlippable, so this returns whatever a caller assigned.
     */
    public boolean isFlippable() {
        return mFlippable;
    }
}
