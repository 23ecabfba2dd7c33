/*
 * Serializable holder for an artist's name, id and art URL, filled through setters, whose art URL
 * also serves as the thumbnail that Thumbnailed asks for.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * An Artist in Google Play Music. Its art is the art of the artist's first album.
 */
public class GooglePlayArtist implements Thumbnailed, Serializable {

    private static final long serialVersionUID = 1L;

    private String mArtistName;

    private String mArtistId;

    private String mAlbumArtUrl;

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String mArtistName) {
        this.mArtistName = mArtistName;
    }

    public String getArtistId() {
        return mArtistId;
    }

    public void setArtistId(String mArtistId) {
        this.mArtistId = mArtistId;
    }

    public String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    public void setAlbumArtUrl(String mAlbumArtUrl) {
        this.mAlbumArtUrl = mAlbumArtUrl;
    }

    @Override
    public String getThumbnailUrl() {
        // Reads the same field as getAlbumArtUrl, so setting the album art also sets the
        // thumbnail, and it is null until setAlbumArtUrl is called.
        return mAlbumArtUrl;
    }
}
