/*
 * Carries a page of album reviews with an integer offset as a serializable bean; reviews go in
 * through setAlbums and come out through getAlbumReviews, and both act on the same field.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyAlbumReviewResultSet implements Serializable {

    private static final long serialVersionUID = 2358100778444683813L;

    private RhapsodyAlbumReview[] mAlbumReviews;
    /**
     * Starts at zero, the int default, until setOffset assigns a value.
     */
    private int mOffset;


    public RhapsodyAlbumReview[] getAlbumReviews() {
        return mAlbumReviews;
    }

    public void setAlbums(RhapsodyAlbumReview[] mAlbumReviews) {
        this.mAlbumReviews = mAlbumReviews;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    @Override
    public String toString() {
        return "RhapsodyAlbumResultSet{" +
                "mAlbumReviews=" + Arrays.toString(mAlbumReviews) +
                ", mOffset=" + mOffset +
                '}';
    }
}
