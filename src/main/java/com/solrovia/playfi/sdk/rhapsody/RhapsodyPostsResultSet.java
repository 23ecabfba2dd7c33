/*
 * Holds one page of posts, a post array and an integer offset, in a serializable bean; the array's
 * accessors are getPostses and setPostses.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyPostsResultSet implements Serializable  {

    private static final long serialVersionUID = -4160630337534472803L;

    private RhapsodyPosts[] mPostses;
    private int mOffset;


    public RhapsodyPosts[] getPostses() {
        return mPostses;
    }

    public void setPostses(RhapsodyPosts[] mPostses) {
        this.mPostses = mPostses;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    @Override
    public String toString() {
        // Each post in the page prints its nested arrays and posts in full.
        return "RhapsodyPostsResultSet{" +
                "mPostses=" + Arrays.toString(mPostses) +
                ", mOffset=" + mOffset +
                '}';
    }

}
