/*
 * Groups an array of tracks with an error array and a duration as a Serializable bean whose
 * setters store both arrays by reference, without copying.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class TrackDataSet implements Serializable {

    private Error[] mErrors;
    private Track[] mTrack;
    private int mDuration;

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public Track[] getTracks() {
        return mTrack;
    }


    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public void setTracks(Track[] track) {
        mTrack = track;
    }

    /**
     * mDuration is left out of this text; either array prints as null when unset.
     */
    @Override
    public String toString() {
        return "TrackDataSet{" +
                "mErrors=" + Arrays.toString(mErrors) +
                ", mTrack=" + Arrays.toString(mTrack) +
                '}';
    }
}
