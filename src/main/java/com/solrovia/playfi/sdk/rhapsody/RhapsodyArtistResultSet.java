/*
 * Holds one page of artist results, an artist array plus an integer offset, in a serializable bean
 * whose plain accessors check nothing.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyArtistResultSet implements Serializable {

    private static final long serialVersionUID = 3930332177056898127L;

    private RhapsodyArtist[] mArtists;
    /**
     * Starts at zero, the int default, until setOffset is called.
     */
    private int mOffset;


    public RhapsodyArtist[] getArtists() {
        return mArtists;
    }

    public void setArtists(RhapsodyArtist[] mArtists) {
        this.mArtists = mArtists;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    @Override
    public String toString() {
        return "RhapsodyArtistResultSet{" +
                "mArtists=" + Arrays.toString(mArtists) +
                ", mOffset=" + mOffset +
                '}';
    }

}
