package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE Playback installation.
 *
 * Data used to initialize and start playback for a track, simulcast or advertisement.
 */
public class PlaybackDataSet implements Serializable {

	/**
	 * Every count starts at 0, and every array and the ETag start null. No serialVersionUID is
	 * declared, so the default one changes when fields change, and older serialized forms then
	 * fail to deserialize.
	 */
	public PlaybackDataSet() {
	}

	/**
	 * The three counts are set apart from their arrays and are never checked against the array
	 * lengths.
	 */
	private int mRtmpOptionCount;                               // Spec: Number of records in RTMPOption array.
	private int mHttpOptionCount;                               // Spec: Number of records in HTTPOption array.
	private int mLinkCount;                                     // Spec: Number of records in Link array.
	private Link[] mLinks;                                      // Spec: An array of Link data structure holding the key and URL for the related resource.
	private HttpOption[] mHttpOption;                           // Spec: Stores HTTP streams information like url, token and artifact.
	private RtmpOption[] mRtmpOption;                           // Spec: Stores RTMP streams information like server, name and token.
	private String mETag;                                       // Spec: ETag value of the JUKE resource.

	/**
	
	 * Gets the number of records in RTMPOption array.
	 *
	 * @return the number of records in RTMPOption array.
	 */
	public int getRtmpOptionCount() {
		return mRtmpOptionCount;
	}

	/**
	 * Sets the number of records in RTMPOption array.
	 */
	public void setRtmpOptionCount(int mRtmpOptionCount) {
		this.mRtmpOptionCount = mRtmpOptionCount;
	}

	/**
	
	 * Gets the number of records in HTTPOption array.
	 *
	 * @return the number of records in HTTPOption array.
	 */
	public int getHttpOptionCount() {
		return mHttpOptionCount;
	}

	/**
	 * Sets the number of records in HTTPOption array.
	 */
	public void setHttpOptionCount(int mHttpOptionCount) {
		this.mHttpOptionCount = mHttpOptionCount;
	}

	/**
	
	 * Gets the number of records in Link array.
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
	 * Each record contains a link element with a relation and is defined by key (rel) and target URI (href).
	 * The rel key is intended only for humans and serves merely as a documentation of the target object.
	 * The href contains the target URL that is accessed when the object key is selected.
	 *
	 * @return an array of Link data structure holding the key and URL for the related resource.
	 */
	public Link[] getLinks() {
		// Returns the stored array itself, not a copy, so a caller's changes to its elements show
		// up in this object.
		return mLinks;
	}

	/**
	 * Sets an array of Link data structure holding the key and URL for the related resource.
	 */
	public void setLinks(Link[] mLinks) {
		// Stores the caller's array as is, and setLinkCount is not updated to match.
		this.mLinks = mLinks;
	}

	/**
	
	 * Gets an array of HTTPOption records that contain stream URL, token and artifact pairs for HTTP streaming.
	 * They stores information like HTTP streams information like url, token and artifact.
	 *
	 * @return an array of HTTPOption records that contain stream URL, token and artifact pairs for HTTP streaming.
	 */
	public HttpOption[] getHttpOption() {
		return mHttpOption;
	}

	/**
	 * Sets an array of HTTPOption records that contain stream URL, token and artifact pairs for HTTP streaming.
	 */
	public void setHttpOption(HttpOption[] mHttpOption) {
		this.mHttpOption = mHttpOption;
	}

	/**
	
	 * Gets stores information about the RTMP streams that have server, name and token information.
	 * Represents the mobile streaming details of a track or a radio streaming.
	 * This section contains all the URLs to mobile streams in all bitrates and formats.
	 *
	 * @return array of RTMPOption records that contain stream server, name and token pairs for progressive streaming.
	 */
	public RtmpOption[] getRtmpOption() {
		return mRtmpOption;
	}

	/**
	 * Sets stores information about the RTMP streams that have server, name and token information.
	 */
	public void setRtmpOption(RtmpOption[] mRtmpOption) {
		this.mRtmpOption = mRtmpOption;
	}

	/**
	
	 * Get ETag value of the JUKE resource.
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
	 * Arrays.toString prints null for an unset array and calls each element's toString. RtmpOption
	 * elements print their stream name in full.
	 */
	@Override
    public String toString() {
        return "PlaybackDataSet{" +
                "mTmpOptionCount=" + mRtmpOptionCount +
                ", mHttpOptionCount=" + mHttpOptionCount +
                ", mLinkCount=" + mLinkCount +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mHttpOption=" + Arrays.toString(mHttpOption) +
                ", mRtmpOption=" + Arrays.toString(mRtmpOption) +
                ", mETag=" + mETag +
                "}";
    }
}
