package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE Radio installation.
 *
 * Class that contains the Radio information.
 */
public class Radio implements Serializable {

	/**
	 * All fields start null and the link count starts at 0. mLinkCount is set separately and is
	 * never checked against the length of mLinks.
	 */
	public Radio() {
	}

	private int mLinkCount;                                     // Spec: Number of records in Link array.
	private Link[] mLinks;                                      // Spec: An array of Link data structure holding the key and URL for the related resource.
	private String mRadioId;                                    // Spec: Radio unique identifier.
	private String mName;                                       // Spec: Radio name.

	/**
	
	 * Number of records in Link array.
	 *
	 * @return the number of records in Link array.
	 */
	public int getLinkCount() {
		return mLinkCount;
	}

	/**
	 * Sets the number of records in Link array.
	 */
	public void setLinkCount(int mLinkCount) {
		this.mLinkCount = mLinkCount;
	}

	/**
	
	 * Gets an array of Link data structure holding the key and URL for the related resource.
	 * Each record contains a link element with a relation and is defined by key and target URI (href).
	 * The rel key is intended only for humans and serves merely as a documentation of the target object.
	 * The href contains the target URL that is accessed when the object key is selected.
	 *
	 * @return an array of Link data structure holding the key and URL for the related resource.
	 */
	public Link[] getLinks() {
		return mLinks;
	}

	/**
	 * Sets an array of Link data structure holding the key and URL for the related resource.
	 */
	public void setLinks(Link[] mLinks) {
		this.mLinks = mLinks;
	}

	/**
	
	 * Returns the radio unique identifier.
	 *
	 * @return the radio unique identifier.
	 */
	public String getRadioID() {
		// The accessors are named getRadioID and setRadioID while the field is mRadioId, so
		// callers must use the ID spelling.
		return mRadioId;
	}

	/**
	 * Sets radio unique identifier.
	 */
	public void setRadioID(String mRadioId) {
		this.mRadioId = mRadioId;
	}

	/**
	
	 * Returns the radio name.
	 *
	 * @return the radio name.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets radio name.
	 */
	public void setName(String mName) {
		this.mName = mName;
	}

	/**
	 * Prints the count and the array side by side, so a mismatch between them is visible in this
	 * output.
	 */
	@Override
    public String toString() {
        return "Radio{" +
                "mLinkCount=" + mLinkCount +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mRadioId='" + mRadioId + "'" +
                ", mName='" + mName + "'" +
                "}";
    }
}
