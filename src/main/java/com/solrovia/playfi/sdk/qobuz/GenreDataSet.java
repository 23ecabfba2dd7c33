/*
 * Holds an array of Genre together with offset, limit, total and item-count integers. Each value
 * is set on its own, and no method relates the numbers to one another or to the array's length.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class GenreDataSet implements Serializable {
    //GenreDataSet data

    private int mOffset;
    private int mLimit;
    private int mTotal;
    /**
     * May be null; Arrays.toString in toString then prints "null".
     */
    private Genre[] mItems;
    private int mItemsCount;

    public int getOffset() {
        return mOffset;
    }
    public void setOffset(int offset) {
        this.mOffset = offset;
    }
    public int getLimit() {
        return mLimit;
    }
    public void setLimit(int limit) {
        this.mLimit = limit;
    }
    public int getTotal() {
        return mTotal;
    }
    public void setTotal(int total) {
        this.mTotal = total;
    }
    /**
     * Returns the stored array reference, which callers share with this object.
     */
    public Genre[] getItems() {
        return mItems;
    }
    public void setItems(Genre[] items) {
        this.mItems = items;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    /**
     * Stored as given; it is not recomputed when setItems replaces the array.
     */
    public void setItemsCount(int itemsCount) {
        this.mItemsCount = itemsCount;
    }

    @Override
    public String toString() {
        return "GenreDataSet{" +
                "mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mTotal=" + mTotal +
                ", mItems=" + Arrays.toString(mItems) +
                ", mItemsCount=" + mItemsCount +
                '}';
    }
}
