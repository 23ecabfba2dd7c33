/*
 * Serializable song record, filled by the parser through package-private setters and read through
 * public getters. Song name and content id start as empty strings and the others as null, and the
 * parser's setters can replace any of them with null.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.text.TextUtils;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class Song implements Serializable {

    private String songName = "";
    private String artistName = null;
    private String albumName = null;
    private String contentId = "";
    private String index = null;

    public String getSongName() {
        return songName;
    }

    void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtistName() {
        return artistName;
    }

    void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getContentId() {
        return contentId;
    }

    void setContentId(String contentId) {
        this.contentId = contentId;
    }

    void setIndex(String index) {
        this.index = index;
    }

    /**
     * Two songs are equal only when the argument's content id is non-empty and equals this song's;
     * name, artist, album and index play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Song) {
            Song song = (Song)obj;
            if (!TextUtils.isEmpty(song.getContentId()) && song.getContentId().equals(this.getContentId()))
                return true;
        }
        return false;
    }
}
