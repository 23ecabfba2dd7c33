/*
 * Carries one page of playlists together with its paging values (offset, limit, total) and an item
 * count, each set and read back unchanged.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class PlaylistDataSet implements Serializable {
    private int mOffset;
    private int mLimit;
    private int mTotal;
    private Playlist[] mItems;
    /**
     * mItemsCount is stored on its own; nothing here derives it from mItems, so it may differ from
     * mItems.length, and SearchDataSet.size counts the array rather than this field.
     */
    private int mItemsCount;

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

    public Playlist[] getItems() {
        return mItems;
    }

    public void setItems(Playlist[] items) {
        mItems = items;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    public void setItemsCount(int itemsCount) {
        mItemsCount = itemsCount;
    }

    @Override
    public String toString() {
        return "PlaylistDataSet{" +
                "mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mTotal=" + mTotal +
                ", mItems=" + Arrays.toString(mItems) +
                ", mItemsCount=" + mItemsCount +
                '}';
    }
}
