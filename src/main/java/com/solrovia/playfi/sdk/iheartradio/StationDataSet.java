/*
 * Groups a station list, a separate list of featured stations, an array of Error values and a
 * duration. Each is set independently and all are printed by toString.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class StationDataSet implements Serializable {
    /****************
     *    FIELDS    *
     ****************/
    private int mDuration;
    /**
     * The three arrays are stored and returned by reference, never copied, so callers share them
     * with this object.
     */
    private Error[] mErrors;
    private Station[] mFeaturedStations;
    private Station[] mStation;

    /*****************************
     *    GETTERS and SETTERS    *
     ****************************/

    public Error[] getErrors() {
        return mErrors;
    }

    public Station[] getFeaturedStations() {
        return mFeaturedStations;
    }

    public Station[] getStation() {
        return mStation;
    }

    /**
     * The duration is written here and is read only by toString within this class.
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public void setFeaturedStations(Station[] featuredStations) {
        mFeaturedStations = featuredStations;
    }

    public void setStation(Station[] station) {
        this.mStation = station;
    }

    /*****************************
     *   TOSTRING CONVERSION     *
     *****************************/

    @Override
    public String toString() {
        // Each array prints as null when unset and as [] when empty.
        return "StationDataSet{" +
                "mDuration=" + mDuration +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mFeaturedStations=" + Arrays.toString(mFeaturedStations) +
                ", mStation=" + Arrays.toString(mStation) +
                '}';
    }
}
