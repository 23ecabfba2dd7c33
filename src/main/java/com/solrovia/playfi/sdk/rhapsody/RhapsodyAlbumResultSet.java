/*
 * Wraps one page of album results as a serializable pair of an album array and an integer offset,
 * each set and returned by plain accessors that check nothing.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyAlbumResultSet implements Serializable {

    private static final long serialVersionUID = 2358100778444683813L;

    private RhapsodyAlbum[] mAlbums;
    private int mOffset;


    public RhapsodyAlbum[] getAlbums() {
        return mAlbums;
    }

    public void setAlbums(RhapsodyAlbum[] mAlbums) {
        this.mAlbums = mAlbums;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null when no albums were set, and each album's full text
        // otherwise.
        return "RhapsodyAlbumResultSet{" +
                "mAlbums=" + Arrays.toString(mAlbums) +
                ", mOffset=" + mOffset +
                '}';
    }

}
