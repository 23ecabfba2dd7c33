/*
 * One page of Comment results: offset, limit and total, alongside the Comment array, each stored
 * as its setter received it. Unlike the artist data sets it has no separate item count, so the
 * page size comes from getItems().length after a null check.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class CommentDataSet implements Serializable
{
    private int mOffset;
    private int mLimit;
    private int mTotal;
    private Comment[] mItems;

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

    public Comment[] getItems()
    {
        return mItems;
    }

    public void setItems(Comment[] items)
    {
        mItems = items;
    }

    @Override
    public String toString() {
        return "CommentDataSet{" +
                "mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mTotal=" + mTotal +
                ", mItems=" + Arrays.toString(mItems) +
                '}';
    }
}
