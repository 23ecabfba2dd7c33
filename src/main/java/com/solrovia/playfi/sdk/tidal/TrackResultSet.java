/*
 * One page of tracks from a paged listing: limit, offset, total item count, an ETag string and the
 * track array. Values are stored as given; nothing checks that the array length matches the limit
 * or that the offset plus the length stays within the total.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

public class TrackResultSet implements Serializable {
    private int mLimit;
    private int mOffset;
    private int mTotalNumberOfItems;
    private String mETag;

    private Track[] mTrack;

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public int getTotalNumberOfItems() {
        return mTotalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.mTotalNumberOfItems = totalNumberOfItems;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Track[] getTracks() {
        return mTrack;
    }

    public void setTracks(Track[] tracks) {
        this.mTrack = tracks;
    }

    public String getETag() {
        return mETag;
    }

    public void setEtag(String eTag) {
        this.mETag = eTag;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each track through Track.toString, or prints "null" when no array
        // was set.
        return "TrackResultSet{" +
                "mLimit=" + mLimit +
                ", mOffset=" + mOffset +
                ", mTotalNumberOfItems=" + mTotalNumberOfItems +
                ", mETag='" + mETag + '\'' +
                ", mTrack=" + Arrays.toString(mTrack) +
                '}';
    }
}
