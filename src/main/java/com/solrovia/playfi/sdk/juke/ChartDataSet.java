/*
 * Groups an array of Chart objects with a collection length, links and an ETag. The collection
 * length is set separately and is never derived from or checked against mCharts.length. toString
 * nests each Chart's own string.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class ChartDataSet implements Serializable {
    private Chart[] mCharts;
    /**
     * Reads 0 if it was never set, which looks the same as an empty collection.
     */
    private int mCollectionLength;
    private Link[] mLinks;
    private String mETag;

    public int getCollectionLength() {
        return mCollectionLength;
    }

    public void setCollectionLength(int mCollectionLength) {
        this.mCollectionLength = mCollectionLength;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    public Chart[] getCharts() {
        return mCharts;
    }

    public void setCharts(Chart[] mCharts) {
        this.mCharts = mCharts;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }

    @Override
    public String toString() {
        return "ChartDataSet{" +
                "mCharts=" + Arrays.toString(mCharts) +
                ", mCollectionLength=" + mCollectionLength +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mETag=" + mETag +
                '}';
    }
}
