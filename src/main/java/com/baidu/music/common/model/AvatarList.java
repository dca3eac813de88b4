/*
 * Collects the pictures in a reply's "picList" array as Avatar entries. Only the item list is
 * filled by parse.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.online.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarList extends BaseObject {
    public String mAlbumId;
    public String mArtistUid;
    public String mArtist;
    public String mTitle;
    public String mMusicCount;
    public String mPublishTime;
    public String mInfo;
    public String mPicBig;
    public String mPicSmall;

    /**
     * Starts as an empty list, so addItem works before parse runs.
     */
    public List<Avatar> mItems = new ArrayList<Avatar>();

    public void addItem(Avatar item) {
        mItems.add(item);
    }

    public void setItems(List<Avatar> items) {
        mItems = items;
    }

    public List<Avatar> getItems(){
        return mItems;
    }
    
    @Override
    protected void parse(JSONObject json) {
        JSONArray jArray = json.optJSONArray("picList");
        // When picList is missing or not an array, the existing list is kept unchanged.
        if (jArray != null) {
            List<Avatar> list = new JSONHelper<Avatar>().parseJSONArray(jArray,
                    new Avatar());
            setItems(list);
        }
    }
}
