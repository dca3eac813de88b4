/*
 * A slim artist entry for index listings. parse copies id, ting_uid, name and first character
 * straight from same-named JSON keys, with no fallbacks.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class ArtistIndex extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String mArtistId;
    public String mTingUid;
    public String mName;
    public String mFirstChar;

    @Override
    protected void parse(JSONObject json) {
        mArtistId = json.optString("artist_id");
        mTingUid = json.optString("ting_uid");
        mName = json.optString("name");
        mFirstChar = json.optString("firstchar");
    }
}
