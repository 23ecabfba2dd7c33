/*
 * Pairs a User with a PlaylistDataSet of that user's playlists. Both fields are plain references
 * set by their setters and may be null until set.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class UserPlaylists implements Serializable {
    private User mUser;
    private PlaylistDataSet mPlaylistDataSet;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public PlaylistDataSet getPlaylistDataSet() {
        return mPlaylistDataSet;
    }

    public void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
        mPlaylistDataSet = playlistDataSet;
    }

    @Override
    public String toString() {
        return "UserPlaylists{" +
                "mUser=" + mUser +
                ", mPlaylistDataSet=" + mPlaylistDataSet +
                '}';
    }
}
