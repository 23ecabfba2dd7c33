/*
 * Serializable holder for an artist page's top tracks and albums. Both fields stay null until
 * their setters run, and serializing succeeds only if the data set types serialize too.
 */
package com.solrovia.playfi.deezer.ui.model;

import com.solrovia.playfi.sdk.deezer.AlbumDataSet2;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;

import java.io.Serializable;

/**
 * What an artist's page shows: the artist's top tracks and albums.
 */
public class ArtistContentData implements Serializable {

    private TrackDataSet2 topTracks;
    private AlbumDataSet2 albums;

    public TrackDataSet2 getTopTracks() {
        return topTracks;
    }

    public void setTopTracks(TrackDataSet2 topTracks) {
        this.topTracks = topTracks;
    }

    public AlbumDataSet2 getAlbums() {
        return albums;
    }

    public void setAlbums(AlbumDataSet2 albums) {
        this.albums = albums;
    }
}
