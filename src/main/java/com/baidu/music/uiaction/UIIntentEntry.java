/*
 * Holds one UI navigation or play target: a numeric data type, a string key, and an optional extra
 * object and bundle. Getters and setters give plain field access. Equality compares the type by
 * value and the other three fields by reference. Parcelling carries only the type and key, so
 * extra and bundle are not kept when an entry crosses a parcel.
 */
package com.baidu.music.uiaction;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class UIIntentEntry implements Parcelable {

    /**
     * Any int is accepted; the constants below name the values 1 to 16, each used once, so the
     * next free value is 17.
     */
    private int dataType;
    private String dataKey;
    private Object dataExtra;
    private Bundle dataBundle;

    public static final int DATA_TYPE_LOCAL_MUSIC = 8;

    public static final int DATA_TYPE_LOCAL_DOWNLOAD = 9;

    public static final int DATA_TYPE_LOCAL_RECENT_PLAYLIST = 10;

    public static final int DATA_TYPE_LOCAL_ALBUM_DETAIL = 11;

    public static final int DATA_TYPE_LOCAL_ARTIST_DETAIL = 12;

    public static final int DATA_TYPE_PLAYLIST = 16;

    public static final int DATA_TYPE_ARTIST = 1; // 艺术家--歌手

    public static final int DATA_TYPE_ALBUM = 2; // 专辑

    public static final int DATA_TYPE_TOPIC = 3; // topic

    public static final int DATA_TYPE_ACTIVITY = 4; // activity

    public static final int DATA_TYPE_RANK = 5; // 排行榜

    public static final int DATA_TYPE_ACTIVITY_LINK = 6; // 活动详情(网页)

    public static final int DATA_TYPE_CATEGORY = 7; // 类型

    public static final int DATA_TYPE_LOCAL_PLAYLIST = 13;// 本地列表

    public static final int DATA_TYPE_ONLINE_PLAYLIST = 14;// 在线列表--个人歌单

    public static final int DATA_TYPE_FAVORITE_PLAYLIST = 15;// 收藏列表

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public Object getDataExtra() {
        return dataExtra;
    }

    public void setDataExtra(Object dataExtra) {
        this.dataExtra = dataExtra;
    }

    public Bundle getDataBundle() {
        return dataBundle;
    }

    public void setDataBundle(Bundle dataBundle) {
        this.dataBundle = dataBundle;
    }

    /**
     * Equal when the types match and key, bundle and extra are the same references; otherwise
     * Object.equals, that is identity, decides. Two entries with equal but separate key strings
     * are therefore not equal.
     */
    @Override
    public boolean equals(Object e) {
        if (e instanceof UIIntentEntry) {
            UIIntentEntry uiie = (UIIntentEntry) e;
            if (dataType == uiie.dataType
                    && dataKey == uiie.dataKey
                    && dataBundle == uiie.dataBundle
                    && dataExtra == uiie.dataExtra)
                return true;
        }
        return super.equals(e);
    }

    @Override
    public String toString() {
        return "UIIntentEntry [dataType=" + dataType + ", dataKey=" + dataKey
                + "]";
    }

    /**
     * Rebuilds an entry from type and key, read in the order writeToParcel writes them; extra and
     * bundle stay null.
     */
    public static final Creator<UIIntentEntry> CREATOR = new Creator<UIIntentEntry>() {
        public UIIntentEntry createFromParcel(Parcel source) {
            UIIntentEntry uiintent = new UIIntentEntry();
            uiintent.dataType = source.readByte();
            uiintent.dataKey = source.readString();
            return uiintent;
        }

        public UIIntentEntry[] newArray(int size) {
            return new UIIntentEntry[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any exception is printed and dropped, so a failed write is not reported to the caller.
        try {
            dest.writeInt(dataType);
            dest.writeString(dataKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
