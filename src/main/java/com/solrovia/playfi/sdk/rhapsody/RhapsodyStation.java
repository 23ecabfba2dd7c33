/*
 * Holds one station's descriptive fields on top of the id and name it inherits from RhapsodyItem.
 * Each getter and setter reads or writes a single field with no checks, and toString renders
 * everything for logging.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 *
 * Java representation of the Rhapsody Station API response object.
 *
 */
public class RhapsodyStation extends RhapsodyItem {

	private static final long serialVersionUID = -5908373152794666914L;

	private String mType;

	private String mArtists;

	private String mSummary;

	private String mDescription;

	/**
	 * Holds the medium and large image strings in a separate object, which stays null until
	 * setImages is called.
	 */
	private RhapsodyStationImage mImages;

	public String getType() {
	
		return mType;
	}

	
	public void setType(String type) {
	
		this.mType = type;
	}

	
	public String getArtists() {
	
		return mArtists;
	}

	
	public void setArtists(String artists) {
	
		this.mArtists = artists;
	}

	
	public String getSummary() {
	
		return mSummary;
	}

	
	public void setSummary(String summary) {
	
		this.mSummary = summary;
	}

	
	public String getDescription() {
	
		return mDescription;
	}

	
	public void setDescription(String description) {
	
		this.mDescription = description;
	}

	public RhapsodyStationImage getImages() {
	
		return mImages;
	}

	
	public void setImages(RhapsodyStationImage images) {
	
		this.mImages = images;
	}

	@Override
	public String toString() {
		// Reads mId and mName straight from the superclass fields. A String field that was never
		// set prints as 'null' inside its quotes.
		return "RhapsodyStation{" +
				"mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
				", mType='" + mType + '\'' +
				", mArtists='" + mArtists + '\'' +
				", mSummary='" + mSummary + '\'' +
				", mDescription='" + mDescription + '\'' +
				", mImages=" + mImages +
				'}';
	}
}
