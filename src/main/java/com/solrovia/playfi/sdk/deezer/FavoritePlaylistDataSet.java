package com.solrovia.playfi.sdk.deezer;

import java.util.List;

/**
 * Adds three groupings to PlaylistDataSet. Each is null until its setter is called.
 */
public class FavoritePlaylistDataSet extends PlaylistDataSet {

    private Playlist mFavoritePlaylist;
    private List<Playlist> mMyPlaylists;
    private List<Playlist> mFriendsPlaylists;

    /**
     * Retrieves the playlist containing favorites
     */
    public Playlist getFavoritePlaylist() {
        return mFavoritePlaylist;
    }

    /**
     * Sets the playlist containing favorites
     */
    public void setFavoritePlaylist(Playlist favoritePlaylist) {
        mFavoritePlaylist = favoritePlaylist;
    }

    /**
     * Retrieves the playlists created by the user
     */
    public List<Playlist> getMyPlaylists() {
        return mMyPlaylists;
    }

    /**
     * Sets the playlists created by the user
     */
    public void setMyPlaylists(List<Playlist> myPlaylists) {
        mMyPlaylists = myPlaylists;
    }

    /**
     * Retrieves the playlists created by friends
     */
    public List<Playlist> getFriendsPlaylists() {
        return mFriendsPlaylists;
    }

    /**
     * Sets the playlists created by friends
     */
    public void setFriendsPlaylists(List<Playlist> friendsPlaylists) {
        mFriendsPlaylists = friendsPlaylists;
    }

    @Override
    public String toString() {
        // Ends with super.toString(), so base-class fields print after these.
        return "FavoritePlaylistDataSet{" +
                "mFavoritePlaylist=" + mFavoritePlaylist +
                ", mMyPlaylists=" + mMyPlaylists +
                ", mFriendsPlaylists=" + mFriendsPlaylists +
                "} " + super.toString();
    }
}
