/*
 * Wraps one page of ArtistCollection results: offset, limit and total, alongside the item array
 * and a separate item count. Nothing ties mItemsCount to mItems.length or checks offset against
 * total, so each value holds whatever its setter last received.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class ArtistCollectionDataSet implements Serializable
{
    private int mOffset;
    private int mLimit;
    private int mTotal;
    private ArtistCollection[] mItems;
    private int mItemsCount;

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

    public ArtistCollection[] getItems()
    {
        return mItems;
    }

    public void setItems(ArtistCollection[] items)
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
     * Arrays.toString prints "null" for an unset item array instead of throwing. Each element
     * prints through ArtistCollection's toString, which lists only the collection-specific fields.
     */
    @Override
    public String toString() {
        return "ArtistCollectionDataSet{" +
                "mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mTotal=" + mTotal +
                ", mItems=" + Arrays.toString(mItems) +
                ", mItemsCount=" + mItemsCount +
                '}';
    }
}
