package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE Search installation.
 *
 * Set of Records Matching Search Criteria.
 */
public class SearchDataSet implements Serializable {
    /**
     * mCollectionLength is set apart from mMatches and never checked against its length. Arrays
     * and strings start null and the length starts at 0.
     */
    public SearchDataSet(){}

    /** HTTP Related Fields */
    private int                 mCollectionLength;          // Spec: Number of records in the response.
    private String              mCriterion;                 // Spec: Search query string.
    private Search[]            mMatches;                   // Spec: Array of search match data structures.
    private DidYouMeans[]       mDidYouMeans;               // Spec: Array of similarities matching the user’s query.
    private String              mETag;                      // Spec: ETag value of the JUKE resource.

    public int getCollectionLength() {
        return mCollectionLength;
    }
    public void setCollectionLength(int collectionLength) {
        mCollectionLength = collectionLength;
    }

    /**
     * Holds the query string as the setter received it, with no trimming or case change.
     */
    public String getCriterion() {
        return mCriterion;
    }
    public void setCriterion(String criterion) {
        mCriterion = criterion;
    }

    public Search[] getMatches() {
        return mMatches;
    }
    public void setMatches(Search[] matches) {
        mMatches = matches;
    }

    public DidYouMeans[] getDidYouMeans() {
        return mDidYouMeans;
    }
    public void setDidYouMeans(DidYouMeans[] didYouMeans) {
        mDidYouMeans = didYouMeans;
    }

    public String getETag() {
        return mETag;
    }
    public void setETag(String ETag) {
        mETag = ETag;
    }

    /**
     * Arrays.toString prints null for unset arrays and calls each element's toString.
     */
    @Override
    public String toString() {
        return "SearchDataSet{" +
                "mDidYouMeans=" + Arrays.toString(mDidYouMeans) +
                ", mCollectionLength=" + mCollectionLength +
                ", mMatches=" + Arrays.toString(mMatches) +
                ", mCriterion='" + mCriterion + '\'' +
                ", mETag=" + mETag +
                '}';
    }
}
