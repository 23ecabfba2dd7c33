package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

public class Track implements Serializable {

    private static final long serialVersionUID = -637365522065924517L;

    private long id;
    private boolean readable = true; // By default it is true
    private String title; // Title of the track
    private String link; // url of the track
    private String preview; // url of the preview of the track
    private long duration; // Duration of the track
    private long rank; // Rank for the track
    private int position; // Position of the track in the album
    private int disk_number; // album disk_number
    private Artist artist; // Artist object of the track
    private Album album; // Album object of the track
    /**
     * Separate from both url and link. It is set only through the protected setPlaybackURL.
     */
    private String playbackURL;
    private String url; // encrypted track url
    /**
     * A nested Track of the same type, so serializing a Track also serializes its alternative
     * chain.
     */
    private Track alternative;

    public long getId() {
        return id;
    }

    public boolean isReadable() {
        return readable;
    }

    public String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public long getDuration() {
        return duration;
    }

    public int getTrackPosition() {
        return position;
    }

    public int getDiskNumber() {
        return disk_number;
    }

    public long getRank() {
        return rank;
    }

    public Artist getArtist() {
        return artist;
    }

    protected void setDeezerArtist(Artist artist) {
        this.artist = artist;
    }

    public Album getAlbum() {
        return album;
    }

    protected void setDeezerAlbum(Album album) {
        this.album = album;
    }

    @Override
    public String toString() {
        // Returns only the title, which is null when unset.
        return title;
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Protected, like getPlaybackURL, so only this package and subclasses can read the encrypted
     * URL.
     */
    protected String getEncryptedTrackURL() {
        return url;
    }

    protected String getPlaybackURL() {
        return playbackURL;
    }

    protected void setPlaybackURL(String playbackURL) {
        this.playbackURL = playbackURL;
    }

    public Track getAlternative() {
        return alternative;
    }

    public void setAlternative(Track alternative) {
        this.alternative = alternative;
    }
}
