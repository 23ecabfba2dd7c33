package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;
import java.util.List;

/**
 * The Track data set object
 */
@SuppressWarnings("unused")
public class TrackDataSet2 implements Serializable {

    /**
     * Maximum number of tracks to load at a single time
     */
    private int limit;

    /**
     * Offset to load the tracks at
     */
    private int offset;

    /**
     * The total number of tracks to load
     */
    private int total;

    /**
     * checksum of the data set.
     */
    private String checksum;

    /**
     * List of all tracks.
     */
    private List<Track> tracks;

    /**
     * limit, offset and total are plain ints that stay 0 until set; nothing here checks them
     * against each other.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Track> getTracks() {
        // Returns the stored list itself, so caller edits show up here; null until setTracks is
        // called.
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        // Serializing the set also needs every Track in the list to be Serializable, or writing
        // fails.
        this.tracks = tracks;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String toString() {
        // Labels use m-prefixed names; the list appears as mTrack.
        return "TrackDataSet{" +
                "mLimit=" + limit +
                ", mOffset=" + offset +
                ", mTotal=" + total +
                ", mChecksum='" + checksum + '\'' +
                ", mTrack=" + tracks +
                '}';
    }
}
