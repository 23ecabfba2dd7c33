/*
 * Plain mutable holder for one station's name, id and self value, with no checks in any setter.
 */
package com.solrovia.playfi.sdk.amazon;

public class Station2 {

    private String stationName;
    private String stationId;
    private String self;

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * Prints only the name and id, under the labels mStationName and mStationID; self is left out.
     */
    @Override
    public String toString() {
        return "Station{" +
                "mStationName='" + stationName + '\'' +
                ", mStationID='" + stationId + '\'' +
                '}';
    }
}
