/*
 * Describes one chart by name, short name, links and ETag, using plain getters and setters that
 * keep values as given.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class Chart implements Serializable {

    private Link[] mLinks;

    private String mName;
    /**
     * Stored alongside mName with no rule linking the two, and either may be null.
     */
    private String mShortName;
    private String mETag;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }


    @Override
    public String toString() {
        // Each Link is rendered through its own toString via Arrays.toString, and a null array
        // prints as "null".
        return "Chart{" +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mName='" + mName + '\'' +
                ", mShortName='" + mShortName + '\'' +
                ", mETag='" + mETag + '\'' +
                '}';
    }
}
