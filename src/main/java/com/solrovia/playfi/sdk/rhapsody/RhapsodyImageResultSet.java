/*
 * Holds one page of image results, an image array and an integer offset, in a serializable bean;
 * the array reference is stored and returned as given.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyImageResultSet implements Serializable  {

    private static final long serialVersionUID = -9156751209506075152L;

    private RhapsodyImage[] mImages;
    /**
     * Starts at zero, the int default, until setOffset assigns a value.
     */
    private int mOffset;


    public RhapsodyImage[] getImages() {
        return mImages;
    }

    public void setImages(RhapsodyImage[] mImages) {
        this.mImages = mImages;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    @Override
    public String toString() {
        return "RhapsodyImageResultSet{" +
                "mImages=" + Arrays.toString(mImages) +
                ", mOffset=" + mOffset +
                '}';
    }
}
