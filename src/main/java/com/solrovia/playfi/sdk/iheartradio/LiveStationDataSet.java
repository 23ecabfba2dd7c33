/*
 * Wraps an array of LiveStation records with a total count, a duration and error entries, filled
 * and read through plain accessor pairs.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class LiveStationDataSet implements Serializable {
    private Error[] mErrors;
    private LiveStation[] mLiveStations;
    /**
     * Set independently of mLiveStations, so it need not equal the array length; for example a
     * total of 120 can sit beside 20 stations.
     */
    private int mTotal;
    private int mDuration;
    public LiveStation[] getLivestations() {return mLiveStations;}

    public void setLiveStation(LiveStation[] mLiveStations) {this.mLiveStations = mLiveStations;}

    public Error[] getErrors() {return mErrors;}

    public void setErrors(Error[] mErrors) {this.mErrors = mErrors;}

    public int getTotal() {return mTotal;}

    public void setTotal(int mTotal) {this.mTotal = mTotal;}

    public int getDuration() {return mDuration;}

    public void setDuration(int mDuration) {this.mDuration = mDuration;}

    @Override
    public String toString() {
        return "LiveStationDataSet{" +
                "mDuration=" + mDuration +
                ", mTotal=" + mTotal +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mLivestations=" + Arrays.toString(mLiveStations) +
                '}';
    }
}
