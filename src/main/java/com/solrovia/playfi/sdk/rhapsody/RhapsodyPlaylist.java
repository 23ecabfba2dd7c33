/*
 * Extends the base item with an author name, a created value held as a long, and the playlist's
 * track array, all exposed through plain accessors.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.util.Arrays;

public class RhapsodyPlaylist extends RhapsodyItem {

    private static final long serialVersionUID = 3015044755368118342L;

    private String mAuthor;
    /**
     * Defaults to zero until setCreated runs; toString prints it in quotes like the string fields.
     */
    private long mCreated;
    private RhapsodyTrack[] mTracks;


    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long mCreated) {
        this.mCreated = mCreated;
    }

    public RhapsodyTrack[] getTracks() {
        return mTracks;
    }

    public void setTracks(RhapsodyTrack[] mTracks) {
        this.mTracks = mTracks;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null when no tracks were set, and each track's own text
        // otherwise.
        return "RhapsodyPlaylist{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mAuthor='" + mAuthor + '\'' +
                ", mCreated='" + mCreated + '\'' +
                ", mTracks=" + Arrays.toString(mTracks) +
                '}';
    }

}
