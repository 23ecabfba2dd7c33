/*
 * Holds a query string together with counts of tracks, albums and artists, each set and read
 * through plain accessors. The counts are independent ints with no link to any result arrays. They
 * stay 0 until set, and nothing keeps them in step with loaded data.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class CatalogCount implements Serializable
{
    private String mQuery;
    private int mTracksCount;
    private int mAlbumsCount;
    private int mArtistsCount;

    public String getQuery()
    {
        return mQuery;
    }

    public void setQuery(String query)
    {
        mQuery = query;
    }

    public int getTracksCount()
    {
        return mTracksCount;
    }

    public void setTracksCount(int tracksCount)
    {
        mTracksCount = tracksCount;
    }

    public int getAlbumsCount()
    {
        return mAlbumsCount;
    }

    public void setAlbumsCount(int albumsCount)
    {
        mAlbumsCount = albumsCount;
    }

    public int getArtistsCount()
    {
        return mArtistsCount;
    }

    public void setArtistsCount(int artistsCount)
    {
        mArtistsCount = artistsCount;
    }

    /**
     * Only the query is quoted; the three counts print bare.
     */
    @Override
    public String toString() {
        return "CatalogCount{" +
                "mQuery='" + mQuery + '\'' +
                ", mTracksCount=" + mTracksCount +
                ", mAlbumsCount=" + mAlbumsCount +
                ", mArtistsCount=" + mArtistsCount +
                '}';
    }
}
