/*
 * Groups autocomplete search results into four arrays: artists, playlists, tracks and albums.
 * Getters return the stored array references and setters keep the caller's arrays, so later
 * changes to an array show through this object.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

public class SearchAutoCompleteResultSet implements Serializable {
    private Artist[] mArtists;
    private Playlist[] mPlaylists;
    private Track[] mTracks;
    private Album[] mAlbums;

    public Artist[] getArtists() {
        return mArtists;
    }

    public void setArtists(Artist[] mArtists) {
        this.mArtists = mArtists;
    }

    public Playlist[] getPlaylists() {
        return mPlaylists;
    }

    public void setPlaylists(Playlist[] mPlaylists) {
        this.mPlaylists = mPlaylists;
    }

    public Track[] getTracks() {
        return mTracks;
    }

    public void setTracks(Track[] mTracks) {
        this.mTracks = mTracks;
    }

    public Album[] getAlbums() {
        return mAlbums;
    }

    public void setAlbums(Album[] mAlbums) {
        this.mAlbums = mAlbums;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array and calls each element's own toString.
        return "SearchAutoCompleteResultSet{" +
                "mArtists=" + Arrays.toString(mArtists) +
                ", mPlaylists=" + Arrays.toString(mPlaylists) +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mAlbums=" + Arrays.toString(mAlbums) +
                '}';
    }
}
