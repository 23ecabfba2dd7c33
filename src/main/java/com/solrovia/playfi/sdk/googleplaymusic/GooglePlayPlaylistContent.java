package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * Content of a playlist in Google Play Music
 */
public class GooglePlayPlaylistContent implements Serializable {

    /**
     * Serial version UID for GooglePlayPlaylistContent
     */
    private static final long serialVersionUID = 8073832002541092997L;

    /**
     * Google Play Music Api playlist entry id
     */
    private String mPlaylistEntryId;

    /**
     * Name of the Track
     */
    private String mTrackTitle;

    /**
     * Id of the track
     */
    private String mTrackId;

    /**
     * Number of tracks in the playlist
     */
    private int mTrackCount;

    /**
     * Return the playlist entry id of the playlist
     *
     * @return playlist entry id of the track
     */

    public String getPlaylistEntryId() {
        // removeTrackFromPlaylist takes this entry id, not getTrackId(). Using the track id there
        // targets the wrong key.
        return mPlaylistEntryId;
    }

    /**
     * Return the id of the track
     *
     * @return Id of the track
     */
    public String getTrackId() {
        return mTrackId;
    }

    /**
     * Return Name of the track
     *
     * @return Name of the track
     */
    public String getTrackTitle() {
        return mTrackTitle;
    }

    /**
     * Getter for the number of tracks in the playlist
     *
     * @return the number of tracks in the playlist
     */
    public int getTrackCount() {
        // Each entry carries its own copy of this count. It is 0 until setTrackCount is called.
        return mTrackCount;
    }


    /**
     * Setter for playlist entry id
     *
     * @param mPlaylistEntryId The playlist entry id of the track
     */
    public void setPlaylistEntryId(String mPlaylistEntryId) {
        this.mPlaylistEntryId = mPlaylistEntryId;
    }

    /**
     * Setter for Track Id
     *
     * @param mTrackID The id of the track
     */
    public void setTrackId(String mTrackID) {
        // The track id is stored separately from the entry id, and neither setter touches the
        // other.
        this.mTrackId = mTrackID;
    }

    /**
     * Setter for the name of the track
     *
     * @param mTrackName The name of the track
     */
    public void setTrackTitle(String mTrackName) {
        this.mTrackTitle = mTrackName;
    }

    /**
     * Setter for the number of tracks in the playlist
     *
     * @param mTrackCount The number of tracks in the playlist
     */
    public void setTrackCount(int mTrackCount) {
        // The count is stored as given, with no check against the number of entries actually
        // returned.
        this.mTrackCount = mTrackCount;
    }

}
