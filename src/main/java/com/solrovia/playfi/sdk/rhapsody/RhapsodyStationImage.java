/*
 * Holds a station's medium and large image strings. The setters store each value as given, and
 * toString renders both for logging.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 *
 * Java representation of the Rhapsody Station Image API response object.
 *
 */
public class RhapsodyStationImage implements Serializable {

	/**
	 * Set explicitly so that serialized instances stay readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 2679989081323999158L;

	private String mMedium;

	private String mLarge;

	public String getMedium() {
	
		return mMedium;
	}

	
	public void setMedium(String medium) {
	
		this.mMedium = medium;
	}

	
	public String getLarge() {
	
		return mLarge;
	}

	
	public void setLarge(String large) {
	
		this.mLarge = large;
	}

	@Override
	public String toString() {
		return "RhapsodyStationImage{" +
				"mMedium='" + mMedium + '\'' +
				", mLarge='" + mLarge + '\'' +
				'}';
	}
}
