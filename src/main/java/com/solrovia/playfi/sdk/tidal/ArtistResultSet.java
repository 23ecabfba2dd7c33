/*
 * Serializable page of artists: limit, offset and total-item count describe the page, and an
 * Artist array holds its contents. All values are stored and returned as given, and the ints read
 * as 0 until set.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

public class ArtistResultSet implements Serializable {

    private int mLimit;
    private int mOffset;
    private int mTotalNumberOfItems;
    /**
     * The name is singular, but the field holds the whole artist array and backs getArtists and
     * setArtists.
     */
    private Artist[] mArtist;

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
     * Returns the array held in mArtist as stored, without a copy.
     */
    public Artist[] getArtists() {
        return mArtist;
    }

    /**
     * Keeps the caller's array reference; null is accepted.
     */
    public void setArtists(Artist[] artist) {
        this.mArtist = artist;
    }

    /**
     * Lists the paging numbers and then each artist through Arrays.toString, which prints null for
     * an unset array.
     */
    @Override
    public String toString() {
        return "ArtistResultSet{" +
                "mLimit=" + mLimit +
                ", mOffset=" + mOffset +
                ", mTotalNumberOfItems=" + mTotalNumberOfItems +
                ", mArtist=" + Arrays.toString(mArtist) +
                '}';
    }


}
