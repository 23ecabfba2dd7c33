/*
 * Holds one page of subscribing users with paging values (offset, limit, total) and an item count,
 * all set and returned unchanged.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class Subscribers implements Serializable {
    private int mOffset;
    private int mLimit;
    private int mTotal;
    /**
     * mItemsCount is independent of mItems; nothing here ties it to mItems.length.
     */
    private int mItemsCount;
    /**
     * getItems returns this same array reference, so edits to it change this object's state.
     */
    private User[] mItems;

    public User[] getItems() {
        return mItems;
    }

    public void setItems(User[] items) {
        mItems = items;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    public void setItemsCount(int itemsCount) {
        mItemsCount = itemsCount;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    @Override
    public String toString() {
        return "Subscribers{" +
                "mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mTotal=" + mTotal +
                ", mItemsCount=" + mItemsCount +
                ", mItems=" + Arrays.toString(mItems) +
                '}';
    }
}
