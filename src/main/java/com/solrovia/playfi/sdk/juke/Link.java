package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holder class for JUKE link installation.
 *
 * Describes a related resource to the owner resource.
 */
public class Link implements Serializable {

	/**
	 * Fields start null until the setters run, so the getters and toString may see null.
	 */
	public Link() {
	}

	private String mRel;                                        // Spec: Description of the related resource.
	private String mHref;                                       // Spec: Relative URL of the related resource.

	/**

	 * Gets a description of the related resource.
	 *
	 * @return a description of the related resource.
	 */
	public String getRel() {
		return mRel;
	}

	/**
	 * Sets a description of the related resource.
	 */
	public void setRel(String mRel) {
		this.mRel = mRel;
	}

	/**
	 * Gets a URL of the related resource.
	 *
	 * @return a relative URL of the related resource.
	 */
	public String getHref() {
		return mHref;
	}

	/**
	 * Sets a URL of the related resource.
	 */
	public void setHref(String mHref) {
		this.mHref = mHref;
	}

	/**
	 * Prints href before rel. A null field shows as the text null rather than throwing.
	 */
	@Override
    public String toString() {
        return "Link{" +
                "mHref='" + mHref + "'" +
                ", mRel='" + mRel + "'" +
                "}";
    }
}
