/*
 * Holds one artist's id, name, ETag, links and link templates as plain mutable fields with
 * pass-through getters and setters. Arrays are kept and returned by reference, and toString joins
 * all five fields, printing "null" for any unset array.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class Artist implements Serializable {

    private Link[] mLinks;

    /**
     * Kept apart from mLinks; this class never combines the two arrays.
     */
    private Link[] mLinkTemplates;

    private String mArtistId;
    private String mName;
    private String mETag;

    public String getArtistId() {
        return mArtistId;
    }

    public void setArtistId(String mArtistId) {
        this.mArtistId = mArtistId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Link[] getLinkTemplates() {
        return mLinkTemplates;
    }

    public void setLinkTemplates(Link[] mLinkTemplates) {
        this.mLinkTemplates = mLinkTemplates;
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
        return "Artist{" +
                " mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mArtistId='" + mArtistId + '\'' +
                ", mName='" + mName + '\'' +
                ", mETag='" + mETag + '\'' +
                '}';
    }
}
