/*
 * Collects the results of one search query, split into artist, track, album, playlist and article
 * result sets, any of which may be null. The setters and getters pass the sets through unchanged,
 * and size reports how many result items are held overall by summing item arrays.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class SearchDataSet implements Serializable {
    private String mQuery;
    private ArtistDataSet mArtistDataSet;
    private TrackDataSet mTrackDataSet;
    private AlbumDataSet mAlbumDataSet;
    private PlaylistDataSet mPlaylistDataSet;
    private ArticleDataSet mArticleDataSet;

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public ArtistDataSet getArtistDataSet() {
        return mArtistDataSet;
    }

    public void setArtistDataSet(ArtistDataSet artistDataSet) {
        mArtistDataSet = artistDataSet;
    }

    public TrackDataSet getTrackDataSet() {
        return mTrackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        mTrackDataSet = trackDataSet;
    }

    public AlbumDataSet getAlbumDataSet() {
        return mAlbumDataSet;
    }

    public void setAlbumDataSet(AlbumDataSet albumDataSet) {
        mAlbumDataSet = albumDataSet;
    }

    public PlaylistDataSet getPlaylistDataSet() {
        return mPlaylistDataSet;
    }

    public void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
        mPlaylistDataSet = playlistDataSet;
    }

    public ArticleDataSet getArticleDataSet() {
        return mArticleDataSet;
    }

    public void setArticleDataSet(ArticleDataSet articleDataSet) {
        mArticleDataSet = articleDataSet;
    }

    /**
     * Adds the item array lengths of the album, artist, track and playlist sets; mArticleDataSet
     * is not counted. A null set or a null item array adds 0, and the per-set item-count fields
     * are not used. Example: 3 albums, a null artist set, 5 tracks and a playlist set whose items
     * are null give 3 + 0 + 5 + 0 = 8.
     */
    public int size() {
        int sizeTotal = 0;
        if (mAlbumDataSet != null) {
            Album[] items = mAlbumDataSet.getItems();
            sizeTotal += items != null ? items.length : 0;
        }
        if (mArtistDataSet != null) {
            Artist[] items = mArtistDataSet.getItems();
            sizeTotal += items != null ? items.length : 0;
        }
        if (mTrackDataSet != null) {
            Track[] items = mTrackDataSet.getItems();
            sizeTotal += items != null ? items.length : 0;
        }
        if(mPlaylistDataSet != null) {
            Playlist[] items = mPlaylistDataSet.getItems();
            sizeTotal += items != null ? items.length : 0;
        }
        return sizeTotal;
    }
    @Override
    public String toString() {
        return "SearchDataSet{" +
                "mQuery='" + mQuery + '\'' +
                ", mArtistDataSet=" + mArtistDataSet +
                ", mTrackDataSet=" + mTrackDataSet +
                ", mAlbumDataSet=" + mAlbumDataSet +
                ", mPlaylistDataSet=" + mPlaylistDataSet +
                ", mArticleDataSet=" + mArticleDataSet +
                '}';
    }
}
