/*
 * Plain holder for one song's descriptive data: ids, names, image and lyric URLs, file path and
 * position. Callers fill it through setters and read it back through getters.
 */
package com.baidu.music.common.audio.model;

public class Metadata {

    private long songId;

    private String musicTitle;

    private String artistName;

    private String artistId;

    private String avatarUrl;

    private String lyricUrl;

    private String albumName;

    private String filePath;

    /**
     * Stored and returned as given; nothing checks it against any list size.
     */
    private int position;

    private int mediastoreId;

    private String placardUrl; // -- 展位图片URL

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getSongId() {
        return songId;
    }

    /**
     * Parses the text as a long. On any parse failure, including null input, the exception is
     * swallowed and songId keeps its previous value, or 0 if it was never set. For example, "123"
     * stores 123, while "abc" changes nothing.
     */
    public void setSongId(String songId) {
        try {
            this.songId = Long.parseLong(songId);
        } catch (Exception e) {

        }
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String arName) {
        this.artistName = arName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String irName) {
        this.albumName = irName;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMediastoreId(int mediastoreId) {
        this.mediastoreId = mediastoreId;
    }

    /**
     * Widens the int field to long. The setter takes an int, so the value always stays within int
     * range.
     */
    public long getMediaStoreId() {
        return mediastoreId;
    }

    public String getPlacardUrl() {
        return placardUrl;
    }

    public void setPlacardUrl(String placardUrl) {
        this.placardUrl = placardUrl;
    }

}
