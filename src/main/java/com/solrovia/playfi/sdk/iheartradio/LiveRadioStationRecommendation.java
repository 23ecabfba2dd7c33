/*
 * Holds a list of recommended live station ids for one station id, plus a duration and error
 * entries, in a Serializable holder filled and read through getter and setter pairs.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class LiveRadioStationRecommendation implements Serializable {
    private int mDuration;
    private int mLiveRadioStationId;
    /**
     * Set on its own through setFirstError; nothing copies it from mErrors or checks it against
     * mErrors, so the two can disagree if a caller sets only one.
     */
    private Error mFirstError;
    private Error[] mErrors;
    /**
     * Ids are int here while LiveRadioStation stores its id as long, so moving ids between them
     * needs a cast.
     */
    private int[] mLiveRadioStationRecs;

    public int getDuration() {return mDuration;}
    public void setDuration(int duration) {mDuration = duration;}

    public Error[] getErrors() {return mErrors;}
    public void setErrors(Error[] errors) {mErrors = errors;}

    public Error getFirstError() {return mFirstError;}

    public void setFirstError(Error firstError) {mFirstError = firstError;}

    public int getLiveRadioStationId() {return mLiveRadioStationId;}

    public void setLiveRadioStationId(int liveRadioStationId) {mLiveRadioStationId = liveRadioStationId;}

    public int[] getLiveRadioStationRecs() {return mLiveRadioStationRecs;}

    public void setLiveRadioStationRecs(int[] liveRadioStationRecs) {mLiveRadioStationRecs = liveRadioStationRecs;}

    @Override
    public String toString() {
        return "LiveRadioStationRecommendation{" +
                "mDuration=" + mDuration +
                ", mLiveRadioStationId=" + mLiveRadioStationId +
                ", mFirstError=" + mFirstError +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mLiveRadioStationRecs=" + Arrays.toString(mLiveRadioStationRecs) +
                '}';
    }
}
