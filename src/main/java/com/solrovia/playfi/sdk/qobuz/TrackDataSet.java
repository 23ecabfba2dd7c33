/*
 * Holds one page of tracks from a paged listing: the page's offset, limit and reported total, plus
 * the track array and a separately stored item count. All values come from setters, and nothing
 * here computes one value from another.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class TrackDataSet implements Serializable{
    private int mOffset;
    private int mLimit;
    private int mTotal;
    /**
     * Set independently of mItems, so it may differ from mItems.length; iterate over the array's
     * length to stay within bounds.
     */
    private int mItemsCount;
    private Track[] mItems;

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    public void setItemsCount(int itemsCount) {
        mItemsCount = itemsCount;
    }

    public Track[] getItems() {
        return mItems;
    }

    public void setItems(Track[] items) {
        mItems = items;
    }

    @Override
    public String toString() {
        // Arrays.toString calls each Track's toString in turn, so a full page prints every track
        // with its nested album and performer.
        return "TrackDataSet{" +
                "mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mTotal=" + mTotal +
                ", mItemsCount=" + mItemsCount +
                ", mItems=" + Arrays.toString(mItems) +
                '}';
    }
}
