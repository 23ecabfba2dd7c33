/*
 * Holds one state record as a mutable, serializable bean: callers fill it through the setters and
 * read it back through the getters, with no checks or derived values in between, and toString
 * renders every field for logging.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Implementing Serializable means a State with a non-null country can be serialized only if
 * Country is serializable too; otherwise writeObject throws NotSerializableException.
 */
public class State implements Serializable {
    /****************
     *    FIELDS    *
     ****************/

    private int mCount;
    private String mStateId;
    private String mStateAbbreviation;
    private String mStateName;
    private int mStationCount;
    private Country mCountry;

    /*****************************
     *    GETTERS and SETTERS    *
     *****************************/

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public String getStateId() {
        return mStateId;
    }

    public void setStateId(String stateId) {
        this.mStateId = stateId;
    }

    public String getStateAbbreviation() {
        return mStateAbbreviation;
    }

    public void setStateAbbreviation(String stateAbreviation) {
        this.mStateAbbreviation = stateAbreviation;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateName(String stateName) {
        this.mStateName = stateName;
    }

    public int getStationCount() {
        return mStationCount;
    }

    public void setStationCount(int stationCount) {
        this.mStationCount = stationCount;
    }

    public Country getCountry() {
        return mCountry;
    }

    public void setCountry(Country country) {
        this.mCountry = country;
    }

    /*****************************
     *   TOSTRING CONVERSION     *
     *****************************/

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes, so an unset one reads 'null'. mCountry is
        // appended through its own toString, or as null when unset.
        return "State{" +
                "mCount=" + mCount +
                ", mStateId='" + mStateId + '\'' +
                ", mStateAbbreviation='" + mStateAbbreviation + '\'' +
                ", mStateName='" + mStateName + '\'' +
                ", mStationCount=" + mStationCount +
                ", mCountry=" + mCountry +
                '}';
    }
}
