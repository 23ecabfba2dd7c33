/*
 * Wraps the station array built by the parser; the setter stores the given array itself, and
 * toString prints "null" for an unset array through Arrays.toString.
 */
package com.solrovia.playfi.sdk.qqmusic;

import java.io.Serializable;
import java.util.Arrays;

public class StationInfoResultSet  implements Serializable{

    private StationInfo[] stations;

    public StationInfo[] getStations() {
        return stations;
    }

    public void setStations(StationInfo[] stations) {
        this.stations = stations;
    }

    @Override
    public String toString() {
        return "StationInfoResultSet{" +
                ", mStationsInfo=" + Arrays.toString(stations) +
                '}';
    }
}
