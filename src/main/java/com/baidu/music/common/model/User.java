/*
 * Describes a user as a set of public string fields whose JSON keys are named by Gson
 * SerializedName annotations, plus an Integer level and two Integer constants for the normal (0)
 * and VIP (1) levels. parse overrides the JSON parsing hook with an empty body, so a call to it
 * leaves every field at its initial value. toString lists every field together with the inherited
 * error code and description.
 */
package com.baidu.music.common.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class User extends BaseObject {

	private static final long serialVersionUID = 1L;

	// 普通用户
	public static final Integer LEVEL_NORMAL = Integer.valueOf("0");

	// Vip用户
	public static final Integer LEVEL_VIP = Integer.valueOf("1");

	/**
	 * Has no SerializedName annotation, so no explicit JSON key is given for it.
	 */
	public String mErrno="";

	@SerializedName("bdName")
	public String mBdName="";
	@SerializedName("nickName")
	public String mNickName="";
	@SerializedName("userType")
	public String mUserType="";
	@SerializedName("gender")
	public String mGender="";
	@SerializedName("avatarBig")
	public String mAvatarBig="";
	@SerializedName("avatarMini")
	public String mAvatarMini="";
	@SerializedName("tingAge")
	public String mTingAge="";
	@SerializedName("tingLevel")
	public String mTingLevel="";
	@SerializedName("tingMoney")
	public String mTingMoney="";
	@SerializedName("tingCount")
	public String mTingCount="";

	/**
	 * mEmail through mUserId, and also mGeDanNum, start as null rather than "", so toString prints
	 * "null" for any of them that stay unset.
	 */
	@SerializedName("email")
	public String mEmail;
	@SerializedName("birthYear")
	public String mBirthYear;
	@SerializedName("birthMonth")
	public String mBirthMonth;
	@SerializedName("birthDay")
	public String mBirthDay;
	@SerializedName("province")
	public String mProvince;
	@SerializedName("city")
	public String mCity;
	@SerializedName("intro")
	public String mIntro;
	@SerializedName("userId")
	public String mUserId;
	@SerializedName("noticeCount")
	public String mNoticeCount= "";
	@SerializedName("songFavoriteNum")
	public String mSongfavNum="";
	@SerializedName("albumFavoriteNum")
	public String mAlbumFavNum="";
	@SerializedName("diyFavoriteNum")
	public String mDiyFavNum="";
	@SerializedName("geDanNum")
	public String mGeDanNum;
	/**
	 * Has no annotation and no initial value, so it stays null until code sets it.
	 */
	public Integer level;

	@Override
	protected void parse(JSONObject jsonSource) {
	}

	@Override
	public String toString() {
		return "User [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mErrno=" + mErrno + ", mUserId="
				+ mUserId + ", mBdName=" + mBdName + ", mNickName=" + mNickName
				+ ", mUserType=" + mUserType + ", mGender=" + mGender
				+ ", mAvatarBig=" + mAvatarBig + ", mAvatarMini=" + mAvatarMini
				+ ", mTingAge=" + mTingAge + ", mTingLevel=" + mTingLevel
				+ ", mTingMoney=" + mTingMoney + ", mTingCount=" + mTingCount
				+ ", mEmail=" + mEmail + ", mBirthYear=" + mBirthYear
				+ ", mBirthMonth=" + mBirthMonth + ", mBirthDay=" + mBirthDay
				+ ", mProvince=" + mProvince + ", mCity=" + mCity + ", mIntro="
				+ mIntro + ", mNoticeCount=" + mNoticeCount + ", mSongfavNum="
				+ mSongfavNum + ", mAlbumFavNum=" + mAlbumFavNum
				+ ", mDiyFavNum=" + mDiyFavNum + ", mGeDanNum=" + mGeDanNum
				+ ", level=" + level + "]";
	}

}
