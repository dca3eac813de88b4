/*
 * Holds one update-check response. parse fills the fields from the server's JSON, then
 * UpdateHelper.checkNewVersion derives updateType from erroNumber, and the object can be passed
 * between components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so a new field must be added at the same position in both.
 */
package com.baidu.music.common.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.music.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 版本升级信息，从服务器请求的数据
 *
 */
public class UpdateInfo extends BaseObject implements Parcelable {
    /**
     * 网络获取的url返回这个类型，表示强制升级
     */
    public static final String ERRNO_UPDATE_FORCE = "22461";

    /**
     * 网络获取的url返回这个类型，表示可选升级
     */
    public static final String ERRNO_UPDATE_OPTION = "22464";

    /**
     * 升级包下载地址
     */
    private String url;

    /**
     * 描述信息
     */
    private String description;

    /**
     * 发布日期
     */
    private String pubDate;

    /**
     * 版本信息
     */
    private String version;

    /**
     * 升级包的名字
     */
    private String name;

    /**
     * 新增大功能
     */
    private String newFeature;

    /**
     * 错误编码，用来判断是否需要强制升级！
     */
    private String erroNumber;

    /**
     * 升级类型
     * 0 没有更新
     * 1 强制更新
     * 2 选择更新
     */
    private int updateType;

    /**
     * Neither parsed nor parceled, so its value is lost when the object is rebuilt from a Parcel.
     */
    private String elementValueString = "";

    public UpdateInfo() {

    }

    public String getErroNumber() {
        return erroNumber;
    }

    public void setErroNumber(String erroNumber) {
        this.erroNumber = erroNumber;
    }

    /**
     * Reads updateType last as an int after seven strings, mirroring writeToParcel.
     */
    public UpdateInfo(Parcel in) {
        url = in.readString();
        description = in.readString();
        pubDate = in.readString();
        version = in.readString();
        name = in.readString();
        newFeature = in.readString();
        erroNumber = in.readString();
        updateType = in.readInt();
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {

        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    public UpdateInfo(String elementValueString) {
        this.elementValueString = elementValueString;
    }

    public String getElementValueString() {
        return elementValueString;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDate() {
        return pubDate;
    }

    /**
     * Maps to newFeature, which parse fills from the JSON key content.
     */
    public void setWhatNews(String whatNews) {
        this.newFeature = whatNews;
    }

    public String getWhatNews() {
        return newFeature;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return url;
    }

    public void setDownloadUrl(String downloadurl) {
        this.url = downloadurl;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    /**
     * Checks the raw errno by exact match and ignores updateType, so it also works on objects that
     * never passed through checkNewVersion.
     */
    public boolean hasNewVersion() {
        return ERRNO_UPDATE_OPTION.equals(erroNumber)
                || ERRNO_UPDATE_FORCE.equals(erroNumber);
    }

    /**
     * updateType is set only by setUpdateType or the Parcel constructor, and parse leaves it at 0,
     * so a freshly parsed object is neither forced nor optional.
     */
    public boolean isUpdateForce() {
        return UpdateHelper.UPDATE_TYPE_FORCE == updateType;
    }

    public boolean isUpdateOption() {
        return UpdateHelper.UPDATE_TYPE_OPTION == updateType;
    }

    @Override
    protected void parse(JSONObject jsonItem) {
        url = jsonItem.optString("downurl");
        description = jsonItem.optString("description");
        pubDate = jsonItem.optString("pubDate");
        version = jsonItem.optString("version");
        name = jsonItem.optString("name");
        newFeature = jsonItem.optString("content");
        erroNumber = jsonItem.optString("errno");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeString(version);
        dest.writeString(name);
        dest.writeString(newFeature);
        dest.writeString(erroNumber);
        dest.writeInt(updateType);
    }
}
