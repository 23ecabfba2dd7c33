/*
 * Wraps an array of Artist, a duration, an array of Error and a total artist count in a
 * Serializable bean whose setters and getters store and return each value unchanged.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class ArtistDataSet implements Serializable {
    private Artist[] mArtists;
    private int mDuration;
    private Error[] mErrors;
    private int mTotalArtists;

    /**
     * This returns the whole array despite the singular name getArtist.
     */
    public Artist[] getArtist() {
        return mArtists;
    }

    public void setArtist(Artist[] artists) {
        this.mArtists = artists;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    public int getTotalArtists() {
        return mTotalArtists;
    }

    public void setTotalArtists(int totalArtists) {
        this.mTotalArtists = totalArtists;
    }
}
