package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * A Google Play Music Album
 */
public class GooglePlayAlbum implements Thumbnailed, Serializable {

    /**
     * Serial version UID for the class
     */
    private static final long serialVersionUID = -193889981564393074L;

    /**
     * Title of the Album
     */
    private String mAlbumTitle;

    /**
     * The album ID
     */
    private String mAlbumId;

    /**
     * The artist who made this album
     */
    private String mArtistName;

    /**
     * The artist ID of the artist who made this album
     */
    private String mArtistId;

    /**
     * URL for the album art
     */
    private String mAlbumArtUrl;

    /**
     * Number of tracks in the album
     */
    private int mTrackCount;

    /**
     * Getter for Album Title
     *
     * @return The title of the album
     */
    public String getAlbumTitle() {
        return mAlbumTitle;
    }


    /**
     * Setter for Album Title
     *
     * @param mAlbumTitle The title of the album
     */
    public void setAlbumTitle(String mAlbumTitle) {
        // The title is stored as given. Null or empty titles are kept as they are.
        this.mAlbumTitle = mAlbumTitle;
    }

    /**
     * Getter for the album id
     *
     * @return The unique album id
     */
    public String getAlbumId() {
        return mAlbumId;
    }

    /**
     * Setter for the album id
     *
     * @param mAlbumId The unique album Id for the album
     */
    public void setAlbumId(String mAlbumId) {
        // The id is stored as given, and nothing here checks that it is unique.
        this.mAlbumId = mAlbumId;
    }

    /**
     * Getter for the name of the artist of the album
     *
     * @return the name of the artist of the album
     */
    public String getArtistName() {
        return mArtistName;
    }

    /**
     * Setter for the name of the artist of the album
     *
     * @param mArtistName The name of the artist of the album
     */
    public void setArtistName(String mArtistName) {
        this.mArtistName = mArtistName;
    }

    /**
     * Getter for the artist id of the album
     *
     * @return The Unique ID of the artist of the album
     */
    public String getArtistId() {
        return mArtistId;
    }

    /**
     * Setter for the artist id of the album
     *
     * @param mArtistId Unique ID of the artist of the given album
     */
    public void setArtistId(String mArtistId) {
        this.mArtistId = mArtistId;
    }

    /**
     * Getter for the URL representing the Album Art
     * for this album
     *
     * @return URL for the album art
     */
    public String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    /**
     * Setter for the URL representing the Album Art
     * for this album
     *
     * @param mAlbumArtUrl URL for the album art
     */
    public void setAlbumArtUrl(String mAlbumArtUrl) {
        this.mAlbumArtUrl = mAlbumArtUrl;
    }

    /**
     * The thumbnail is the album art URL itself, not a copy, so setAlbumArtUrl changes both
     * getters. Until it is set, both return null.
     */
    @Override
    public String getThumbnailUrl() {
        return mAlbumArtUrl;
    }

    /**
     * Getter method for the number of tracks for this album
     *
     * @return the number of tracks for this album
     */
    public int getTrackCount() {
        // This is 0 until setTrackCount is called, so 0 does not tell an empty album from one
        // whose count was never filled in.
        return mTrackCount;
    }

    /**
     * Setter method for the number of tracks for this album
     *
     * @param mTrackCount the number of tracks for this album
     */
    public void setTrackCount(int mTrackCount) {
        // The value is stored as given. A negative count is not rejected.
        this.mTrackCount = mTrackCount;
    }
}
