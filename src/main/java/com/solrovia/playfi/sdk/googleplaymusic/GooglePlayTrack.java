package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * A Track of Google Play Music
 */
public class GooglePlayTrack implements Thumbnailed, Serializable {

    /**
     * Serial version UID for GooglePlayTrack
     */
    private static final long serialVersionUID = 1L;

    /**
     * Google Play Music Api Track Id
     */
    private String mTrackID;

    /**
     * Google Play Music Api Playlist Entry
     */
    private String mPlaylistEntry;

    /**
     * Name of the Track
     */
    private String mTrackName;

    /**
     * Name of the Album
     */
    private String mAlbumName;

    /**
     * Name of the artist of this Track
     */
    private String mArtistName;

    /**
     * URL of the Album Art of this Track
     */
    private String mAlbumArtUrl;

    /**
     * URL of the audio
     */
    private String mAudioUrl;

    /**
     * Genre of this track
     */
    private String mGenreName;

    /**
     * Id of the album this track belongs to
     */
    private String mAlbumId;

    /**
     * ID of the artist of this track
     */
    private String mArtistId;

    /**
     * Return the id of the track
     *
     * @return Unique ID for the track
     */
    public String getTrackID() {
        return mTrackID;
    }

    /**
     * Setter for Track Id
     *
     * @param mTrackID The id of the track
     */
    public void setTrackID(String mTrackID) {
        // This id is what getAssociatedTrackUrl and addTrackToPlaylist take.
        this.mTrackID = mTrackID;
    }

    /**
     * Return Name of the track
     *
     * @return Name of the track
     */
    public String getTrackName() {
        return mTrackName;
    }

    /**
     * Setter for the name of the track
     *
     * @param mTrackName The name of the track
     */
    public void setTrackName(String mTrackName) {
        this.mTrackName = mTrackName;
    }

    /**
     * Getter for the album id this track belongs to
     *
     * @return ID of the album this track belongs to
     */
    public String getAlbumId() {
        return mAlbumId;
    }

    /**
     * Setter for the album id this track belongs to
     *
     * @param mAlbumId ID of the album this track belongs to
     */
    public void setAlbumId(String mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    /**
     * Getter for the name of the album this track belongs to
     *
     * @return Name of the album this track belongs to
     */
    public String getAlbumNameForCurrentTrack() {
        return mAlbumName;
    }

    /**
     * Setter for the album name of this track
     *
     * @param mAlbumName Album name of this track
     */
    public void setAlbumNameForCurrentTrack(String mAlbumName) {
        // This pairs with getAlbumNameForCurrentTrack; both use the one album name field.
        this.mAlbumName = mAlbumName;
    }

    /**
     * Getter for the name of the track artist
     *
     * @return Name of the artist of the track
     */
    public String getArtistNameForCurrentTrack() {
        return mArtistName;
    }

    /**
     * Getter for the artist id of the track.
     *
     * @return Unique ID of the artist of this track
     */
    public String getArtistId() {
        return mArtistId;
    }

    /**
     * Setter for the artist id of the track
     *
     * @param mArtistId the Unique artist id of this track
     */
    public void setArtistId(String mArtistId) {
        this.mArtistId = mArtistId;
    }

    /**
     * Setter for the artist name for this track
     *
     * @param mArtistName The name of the artist of this track
     */
    public void setArtistName(String mArtistName) {
        // This is named without the ForCurrentTrack suffix, yet it writes the field
        // getArtistNameForCurrentTrack reads.
        this.mArtistName = mArtistName;
    }

    /**
     * Getter for the album art url
     *
     * @return the url of the album art of this Track
     */
    public String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    /**
     * Setter for the album art url
     *
     * @param mAlbumArtUrl The url of the album art of this track
     */
    public void setAlbumArtUrl(String mAlbumArtUrl) {
        this.mAlbumArtUrl = mAlbumArtUrl;
    }

    /**
     * Getter for the URL of this track
     *
     * @return the URL of this track
     */
    public String getTrackUrl() {
        // This returns whatever setTrackUrl stored, null if unset. getAssociatedTrackUrl fetches a
        // URL by track id separately and does not fill this field.
        return mAudioUrl;
    }

    /**
     * Setter for the URL of this track
     *
     * @param mAudioUrl the URL of this track
     */
    public void setTrackUrl(String mAudioUrl) {
        this.mAudioUrl = mAudioUrl;
    }

    /**
     * Getter for the Genre of this Track
     *
     * @return The Genre of this track
     */
    public String getGenreName() {
        return mGenreName;
    }

    /**
     * Setter for the genre of this track
     *
     * @param mGenreName The genre of this track
     */
    public void setGenreName(String mGenreName) {
        this.mGenreName = mGenreName;
    }

    /**
     * Return the playlist entry of the playlist
     *
     * @return playlist entry of the track
     */

    protected String getPlaylistEntry() {
        // Protected, so only the package and subclasses can read it. It is a separate field from
        // GooglePlayPlaylistContent's entry id.
        return mPlaylistEntry;
    }

    /**
     * Setter for the playlist entry
     *
     * @param mPlaylistEntry The playlist entry of the track
     */
    protected void setPlaylistEntry(String mPlaylistEntry) {
        this.mPlaylistEntry = mPlaylistEntry;
    }

    @Override
    public String toString() {
        // Returns the track name for list display. It is null until setTrackName is called.
        return mTrackName;
    }

    @Override
    public String getThumbnailUrl() {
        // The thumbnail is the album art URL, so both getters change together.
        return mAlbumArtUrl;
    }
}
