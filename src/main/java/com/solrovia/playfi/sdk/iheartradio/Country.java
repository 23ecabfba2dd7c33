/*
 * Holds one country record: an identifier, a name, an abbreviation, a station count and a country
 * count. Each has a plain getter and setter with no validation, and toString prints all five
 * fields for logging.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class Country implements Serializable {

    /**
     * Both count fields are ints and default to 0 when never set, so a zero cannot be told apart
     * from an unset value.
     */
    private int mCountryCount;
    private String mAbbreviation;
    private String mCountryId;
    private String mName;
    private int mStationCount;

    public int getCountryCount() {
        return mCountryCount;
    }

    public void setCountryCount(int countryCount) {
        this.mCountryCount = countryCount;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.mAbbreviation = abbreviation;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public void setCountryId(String countryId) {
        this.mCountryId = countryId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getStationCount() {
        return mStationCount;
    }

    public void setStationCount(int stationCount) {
        this.mStationCount = stationCount;
    }

    @Override
    public String toString() {
        // Strings are quoted and ints are not, so an unset object prints "Country{mCountryCount=0,
        // mAbbreviation='null', ...}".
        return "Country{" +
                "mCountryCount=" + mCountryCount +
                ", mAbbreviation='" + mAbbreviation + '\'' +
                ", mCountryId='" + mCountryId + '\'' +
                ", mName='" + mName + '\'' +
                ", mStationCount=" + mStationCount +
                '}';
    }
}
