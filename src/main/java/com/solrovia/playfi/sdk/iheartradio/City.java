/*
 * Holds one city record as plain mutable properties: a display name, an identifier, an
 * abbreviation, a station count, a city count and the owning State. Each property is reached
 * through a getter and setter pair that does no validation, and because the class is Serializable
 * an instance is written out whole together with its State reference.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class City implements Serializable {

    private String mAbbreviation;
    private int mStationCount;
    private String mCityId;
    private String mName;
    /**
     * Exposed as getStateInfo/setStateInfo rather than getState. Serializing a City also
     * serializes this object, so State must itself be serializable or writing fails with
     * NotSerializableException.
     */
    private State mState;
    private int mCityCount;

    public State getStateInfo() {
        return mState;
    }

    public void setStateInfo(State state) {
        this.mState = state;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        this.mCityId = cityId;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.mAbbreviation = abbreviation;
    }

    public int getStationCount() {
        return mStationCount;
    }

    public void setStationCount(int stationCount) {
        this.mStationCount = stationCount;
    }

    public int getCityCount() {
        return mCityCount;
    }

    public void setCityCount(int cityCount) {
        this.mCityCount = cityCount;
    }

    @Override
    public String toString() {
        return "City{" +
                "mCityCount=" + mCityCount +
                ", mStationCount=" + mStationCount +
                ", mAbbreviation='" + mAbbreviation + '\'' +
                ", mCityId='" + mCityId + '\'' +
                ", mName='" + mName + '\'' +
                ", mState=" + mState +
                '}';
    }
}
