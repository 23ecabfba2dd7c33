/*
 * Pairs an int response code with a redirection location string in a serializable bean;
 * BrowseSuperSet, Node and PlaybackEventReport each keep one next to their other fields. Both
 * values are stored as given, with the code defaulting to zero and the location to null.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class which holds redirection details
 *  Redirection part of {@link PlaybackEventReport}
 */
public class RedirectionDetails implements Serializable{


    private int    		mResponseCode;
    private String      mRedirectionLocation;
    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }

    public String getRedirectionLocation() {
        return mRedirectionLocation;
    }

    public void setRedirectionLocation(String redirectionLocation) {
        this.mRedirectionLocation = redirectionLocation;
    }

    @Override
    public String toString() {
        return "Error{" +
                "mResponseCode=" + mResponseCode +
                ", mRedirectionLocation=" + mRedirectionLocation +
                '}';
    }
}
