/*
 * Serializable page of albums: limit, offset and total-item count describe the page, and an Album
 * array holds its contents. Values are stored as given, with no check that the array length
 * matches the limit or that the offset stays below the total.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

public class AlbumResultSet implements Serializable {

    private int mLimit;
    private int mOffset;
    private int mTotalNumberOfItems;
    private Album[] mAlbums;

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
     * Returns the stored array reference directly, with no copy.
     */
    public Album[] getAlbums() {
        return mAlbums;
    }

    /**
     * Stores the caller's array without copying; later edits to its elements show through this
     * object.
     */
    public void setAlbums(Album[] albums) {
        this.mAlbums = albums;
    }

    /**
     * Prints the three paging numbers, then each album through Album.toString via Arrays.toString;
     * a null array prints as null.
     */
    @Override
    public String toString() {
        return "AlbumResultSet{" +
                "mLimit=" + mLimit +
                ", mOffset=" + mOffset +
                ", mTotalNumberOfItems=" + mTotalNumberOfItems +
                ", mAlbums=" + Arrays.toString(mAlbums) +
                '}';
    }


}
