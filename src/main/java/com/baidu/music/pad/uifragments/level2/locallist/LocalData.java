/*
 * Holds one song as the local lists use it: its database id, song id, names and file path, plus
 * flags for display, edit mode and selection. It can be built from a Music, a FavoriteSong, a
 * DownloadEntry or a Parcel, and it converts back to a Music. The conversion constructors leave
 * the flags false and type 0. writeToParcel and the Parcel constructor must read and write the
 * fields in the same order.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteSong;

public class LocalData implements Parcelable {
    public boolean hideDiv;// 是否隐藏分割线
    public boolean inEditMode;// 是否编辑模式
    public boolean isFav;
    public boolean isSelected;
    // DBId
    public int dbId;
    // 基本数据
    public long songId;
    public String songName;
    public String albumName;
    public String artistName;
    public String path;
    public String indexName; // 哪个section 索引
    public int type;// 0 数据 1 索引

    public LocalData() {
    }

    public LocalData(Music data) {
        this.dbId = data.mMusicInfoDbId;
        this.songId = data.getSongId();
        this.songName = data.mTitle;
        this.albumName = data.mAlbumTitle;
        this.artistName = data.mArtist;
        this.path = data.mFilePath;
    }
    public LocalData(FavoriteSong data){
    	 this.dbId = (int) data.musicinfoId;
         this.songId = data.songId;
         this.songName = data.title;
         this.albumName =data.album ;
         this.artistName = data.artist;
         this.path = data.path;
    }
    public LocalData(DownloadEntry entry) {
        this.dbId = entry.getMusicInfoDBId();
        this.songId = entry.getMusicId();
        this.songName = entry.getTrackTitle();
        this.albumName = entry.getAlbum();
        this.artistName = entry.getArtist();

        this.path = entry.getFullPath();

    }

    /**
     * Copies only the id, path and name fields. indexName, type and the flags are not carried
     * over.
     */
    public Music convert() {
        Music data = new Music();
        data.mMusicInfoDbId = this.dbId;
        data.setSongId(this.songId);
        data.mTitle = this.songName;
        data.mAlbumTitle = this.albumName;
        data.mArtist = this.artistName;
        data.mFilePath = this.path;
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalData) {
            LocalData data = (LocalData) o;
            if (!TextUtil.isEmpty(this.songName)) {
                if (this.songName.equals(data.songName)) {
                    if (!TextUtil.isEmpty(this.albumName)) {
                        if (this.albumName.equals(data.albumName)) {
                            if (!TextUtil.isEmpty(artistName)) {
                                if (this.artistName.equals(data.artistName)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeInt(dbId);
        dest.writeString(songName);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeString(path);
        dest.writeString(indexName);
        dest.writeInt(type);
        // Booleans are written as 0 for true and 1 for false. The Parcel constructor reads 0 back
        // as true, so this mapping has to change in both places together.
        dest.writeInt(hideDiv ? 0 : 1);
        dest.writeInt(inEditMode ? 0 : 1);
        dest.writeInt(isSelected ? 0 : 1);
        dest.writeInt(isFav ? 0 : 1);

    }

    public static final Parcelable.Creator<LocalData> CREATOR = new Parcelable.Creator<LocalData>() {
        @Override
        public LocalData createFromParcel(Parcel in) {
            return new LocalData(in);
        }

        @Override
        public LocalData[] newArray(int size) {
            return new LocalData[size];
        }
    };

    public LocalData(Parcel in) {
        songId = in.readLong();
        dbId = in.readInt();
        songName = in.readString();
        albumName = in.readString();
        artistName = in.readString();
        path = in.readString();
        indexName = in.readString();
        type = in.readInt();
        hideDiv = in.readInt() == 0 ? true : false;
        inEditMode = in.readInt() == 0 ? true : false;
        isSelected = in.readInt() == 0 ? true : false;
        isFav = in.readInt() == 0 ? true : false;

    }
    
}
