package com.solrovia.playfi.sdk.pandora;

import java.util.Arrays;

/**
 * Represents a station track in Pandora.
 */

public class PandoraTrack {

    /**
     * Package-private, so tracks are created only inside this package.
     */
    PandoraTrack() {}

    /**
     * The name of the song
     */
    private String title = "";

    /**
     * the artist name
     */
    private String artist = "";

    /**
     * The album name
     */
    private String album = "";

    /**
     * url link to the art image
     */
    private String artUrl = "";

    /**
     * the reference token of the track for current session
     */
    private String trackToken = "";

    /**
     * the reference token of the station
     */
    private String stationToken = "";

    /**
     * the reference token of the song
     */
    private String songToken = "";

    /**
     * The rating state of the station attached to the track.
     */
    private Rating rating;

    /**
     * True if track is explicit
     */
    private boolean isExplicit;

    /**
     * true if track is playable
     */
    private boolean isPlayable;

    /**
     * The String fields above start as empty strings rather than null, while genres and the
     * station rating start as null.
     */
    private String[] genres;

    /**
     * sets the track title
     * @param trackTitle to set
     */
    void setTitle(String trackTitle) {
        this.title = trackTitle;
    }

    /**
     * @return the name of the song
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the name of the artist
     */
    public String getArtist() {
        return artist;
    }

    /**
     * Sets the artist name of the track
     * @param artist name
     */
    void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * @return The name of the album
     */
    public String getAlbum() {
        return album;
    }

    /**
     * Sets the album name
     * @param album track belongs to
     */
    void setAlbum(String album) {
        this.album = album;
    }

    /**
     * @return the artUrl
     */
    public String getArtUrl() {
        return artUrl;
    }

    /**
     * @param artUrl the artUrl to set
     */
    void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    /**
     * @return the trackToken
     */
    public String getTrackToken() {
        return trackToken;
    }

    /**
     * @param trackToken the trackToken to set
     */
    void setTrackToken(String trackToken) {
        this.trackToken = trackToken;
    }

    /**
     * @return the stationToken
     */
    public String getStationToken() {
        return stationToken;
    }

    /**
     * @param stationToken the stationToken to set
     */
    void setStationToken(String stationToken) {
        this.stationToken = stationToken;
    }

    /**
     * @return the songToken
     */
    public String getSongToken() {
        return songToken;
    }

    /**
     * sets the song reference token
     * @param songToken
     */
    void setSongToken(String songToken) {
        this.songToken = songToken;
    }

    /**
     * Sets the rating for the station the track is played from.
     * @param rating rating for the station
     */
    void setRating(Rating rating) {
        this.rating = rating;
    }

    /**
     * @return the station rating.
     */
    public Rating getRating() {
        return rating;
    }

    /**
     * @return true if is track is explicit
     */
    public boolean isExplicit() {
        return isExplicit;
    }

    /**
     * sets the explicit flag on the track
     * @param explicit true if explicit
     */
    void setExplicit(boolean explicit) {
        isExplicit = explicit;
    }

    /**
     * @return  Returns true if the track is playable, false otherwise.
     */
    public boolean isPlayable() {
        return isPlayable;
    }

    /**
     * Sets if the track is now playable
     */
    void setPlayable() {
        // This is one-way: nothing in this class marks a track unplayable again.
        isPlayable = true;
    }

    /**
     * @return the track genres
     */
    public String[] getGenres() {
        return genres;
    }

    /**
     * @param genres the genres to set
     */
    void setGenres(String[] genres) {
        this.genres = genres;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Anything that is not a PandoraTrack, including null, is unequal.
        if (o instanceof PandoraTrack) {
            PandoraTrack other = (PandoraTrack) o;
            // When both tracks are playable, they are equal if their genre arrays match element by
            // element (two null arrays also match) and they are the same track (its token).
            if(isPlayable() && other.isPlayable()) {
                result = Arrays.equals(getGenres(), other.getGenres()) && getTrackToken().equals(other.getTrackToken());
            } else if(getSongToken() != null) {
                result = getSongToken().equals(other.getSongToken());
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // equals() compares different fields depending on whether both tracks are playable,
        // so no single field is shared by all equal tracks; a constant keeps the two consistent.
        return 0;
    }
}
