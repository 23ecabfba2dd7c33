package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * A Genre in Google Play Music
 */
public class GooglePlayGenre implements Thumbnailed, Serializable {

    /**
     * Serial version UID for GooglePlayGenre
     */
    private static final long serialVersionUID = 6586884259691461520L;

    /**
     * Genre Name (Eg. Rock)
     */
    private String mGenreName;

    /**
     * URL of the album art for this genre
     */
    private String mAlbumArtUrl;

    /**
     * Number of albums in this genre
     */
    private int mNoOfAlbums;

    /**
     * Getter for genre name
     *
     * @return The name of the genre
     */
    public String getGenreName() {
        return mGenreName;
    }

    /**
     * Setter for the genre name
     *
     * @param mGenreName The name of the genre
     */
    public void setGenreName(String mGenreName) {
        this.mGenreName = mGenreName;
    }

    /**
     * Getter for the album art for this genre
     *
     * @return the url of the album art of this genre
     */
    public String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    /**
     * Setter for the album art url for this genre
     *
     * @param mAlbumArtUrl The album art for this genre
     */
    public void setAlbumArtUrl(String mAlbumArtUrl) {
        this.mAlbumArtUrl = mAlbumArtUrl;
    }

    /**
     * The thumbnail is the genre's album art URL, so there is no separate image field to keep in
     * step.
     */
    @Override
    public String getThumbnailUrl() {
        return mAlbumArtUrl;
    }

    /**
     * Getter for the number of albums in this genre
     *
     * @return the number of albums
     */
    public int getNoOfAlbums() {
        // This is 0 until setNoOfAlbums is called.
        return mNoOfAlbums;
    }

    /**
     * Setter for the number of albums in this genre
     *
     * @param mNoOfAlbums number of albums in this genre
     */
    public void setNoOfAlbums(int mNoOfAlbums) {
        // The value is stored as given. Negative counts are not rejected.
        this.mNoOfAlbums = mNoOfAlbums;
    }
}
