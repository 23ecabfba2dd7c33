/*
 * Holds one entry's name, position, links, link templates, a count for each kind of link, and an
 * ETag. All fields are plain mutable state with pass-through accessors. The counts are stored
 * values set on their own, not lengths computed from the arrays, so mLinkCount may differ from
 * mLinks.length and mLinkTemplateCount from mLinkTemplates.length. toString prints every field,
 * with the arrays rendered through Arrays.toString.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class Entry implements Serializable {
    private String mName;
    private Link[] mLinks;
    private Link[] mLinkTemplates;

    /**
     * Stored as given with no range check. An unset position reads as 0, the same as an explicit
     * 0.
     */
    private int mPosition;
    /**
     * Independent of mLinks: setLinks does not update this count, and setLinkCount does not resize
     * the array.
     */
    private int mLinkCount;
    /**
     * Likewise independent of mLinkTemplates, so replacing the template array leaves this count as
     * it was.
     */
    private int mLinkTemplateCount;
    private String mETag;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    public Link[] getLinkTemplates() {
        return mLinkTemplates;
    }

    public void setLinkTemplates(Link[] mLinkTemplates) {
        this.mLinkTemplates = mLinkTemplates;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public int getLinkCount() {
        return mLinkCount;
    }

    public void setLinkCount(int mLinkCount) {
        this.mLinkCount = mLinkCount;
    }

    public int getLinkTemplateCount() {
        return mLinkTemplateCount;
    }

    public void setLinkTemplateCount(int mLinkTemplateCount) {
        this.mLinkTemplateCount = mLinkTemplateCount;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }


    @Override
    public String toString() {
        return "Entry{" +
                "mName='" + mName + '\'' +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mPosition=" + mPosition +
                ", mLinkCount=" + mLinkCount +
                ", mLinkTemplateCount=" + mLinkTemplateCount +
                ", mETag=" + mETag +
                '}';
    }
}
