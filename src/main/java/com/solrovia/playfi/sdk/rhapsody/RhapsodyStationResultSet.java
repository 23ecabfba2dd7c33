/*
 * Pairs an array of stations with an int offset and renders both for logging. This class holds no
 * paging logic of its own.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

/**
 *
 * Java representation of the Rhapsody Search Station Result Set.
 *
 */
public class RhapsodyStationResultSet implements Serializable {

	private static final long serialVersionUID = -810059600236824598L;

	/**
	 * Null until setStations runs. getStations hands back this same array, not a copy.
	 */
	private RhapsodyStation[] stations;

    private int offset;

    public RhapsodyStation[] getStations() {
        return stations;
    }

    public void setStations(RhapsodyStation[] stations) {
        this.stations = stations;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each station through its own toString, or prints null when no
        // array is set.
        return "RhapsodyStationResultSet{" +
                "stations=" + Arrays.toString(stations) +
                ", offset=" + offset +
                '}';
    }
}
