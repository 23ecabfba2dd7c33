package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This object represents the response from:
 *  1. getFavoritePlaylists()
 *  2. getUserPlaylists()
 *  3. searchPlaylists()
 *  4. getPlaylistForType()
 */
@SuppressWarnings("WeakerAccess")
public class PlaylistResultSet implements Serializable {
    /**
     * Paging values are stored as set on the result. Nothing here ties mLimit or mOffset to the
     * values passed in the request.
     */
    private int mLimit;
    private int mOffset;
    private int mTotalNumberOfItems;
    /**
     * Null until setPlaylists runs. getPlaylists returns this same array, not a copy.
     */
    private Playlist[] mPlaylist;

    /**
     * Version tag for the whole result, kept apart from each Playlist's own ETag.
     */
    private String mETag;

    /**
     * Returns number of items for which details are present
     *
     */
    public int getLimit() {
        return mLimit;
    }

    /** @exclude */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * Returns offset for pagination
     *
     */
    public int getOffset() {
        return mOffset;
    }

    /** @exclude */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Returns total number of items for this response
     *
     */
    public int getTotalNumberOfItems() {
        return mTotalNumberOfItems;
    }

    /** @exclude */
    public void setTotalNumberOfItems(int totalNumberOfItems) {
        mTotalNumberOfItems = totalNumberOfItems;
    }

    /** Returns the playlist objects for the requested data. */
    public Playlist[] getPlaylists() {
        return mPlaylist;
    }

    /** @exclude */
    public void setPlaylists(Playlist[] playlist) {
        mPlaylist = playlist;
    }

    /** Returns the version tag of the result. */
    public String getETag() {
        return mETag;
    }

    /** @exclude */
    public void setEtag(String etag) {
        mETag = etag;
    }

    /** @exclude */
    @Override
    public String toString() {
        return "PlaylistResultSet{" +
                "mLimit=" + mLimit +
                ", mOffset=" + mOffset +
                ", mTotalNumberOfItems=" + mTotalNumberOfItems +
                ", mPlaylist=" + Arrays.toString(mPlaylist) +
                ", mETag='" + mETag + '\'' +
                '}';
    }
}
