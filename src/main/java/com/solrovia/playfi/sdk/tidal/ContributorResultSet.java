/*
 * Serializable page of contributors: limit, offset and total-item count describe the page, and a
 * Contributor array holds its contents. Values are stored as given with no consistency checks.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

public class ContributorResultSet implements Serializable {
    private int mLimit;
    private int mOffset;
    private int mTotalNumberOfItems;
    /**
     * The name is singular, but the field holds the whole contributor array behind getContributors
     * and setContributors.
     */
    private Contributor[] mContributor;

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
     * Returns the stored array itself, without a copy.
     */
    public Contributor[] getContributors() {
        return mContributor;
    }

    /**
     * Keeps the caller's array reference as given; null is accepted.
     */
    public void setContributors(Contributor[] contributor) {
        this.mContributor = contributor;
    }

    /**
     * Prints the paging numbers and then each contributor through Arrays.toString; a null array
     * prints as null.
     */
    @Override
    public String toString() {
        return "ContributorResultSet{" +
                "mLimit=" + mLimit +
                ", mOffset=" + mOffset +
                ", mTotalNumberOfItems=" + mTotalNumberOfItems +
                ", mContributor=" + Arrays.toString(mContributor) +
                '}';
    }
}
