/*
 * Pairs an array of City with a duration in a Serializable bean whose toString prints the duration
 * first and then each City through Arrays.toString, or null when no array is set.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class CitiesDataSet implements Serializable {
	private City[] mCities;
	private int mDuration;

	public City[] getCities() {
		return mCities;
	}

	public void setCities(City[] cities) {
		this.mCities = cities;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	@Override
	public String toString() {
		return "CitiesDataSet{" +
				"mDuration=" + mDuration +
				", mCities=" + Arrays.toString(mCities) +
				'}';
	}
}
