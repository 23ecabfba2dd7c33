/*
 * Describes one HTTP delivery option: its format, bitrate in kilobits per second, length in
 * seconds, and its links with a separate link count. Values are stored as given with no unit
 * conversion or range checks, and the int fields read 0 until set.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class HttpOption implements Serializable {

    private int mLengthInSeconds;
    /**
     * Separate from mLinks, so setLinks leaves this count unchanged.
     */
    private int mLinkCount;
    /**
     * Whole kbps. For example, a 180-second length at 320 kbps comes to about 180 × 320 / 8 = 7200
     * kilobytes of data.
     */
    private int mBitrateInKbps;

    private String mFormat;

    private Link[] mLinks;

    public int getBitrateInKbps() {
        return mBitrateInKbps;
    }

    public void setBitrateInKbps(int mBitrateInKbps) {
        this.mBitrateInKbps = mBitrateInKbps;
    }

    public int getLengthInSeconds() {
        return mLengthInSeconds;
    }

    public void setLengthInSeconds(int mLengthInSeconds) {
        this.mLengthInSeconds = mLengthInSeconds;
    }


    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String mFormat) {
        this.mFormat = mFormat;
    }

    public int getLinkCount() {
        return mLinkCount;
    }

    public void setLinkCount(int mLinkCount) {
        this.mLinkCount = mLinkCount;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    @Override
    public String toString() {
        return "HttpOption{" +
                "mBitrateInKbps=" + mBitrateInKbps +
                ", mLengthInSeconds=" + mLengthInSeconds +
                ", mFormat='" + mFormat + '\'' +
                ", mLinkCount=" + mLinkCount +
                ", mLinks=" + Arrays.toString(mLinks) +
                '}';
    }
}
