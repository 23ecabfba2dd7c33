package com.solrovia.playfi.sdk.qqmusic;

import java.io.Serializable;

/**
 * Holds one song. Play URL, duration, song id and name, singer name and album fields can only be
 * set inside this package. The rest have public setters.
 */
public class TrackInfo implements Serializable {
    private String songId;         // 歌曲ID
    private String songName;       // 歌曲名称
    private String songMid;
    private String singerName;     // 歌手名称
    private String singerId;       // 歌手ID
    private String albumName;      // 专辑名称
    private String albumId;        // 专辑ID
    private String albumPicUrl;    // 专辑封面URL
    private String playUrl;
    /**
     * Kept as text exactly as received, so parse it before doing any arithmetic.
     */
    private String duration;
    /**
     * Both flags default to false, so a track that was never set reads as unavailable and
     * unlocked.
     */
    private boolean available;
    private boolean locked;
    /**
     * Stays null until setLyric is called.
     */
    private String lyric;

    public String getPlayUrl() {
        return playUrl;
    }

    void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDuration() {
        return duration;
    }

    void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAlbumName() {
        return albumName;
    }

    void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSongId() {
        return songId;
    }

    void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getAlbumId() {
        return albumId;
    }

    void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public String getAlbumPicUrl() {
        return albumPicUrl;
    }

    public void setAlbumPicUrl(String albumPicUrl) {
        this.albumPicUrl = albumPicUrl;
    }

    public String getSongMid() {
        return songMid;
    }

    public void setSongMid(String songMid) {
        this.songMid = songMid;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
}
