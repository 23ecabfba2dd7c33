/*
 * Same paging shape as ArtistCollectionDataSet but over plain Artist items: offset, limit, total,
 * the item array and a separate count, each stored as its setter gives it.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class ArtistDataSet implements Serializable
{
    private int mOffset;
    private int mLimit;
    private int mTotal;
    private Artist[] mItems;
    /**
     * Unlike the other fields this one has package access, so classes in this package can write it
     * directly without calling setItemsCount.
     */
    int mItemsCount;

    public int getOffset()
    {
        return mOffset;
    }

    public void setOffset(int offset)
    {
        mOffset = offset;
    }

    public int getLimit()
    {
        return mLimit;
    }

    public void setLimit(int limit)
    {
        mLimit = limit;
    }

    public int getTotal()
    {
        return mTotal;
    }

    public void setTotal(int total)
    {
        mTotal = total;
    }

    public Artist[] getItems()
    {
        return mItems;
    }

    public void setItems(Artist[] items)
    {
        mItems = items;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    public void setItemsCount(int itemsCount) {
        mItemsCount = itemsCount;
    }

    /**
     * Arrays.toString renders a null array as "null", so printing a page whose items were never
     * set does not throw.
     */
    @Override
    public String toString() {
        return "ArtistDataSet{" +
                "mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mTotal=" + mTotal +
                ", mItems=" + Arrays.toString(mItems) +
                ", mItemsCount=" + mItemsCount +
                '}';
    }
}
