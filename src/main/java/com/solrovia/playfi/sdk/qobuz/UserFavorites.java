/*
 * Groups a user's favorites by kind: an album, artist, article and track data set, plus the User
 * they belong to. Each part is set on its own and may be null when that kind was not filled in.
 * getTracks() returns a TrackDataSet page, which gives access to its Track items.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class UserFavorites implements Serializable{
    /**
     * Any of the four data sets may remain null, for example when only one kind of favorite is
     * loaded, so check each one before use.
     */
    private AlbumDataSet mAlbums;
    private ArtistDataSet mArtists;
    private ArticleDataSet mArticles;
    private TrackDataSet mTracks;
    private User mUser;

    public AlbumDataSet getAlbums() {
        return mAlbums;
    }

    public void setAlbums(AlbumDataSet albums) {
        mAlbums = albums;
    }

    public ArtistDataSet getArtists() {
        return mArtists;
    }

    public void setArtists(ArtistDataSet artists) {
        mArtists = artists;
    }

    public ArticleDataSet getArticles() {
        return mArticles;
    }

    public void setArticles(ArticleDataSet articles) {
        mArticles = articles;
    }

    public TrackDataSet getTracks() {
        return mTracks;
    }

    public void setTracks(TrackDataSet tracks) {
        mTracks = tracks;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    @Override
    public String toString() {
        // Each data set prints through its own toString, and a null one prints as "null".
        return "UserFavorites{" +
                "mAlbums=" + mAlbums +
                ", mArtists=" + mArtists +
                ", mArticles=" + mArticles +
                ", mTracks=" + mTracks +
                ", mUser=" + mUser +
                '}';
    }
}
