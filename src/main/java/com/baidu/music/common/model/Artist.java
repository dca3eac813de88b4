/*
 * Holds an artist profile parsed from a server reply. It falls back across alternate key names and
 * replaces placeholder values. parse fills ids, name, counts, avatar URLs (from either a nested
 * "avatar" object or flat avatar_* keys) and personal details. getArea later turns the stored
 * numeric area code into a region name. calculateMemSize adds string lengths plus 4 for each of
 * the two counts.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.utils.TextUtil;

import org.json.JSONObject;

public class Artist extends BaseObject {
    public String mAvatarBig;/* 头像地址 */
    public String mAvatarMiddle;
    public String mAvatarMini;
    public String mAvatarSmall;
    public String mAvatar500;
    public String mArea;// 地区
    public int mAlbumCount;
    public int mMusicCount;
    public String mCompany;/* 唱片公司 */
    public String mName;/* 艺术家姓名 */
    public String mCountry;/* 艺术家国籍 */
    public String mId;/* 艺术家id */

    public String mUid;

    public String mFirstChar;
    public String mSex;

    /**
     * Empty before parse. parse stores 未知 in place of a missing or 0000-00-00 birth date.
     */
    public String mBirthday = "";
    public String mConstellation;
    public String mIntro;
    public String mHeight;
    public String mWeight;
    public String mBloodType;

    public static final String ALBUMS_TOTAL = "albums_total";
    public static final String SONGS_TOTAL = "songs_total";
    public static final String AREA = "area";
    public static final String PUBLISH_TIME = "publish_time";
    public static final String COMPANY = "company";

    @Override
    public String toString() {
        return "Artist [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mUid=" + mUid + ", mName=" + mName
                + ", mArea=" + mArea + ", mCountry=" + mCountry
                + ", mAvatarBig=" + mAvatarBig + ", mAvatarMiddle="
                + mAvatarMiddle + ", mAvatarSmall=" + mAvatarSmall
                + ", mAvatarMini=" + mAvatarMini + ", mAvatar500=" + mAvatar500
                + ", mCompany=" + mCompany + ", mAlbumCount=" + mAlbumCount
                + ", mMusicCount=" + mMusicCount + ", mBirth=" + mBirthday
                + ", mConstellation=" + mConstellation + ", mIntro=" + mIntro
                + ", mHeight=" + mHeight + ", mWeight=" + mWeight
                + ", mBloodType=" + mBloodType + ", mArtistId=" + mId + "]";
    }

    @Override
    public long calculateMemSize() {
        // For example, name "Ab" and id "7" with other strings null and mBirthday still "" gives
        // 2+1+4+4 = 11.
        long mem = 0;
        mem += mUid == null ? 0 : mUid.length();
        mem += mName == null ? 0 : mName.length();
        mem += mArea == null ? 0 : mArea.length();
        mem += mCountry == null ? 0 : mCountry.length();
        mem += mId == null ? 0 : mId.length();
        mem += mAvatarBig == null ? 0 : mAvatarBig.length();
        mem += mAvatarMiddle == null ? 0 : mAvatarMiddle.length();
        mem += mAvatarSmall == null ? 0 : mAvatarSmall.length();
        mem += mAvatarMini == null ? 0 : mAvatarMini.length();
        mem += mAvatar500 == null ? 0 : mAvatar500.length();
        mem += mCompany == null ? 0 : mCompany.length();
        mem += 4; // music count
        mem += 4; // ablum count
        mem += mBirthday == null ? 0 : mBirthday.length();
        mem += mCompany == null ? 0 : mCompany.length();
        mem += mConstellation == null ? 0 : mConstellation.length();
        mem += mIntro == null ? 0 : mIntro.length();
        mem += mHeight == null ? 0 : mHeight.length();
        mem += mWeight == null ? 0 : mWeight.length();
        mem += mBloodType == null ? 0 : mBloodType.length();
        return mem;
    }

    @Override
    protected void parse(JSONObject json) {
        // The id and name each have a second key that is tried when the first yields an empty
        // value.
        mId = json.optString("artist_id");
        if (TextUtil.isEmpty(mId)) {
            mId = json.optString("artistid");
        }
        mUid = json.optString("ting_uid");

        mName = json.optString("name");
        if (TextUtil.isEmpty(mName)) {
            mName = json.optString("artistname");
        }

        mMusicCount = json.optInt(SONGS_TOTAL);
        mAlbumCount = json.optInt(ALBUMS_TOTAL);

        // The two reply shapes are handled differently. A nested "avatar" object supplies only the
        // small and big URLs and leaves middle, mini and 500 unset. Otherwise flat avatar_* keys
        // are read, with artistpic as the fallback for the big one. An "avatar" key that is not an
        // object sets no avatar field.
        if (json.has("avatar")) {
            JSONObject jAvatarObj = json.optJSONObject("avatar");
            if (jAvatarObj != null) {
                mAvatarSmall = jAvatarObj.optString("small");
                mAvatarBig = jAvatarObj.optString("big");
            }
        } else {
            mAvatarBig = json.optString("avatar_big");
            if (TextUtil.isEmpty(mAvatarBig)) {
                mAvatarBig = json.optString("artistpic");
            }
            mAvatarMiddle = json.optString("avatar_middle");
            mAvatarSmall = json.optString("avatar_small");
            mAvatarMini = json.optString("avatar_mini");
            mAvatar500 = json.optString("avatar_s500");
        }
        // A missing area is stored as 未知, which getArea maps to null.
        mArea = json.optString("area");
        if (TextUtil.isEmpty(mArea)) {
            mArea = "未知";
        }

        mCountry = json.optString("country");

        mCompany = json.optString("company");

        mAlbumCount = json.optInt("albums_total");

        mConstellation = json.optString("constellation");
        // An empty constellation and the literal 未知 both become an empty string.
        if (TextUtil.isEmpty(mConstellation) || "未知".equals(mConstellation)) {
            mConstellation = "";
        }

        mBirthday = json.optString("birth");
        // An empty or 0000-00-00 birth date becomes 未知. This is the reverse of the constellation
        // rule above.
        if (TextUtil.isEmpty(mBirthday) || "0000-00-00".equals(mBirthday)) {
            mBirthday = "未知";
        }

        mIntro = json.optString("intro");

        mHeight = json.optString("stature");
        mWeight = json.optString("weight");
        mBloodType = json.optString("bloodtype");

        mFirstChar = json.optString("firstchar");
        mSex = json.optString("gender");
    }

    /**
     * Maps area codes 1 to 5 to region names. It returns null for 未知, empty, non-numeric or
     * out-of-range values. For example, "3" gives 欧美 and "9" gives null.
     */
    public String getArea() {
        if (!TextUtil.isEmpty(mArea) && !mArea.equals("未知")) {
            int area = 0;
            try {
                area = Integer.parseInt(mArea);
            } catch (NumberFormatException e) {
                // non-numeric area is treated as unknown
            }
            // After a failed parse area stays 0, which hits the default case and returns null.
            switch (area) {
                case 1:
                    return "内地";
                case 2:
                    return "港台";
                case 3:
                    return "欧美";
                case 4:
                    return "日韩";
                case 5:
                    return "其它";
                default:
                    break;
            }
        }
        return null;
    }
}
