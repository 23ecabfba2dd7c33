/*
 * Describes one market: a market id and name, and the city, state and country it sits in. City,
 * state and country are each given by id and name, and state and country also by an abbreviation,
 * with two counts alongside. Values go in and out through matching accessor pairs with no checks
 * or derived fields, and toString prints them all, quoting the strings.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class MarketDataSet implements Serializable {
    private String mCity;
    /**
     * mCount and mStationCount are separate ints set by separate setters; neither is computed from
     * the other or from any station list.
     */
    private int mCount;
    /**
     * Ids are ints that default to 0 until set, so 0 is what an unset city, state, country or
     * market id reads as.
     */
    private int mMarketId;
    private int mStationCount;
    private int mCountryId;
    private int mCityId;
    private int mStateId;
    /**
     * Names and abbreviations are unchecked strings; nothing ties mStateAbbreviation to mStateName
     * or mCountryAbbreviation to mCountryName.
     */
    private String mMarketName;
    private String mStateAbbreviation;
    private String mStateName;
    private String mCountryName;
    private String mCountryAbbreviation;
    public String getCity() {return mCity;}

    public void setCity(String city) {mCity = city;}

    public int getCount() {return mCount;}

    public void setCount(int count) {mCount = count;}

    public String getCountryAbbreviation() {return mCountryAbbreviation;}

    public void setCountryAbbreviation(String countryAbbreviation) {mCountryAbbreviation = countryAbbreviation;}

    public int getCountryId() {return mCountryId;}

    public void setCountryId(int countryId) {mCountryId = countryId;}

    public String getCountryName() {return mCountryName;}

    public void setCountryName(String countryName) {mCountryName = countryName;}

    public int getMarketId() {return mMarketId;}

    public void setMarketId(int marketId) {mMarketId = marketId;}

    public String getMarketName() {return mMarketName;}

    public void setMarketName(String marketName) {mMarketName = marketName;}

    public String getStateAbbreviation() {return mStateAbbreviation;}

    public void setStateAbbreviation(String stateAbbreviation) {mStateAbbreviation = stateAbbreviation;}

    public int getCityId() {return mCityId;}

    public void setCityId(int cityId) {mCityId = cityId;}

    public int getStateId() {return mStateId;}

    public void setStateId(int stateId) {mStateId = stateId;}

    public String getStateName() {return mStateName;}

    public void setStateName(String stateName) {mStateName = stateName;}

    public int getStationCount() {return mStationCount;}

    public void setStationCount(int stationCount) {mStationCount = stationCount;}

    /**
     * A null string prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "MarketDataSet{" +
                "mCity='" + mCity + '\'' +
                ", mCount=" + mCount +
                ", mMarketId=" + mMarketId +
                ", mStationCount=" + mStationCount +
                ", mCountryId=" + mCountryId +
                ", mCityId=" + mCityId +
                ", mStateId=" + mStateId +
                ", mMarketName='" + mMarketName + '\'' +
                ", mStateAbbreviation='" + mStateAbbreviation + '\'' +
                ", mStateName='" + mStateName + '\'' +
                ", mCountryName='" + mCountryName + '\'' +
                ", mCountryAbbreviation='" + mCountryAbbreviation + '\'' +
                '}';
    }
}
