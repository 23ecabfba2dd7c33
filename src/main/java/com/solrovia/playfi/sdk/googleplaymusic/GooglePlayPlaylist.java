package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * A Playlist of Google Play Music
 */
public class GooglePlayPlaylist implements Thumbnailed, Serializable {

    /**
     * Serial version UID for GooglePlayPlaylist
     */
    private static final long serialVersionUID = -3735934723505670051L;

    /**
     * Playlist Id of Google Play Music API
     */
    private String mPlaylistId;

    /**
     * Name of the playlist (eg. My Playlist)
     */
    private String mPlaylistName;

    /**
     * Name of the playlist owner
     */
    private String mOwnerName;

    /**
     * Access Level of the playlist
     */
    private Boolean mControlledAccess;

    /**
     * URL of the playlist art
     */
    private String mAlbumArtUrl;

    /**
     * Getter for the Playlist Id
     *
     * @return return the Playlist Id
     */
    public String getPlaylistId() {
        return mPlaylistId;
    }

    /**
     * Return Name of the playlist
     *
     * @return Name of the playlist
     */
    public String getPlaylistName() {
        return mPlaylistName;
    }

    /**
     * Return the owner name
     *
     * @return Owner name
     */
    public String getOwnerName() {
        return mOwnerName;
    }

    /**
     * Return Access Level of the playlist
     *
     * @return Access Level of the playlist
     */
    public Boolean getAccessControlStatus() {
        // This is a boxed Boolean and is null until set. Unboxing it into a boolean then throws
        // NullPointerException.
        return mControlledAccess;
    }

    /**
     * Setter for Playlist Id
     *
     * @param mPlaylistId The Id of the playlist
     */
    public void setPlaylistId(String mPlaylistId) {
        // This id is the value getPlaylistContents, addTrackToPlaylist and removePlaylist expect.
        this.mPlaylistId = mPlaylistId;
    }

    /**
     * Setter for the name of the playlist
     *
     * @param mPlaylistName The name of the playlist
     */
    public void setPlaylistName(String mPlaylistName) {
        this.mPlaylistName = mPlaylistName;
    }

    /**
     * Setter for Owner Name
     *
     * @param mOwnerName The name of the owner account
     */
    public void setOwnerName(String mOwnerName) {
        this.mOwnerName = mOwnerName;
    }

    /**
     * Setter for access level of the playlist
     *
     * @param mControlledAccess The level of access of the playlist
     */
    public void setAccessControlStatus(Boolean mControlledAccess) {
        this.mControlledAccess = mControlledAccess;
    }

    /**
     * Getter for playlist art
     *
     * @return the url of the album art of this playlist
     */
    public String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    /**
     * Setter for the playlist art url
     *
     * @param mAlbumArtUrl The url of the album art of this playlist
     */
    public void setAlbumArtUrl(String mAlbumArtUrl) {
        this.mAlbumArtUrl = mAlbumArtUrl;
    }

    @Override
    public String toString() {
        // Returns the playlist name, so lists that render items with toString show the name. Until
        // setPlaylistName is called this is null.
        return mPlaylistName;
    }

    @Override
    public String getThumbnailUrl() {
        // The thumbnail is the same field as getAlbumArtUrl, so setting either URL affects both.
        return mAlbumArtUrl;
    }
}
