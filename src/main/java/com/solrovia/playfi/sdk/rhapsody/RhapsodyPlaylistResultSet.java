/*
 * Holds one page of playlist results, a playlist array plus an integer offset, as a serializable
 * bean with accessors that pass references through.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyPlaylistResultSet implements Serializable {

    private static final long serialVersionUID = -3347326153523936463L;

    private RhapsodyPlaylist[] mPlaylists;
    private int mOffset;


    public RhapsodyPlaylist[] getPlaylists() {
        return mPlaylists;
    }

    public void setPlaylists(RhapsodyPlaylist[] mPlaylists) {
        this.mPlaylists = mPlaylists;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    @Override
    public String toString() {
        // Each playlist prints its tracks in full, so the text grows with both the page size and
        // the track counts.
        return "RhapsodyPlaylistResultSet{" +
                "mPlaylists=" + Arrays.toString(mPlaylists) +
                ", mOffset=" + mOffset +
                '}';
    }

}
