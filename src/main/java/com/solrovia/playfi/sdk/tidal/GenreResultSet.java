/*
 * Serializable page of results that callers fill through the setters and read back through the
 * getters, with toString printing the genres as well as the paging numbers.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One page of genres, moods or featured categories, with the paging numbers that came with it.
 */
public class GenreResultSet implements Serializable {
    private int mLimit;
    private int mOffset;
    private int mTotalNumberOfItems;
    /**
     * May be null, since nothing here sets it by default.
     */
    private Genre[] mGenres;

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
     * Returns the stored array itself, so changes to it also change this page.
     */
    public Genre[] getGenres() {
        return mGenres;
    }

    public void setGenres(Genre[] genres) {
        this.mGenres = genres;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" rather than failing when no genres were set.
        return "GenreResultSet{mLimit=" + mLimit + ", mOffset=" + mOffset + ", mTotalNumberOfItems=" + mTotalNumberOfItems
                + ", mGenres=" + Arrays.toString(mGenres) + '}';
    }
}
