/*
 * Bundles the result sets of one search, which are up to three album sets, artists, tracks and
 * playlists. They are filled in through setters and counted by getTotalCount. Only the tracks have
 * a public getter; the other sets are package-visible fields.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;

import java.io.Serializable;

/**
 * Serializable so the whole bundle can be stored or passed as a serialized value; serialization
 * only succeeds if every non-null field's type is serializable as well.
 */
public class SearchResults implements Serializable {
    /**
     * First of three album sets; getTotalCount counts all three the same way.
     */
    AlbumResultSet albums;
    AlbumResultSet secondAlbums;
    AlbumResultSet thirdAlbums;
    ArtistResultSet artists;
    TrackResultSet tracks;
    PlaylistResultSet playlists;

    public SearchResults() {
    }

    public void setArtists(ArtistResultSet artists) {
        this.artists = artists;
    }

    public void setAlbums(AlbumResultSet albums) {
        this.albums = albums;
    }

    public void setSecondAlbums(AlbumResultSet secondAlbums) {
        this.secondAlbums = secondAlbums;
    }

    public void setThirdAlbums(AlbumResultSet thirdAlbums) {
        this.thirdAlbums = thirdAlbums;
    }

    public void setTracks(TrackResultSet tracks) {
        this.tracks = tracks;
    }

    public void setPlaylists(PlaylistResultSet playlists) {
        this.playlists = playlists;
    }

    public TrackResultSet getTracks() {
        return tracks;
    }

    /**
     * Sums the array lengths of every set, treating a null set or a null array as zero. For
     * example, 3 albums, no second or third album set, 2 artists and 5 tracks give 10. It is
     * package-private, so only classes in this package can call it.
     */
    int getTotalCount() {
        int totalCount = 0;

        // Add the number of albums
        if (albums != null) {
            Album[] albumArray = albums.getAlbums();
            totalCount += albumArray != null ? albumArray.length : 0;
        }

        if (secondAlbums != null) {
            Album[] albumArray = secondAlbums.getAlbums();
            totalCount += albumArray != null ? albumArray.length : 0;
        }

        if (thirdAlbums != null) {
            Album[] albumArray = thirdAlbums.getAlbums();
            totalCount += albumArray != null ? albumArray.length : 0;
        }

        // Add the number of artists
        if (artists != null) {
            Artist[] artistArray = artists.getArtists();
            totalCount += artistArray != null ? artistArray.length : 0;
        }

        // Add the number of tracks
        if (tracks != null) {
            Track[] trackArray = tracks.getTracks();
            totalCount += trackArray != null ? trackArray.length : 0;
        }

        // Add the number of playlists
        if (playlists != null) {
            Playlist[] playlistArray = playlists.getPlaylists();
            totalCount += playlistArray != null ? playlistArray.length : 0;
        }

        return totalCount;
    }
}
