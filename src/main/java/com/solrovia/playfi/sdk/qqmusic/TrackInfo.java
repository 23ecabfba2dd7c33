/*
 * Holds one song's details: ids, names, album, play URL, duration, lyric, and the availability and
 * favourite flags. It implements Track, and its getTitle, getArtist, getAlbum, getImageUrl and
 * getMediaUrl read these fields, while getPreviewUrl and getGenre give null. The getters
 * getTrackId, getTrackName and getArtistName repeat the same values under other names. Setters for
 * the song id, name, singer name, album, URL, duration, singer picture, dirId, myHot and fullInfo
 * are package-private. Singer id, album picture, mid, availability, lock and lyric have public
 * setters.
 */
package com.solrovia.playfi.sdk.qqmusic;

import java.io.Serializable;

public class TrackInfo implements Track, Serializable {
    /**
     * Returned by both getSongId and getTrackId.
     */
    private String songId;         // 歌曲ID
    /**
     * Returned by getSongName, getTrackName and getTitle alike.
     */
    private String songName;       // 歌曲名称
    private String songMid;
    /**
     * Returned by getSingerName, getArtistName and getArtist alike.
     */
    private String singerName;     // 歌手名称
    private String singerId;       // 歌手ID
    /**
     * Returned by both getAlbumName and getAlbum.
     */
    private String albumName;      // 专辑名称
    private String albumId;        // 专辑ID
    /**
     * Also returned by getImageUrl, so the Track image is the album cover.
     */
    private String albumPicUrl;    // 专辑封面URL
    /**
     * Read by both getSongUrl and getMediaUrl, and set only through the package-private
     * setSongUrl.
     */
    private String playUrl;
    /**
     * Kept as a string; getSongPlayTime returns it unparsed, with no unit or format checked here.
     */
    private String duration;
    /**
     * Plain flags that are false until set; nothing in this class ties them to each other or to
     * playUrl.
     */
    private boolean available;
    private boolean locked;
    private String lyric;
    private String singerPic;
    /** Whether the signed-in user has the song among the favourites. */
    private boolean myHot;
    private String dirId;
    /** Set when the song's own details were read (album art, favourite state). */
    private boolean fullInfo;

    public String getSongUrl() {
        return playUrl;
    }

    void setSongUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getSongPlayTime() {
        return duration;
    }

    void setSongPlayTime(String duration) {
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

    public String getAlbumPic() {
        return albumPicUrl;
    }

    public void setAlbumPic(String albumPicUrl) {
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

    public String getSingerPic() {
        return singerPic;
    }

    void setSingerPic(String singerPic) {
        this.singerPic = singerPic;
    }

    public boolean isMyHot() {
        return myHot;
    }

    void setMyHot(boolean myHot) {
        this.myHot = myHot;
    }

    public String getDirId() {
        return dirId;
    }

    void setDirId(String dirId) {
        this.dirId = dirId;
    }

    /**
     * False unless setFullInfo(true) has been called, so a new object counts as holding only
     * partial details.
     */
    public boolean isFullInfo() {
        return fullInfo;
    }

    void setFullInfo(boolean fullInfo) {
        this.fullInfo = fullInfo;
    }

    // The same values under the names of the list rows and the now-playing screen

    public String getTrackId() {
        return songId;
    }

    public String getTrackName() {
        return songName;
    }

    public String getArtistName() {
        return singerName;
    }

    @Override
    public String getTitle() {
        return songName;
    }

    @Override
    public String getArtist() {
        return singerName;
    }

    @Override
    public String getAlbum() {
        return albumName;
    }

    @Override
    public String getImageUrl() {
        return albumPicUrl;
    }

    /** The service has no previews: the whole song plays. */
    @Override
    public String getPreviewUrl() {
        // Any caller reading a preview through Track must handle null for every TrackInfo.
        return null;
    }

    @Override
    public String getMediaUrl() {
        return playUrl;
    }

    /** The service tells no genre of its songs. */
    @Override
    public String getGenre() {
        // Any caller reading a genre through Track gets null for every TrackInfo.
        return null;
    }
}
