/*
 * Carries the streaming details for one track: its fetch URL, encoding, audio resolution and
 * restriction codes, as plain get/set properties. Each setter stores exactly the value passed,
 * including the restriction array reference, and nothing is validated or derived. toString prints
 * the restriction array element by element.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class FileUrl implements Serializable {
	//FileUrl provides the file information for a given Track served in streaming.
	private int 					mTrackId;
	private String 					mUrl;
	private int 					mFormatId; 	//each mime type has a formatID. MIME Type: the format in which the track was encoded - ex:mp3, vorbis...
	private String 					mMimeType;
	/**
	 * Stored as a double, so fractional values are kept; this class fixes no unit for it.
	 */
	private double 					mSamplingRate; //sampling rate/Bandwidth
	private int    					mBitDepth;
	/**
	 * May be null. toString passes it to Arrays.toString, which then prints "null" instead of
	 * throwing.
	 */
	private RestrictionsCode[] 		mRestrictionsCode;

	public int getTrackId() {
		return mTrackId;
	}
	public void setTrackId(int trackId) {
		this.mTrackId = trackId;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public int getFormatId() {
		return mFormatId;
	}
	public void setFormatId(int formatId) {
		this.mFormatId = formatId;
	}
	public String getMimeType() {
		return mMimeType;
	}
	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}
	public double getSamplingRate() {
		return mSamplingRate;
	}
	public void setSamplingRate(double samplingRate) {
		this.mSamplingRate = samplingRate;
	}
	public int getBitDepth() {
		return mBitDepth;
	}
	public void setBitDepth(int bitDepth) {
		this.mBitDepth = bitDepth;
	}
	/**
	 * Returns the stored array itself, so changing its elements changes what this object holds.
	 */
	public RestrictionsCode[] getRestrictionsCode() {
		return mRestrictionsCode;
	}
	public void setRestrictionsCode(RestrictionsCode[] restrictionsCode) {
		this.mRestrictionsCode = restrictionsCode;
	}
	@Override
	public String toString() {
		return "FileUrl{" +
				"mSamplingRate=" + mSamplingRate +
				", mBitDepth=" + mBitDepth +
				", mTrackId=" + mTrackId +
				", mFormatId=" + mFormatId +
				", mUrl='" + mUrl + '\'' +
				", mMimeType='" + mMimeType + '\'' +
				", mRestrictionsCode=" + Arrays.toString(mRestrictionsCode) +
				'}';
	}
}
