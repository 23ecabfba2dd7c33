/*
 * Describes one playback source as a URL, a format string and an integer bitrate in a serializable
 * bean.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

public class RhapsodyPlayback implements Serializable {

    private static final long serialVersionUID = 8202206618454834946L;

    private String mUrl;
    private String mFormat;
    private int mBitrate;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getFormat() {
        // Returns an empty string instead of null when no format was set, so callers can compare
        // it without a null check; the URL getter has no such guard.
        return (mFormat != null) ? mFormat : "";
    }

    public void setFormat(String mFormat) {
        this.mFormat = mFormat;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int mBitrate) {
        this.mBitrate = mBitrate;
    }

    @Override
    public String toString() {
        // Reads the raw field, so an unset format prints as null here even though getFormat
        // returns an empty string.
        return "RhapsodyPlayback{" +
                "mUrl='" + mUrl + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mBitrate=" + mBitrate +
                '}';
    }

}
