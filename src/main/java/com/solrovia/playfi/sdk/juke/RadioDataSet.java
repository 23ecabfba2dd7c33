package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE RadioCollection installation.
 *
 * Data set of Radios.
 */
public class RadioDataSet implements Serializable {

	/**
	 * Three counts describe the three arrays but are stored apart from them. No setter updates a
	 * count or checks it against its array, so keep each pair in step when building an instance.
	 */
	public RadioDataSet() {
	}
	
	private int mLinkCount;                                     // Spec: Number of records in Link array.
	private int mRadioCount;                                    // Spec: Number of records in radio array.
	private int mLinkTemplateCount;                             // Spec: Number of records in LinkTemplates array.
	/**
	 * Link templates and links are separate arrays with separate counts, and both use the Link
	 * type.
	 */
	private Link[] mLinkTemplates;                              // Spec: An array of link templates for URL templating.
	private Link[] mLinks;                                      // Spec: An array of Link data structures that have a key and an array of file streaming properties for streaming the song.
	private Radio[] mRadios;                                    // Spec: An array of JUKE Radio records.
	private String mETag;                                       // Spec: ETag value of the JUKE resource.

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
	
	 * Gets the number of records in radio array.
	 *
	 * @return the number of records in radio array.
	 */
	public int getRadioCount() {
		return mRadioCount;
	}

	/**
	 * Sets the number of records in Radio array.
	 */
	public void setRadioCount(int mRadioCount) {
		this.mRadioCount = mRadioCount;
	}

	/**
	
	 * Gets the number of records in LinkTemplates array.
	 *
	 * @return the number of records in LinkTemplates array.
	 */
	public int getLinkTemplateCount() {
		return mLinkTemplateCount;
	}

	/**
	 * Sets the number of records in LinkTemplates array.
	 */
	public void setLinkTemplateCount(int mLinkTemplateCount) {
		this.mLinkTemplateCount = mLinkTemplateCount;
	}

	/**
	
	 * Gets an array of link templates for URL templating for radios.
	 *
	 * @return an array of link templates for URL templating for radios.
	 */
	public Link[] getLinkTemplates() {
		return mLinkTemplates;
	}

	/**
	 * Sets an array of link templates for URL templating for radios.
	 */
	public void setLinkTemplates(Link[] mLinkTemplates) {
		this.mLinkTemplates = mLinkTemplates;
	}

	/**
	
	 * Gets an array of Link data structures that have a key and an array of file streaming properties for streaming the song.
	 *
	 * @return an array of Link data structures that have a key and an array of file streaming properties for streaming the song.
	 */
	public Link[] getLinks() {
		return mLinks;
	}

	/**
	 * Sets an array of Link data structures that have a key and an array of file streaming properties for streaming the song.
	 */
	public void setLinks(Link[] mLinks) {
		this.mLinks = mLinks;
	}

	/**
	
	 * Gets an array of JUKE Radio records.
	 *
	 * @return an array of JUKE Radio records.
	 */
	public Radio[] getRadios() {
		return mRadios;
	}

	/**
	 * Sets an array of JUKE Radio records.
	 */
	public void setRadios(Radio[] mRadios) {
		// Stores the array reference as given and leaves mRadioCount unchanged.
		this.mRadios = mRadios;
	}

	/**
	
	 * Gets ETag value of the JUKE resource.
	 *
	 * @return the ETag value of the JUKE resource.
	 */
	public String getETag() {
		return mETag;
	}

	/**
	 * Sets ETag value of the JUKE resource.
	 */
	public void setETag(String mETag) {
		this.mETag = mETag;
	}

	/**
	 * Arrays.toString prints null for unset arrays and includes each Radio's own toString, so
	 * every radio's links are nested in the output.
	 */
	@Override
    public String toString() {
        return "RadioDataSet{" +
                "mLinkCount=" + mLinkCount +
                ", mRadioCount=" + mRadioCount +
                ", mLinkTemplateCount=" + mLinkTemplateCount +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mRadios=" + Arrays.toString(mRadios) +
                ", mETag=" + mETag +
                "}";
    }
}
