/*
 * One picture entry holding the image URL, author and size, read from pic, author, sizew and
 * sizeh. parse leaves every field unset when given null. calculateMemSize adds the lengths of the
 * four non-null strings.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class Avatar extends BaseObject {
    public String mUrl;
    public String mArtist;
    public String mHeight;
    public String mWidth;

    @Override
    public String toString() {
        return "Avatar [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mUrl=" + mUrl + ", mAuthor=" + mArtist
                + ", mHeight=" + mHeight + ", mWidth=" + mWidth + "]";
    }

    @Override
    public long calculateMemSize() {
        long mem = 0;
        mem += mUrl == null ? 0 : mUrl.length();
        mem += mArtist == null ? 0 : mArtist.length();
        mem += mHeight == null ? 0 : mHeight.length();
        mem += mWidth == null ? 0 : mWidth.length();
        return mem;
    }

    @Override
    protected void parse(JSONObject json) {
        if (json != null) {
            mArtist = json.optString("author");
            mUrl = json.optString("pic");
            // Width and height are kept as strings, exactly as received.
            mWidth = json.optString("sizew");
            mHeight = json.optString("sizeh");
        }
    }

}
