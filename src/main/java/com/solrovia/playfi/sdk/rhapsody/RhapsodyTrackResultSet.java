/*
 * Pairs an array of tracks with an int offset and renders both for logging. This class holds no
 * paging logic of its own.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

/**
 *
 * Java representation of the Rhapsody Search Track Result Set.
 *
 */
public class RhapsodyTrackResultSet implements Serializable {

	private static final long serialVersionUID = -6977623309135739186L;

	private RhapsodyTrack[] mTracks;

    private int mOffset;

    /**
     * Returns the stored array itself, so edits made to its elements show up in this result set.
     */
    public RhapsodyTrack[] getTracks() {
        return mTracks;
    }

    public void setTracks(RhapsodyTrack[] tracks) {
        this.mTracks = tracks;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    @Override
    public String toString() {
        return "RhapsodyTrackResultSet{" +
                "mTracks=" + Arrays.toString(mTracks) +
                ", mOffset=" + mOffset +
                '}';
    }
}
