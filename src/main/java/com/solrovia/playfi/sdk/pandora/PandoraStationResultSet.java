package com.solrovia.playfi.sdk.pandora;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A container used to pass back the station response to the caller.
 * 
 */
public class PandoraStationResultSet implements Serializable{
	
	private PandoraStation[] stations;

	/**
	 * Returns an array with all stations.
	 * @return Array of all stations.
	 */
	public PandoraStation[] getStations() {
		// The array is kept and returned as given, not copied. It is null if never set.
		return stations;
	}

	/**
	 * Sets the result array of stations of this object.
	 * @param stations Array of all stations to be set.
	 */
	public void setStations(PandoraStation[] stations) {
		this.stations = stations;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array.
		return "PandoraStationResultSet{" +
				"mPandoraStations=" + Arrays.toString(stations) +
				'}';
	}
}
